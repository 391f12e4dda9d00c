/*
 * Loads the signed-in user's profile from the server and fills the profile screen with it: a grid
 * of the user's apps, a circular photo, the username, the name and the bio. loadProfile picks
 * between the profile panel and the no-connection panel, then posts the session token and display
 * language and parses the JSON reply in the response callback. The edit-profile and settings
 * buttons reload the profile when their screens return success. Logout clears the stored session
 * and opens the login screen; once that returns, the app view is started and the host activity
 * closes. The pending request is kept in a field so it can be cancelled when the view is
 * destroyed.
 */
package com.jalmenix.gkkdmedan.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.act.AccouSingActivity;
import com.jalmenix.gkkdmedan.act.act.AcctPrfUpdctty;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.act.aut.LgnAct;
import com.jalmenix.gkkdmedan.adapter.account.AppListAdapter;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProfileFragment extends Fragment {
    static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Holds only the most recently queued request, which onDestroyView cancels.
     */
    private StringRequest profileRequest;
    /**
     * Replaced on each successful load and null until the first one.
     */
    UserProfile profile;
    private View rootView;
    ProfileViews views;
    SessionManager session;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    final void loadProfile() {
        // When connected but signed out, neither panel's visibility changes and no request is
        // sent.
        if (AppUtils.isNetworkConnected(getActivity())) {
            // The request is a form POST: Volley reads the fields from getParams when it builds
            // the body and hands the reply body to the listener as a String.
            if (session.isLoggedIn()) {
                // display data of main layout
                views.profileLayout.setVisibility(View.VISIBLE);
                // hide data from no connection
                views.noConnectionLayout.setVisibility(View.GONE);
                // create a request
                profileRequest = new StringRequest(Request.Method.POST, AppUtils.accountProfileUrl,
                        new Response.Listener() {
                            @Override
                            public final void onResponse(Object result) {
                                // The listener is declared without a type argument, so the body
                                // arrives as Object and is cast back to the String a string
                                // request delivers.
                                String response = (String) result;
                                Log.d(
                                        TAG,
                                        String.format(
                                                "[%s][%s] %s",
                                                "load_account_profile",
                                                AppUtils.keyResponse,
                                                response
                                        )
                                );
                                // parse response
                                try {
                                    JSONObject data = new JSONObject(response);
                                    // The reply must carry a boolean error flag. False means a
                                    // "profile" object follows, and true means an error message is
                                    // present instead. A missing key makes the getters throw
                                    // JSONException, which is caught below and leaves the views as
                                    // they were.
                                    if (!data.getBoolean(AppUtils.keyError)) {
                                        // get the profile object from response
                                        JSONObject profileObject = data.getJSONObject("profile");
                                        // The app grid, photo and texts below are all filled from
                                        // this parsed profile, so they change together only on a
                                        // successful reply.
                                        ProfileFragment.this.profile = new UserProfile(profileObject, 0);
                                        // display the app list
                                        views.appGrid.setAdapter(new AppListAdapter(getActivity(), ProfileFragment.this.profile.apps));
                                        // request the profile image
                                        String photoUrl = AppUtils.userPhotoUrl + ProfileFragment.this.profile.photo;
                                        // The photo URL is the photo base URL with the profile's
                                        // photo value appended as is. The load goes through the
                                        // application context, so Glide ties it to the
                                        // application's lifecycle rather than this fragment's, and
                                        // asBitmap makes setResource receive a Bitmap.
                                        Glide.with(getContext().getApplicationContext())
                                                .load(photoUrl)
                                                .asBitmap()
                                                .centerCrop()
                                                .dontAnimate()
                                                .approximate()
                                                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(views.accountPhoto) {
                                                    // Replaces the default bitmap display with a
                                                    // circular drawable cut from the centre-cropped
                                                    // bitmap.
                                                    @Override
                                                    protected final void setResource(Bitmap resource) {
                                                        android.support.v4.graphics.drawable.RoundedBitmapDrawable drawable = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(
                                                                ProfileFragment.this.getContext().getResources(), resource);
                                                        drawable.setCircular(true);
                                                        views.accountPhoto.setImageDrawable(drawable);
                                                    }
                                                });
                                        // display the username and name
                                        views.usernameText.setText(ProfileFragment.this.profile.username);
                                        views.nameText.setText(ProfileFragment.this.profile.name);
                                        views.bioText.setText(ProfileFragment.this.profile.bio);
                                    } else {
                                        // Failures reported by the server are only logged, and the
                                        // views keep their previous content.
                                        String errorMsg = data.getString(AppUtils.keyErrorMessage);
                                        Log.e(
                                                TAG,
                                                String.format(
                                                        "[%s][%s] %s",
                                                        "load_account_profile",
                                                        AppUtils.valueError,
                                                        errorMsg
                                                )
                                        );
                                    }
                                } catch (JSONException e) {
                                    // A malformed or incomplete reply is only printed, and nothing
                                    // on screen changes.
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                                // Network and HTTP failures are only logged, with no retry and no
                                // change to the panels.
                                Log.e(
                                        TAG,
                                        String.format(
                                                "[%s][%s] %s",
                                                "load_account_profile",
                                                AppUtils.valueError,
                                                error.getMessage()
                                        )
                                );
                            }
                        }
                ) {
                    // Because Volley calls this when building the body, the token is read from the
                    // session at send time, not when the request object is created.
                    @Override
                    protected final Map<String, String> getParams() {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(AppUtils.keyToken, session.getUserToken());
                        // Sends the language's display name in the device language, for example
                        // "English" for an English locale, rather than a language code.
                        params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());

                        //returning parameter
                        return params;
                    }
                };

                // add request to queue
                AppController.getInstance().addToRequestQueue(profileRequest, "load_account_profile");
            }
        } else {
            // hide data form layout
            views.profileLayout.setVisibility(View.GONE);
            // display data from no connection
            views.noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.frg_act_prf, container, false);
        views = new ProfileViews(rootView);
        rootView.setTag(views);
        session = new SessionManager(getActivity());
        views.noConnectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry runs the connectivity check and the load again.
                loadProfile();
            }
        });
        views.editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AcctPrfUpdctty.class);
                // Both edit screens share this request code, so either one returning RESULT_OK
                // reloads the profile.
                startActivityForResult(intent, AppUtils.requestCodeAddress);
            }
        });
        views.editSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AccouSingActivity.class);
                startActivityForResult(intent, AppUtils.requestCodeAddress);
            }
        });
        views.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear the stored session
                session.editor.putBoolean("isLoggedIn", false);
                session.editor.putString("userToken", null);
                // The logged-in flag and the token are committed synchronously, so the stored
                // session is already cleared when the login screen opens.
                session.editor.commit();
                // Whatever the login screen returns under this code, onActivityResult starts the
                // app view and finishes the host activity.
                startActivityForResult(new Intent(getActivity(), LgnAct.class), AppUtils.requestCodeDefault);
            }
        });
        // load the user profile
        loadProfile();
        // apply theme
        AppUtils.applyThemeBackground(getContext(), views.editProfileButton);
        // Theme colours are applied right after the load starts and do not depend on the reply.
        AppUtils.applyThemeTextColor(getContext(), views.logoutButton);

        return rootView;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other result under requestCodeAddress, such as a cancel, leaves the shown profile
        // untouched.
        if (requestCode == AppUtils.requestCodeAddress) {
            if (resultCode == Activity.RESULT_OK) {
                loadProfile();
            }
        } else if (requestCode == AppUtils.requestCodeDefault) {
            // go back to the app view and close this screen
            startActivity(new Intent(getContext(), AppViewActivity.class));
            // Runs for any result code, since the local session was cleared before the login
            // screen opened.
            getActivity().finish();
        }
    }

    @Override
    public final void onDestroyView() {
        // cancel the pending request
        if (profileRequest != null) {
            // Volley delivers no callbacks for a cancelled request, so the response handler will
            // not touch the views of a destroyed layout.
            profileRequest.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Lookups of the profile screen's views, made once per inflated layout from the fragment's own
     * view and set as the root view's tag.
     */
    public static final class ProfileViews {
        public final GridView appGrid;
        // container for different layout
        public final RelativeLayout noConnectionLayout;
        public final Button noConnectionButton;
        public final RelativeLayout profileLayout;
        // view for profile item
        public final ImageView accountPhoto;
        public final ImageButton editSettingButton;
        public final Button editProfileButton;
        public final Button logoutButton;
        public final TextView usernameText;
        public final TextView nameText;
        public final TextView bioText;

        public ProfileViews(View view) {
            appGrid = (GridView) view.findViewById(R.id.app_grid);
            noConnectionLayout = (RelativeLayout) view.findViewById(R.id.no_connection_layout);
            noConnectionButton = (Button) view.findViewById(R.id.no_connection_button);
            profileLayout = (RelativeLayout) view.findViewById(R.id.profile_layout);
            accountPhoto = (ImageView) view.findViewById(R.id.account_photo);
            editSettingButton = (ImageButton) view.findViewById(R.id.button_edit_setting);
            editProfileButton = (Button) view.findViewById(R.id.button_edit_profile);
            logoutButton = (Button) view.findViewById(R.id.button_logout);
            usernameText = (TextView) view.findViewById(R.id.account_username);
            nameText = (TextView) view.findViewById(R.id.account_name);
            bioText = (TextView) view.findViewById(R.id.account_bio);
        }
    }
}
