/*
 * Shows the payment instructions for one order named by the launching intent: total with currency,
 * confirmation code, bank account and a deadline warning. onCreateView requests them from the
 * server once per view lifecycle, guarded by firstLoad and re-armed in onDestroyView, and only
 * when online and logged in. A successful reply is turned into an Order2 whose fields fill the
 * text views. The confirm button opens ordconpayac with the same order id and finishes this
 * activity; the detail button opens ordetact and keeps this screen. onDestroyView cancels
 * paymentRequest.
 */
package com.jalmenix.gkkdmedan.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.ord.ordconpayac;
import com.jalmenix.gkkdmedan.act.ord.ordetact;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Order2;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutPaymentFragment extends Fragment {

    static final String TAG = CheckoutPaymentFragment.class.getSimpleName();

    private View rootView;
    CheckoutViewHolder views;

    SessionManager session;
    /**
     * May be null if the intent lacks the extra; it is passed on unchanged to both buttons and the
     * request.
     */
    String orderId;
    /**
     * Set only by a successful reply; none of the shown code reads it outside that callback.
     */
    Order2 order;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.f_c_p, container, false);
        views = new CheckoutViewHolder(rootView, getActivity());
        rootView.setTag(views);

        Intent launchIntent = getActivity().getIntent();
        // Read on every view creation, so a recreated view still knows which order to show.
        orderId = launchIntent.getStringExtra(AppUtils.extraSelectedOrderId);

        session = new SessionManager(getContext());
        views.toolbarTitle.setText(getString(R.string.cart_order_check_payment_title));

        views.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the host activity takes the checkout screen off the back stack, so
                // going back from the confirmation screen does not return here.
                Intent intent = new Intent(getContext(), ordconpayac.class);
                intent.putExtra(AppUtils.extraSelectedOrderId, orderId);
                startActivity(intent);
                getActivity().finish();
            }
        });

        views.viewDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike confirm, this keeps the checkout activity open beneath the detail screen.
                Intent intent = new Intent(getContext(), ordetact.class);
                intent.putExtra(AppUtils.extraSelectedOrderId, orderId);
                startActivity(intent);
            }
        });

        // apply current theme color
        AppUtils.applyThemeTextColor(getContext(), views.totalPaymentLabel);
        AppUtils.applyThemeTextColor(getContext(), views.paymentMethodLabel);
        AppUtils.applyThemeTextColor(getContext(), views.viewDetailButton);
        // Only the confirm button gets the theme background; the labels and the detail button get
        // the theme text color.
        AppUtils.applyThemeBackground(getContext(), views.confirmButton);

        // The payment data is requested only when firstLoad is set. It is reset below and set
        // again in onDestroyView(), so a view rebuilt without onDestroyView() shows the layout's
        // default text.
        if (firstLoad) {
            // load payment data from remote server
            if (AppUtils.isNetworkConnected(getActivity())) {
                // Without a logged-in session no request is made and only a toast is shown; the
                // views keep their layout defaults.
                if (session.isLoggedIn()) {
                    // create request
                    paymentRequest = new StringRequest(Request.Method.POST, AppUtils.orderViewCheckPaymentUrl,
                            new Response.Listener() {
                                @Override
                                public void onResponse(Object response) {
                                    String responseText = (String) response;
                                    Log.d(TAG, String.format("[%s][%s] %s", "view_check_payment", AppUtils.keyResponse, responseText));

                                    try {
                                        JSONObject obj = new JSONObject(responseText);

                                        // check error value
                                        if (!obj.getBoolean(AppUtils.keyError)) {
                                            // get order data
                                            if (!obj.isNull("order")) {
                                                // A false error flag with a null "order" fills
                                                // nothing and shows nothing.
                                                JSONObject orderData = obj.getJSONObject("order");
                                                // create order
                                                order = new Order2(orderData, 2);
                                                // apply to views
                                                views.totalPayment.setText(String.format(Locale.getDefault(), "%s %s",
                                                        order.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(order.totalPrice)));
                                                // Each string resource is a format pattern filled
                                                // from the order: the confirmation code, the account
                                                // number then name, and the reject day then date.
                                                views.information.setText(String.format(Locale.getDefault(), CheckoutPaymentFragment.this.getString(R.string.checkout_information),
                                                        order.confirmationCode));
                                                views.bcaAccount.setText(String.format(Locale.getDefault(), CheckoutPaymentFragment.this.getString(R.string.checkout_bank_account),
                                                        order.bcaAccountNumber, order.bcaAccountName));
                                                views.warning.setText(String.format(Locale.getDefault(), CheckoutPaymentFragment.this.getString(R.string.checkout_warning),
                                                        order.rejectDay, order.rejectDate));
                                            }
                                        } else {
                                            // get error message
                                            String errorMessage = obj.getString(AppUtils.keyErrorMessage);
                                            Log.e(TAG, String.format("[%s][%s] %s", "view_check_payment", AppUtils.valueError, errorMessage));

                                            // A refused request only shows the server's message;
                                            // no view text changes.
                                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        // A reply that is not the expected JSON is only printed,
                                        // leaving the layout's default text.
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network failures are only logged, so the user sees the
                                    // layout's default text with no toast.
                                    Log.e(TAG, String.format("[%s][%s] %s", "view_check_payment", AppUtils.valueError, error.getMessage()));
                                }
                            }
                    ) {
                        @Override
                        protected final Map<String, String> getParams() {
                            // define params
                            Map<String, String> params = new HashMap<>();
                            // The order id is sent as "unique_id" together with the session token
                            // and the device locale's language name.
                            params.put(AppUtils.keyToken, session.getUserToken());
                            params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                            params.put("unique_id", orderId);
                            return params;
                        }
                    };

                    // add request to queue
                    AppController.getInstance().addToRequestQueue(paymentRequest, "view_check_payment");

                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            }
        }

        // reset flag
        firstLoad = false;

        return rootView;
    }

    /**
     * Kept so onDestroyView can cancel the request; it stays null when the load was skipped.
     */
    private StringRequest paymentRequest;
    /**
     * Starts true so the first created view requests the payment data.
     */
    private Boolean firstLoad = true;

    @Override
    public final void onDestroyView() {
        // cancel request
        if (paymentRequest != null)
            paymentRequest.cancel();
        super.onDestroyView();
        // Set after super so a view created after this one requests the data again.
        firstLoad = true;
    }

    /**
     * Holds the views the reply fills and the ones themed or wired in onCreateView.
     */
    public static final class CheckoutViewHolder {
        public final TextView toolbarTitle;
        public final TextView totalPayment;
        public final TextView information;
        public final TextView warning;
        public final TextView bcaAccount;

        public final TextView totalPaymentLabel;
        public final TextView paymentMethodLabel;

        public final Button viewDetailButton;
        public final Button confirmButton;

        public CheckoutViewHolder(View rootView, Activity activity) {
            // The title lives in the hosting activity's layout, so that layout must already be set
            // when this holder is built.
            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            totalPayment = (TextView) rootView.findViewById(R.id.total_payment);
            information = (TextView) rootView.findViewById(R.id.information);
            warning = (TextView) rootView.findViewById(R.id.warning);
            bcaAccount = (TextView) rootView.findViewById(R.id.payment_method_bca_account);
            totalPaymentLabel = (TextView) rootView.findViewById(R.id.total_payment_label);
            paymentMethodLabel = (TextView) rootView.findViewById(R.id.payment_method_label);
            viewDetailButton = (Button) rootView.findViewById(R.id.view_detail);
            confirmButton = (Button) rootView.findViewById(R.id.button_confirm);
        }
    }
}
