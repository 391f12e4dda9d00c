/*
 * Volley POST that asks for the next page of a list section, with form fields read from the
 * section when the request body is built.
 */
package com.jalmenix.gkkdmedan.helper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.jalmenix.gkkdmedan.model.Section;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class ListRequest extends StringRequest {
    final Section section;

    ListRequest(String url, Response.Listener responseListener, Response.ErrorListener errorListener,
                Section section) {
        super(Request.Method.POST, url, responseListener, errorListener);
        this.section = section;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The language is sent as the default locale's display name, e.g. "English", not as a
        // language code.
        params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
        params.put("component_view_uid", section.viewUid);
        params.put("currentPage", String.valueOf(section.currentPage));
        return params;
    }
}
