package com.jalmenix.gkkdmedan.act.aut;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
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
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Purpose        Class used for login activity (the twin of RgtAct)
 */
public class LgnAct extends Activity {

    static final String TAG = LgnAct.class.getSimpleName();

    String firebaseToken;

    // -- Views -- //
    LoginViews views;

    // -- Session -- //
    SessionManager session;

    // -- Dialog -- //
    ProgressDialog progressDialog;

    // -- Request -- //
    StringRequest request;

    /**
     * Only a result for AppUtils.requestCodeDefault is handled, which is the code the register link
     * starts RgtAct with. A RESULT_OK from there means the user registered and is logged in, so
     * this screen passes RESULT_OK on to its own caller and closes.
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
        setContentView(R.layout.act_login);

        // Views
        View baseView = findViewById(android.R.id.content);
        views = new LoginViews(baseView);
        baseView.setTag(views);

        session = new SessionManager(getApplicationContext());

        // Dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // Password
        views.passwordField.setTypeface(Typeface.DEFAULT);
        views.passwordField.setTransformationMethod(new PasswordTransformationMethod());
        // The keyboard path to logging in; it does the same as the login button.
        views.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key or IME done action
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    checkLogin();
                }

                return false;
            }
        });

        // Button Login
        views.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin();
            }
        });

        // Link Register
        views.registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(LgnAct.this, RgtAct.class);
                // Started for a result so that a successful registration there also closes this
                // screen, through onActivityResult.
                startActivityForResult(registerIntent, AppUtils.requestCodeDefault);
            }
        });

        // Link Forgot password
        views.forgotLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppUtils.forgotPasswordUrl)));
            }
        });

        // Token
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(AppUtils.keySiteName);
        firebaseToken = FirebaseInstanceId.getInstance().getToken();

        // Theme
        AppUtils.applyThemeTextColor(this, views.registerLink);
        AppUtils.applyThemeTextColor(this, views.forgotLink);

        AppUtils.applyThemeBackground(this, views.loginButton);
    }

    /**
     * Sends the login request when both fields are filled; otherwise shows a toast. The request is
     * kept in a field so onDestroy can flag it.
     */
    void checkLogin() {
        final String email = views.emailField.getText().toString().trim();
        final String password = views.passwordField.getText().toString().trim();

        // Check for empty email and password.
        if (!email.isEmpty() && !password.isEmpty()) {

            // Show Dialog
            progressDialog.setMessage(getResources().getString(R.string.login_check));
            if (!progressDialog.isShowing()) progressDialog.show();

            request = new StringRequest(Request.Method.POST, AppUtils.loginUrl, new Response.Listener() {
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

                            Log.e(TAG, String.format("[%s][%s] %s", "check_login", AppUtils.keyResponse, errorMessage));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, String.format("[%s][%s] %s", "check_login", AppUtils.keyResponse, e.getMessage()));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, String.format("[%s][%s] %s", "check_login", AppUtils.keyResponse, error.getMessage()));

                    // Dismiss Dialog
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("email", email);
                    params.put("password", password);
                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                    params.put(AppUtils.keyAppUid, getString(R.string.app_view_uid));

                    // Both Firebase keys are left out while the token is not known.
                    if (firebaseToken != null) {
                        params.put("firebase_token", firebaseToken);
                        params.put(AppUtils.keyFirebaseType, AppUtils.flagTrue);
                    }

                    return params;
                }
            };

            AppController.getInstance().addToRequestQueue(request, "check_login");
        } else {
            // Prompt user to enter credentials
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_credentials), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        // Cancel pending request; flagged only here, so a user who leaves the screen and comes
        // back still gets its answer and the dialog closes.
        if (request != null) request.cancel();
        super.onDestroy();
    }

    /**
     * This holds references to the form's views, looked up once. onCreate also stores it as the
     * tag of the content view.
     */
    public static final class LoginViews {
        EditText emailField;
        EditText passwordField;
        Button loginButton;
        TextView registerLink;
        TextView forgotLink;

        public LoginViews(View view) {
            this.emailField = (EditText) view.findViewById(R.id.login_email);
            this.passwordField = (EditText) view.findViewById(R.id.login_password);
            this.loginButton = (Button) view.findViewById(R.id.login_button);
            this.registerLink = (TextView) view.findViewById(R.id.login_register);
            this.forgotLink = (TextView) view.findViewById(R.id.login_forgot);
        }
    }
}
