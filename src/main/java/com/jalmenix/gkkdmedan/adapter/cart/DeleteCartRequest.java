/*
 * POST request that deletes one cart entry on the server, sending the session token, the display
 * language and the entry's unique id as form fields.
 */
package com.jalmenix.gkkdmedan.adapter.cart;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.jalmenix.gkkdmedan.helper.AppUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class DeleteCartRequest extends StringRequest {
    final CartAdapter adapter;

    final String uniqueId;

    DeleteCartRequest(CartAdapter adapter, String url, Response.Listener responseListener, Response.ErrorListener errorListener, String uniqueId) {
        super(Request.Method.POST, url, responseListener, errorListener);
        this.adapter = adapter;
        this.uniqueId = uniqueId;
    }

    @Override
    protected final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The token is read from the adapter's session when Volley builds the body, not when the
        // request is created.
        params.put(AppUtils.keyToken, adapter.session.getUserToken());
        // This is the language's display name, for example "English" for an English default
        // locale, not a code such as "en".
        params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
        params.put("unique_id", uniqueId);
        return params;
    }
}
