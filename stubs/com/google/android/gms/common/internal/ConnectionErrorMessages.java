// Stand-in for Play services' ConnectionErrorMessages
// (com.google.android.gms.common.internal.ConnectionErrorMessages), written from this app's calls:
// fixed texts.
package com.google.android.gms.common.internal;

import android.content.Context;

public final class ConnectionErrorMessages {
    /** The error message for a Play services status. */
    public static String getErrorMessage(Context context, int status) {
        return "Google Play services is not available.";
    }

    /** The title of the button that resolves a Play services status. */
    public static String getErrorDialogButtonMessage(Context context, int status) {
        return "Resolve";
    }
}
