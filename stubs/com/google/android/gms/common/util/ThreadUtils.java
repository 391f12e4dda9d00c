// Stand-in for Play services' thread utility (isMainThread), written from this app's calls.
package com.google.android.gms.common.util;

import android.os.Looper;

public final class ThreadUtils {
    /** Whether the current thread is the main looper's thread. */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
