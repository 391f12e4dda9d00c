package com.jalmenix.gkkdmedan.helper;

import com.a.a.a.i;
import com.a.a.o;
import com.jalmenix.gkkdmedan.model.Section;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends a request for the next page of a list section. The parameters are read when the request is
 * sent, so they reflect the section as it is then.
 */
final class ListRequest extends i {
    final Section section;

    ListRequest(String url, o.b responseListener, o.a errorListener,
                Section section) {
        super(url, responseListener, errorListener);
        this.section = section;
    }

    @Override
    protected Map<String, String> f() {
        Map<String, String> params = new HashMap<>();
        // This sends the device's language name, not a language code.
        params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
        params.put("component_view_uid", section.viewUid);
        // This is the page the client has already loaded; the server response supplies the new
        // value.
        params.put("currentPage", String.valueOf(section.currentPage));
        return params;
    }
}
