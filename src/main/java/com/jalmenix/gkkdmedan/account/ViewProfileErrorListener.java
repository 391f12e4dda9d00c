/*
 * Logs a failed profile load. The form stays empty and the user gets no message.
 */
package com.jalmenix.gkkdmedan.account;

import com.jalmenix.gkkdmedan.helper.AppUtils;

final class ViewProfileErrorListener implements com.android.volley.Response.ErrorListener {
    final AccountProfileFragment fragment;

    ViewProfileErrorListener(AccountProfileFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
        // Unlike the update path, there is no menu item to re-enable here.
        android.util.Log.e(AccountProfileFragment.TAG, String.format("[%s][%s] %s",
                "view_account_profile", AppUtils.valueError, volleyError.getMessage()));
    }

}
