package com.jalmenix.gkkdmedan.act.aut;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Purpose        Class used for register activity
 */
public class RgtAct extends Activity {

    static final String TAG = RgtAct.class.getSimpleName();

    String firebaseToken;

    // -- Views -- //
    RegisterViews views;

    // -- Session -- //
    SessionManager session;

    // -- Dialog -- //
    ProgressDialog progressDialog;

    // -- Request -- //
    StringRequest request;

    /**
     * Only a result for AppUtils.requestCodeDefault is handled, which is the code the login link
     * starts LgnAct with. A RESULT_OK from there means the user signed in, so this screen passes
     * RESULT_OK on to its own caller and closes. Any other result leaves the form open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppUtils.requestCodeDefault) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, null);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);

        // Views
        View baseView = findViewById(android.R.id.content);
        views = new RegisterViews(baseView);
        baseView.setTag(views);

        session = new SessionManager(getApplicationContext());

        // Check
        if (session.isLoggedIn()) {
            startActivity(new Intent(RgtAct.this, AppViewActivity.class));
            finish();
        }

        // Dialog
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so only the success or error callback of the request
        // removes it. The request is flagged only in onDestroy, so a user who leaves the screen
        // and comes back still gets its answer.
        progressDialog.setCancelable(false);

        // Password
        views.passwordField.setTypeface(Typeface.DEFAULT);
        views.passwordField.setTransformationMethod(new PasswordTransformationMethod());
        // This is the keyboard path to registering. It repeats the register button's logic line
        // for line, so a change to the params or the response handling has to be made in both
        // places.
        views.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key or IME done action
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    final String name = views.nameField.getText().toString().trim();
                    final String username = views.usernameField.getText().toString().trim();
                    final String email = views.emailField.getText().toString().trim();
                    final String phone = views.phoneField.getText().toString().trim();
                    final String password = views.passwordField.getText().toString().trim();

                    // Check for empty email and password.
                    if (!email.isEmpty() && !password.isEmpty()) {

                        // Show Dialog
                        progressDialog.setMessage(getResources().getString(R.string.register_check));
                        if (!progressDialog.isShowing()) progressDialog.show();

                        // The request object is stored in a field so onDestroy can flag it. A second
                        // submit replaces the field, so only the newest request gets flagged.
                        request = new StringRequest(Request.Method.POST, AppUtils.registerUrl, new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                String strResponse = (String) response;

                                // Dismiss Dialog
                                if (progressDialog.isShowing()) progressDialog.dismiss();

                                try {
                                    // A body that is not JSON, or that lacks the error flag,
                                    // throws JSONException. That case is only logged: the user
                                    // sees nothing, though the dialog has already been dismissed.
                                    JSONObject jsonObject = new JSONObject(strResponse);

                                    if (!jsonObject.getBoolean(AppUtils.keyError)) {
                                        String token = jsonObject.getString(AppUtils.keyToken);

                                        // Save login token
                                        session.saveLoginToken(token);

                                        // Send ok
                                        setResult(RESULT_OK, null);
                                        finish();
                                    } else {

                                        String errorMessage = jsonObject.getString(AppUtils.keyErrorMessage);
                                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

                                        Log.e(TAG, String.format("[%s][%s] %s", "check_register", AppUtils.keyResponse, errorMessage));
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, String.format("[%s][%s] %s", "check_register", AppUtils.keyResponse, e.getMessage()));
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, String.format("[%s][%s] %s", "check_register", AppUtils.keyResponse, error.getMessage()));

                                // Dismiss Dialog
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("name", name);
                                params.put("username", username);
                                params.put("email", email);
                                params.put("password", password);
                                params.put("phone", phone);
                                params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                                params.put(AppUtils.keyAppUid, getString(R.string.app_view_uid));

                                // firebaseToken is read at the end of onCreate and may still be
                                // null then. In that case both Firebase keys are left out, rather
                                // than sent empty.
                                if (firebaseToken != null) {
                                    params.put("firebase_token", firebaseToken);
                                    params.put(AppUtils.keyFirebaseType, AppUtils.flagTrue);
                                }

                                return params;
                            }
                        };

                        AppController.getInstance().addToRequestQueue(request, "check_register");
                    } else {
                        // Prompt user to enter credentials
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_credentials), Toast.LENGTH_LONG).show();
                    }

                    return false;
                }

                return false;
            }
        });

        // Button Register
        views.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = views.nameField.getText().toString().trim();
                final String username = views.usernameField.getText().toString().trim();
                final String email = views.emailField.getText().toString().trim();
                final String phone = views.phoneField.getText().toString().trim();
                final String password = views.passwordField.getText().toString().trim();

                // Check for empty data in the form
                if (!email.isEmpty() && !password.isEmpty()) {

                    // Show Dialog
                    progressDialog.setMessage(getResources().getString(R.string.register_check));
                    if (!progressDialog.isShowing()) progressDialog.show();

                    request = new StringRequest(Request.Method.POST, AppUtils.registerUrl, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            String strResponse = (String) response;

                            // Dismiss Dialog
                            if (progressDialog.isShowing()) progressDialog.dismiss();

                            try {
                                JSONObject jsonObject = new JSONObject(strResponse);

                                if (!jsonObject.getBoolean(AppUtils.keyError)) {
                                    String token = jsonObject.getString(AppUtils.keyToken);

                                    // Save login token
                                    session.saveLoginToken(token);

                                    // Send ok
                                    setResult(RESULT_OK, null);
                                    finish();
                                } else {

                                    String errorMessage = jsonObject.getString(AppUtils.keyErrorMessage);
                                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

                                    Log.e(TAG, String.format("[%s][%s] %s", "check_register", AppUtils.keyResponse, errorMessage));
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, String.format("[%s][%s] %s", "check_register", AppUtils.keyResponse, e.getMessage()));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, String.format("[%s][%s] %s", "check_register", AppUtils.keyResponse, error.getMessage()));

                            // Dismiss Dialog
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("name", name);
                            params.put("username", username);
                            params.put("email", email);
                            params.put("password", password);
                            params.put("phone", phone);
                            params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                            params.put(AppUtils.keyAppUid, getString(R.string.app_view_uid));

                            if (firebaseToken != null) {
                                params.put("firebase_token", firebaseToken);
                                params.put(AppUtils.keyFirebaseType, AppUtils.flagTrue);
                            }

                            return params;
                        }
                    };

                    AppController.getInstance().addToRequestQueue(request, "check_register");
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_credentials), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Button Link
        views.loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(RgtAct.this, LgnAct.class);
                // The login screen is started for a result so that a successful sign-in there also
                // closes this screen, through onActivityResult.
                startActivityForResult(loginIntent, AppUtils.requestCodeDefault);
            }
        });

        // Token
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(AppUtils.keySiteName);
        firebaseToken = FirebaseInstanceId.getInstance().getToken();

        // Theme
        AppUtils.applyThemeTextColor(this, views.loginLink);
        AppUtils.applyThemeTextColor(this, views.termsView);
        AppUtils.applyThemeTextColor(this, views.privacyView);
        AppUtils.applyThemeTextColor(this, views.disclaimerView);

        AppUtils.applyThemeBackground(this, views.registerButton);

        // Click
        views.termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppUtils.termsUrl)));
            }
        });

        views.privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppUtils.privacyPolicyUrl)));
            }
        });

        views.disclaimerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disclaimer
                AlertDialog dialog = new AlertDialog.Builder(RgtAct.this).create();
                dialog.setTitle(getString(R.string.disclaimer_title));
                dialog.setMessage(getString(R.string.disclaimer_content));
                dialog.setButton(getString(R.string.disclaimer_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancel pending request
        if (request != null) request.cancel();
        super.onDestroy();
    }

    /**
     * This holds references to the form's views, looked up once. onCreate also stores it as the
     * tag of the content view.
     */
    public static final class RegisterViews {
        TextView loginLink;
        EditText nameField;
        EditText usernameField;
        EditText emailField;
        EditText phoneField;
        EditText passwordField;
        Button registerButton;

        TextView termsView;
        TextView privacyView;
        TextView disclaimerView;

        public RegisterViews(View view) {
            // The login link's id is register_link_to_register. It must match the layout
            // act_register, or this field is null.
            this.loginLink = (TextView) view.findViewById(R.id.register_link_to_register);
            this.nameField = (EditText) view.findViewById(R.id.register_name);
            this.usernameField = (EditText) view.findViewById(R.id.register_username);
            this.emailField = (EditText) view.findViewById(R.id.register_email);
            this.phoneField = (EditText) view.findViewById(R.id.register_phone);
            this.passwordField = (EditText) view.findViewById(R.id.register_password);
            this.registerButton = (Button) view.findViewById(R.id.register_button);

            this.termsView = (TextView) view.findViewById(R.id.agreement_term);
            this.privacyView = (TextView) view.findViewById(R.id.agreement_privacy);
            this.disclaimerView = (TextView) view.findViewById(R.id.agreement_disclaimer);
        }
    }
}
