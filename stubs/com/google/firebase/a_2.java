// Stand-in for FirebaseApp (com.google.firebase.FirebaseApp), written from this app's calls: it only
// records the application context and options. No network.
package com.google.firebase;

import android.content.Context;

public class a_2 {
    private static a_2 defaultApp;

    public final Context applicationContext;
    public final b options;

    private a_2(Context applicationContext, b options) {
        this.applicationContext = applicationContext;
        this.options = options;
    }

    /** initializeApp(context, options): the given context and options become the default app. */
    public static synchronized a_2 a(Context context, b options) {
        defaultApp = new a_2(context.getApplicationContext(), options);
        return defaultApp;
    }

    /** getInstance(): the default app, or null before a(...). */
    public static synchronized a_2 getInstance() {
        return defaultApp;
    }
}
