/*
 * Handles a failed profile update by logging the Volley error and re-enabling the check item so
 * the user can resubmit.
 */
package com.jalmenix.gkkdmedan.account;

import com.jalmenix.gkkdmedan.helper.AppUtils;

final class UpdateProfileErrorListener implements com.android.volley.Response.ErrorListener {
    final AccountProfileFragment fragment;
    final android.view.MenuItem item;

    UpdateProfileErrorListener(AccountProfileFragment fragment, android.view.MenuItem item){
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
        // No progress dialog is involved, because it is only shown later, during the photo upload.
        android.util.Log.e(AccountProfileFragment.TAG, String.format("[%s][%s] %s",
                "update_account_profile", AppUtils.valueError, volleyError.getMessage()));
        item.setEnabled(true);
    }
}
