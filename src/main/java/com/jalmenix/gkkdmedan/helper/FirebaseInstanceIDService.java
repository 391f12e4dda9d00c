/*
 * Reports each newly issued Firebase instance token to the server. On token refresh it posts the
 * token through the shared Volley queue, together with the stored session token, the device's
 * display language and this app's view uid. The response body is ignored and failures are only
 * logged.
 */
package com.jalmenix.gkkdmedan.helper;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
    public final void onTokenRefresh() {
        // Read once here and captured by getParams, which runs later when the queue builds the
        // request body.
        final String firebaseToken = FirebaseInstanceId.getInstance().getToken();

        sessionManager = new SessionManager(FirebaseInstanceIDService.this);
        final String action = "refresh_token";
        StringRequest request = new StringRequest(Request.Method.POST, AppUtils.firebaseRefreshTokenUrl, new Response.Listener() {
            @Override
            public final void onResponse(Object response) {

            }

        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, String.format("[%s][%s] %s", action, AppUtils.valueError, volleyError.getMessage()));
            }

        }) {
            @Override
            protected final Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // SessionManager returns "-" when no login token has been saved, so the post is
                // still sent for a logged-out user.
                map.put(AppUtils.keyToken, sessionManager.getUserToken());
                // getDisplayLanguage gives a language name such as "English", not a code like
                // "en".
                map.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                map.put("firebase_token", firebaseToken);
                map.put(AppUtils.keyAppUid, getString(R.string.app_view_uid));
                return map;
            }

        };
        // The action string doubles as the request tag.
        AppController.getInstance().addToRequestQueue(request, action);
    }

}
