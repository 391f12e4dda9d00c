/*
 * Handles a failed photo upload by closing the progress dialog, logging the error and letting the
 * user submit again.
 */
package com.jalmenix.gkkdmedan.account;

import com.jalmenix.gkkdmedan.helper.AppUtils;

final class SavePhotoErrorListener implements com.android.volley.Response.ErrorListener {
    final AccountProfileFragment fragment;
    final android.view.MenuItem item;

    SavePhotoErrorListener(AccountProfileFragment fragment, android.view.MenuItem item){
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
        // The dialog was shown by UpdateProfileResponseListener before the upload, so it is closed
        // on failure too.
        if(fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();

        android.util.Log.e(AccountProfileFragment.TAG, String.format("[%s][%s] %s",
                "save_account_profile_photo", AppUtils.valueError, volleyError.getMessage()));
        // The profile text has already been saved at this point; re-enabling the item lets the
        // user retry the whole submit.
        item.setEnabled(true);
    }

}
