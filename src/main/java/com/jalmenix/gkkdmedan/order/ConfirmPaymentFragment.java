/*
 * Shows a payment confirmation screen with one finish button and, once per view lifecycle, POSTs a
 * confirm-payment call for the order id taken from the host activity's intent. onCreateView
 * inflates the layout and binds the views through a small holder. It queues a Volley request only
 * after a network check and a session login check pass; otherwise a toast says which check failed.
 * Apart from a debug log of the raw response, the listeners act only on failures, logging them and
 * showing a toast. onDestroyView cancels the held request and re-arms needsLoad, so a later view
 * on the same instance sends the call again.
 */
package com.jalmenix.gkkdmedan.order;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ConfirmPaymentFragment extends android.support.v4.app.Fragment {

    final static String TAG = OrderDetailPaymentFragment.class.getSimpleName();

    /**
     * Prevents a second confirm call when the view is recreated; reset only in onDestroyView().
     */
    private Boolean needsLoad = true;

    private View rootView;
    /**
     * Held so onDestroyView() can cancel it; stays null until both checks pass and a request is
     * built.
     */
    private com.android.volley.toolbox.StringRequest request;

    /**
     * The toolbar title is looked up in the host activity, not in the inflated layout, so the
     * activity's own layout must contain that id.
     */
    public static final class ConfirmPaymentViews {

        public final TextView toolbarTitle;
        public final Button buttonFinish;

        public ConfirmPaymentViews(View view, Activity activity) {

            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            buttonFinish = (Button) view.findViewById(R.id.button_finish);

        }

    }

    /**
     * Replaced on every onCreateView; the listeners below always see the current holder.
     */
    private ConfirmPaymentViews viewHolder;
    /**
     * Built anew for each view and read again by getParams() when Volley encodes the request body.
     */
    SessionManager session;

    /**
     * Taken from the activity's intent rather than fragment arguments, so every fragment in that
     * activity shares the same order id.
     */
    String orderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_ord_conf_pmnt, container, false);
        viewHolder = new ConfirmPaymentViews(rootView, getActivity());
        // Tagging the root with its holder lets code that holds only the root view reach the bound
        // children.
        rootView.setTag(viewHolder);

        orderId = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedOrderId);
        session = new SessionManager(getContext());


        viewHolder.toolbarTitle.setText(getString(R.string.order_confirm_payment_title));

        viewHolder.buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        AppUtils.applyThemeBackground(getContext(), viewHolder.buttonFinish);


        // Cleared before the checks below, so a missing connection or login is not retried until
        // onDestroyView() re-arms it.
        if (needsLoad) {
            needsLoad = false;

            if (AppUtils.isNetworkConnected(getActivity())) {
                if (session.isLoggedIn()) {

                    request =
                            new com.android.volley.toolbox.StringRequest(
                                    Request.Method.POST, AppUtils.orderConfirmPaymentUrl,
                                    new com.android.volley.Response.Listener() {
                                        @Override
                                        public void onResponse(Object result) {
                                            String response = (String) result;
                                            Log.d(TAG, String.format("[%s][%s] %s", "confirm_payment", AppUtils.keyResponse, response));

                                            try {
                                                JSONObject jObj = new JSONObject(response);
                                                // A missing error key throws JSONException, which
                                                // tells the user the payment was not confirmed.
                                                boolean error = jObj.getBoolean(AppUtils.keyError);

                                                // Only the error case is handled; a response whose
                                                // error flag is false leaves the screen as it is.
                                                if (error) {

                                                    // If the message key is absent, getString throws
                                                    // JSONException and the generic error toast below is
                                                    // shown instead.
                                                    String errorMessage = jObj.getString(AppUtils.keyErrorMessage);
                                                    Log.e(TAG, String.format("[%s][%s] %s", "confirm_payment", AppUtils.valueError, errorMessage));
                                                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(getContext(), R.string.order_confirm_payment_error, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    },
                                    new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(com.android.volley.VolleyError error) {
                                            // String.format prints a null message as the text
                                            // null, so the log line is still written.
                                            Log.e(TAG, String.format("[%s][%s] %s", "confirm_payment", AppUtils.valueError, error.getMessage()));
                                            Toast.makeText(getContext(), R.string.order_confirm_payment_error, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                            {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put(AppUtils.keyToken, session.getUserToken());
                                    // Sends the language's display name in the default locale,
                                    // e.g. English on an English device, rather than a short
                                    // language code.
                                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());

                                    params.put("unique_id", orderId);

                                    return params;
                                }
                            };

                    // The string tag names the request in the shared queue; this fragment itself
                    // cancels through the held reference.
                    AppController.getInstance().addToRequestQueue(request, "confirm_payment");

                } else {
                    /** User is not loggedIn */
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                /** Connection error */
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            }

        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // cancel the pending request
        if(request != null) request.cancel();
        super.onDestroyView();
        // Re-armed after super so the next onCreateView on this instance confirms again.
        needsLoad = true;
    }

}
