package com.jalmenix.gkkdmedan.account;

import com.a.a.a.i;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppUtils;

/**
 * Profile fetch whose parameters are built from the fragment's session, so the session must be set
 * before it is queued.
 */
final class ViewProfileRequest extends i {
    final AccountProfileFragment fragment;

    ViewProfileRequest(AccountProfileFragment fragment, String url,
                       com.a.a.o.b responseListener,
                       com.a.a.o.a errorListener){
        super(url, responseListener, errorListener);
        this.fragment = fragment;
    }

    @Override
    protected java.util.Map<String, String> f() {
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        params.put(AppUtils.keyToken, fragment.session.getUserToken());
        // Sends the language's display name, not its code, as the language parameter.
        params.put(AppUtils.keyHl, java.util.Locale.getDefault().getDisplayLanguage());
        params.put(AppUtils.keyAppUid, fragment.a(R.string.app_view_uid));
        return params;
    }
}
