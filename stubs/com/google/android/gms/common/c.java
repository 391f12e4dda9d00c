// Stand-in for GoogleApiAvailability (com.google.android.gms.common.GoogleApiAvailability), written
// from this app's calls.
package com.google.android.gms.common;

public class c extends j {
    private static final c instance = new c();

    /** getInstance(). */
    public static c a() {
        return instance;
    }
}
