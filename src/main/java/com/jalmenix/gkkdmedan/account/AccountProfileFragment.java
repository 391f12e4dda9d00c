/*
 * Shows an account profile form, fills it from the server and saves the edits, with an optional
 * cropped photo upload. In onCreateView a ViewProfileRequest is queued, and
 * ViewProfileResponseListener copies the reply into the fields and into profile. Tapping the photo
 * opens a crop screen, and onActivityResult keeps the result in imageUri. The check menu item
 * validates the form and queues an UpdateProfileRequest. On success UpdateProfileResponseListener
 * either finishes the host activity or chains a SavePhotoRequest. The helper classes share holder,
 * session, request, imageUri, progressDialog and profile directly, and the check item stays
 * disabled while a submit is in flight.
 */
package com.jalmenix.gkkdmedan.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.UserProfile;
import com.theartofdev.edmodo.cropper.CropImageView;

public class AccountProfileFragment extends Fragment {

    /**
     * Log tag that every listener and request in this package also uses.
     */
    static final String TAG = AccountProfileFragment.class.getSimpleName();
    private View rootView;

    /**
     * Gates the profile load in onCreateView. onCreate and onDestroyView both set it back to true,
     * so each newly created view issues the request again.
     */
    private Boolean firstLoad = true;

    /**
     * Null until ViewProfileResponseListener parses a profile. onStart reads it to reload the
     * server photo when no local crop is pending.
     */
    UserProfile profile;
    ViewHolder holder;

    /**
     * Looks up the form views once per inflated layout so the listeners can reach them through the
     * fragment's holder field.
     */
    public static final class ViewHolder{

        public final TextInputEditText nameField;
        public final TextInputLayout nameLayout;
        public final TextInputEditText emailField;
        public final TextInputLayout emailLayout;
        public final TextInputEditText usernameField;
        public final TextInputLayout usernameLayout;
        public final TextInputEditText phoneField;
        public final TextInputLayout phoneLayout;
        public final TextInputEditText bioField;
        public final TextInputLayout bioLayout;
        public final ImageView photoView;
        public final TextView photoError;
        public final TextView toolbarTitle;

        public ViewHolder(View rootView, Activity activity){
            nameField = (TextInputEditText) rootView.findViewById(R.id.account_name);
            nameLayout = (TextInputLayout) rootView.findViewById(R.id.account_name_layout);

            emailField = (TextInputEditText) rootView.findViewById(R.id.account_email);
            emailLayout = (TextInputLayout) rootView.findViewById(R.id.account_email_layout);

            usernameField = (TextInputEditText) rootView.findViewById(R.id.account_username);
            usernameLayout = (TextInputLayout) rootView.findViewById(R.id.account_username_layout);

            phoneField = (TextInputEditText) rootView.findViewById(R.id.account_phone);
            phoneLayout = (TextInputLayout) rootView.findViewById(R.id.account_phone_layout);

            bioField = (TextInputEditText) rootView.findViewById(R.id.account_bio);
            bioLayout = (TextInputLayout) rootView.findViewById(R.id.account_bio_layout);

            photoView = (ImageView) rootView.findViewById(R.id.account_photo);
            photoError = (TextView) rootView.findViewById(R.id.account_photo_error);

            // Looked up in the host activity rather than in the fragment layout, so it is null if
            // the activity has no view with that id.
            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
        }
    }

    /**
     * Set only by a successful crop result. When it is non-null, onStart shows the local file and
     * UpdateProfileResponseListener uploads it after the text update succeeds.
     */
    Uri imageUri;

    /**
     * Created lazily, either here or on submit. It must be set before a request is queued, because
     * every request's getParams reads the user token from it.
     */
    SessionManager session;

    /**
     * Holds the most recent queued request. UpdateProfileResponseListener replaces it with the
     * photo upload, so onDestroyView cancels whichever step is still pending.
     */
    StringRequest request;

    /**
     * Shown only during the photo upload, and dismissed by both photo listeners.
     */
    ProgressDialog progressDialog;

