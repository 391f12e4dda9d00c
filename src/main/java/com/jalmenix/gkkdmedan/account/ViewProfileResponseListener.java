package com.jalmenix.gkkdmedan.account;

import android.widget.Toast;

import com.jalmenix.gkkdmedan.model.UserProfile;
import com.jalmenix.gkkdmedan.helper.AppUtils;

/**
 * Fills the form from the profile load reply. It stores the parsed UserProfile on the fragment and
 * locks fields the server marks as fixed. A reply without an account finishes the screen, and an
 * error reply shows the server message.
 */
final class ViewProfileResponseListener implements com.android.volley.Response.Listener {
    final AccountProfileFragment fragment;

    ViewProfileResponseListener(AccountProfileFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object responseObject) {
        String response = (String) responseObject;

        android.util.Log.d(AccountProfileFragment.TAG, String.format("[%s][%s] %s",
                "view_account_profile", AppUtils.keyResponse, response));

        try {
            org.json.JSONObject obj = new org.json.JSONObject(response);
            boolean error = obj.getBoolean(AppUtils.keyError);
            if(!error){
                if(!obj.isNull("account")){
                    org.json.JSONObject profileObj = obj.getJSONObject("account");
                    // The profile is kept on the fragment so onStart can reload the server photo
                    // later.
                    fragment.profile = new UserProfile(profileObj, 1);
                    // Each setText fires the field's watcher, which clears any validation error on
                    // it.
                    fragment.holder.nameField.setText(fragment.profile.name);
                    fragment.holder.emailField.setText(fragment.profile.email);
                    fragment.holder.usernameField.setText(fragment.profile.username);
                    fragment.holder.phoneField.setText(fragment.profile.phone);
                    fragment.holder.bioField.setText(fragment.profile.bio);

                    // A positive changeUsername count locks the username field.
                    if(fragment.profile.changeUsername > 0)
                        fragment.holder.usernameField.setEnabled(false);

                    // A non-null email locks the email field, so only accounts without an email
                    // can set one.
                    if(fragment.profile.email != null)
                        fragment.holder.emailField.setEnabled(false);

                    if (fragment.profile.photo != null){
                        String viewPhoto = AppUtils.userPhotoUrl + fragment.profile.photo;
                        // The application context ties the load to the app's lifetime rather than
                        // to this fragment.
                        com.bumptech.glide.Glide.with(fragment.getContext().getApplicationContext()).load(viewPhoto).crossFade().into(fragment.holder.photoView);
                    }

                } else {
                    // With no account object, the activity closes with RESULT_OK instead of
                    // showing an empty form.
                    fragment.getActivity().setResult(android.app.Activity.RESULT_OK);
                    fragment.getActivity().finish();
                }

            } else {
                String message = obj.getString(AppUtils.keyErrorMessage);
                android.util.Log.e(AccountProfileFragment.TAG, String.format("[%s][%s] %s",
                        "view_account_profile", AppUtils.valueError, message));
                // The form stays empty, but the check item still submits whatever the user types.
                Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (org.json.JSONException e) {
            // Bad JSON is only printed, so the fields stay as they were.
            e.printStackTrace();
        }
    }
}
