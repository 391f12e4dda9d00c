package com.jalmenix.gkkdmedan.helper;

import android.util.Log;

import com.a.a.a.i;
import com.a.a.o;
import com.a.a.t;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jalmenix.gkkdmedan.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    static final String TAG = FirebaseInstanceIDService.class.getSimpleName();

    SessionManager sessionManager;

    @Override
    public final void a() {
        // The token is read once up front and captured by the request's parameter map.
        final String firebaseToken = FirebaseInstanceId.a().c();

        sessionManager = new SessionManager(FirebaseInstanceIDService.this);
        final String action = "refresh_token";
        i request = new i(AppUtils.firebaseRefreshTokenUrl, new o.b() {
            @Override
            public final void a(Object response) {

            }

        }, new o.a() {
            @Override
            public final void a(t volleyError) {
                Log.e(TAG, String.format("[%s][%s] %s", action, AppUtils.valueError, volleyError.getMessage()));
            }

        }) {
            @Override
            protected final Map<String, String> f() {
                Map<String, String> map = new HashMap<>();
                // Without a login this sends the "-" default from SessionManager.
                map.put(AppUtils.keyToken, sessionManager.getUserToken());
                map.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                map.put("firebase_token", firebaseToken);
                map.put(AppUtils.keyAppUid, getString(R.string.app_view_uid));
                return map;
            }

        };
        // Tagged with the action name, so queued refreshes can be cancelled by that tag.
        AppController.getInstance().addToRequestQueue(request, action);
    }

}
