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
import com.jalmenix.gkkdmedan.cart.CheckoutFragment;
import com.jalmenix.gkkdmedan.cart.CheckoutNewFragment;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Order2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Purpose        Class used for checkout cart
 */
public class chcact extends AppCompatActivity {

    static final String TAG = chcact.class.getSimpleName();

    // -- Order Header -- //
    public Order2 order;

    // -- Request -- //
    private StringRequest request;

    // -- Session -- //
    SessionManager session;

    // -- Param -- //
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments read the order fetched below from this activity, so a recreated one
        // restores none of them without it and fetches the order again.
        super.onCreate(null);
        setContentView(R.layout.act_def);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);

            AppUtils.applyThemeBackground(this, toolbar);
        }

        // orderId comes from the launching intent, under the key AppUtils.extraSelectedOrderId. If
        // the extra is missing, null is sent as unique_id.
        // Param
        orderId = getIntent().getStringExtra(AppUtils.extraSelectedOrderId);

        if (AppUtils.isNetworkConnected(this)) {
            session = new SessionManager(this);

            if (session.isLoggedIn()) {

                request = new StringRequest(Request.Method.POST, AppUtils.orderViewCheckoutUrl, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String strResponse = (String) response;

                        Log.d(TAG, String.format("[%s][%s] %s", "view_checkout", AppUtils.keyResponse, strResponse));

                        try {
                            JSONObject jsonObject = new JSONObject(strResponse);

                            if (!jsonObject.getBoolean(AppUtils.keyError)) {
                                // Convert
                                if (!jsonObject.isNull("order")) {
                                    JSONObject orderObject = jsonObject.getJSONObject("order");

                                    // order is set before the fragment is added, so the
                                    // fragment can read it from this activity.
                                    order = new Order2(orderObject, 0);

                                    // Fragment
                                    if (order.orderStatus == 0) {
                                        CheckoutNewFragment newFragment = new CheckoutNewFragment();
                                        getSupportFragmentManager().beginTransaction()
                                                .add(newFragment)
                                                .commit();
                                    } else {
                                        CheckoutFragment checkoutFragment = new CheckoutFragment();
                                        getSupportFragmentManager().beginTransaction()
                                                .add(checkoutFragment)
                                                .commit();
                                    }
                                }
                            } else {
                                String message = jsonObject.getString(AppUtils.keyErrorMessage);
                                Log.e(TAG, String.format("[%s][%s] %s", "view_checkout", AppUtils.valueError, message));
                                Toast.makeText(chcact.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, String.format("[%s][%s] %s", "view_checkout", AppUtils.valueError, error.getMessage()));
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put(AppUtils.keyToken, session.getUserToken());
                        params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                        params.put("unique_id", orderId);

                        return params;
                    }
                };

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(request, "view_checkout");
            } else {
                Toast.makeText(this, R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A screen back from a stop that flagged the request before the order came starts again,
        // and so fetches it anew.
        if (order == null && request != null) recreate();
    }

    @Override
    public void onStop() {
        // Cancel pending request
        if (request != null) request.cancel();
        super.onStop();
    }
}
