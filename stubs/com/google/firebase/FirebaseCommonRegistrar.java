package com.google.firebase;

// Stand-in for Firebase's common registrar: safeValue makes a name safe as a metadata value.
public class FirebaseCommonRegistrar {
    public static String safeValue(String name) {
        return name.replace(' ', '_').replace('/', '_');
    }
}
