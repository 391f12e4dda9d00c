/*
 * POST request that sends the edited profile fields with the user token, the device language and
 * the app uid from a string resource. UpdateProfileResponseListener handles its reply.
 */
package com.jalmenix.gkkdmedan.account;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppUtils;

final class UpdateProfileRequest extends StringRequest {
    final AccountProfileFragment fragment;
    /**
     * Captured from the form when the check item was pressed.
     */
    final String name;
    final String email;
    final String username;
    final String phone;
    final String bio;

    UpdateProfileRequest(AccountProfileFragment fragment, String url,
                         com.android.volley.Response.Listener responseListener,
                         com.android.volley.Response.ErrorListener errorListener,
                         String name, String email, String username, String phone, String bio){
        super(Request.Method.POST, url, responseListener, errorListener);
        this.fragment = fragment;
        this.name = name;
        this.email = email;
        this.username = username;
        this.phone = phone;
        this.bio = bio;
    }

    @Override
    protected java.util.Map<String, String> getParams() {
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        // fragment.session must be non-null here. onOptionsItemSelected creates it before queuing
        // this request.
        params.put(AppUtils.keyToken, fragment.session.getUserToken());
        params.put(AppUtils.keyHl, java.util.Locale.getDefault().getDisplayLanguage());

        params.put("name", name);

        params.put("email", email);

        params.put("username", username);

        params.put("phone", phone);

        params.put("bio", bio);

        // The app uid is read from resources at send time.
        params.put(AppUtils.keyAppUid, fragment.getString(R.string.app_view_uid));
        return params;
    }
}
