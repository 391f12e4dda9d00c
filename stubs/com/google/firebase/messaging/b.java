// Stand-in for RemoteMessage (com.google.firebase.messaging.RemoteMessage), written from this app's
// calls: the raw message extras and the data map the app builds from them.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class b {
    /** The raw message extras; never null. */
    public final Bundle a;
    /** The data map, built lazily by the app; null until then. */
    public Map<String, String> b;

    public b(Bundle extras) {
        a = extras;
    }
}
