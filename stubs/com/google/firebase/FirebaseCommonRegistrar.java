package com.google.firebase;

// Stand-in for Firebase's common registrar, under its shrunk name: a() makes a name safe as a metadata value.
public class FirebaseCommonRegistrar {
    public static String a(String name) {
        return name.replace(' ', '_').replace('/', '_');
    }
}
