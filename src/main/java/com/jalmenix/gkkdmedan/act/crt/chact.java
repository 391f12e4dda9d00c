package com.jalmenix.gkkdmedan.act.crt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.cart.CartFragment;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Order;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Purpose        Class used for cart header
 */
public class chact extends AppCompatActivity {

    static final String TAG = chact.class.getSimpleName();

    // -- Session -- //
    SessionManager session;

    // -- Order Header -- //
    public ArrayList<Order> cartHeaders;

    // -- Request -- //
    private StringRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_def);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar(toolbar) installs the toolbar as the action bar. Only after that does
        // getDelegate().getSupportActionBar() return a non-null bar to theme.
        setSupportActionBar(toolbar);

        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);

            AppUtils.applyThemeBackground(this, toolbar);
        }

        // The cart is fetched when there is no saved state, or when cartHeaders is null.
        // cartHeaders is always null in a newly created instance, so in practice this runs on
        // every create, including after a rotation.
        if ((savedInstanceState == null) || (cartHeaders == null)) {
            if (AppUtils.isNetworkConnected(this)) {
                session = new SessionManager(this);
                if (session.isLoggedIn()) {

                    request = new StringRequest(Request.Method.POST, AppUtils.cartHeaderUrl, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            String strResponse = (String) response;

                            Log.d(TAG, String.format("[%s][%s] %s", "cart_header", AppUtils.keyResponse, strResponse));

                            try {
                                JSONObject jsonObject = new JSONObject(strResponse);

                                if (!jsonObject.getBoolean(AppUtils.keyError)) {
                                    // Convert
                                    if (!jsonObject.isNull("cart_headers")) {
                                        // cartHeaders is set before CartFragment is added, so the
                                        // fragment can read it from this activity.
                                        cartHeaders = Order.parseOrders(jsonObject.getJSONArray("cart_headers"));

                                        // Fragment
                                        CartFragment cartFragment = new CartFragment();
                                        // The fragment is added only after the response arrives,
                                        // so a restore with saved state does not add a second one.
                                        getSupportFragmentManager().beginTransaction().replace(cartFragment).commit();
                                    }
                                } else {
                                    String message = jsonObject.getString(AppUtils.keyErrorMessage);
                                    Log.e(TAG, String.format("[%s][%s] %s", "cart_header", AppUtils.valueError, message));
                                    Toast.makeText(chact.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, String.format("[%s][%s] %s", "cart_header", AppUtils.valueError, error.getMessage()));
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put(AppUtils.keyToken, session.getUserToken());
                            params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                            params.put(AppUtils.keyAppUid, getString(R.string.app_view_uid));

                            return params;
                        }
                    };

                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(request, "cart_header");
                } else {
                    Toast.makeText(this, R.string.not_login_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A screen back from a stop that flagged the request before the cart came starts again,
        // and so fetches it anew.
        if (cartHeaders == null && request != null) recreate();
    }

    @Override
    public void onStop() {
        // Cancel pending request
        if (request != null) request.cancel();
        super.onStop();
    }
}
