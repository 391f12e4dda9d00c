/*
 * Handles the photo upload reply. A JSON body whose error flag is false finishes the host activity
 * with RESULT_OK. Any other outcome logs the problem and re-enables the check item.
 */
package com.jalmenix.gkkdmedan.account;

import com.jalmenix.gkkdmedan.helper.AppUtils;

final class SavePhotoResponseListener implements com.android.volley.Response.Listener {
    final AccountProfileFragment fragment;
    final android.view.MenuItem item;

    SavePhotoResponseListener(AccountProfileFragment fragment, android.view.MenuItem item){
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onResponse(Object responseObject) {
        String response = (String) responseObject;

        // The dialog is closed first, whatever the outcome.
        if(fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();

        android.util.Log.d(AccountProfileFragment.TAG, String.format("[%s][%s] %s",
                "save_account_profile_photo", AppUtils.keyResponse, response));

        try {
            org.json.JSONObject obj = new org.json.JSONObject(response);
            // getBoolean throws if the flag is missing, which lands in the catch below and
            // re-enables the item.
            boolean error = obj.getBoolean(AppUtils.keyError);
            if(!error){
                // The result tells whoever started the activity that the profile changed.
                fragment.getActivity().setResult(android.app.Activity.RESULT_OK);
                fragment.getActivity().finish();
            } else {
                // The server's message is only logged here, not shown to the user.
                String message = obj.getString(AppUtils.keyErrorMessage);
                android.util.Log.e(AccountProfileFragment.TAG, String.format("[%s][%s] %s",
                        "save_account_profile_photo", AppUtils.valueError, message));
                item.setEnabled(true);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            item.setEnabled(true);
        }
    }
}
