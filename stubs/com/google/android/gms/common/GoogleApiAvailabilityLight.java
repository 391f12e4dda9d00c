// Stand-in for GoogleApiAvailabilityLight (com.google.android.gms.common.GoogleApiAvailabilityLight),
// written from this app's calls: Play services are always available.
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;

public class GoogleApiAvailabilityLight {
    /** isGooglePlayServicesAvailable: always 0 (success). */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** getErrorResolutionIntent: there is never one. */
    public static Intent getErrorResolutionIntent(Context context, int status, String tracking) {
        return null;
    }
}
