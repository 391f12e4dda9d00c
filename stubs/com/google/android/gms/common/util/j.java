// Stand-in for Play services' thread utility (isMainThread), written from this app's calls.
package com.google.android.gms.common.util;

import android.os.Looper;

public final class j {
    /** Whether the current thread is the main looper's thread. */
    public static boolean a() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
