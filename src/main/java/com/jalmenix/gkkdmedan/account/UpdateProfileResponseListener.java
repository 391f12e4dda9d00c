/*
 * Handles the profile update reply. When a photo is pending, it chains the photo upload; otherwise
 * it finishes the host activity. A server error or bad JSON re-enables the check item.
 */
package com.jalmenix.gkkdmedan.account;

import android.widget.Toast;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;

final class UpdateProfileResponseListener implements com.android.volley.Response.Listener {
    final AccountProfileFragment fragment;
    final android.view.MenuItem item;

    UpdateProfileResponseListener(AccountProfileFragment fragment, android.view.MenuItem item){
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onResponse(Object responseObject) {
        String response = (String) responseObject;

        android.util.Log.d(AccountProfileFragment.TAG, String.format("[%s][%s] %s",
                "update_account_profile", AppUtils.keyResponse, response));

        try {
            org.json.JSONObject obj = new org.json.JSONObject(response);
            boolean error = obj.getBoolean(AppUtils.keyError);
            if(!error){
                // isNull is true both for a missing key and for a JSON null, and either case is
                // treated as success without an upload.
                if(!obj.isNull("account")){
                    org.json.JSONObject profileObj = obj.getJSONObject("account");
                    // getString throws if either key is absent, which skips the upload and
                    // re-enables the item in the catch.
                    String view_uid = profileObj.getString("view_uid");
                    String name = profileObj.getString("name");

                    // The check item stays disabled during the upload. The photo listeners
                    // re-enable it or finish the activity.
                    if (fragment.imageUri != null){
                        // The message is set every time, because the dialog is shared.
                        fragment.progressDialog.setMessage(fragment.getResources().getString(R.string.upload_image));
                        if(!fragment.progressDialog.isShowing())
                            fragment.progressDialog.show();
                        // Stored in fragment.request so onDestroyView cancels the upload if the
                        // view goes away. The upload is identified by the name and view_uid from
                        // this reply, not by the form values.
                        fragment.request = new SavePhotoRequest(fragment,
                                AppUtils.accountUploadPhotoUrl,
                                new SavePhotoResponseListener(fragment, item),
                                new SavePhotoErrorListener(fragment, item),
                                name, view_uid);
                        AppController.getInstance().addToRequestQueue(fragment.request, "save_account_profile_photo");
                    } else {
                        // With no new photo, the update alone completes the screen.
                        fragment.getActivity().setResult(android.app.Activity.RESULT_OK);
                        fragment.getActivity().finish();
                    }

                } else {
                    fragment.getActivity().setResult(android.app.Activity.RESULT_OK);
                    fragment.getActivity().finish();
                }

            } else {
                // Unlike the photo listener, this shows the server message to the user as well as
                // logging it.
                String message = obj.getString(AppUtils.keyErrorMessage);
                android.util.Log.e(AccountProfileFragment.TAG, String.format("[%s][%s] %s",
                        "update_account_profile", AppUtils.valueError, message));
                Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                item.setEnabled(true);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            item.setEnabled(true);
        }
    }
}
