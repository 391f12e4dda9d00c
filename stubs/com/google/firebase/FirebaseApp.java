// Stand-in for FirebaseApp (com.google.firebase.FirebaseApp), written from this app's calls: it only
// records the application context and options. No network.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    public final Context applicationContext;
    public final FirebaseOptions options;

    private FirebaseApp(Context applicationContext, FirebaseOptions options) {
        this.applicationContext = applicationContext;
        this.options = options;
    }

    /** initializeApp(context, options): the given context and options become the default app. */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        defaultApp = new FirebaseApp(context.getApplicationContext(), options);
        return defaultApp;
    }

    /** getInstance(): the default app, or null before a(...). */
    public static synchronized FirebaseApp getInstance() {
        // Gives null before initializeApp, while Firebase throws IllegalStateException.
        return defaultApp;
    }
}
