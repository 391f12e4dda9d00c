// Stand-in for Play services' Preconditions (com.google.android.gms.common.internal.Preconditions),
// written from this app's calls.
package com.google.android.gms.common.internal;

import android.text.TextUtils;

public final class Preconditions {
    /** checkNotEmpty(value, errorMessage). */
    public static String checkNotEmpty(String value, Object errorMessage) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return value;
    }
}
