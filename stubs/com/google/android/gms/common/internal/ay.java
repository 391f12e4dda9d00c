// Stand-in for Play services' ConnectionErrorMessages
// (com.google.android.gms.common.internal.ConnectionErrorMessages), written from this app's calls:
// fixed texts.
package com.google.android.gms.common.internal;

import android.content.Context;

public final class ay {
    /** The error message for a Play services status. */
    public static String c(Context context, int status) {
        return "Google Play services is not available.";
    }

    /** The title of the button that resolves a Play services status. */
    public static String e(Context context, int status) {
        return "Resolve";
    }
}
