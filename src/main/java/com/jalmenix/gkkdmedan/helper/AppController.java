package com.jalmenix.gkkdmedan.helper;

import android.app.Application;
import android.text.TextUtils;

import com.a.a.a.j;
import com.a.a.m;
import com.a.a.n;
import com.a.a.q;
import com.a.a.t;
import com.google.android.gms.common.internal.ab;
import com.google.firebase.a_2;
import com.jalmenix.gkkdmedan.R;

/**
 * Application singleton that owns the shared request queue and sets up Firebase at start-up.
 */
public class AppController extends Application {
    private static AppController mInstance;
    public static final String TAG = AppController.class.getSimpleName();
    private n mRequestQueue;

    /**
     * Null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public final <T> void addToRequestQueue(m<T> req, String tag) {
        // An empty or null tag falls back to the class name, so requests stay tagged for grouped
        // cancellation.
        req.m_2 = TextUtils.isEmpty(tag) ? TAG : tag;
        req.h_3 = false;
        // Per-request policy: 60000 ms timeout (60 s) and 0 retries, so the retry hook throws the
        // error on to the request's error listener.
        req.k = new q() {
            @Override
            public final int a() {
                return 60000;
            }

            @Override
            public final int b() {
                return 0;
            }

            @Override
            public final void a(t volleyError) throws t {
                throw volleyError;
            }
        };
        getRequestQueue().a(req);
    }

    public final n getRequestQueue() {
        // Created lazily on first use and then reused, so all requests share one queue.
        if (mRequestQueue == null) {
            mRequestQueue = j.a(getApplicationContext());
        }
        return mRequestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Firebase options are taken from the string resources
        com.google.firebase.b.a optionsBuilder = new com.google.firebase.b.a();
        // Each check fails fast with the given message when the resource value is missing.
        optionsBuilder.a = ab.a(mInstance.getString(R.string.firebase_api_key), "ApiKey must be set.");
        optionsBuilder.b = ab.a(mInstance.getString(R.string.firebase_application_id), "ApplicationId must be set.");
        com.google.firebase.b options = new com.google.firebase.b(optionsBuilder.b, optionsBuilder.a, optionsBuilder.c,
                optionsBuilder.d, optionsBuilder.e, optionsBuilder.f, optionsBuilder.g, (byte) 0);
        a_2.a(mInstance.getApplicationContext(), options);
        // Runs after Firebase is initialised, since the messaging call needs it ready.
        com.google.firebase.messaging.a.a().a(AppUtils.keySiteName);
    }
}