    public AccountProfileFragment() {
        // Without this, onCreateOptionsMenu is never called and the check item does not appear.
        setHasOptionsMenu(true);
    }



    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.frg_act_prf_form, container, false);
        holder = new ViewHolder(rootView, getActivity());
        rootView.setTag(holder);
        holder.toolbarTitle.setText(getString(R.string.account_profile_update_toolbar_title));
        // Not cancelable, so the user cannot dismiss it while the upload runs. Only the photo
        // listeners close it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);


        holder.photoView.setOnClickListener(new PhotoPickClickListener(this));
        // These watchers clear a field's validation error as soon as its text changes.
        holder.nameField.addTextChangedListener(new NameTextWatcher(this));
        holder.emailField.addTextChangedListener(new EmailTextWatcher(this));
        holder.usernameField.addTextChangedListener(new UsernameTextWatcher(this));

        if (firstLoad){
            firstLoad = false;
            if (AppUtils.isNetworkConnected(getActivity())){
                // The session is created before the request because ViewProfileRequest.getParams
                // reads the token from it when Volley sends the request.
                session = new SessionManager(getActivity());
                request = new ViewProfileRequest(this,
                        AppUtils.accountProfileViewUrl,
                        new ViewProfileResponseListener(this), new ViewProfileErrorListener(this));
                // The tag groups this request in the app's queue.
                AppController.getInstance().addToRequestQueue(request, "view_account_profile");
            } else
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 203: image crop request, 204: crop error result
        if (requestCode == 203) {
            // Reads the crop outcome (uri or error) out of the returned intent.
            CropImageView.CropResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                imageUri = result.uri;
                // Hides any photo error message now that a picture has been chosen.
                holder.photoError.setVisibility(View.INVISIBLE);
            }
            else if (resultCode == 204) {
                Exception error = result.error;
                Log.e(AppUtils.keyCropImage, error.toString());
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Reset before super so a freshly created fragment always loads the profile.
        firstLoad = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu that contains the check item handled below.
        inflater.inflate(R.menu.chk, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Collects failures so every field is checked and every failing field shows its error at
        // once.
        Boolean cancel = false;

        int id = item.getItemId();

        if (id == R.id.check){
            // disable button
            item.setEnabled(false);

            String errFormat = getString(R.string.form_error_empty);
            String errLengthFormat = getString(R.string.form_error_min_length);

            // check email
            String label = getString(R.string.account_profile_form_email);
            int length = getResources().getInteger(R.integer.account_profile_form_email_min_length);
            // If the email minimum were 5 and the field held "a@b", the length of 3 would skip the
            // empty branch and set the min-length message built from the label and 5.
            if (holder.emailField.length() == 0){
                cancel = true;
                holder.emailLayout.setError(String.format(errFormat, label));
            } else if (holder.emailField.length() < length) {
                cancel = true;
                holder.emailLayout.setError(String.format(errLengthFormat, label, length));
            }

            // check name
            label = getString(R.string.account_profile_form_name);
            length = getResources().getInteger(R.integer.account_profile_form_name_min_length);
            if (holder.nameField.length() == 0) {
                cancel = true;
                holder.nameLayout.setError(String.format(errFormat, label));
            } else if (holder.nameField.length() < length) {
                cancel = true;
                holder.nameLayout.setError(String.format(errLengthFormat, label, length));
            }

            // check username
            label = getString(R.string.account_profile_form_username);
            length = getResources().getInteger(R.integer.account_profile_form_username_min_length);
            if (holder.usernameField.length() == 0) {
                cancel = true;
                holder.usernameLayout.setError(String.format(errFormat, label));
            } else if (holder.usernameField.length() < length) {
                cancel = true;
                holder.usernameLayout.setError(String.format(errLengthFormat, label, length));
            }

            // Only this path re-enables the item itself. On the network path the response or error
            // listener does it.
            if (cancel){
                item.setEnabled(true);
            } else {
                if (AppUtils.isNetworkConnected(getActivity())){
                    // The session may still be null if onCreateView ran without a connection.
                    if (session == null)
                        session = new SessionManager(getActivity());
                    if (session.isLoggedIn()){
                        // Values are read now, so later edits do not change a request that is
                        // already queued.
                        String name = holder.nameField.getText().toString();
                        String email = holder.emailField.getText().toString();
                        String username = holder.usernameField.getText().toString();
                        String phone = holder.phoneField.getText().toString();
                        String bio = holder.bioField.getText().toString();

                        request = new UpdateProfileRequest(this, AppUtils.accountProfileUpdateUrl,
                                new UpdateProfileResponseListener(this, item),
                                new UpdateProfileErrorListener(this, item),
                                name, email, username, phone, bio);
                        AppController.getInstance().addToRequestQueue(request, "update_account_profile");
                    } else {
                        Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                        item.setEnabled(true);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                    item.setEnabled(true);
                }
            }
        }

        // Always defers to the superclass, even after handling the check item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // A chosen crop takes priority over the server photo. The background is cleared so it does
        // not show around the stretched image.
        if (imageUri != null){
            holder.photoView.setImageURI(imageUri);
            holder.photoView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.photoView.setBackground(null);
        } else {
            if (profile != null){
                if(profile.photo != null){
                    // The stored photo value is appended to the base URL, for example a value of
                    // "u1.jpg" gives userPhotoUrl followed by "u1.jpg".
                    String coverUrl = AppUtils.userPhotoUrl + profile.photo;
                    Glide.with(getContext().getApplicationContext())
                            .load(coverUrl).crossFade()
                            .into(holder.photoView);
                    holder.photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

        }
    }

    @Override
    public final void onDestroyView() {
        // cancel the pending request
        if(request!=null) {
            // Cancels only the latest request, which is either the profile load, the update or the
            // photo upload.
            request.cancel();
        }
        super.onDestroyView();
        // Makes the next onCreateView reload the profile into the new views.
        firstLoad = true;
    }
}
