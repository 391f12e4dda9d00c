// Stand-in for RemoteMessage (com.google.firebase.messaging.RemoteMessage), written from this app's
// calls: the raw message extras and the data map the app builds from them.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class RemoteMessage {
    /** The raw message extras; never null. */
    public final Bundle bundle;
    /** The data map, built lazily by the app; null until then. */
    public Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        bundle = extras;
    }
}
