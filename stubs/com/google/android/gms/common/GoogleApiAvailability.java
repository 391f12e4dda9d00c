// Stand-in for GoogleApiAvailability (com.google.android.gms.common.GoogleApiAvailability), written
// from this app's calls.
package com.google.android.gms.common;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    /** getInstance(). */
    public static GoogleApiAvailability getInstance() {
        return instance;
    }
}
