/*
 * POST request that asks for the current account profile, sending the user token, the device
 * language and the app uid. ViewProfileResponseListener or ViewProfileErrorListener handles the
 * reply.
 */
package com.jalmenix.gkkdmedan.account;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppUtils;

final class ViewProfileRequest extends StringRequest {
    final AccountProfileFragment fragment;

    ViewProfileRequest(AccountProfileFragment fragment, String url,
                       com.android.volley.Response.Listener responseListener,
                       com.android.volley.Response.ErrorListener errorListener){
        super(Request.Method.POST, url, responseListener, errorListener);
        this.fragment = fragment;
    }

    @Override
    protected java.util.Map<String, String> getParams() {
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        // The session must be set before queuing. onCreateView creates it just before building
        // this request.
        params.put(AppUtils.keyToken, fragment.session.getUserToken());
        params.put(AppUtils.keyHl, java.util.Locale.getDefault().getDisplayLanguage());
        params.put(AppUtils.keyAppUid, fragment.getString(R.string.app_view_uid));
        return params;
    }
}
