package com.google.firebase.messaging;

// Stand-in for Firebase Messaging, under its shrunk names: c() is the singleton, i(flag) stores the auto-init flag, e_2.b() reads it.
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    public final AutoInit e_2 = new AutoInit();

    public static FirebaseMessaging c() {
        return instance;
    }

    public void i(boolean enabled) {
        e_2.enabled = enabled;
    }

    public static class AutoInit {
        boolean enabled = true;

        public boolean b() {
            return enabled;
        }
    }
}
