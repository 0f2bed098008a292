package com.google.android.gms.internal.measurement;

// Stand-in for a shrunk two-field holder of Google's measurement library.
public class K1_2 implements cameraimpl.Event {
    public Object s;
    public Object t;
}
