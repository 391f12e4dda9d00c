/*
 * Application subclass that stores itself as a static singleton when created, then configures
 * Firebase from string resources and subscribes to a messaging topic. It also owns one Volley
 * request queue, created lazily, that the rest of the app reaches through
 * getInstance().addToRequestQueue. Every request added there gets a tag, caching turned off and a
 * fixed no-retry timeout policy. getInstance returns null until onCreate has run.
 */
package com.jalmenix.gkkdmedan.helper;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.FirebaseApp;
import com.jalmenix.gkkdmedan.R;

public class AppController extends Application {
    private static AppController mInstance;
    public static final String TAG = AppController.class.getSimpleName();
    private RequestQueue mRequestQueue;

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public final <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, the simple class name, so each queued request
        // carries a non-empty tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // Caching is disabled so every request goes to the network.
        req.setShouldCache(false);
        // Per-request policy: 60000 ms timeout (60 s) and 0 retries, so the retry hook throws the
        // error on to the request's error listener.
        req.setRetryPolicy(new RetryPolicy() {
            @Override
            public final int getCurrentTimeout() {
                return 60000;
            }

            @Override
            public final int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public final void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        getRequestQueue().add(req);
    }

    /**
     * Built once on first use with the application context, so the queue is not tied to any single
     * activity; later calls return the same queue.
     */
    public final RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the Firebase setup below reads resources through mInstance.
        mInstance = this;

        // Firebase options are taken from the string resources
        com.google.firebase.FirebaseOptions.Builder optionsBuilder = new com.google.firebase.FirebaseOptions.Builder();
        // checkNotEmpty throws if the resource string is empty, which aborts startup before
        // Firebase is initialized.
        optionsBuilder.apiKey = Preconditions.checkNotEmpty(mInstance.getString(R.string.firebase_api_key), "ApiKey must be set.");
        optionsBuilder.applicationId = Preconditions.checkNotEmpty(mInstance.getString(R.string.firebase_application_id), "ApplicationId must be set.");
        // Only apiKey and applicationId are set on the builder; the other builder fields are
        // passed on as the builder left them.
        com.google.firebase.FirebaseOptions options = new com.google.firebase.FirebaseOptions(optionsBuilder.applicationId, optionsBuilder.apiKey, optionsBuilder.databaseUrl,
                optionsBuilder.gaTrackingId, optionsBuilder.gcmSenderId, optionsBuilder.storageBucket, optionsBuilder.projectId);
        FirebaseApp.initializeApp(mInstance.getApplicationContext(), options);
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(AppUtils.keySiteName);
    }
}
