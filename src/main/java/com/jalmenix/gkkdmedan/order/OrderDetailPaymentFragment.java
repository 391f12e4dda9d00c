/*
 * Shows the payment breakdown for one order: item total, freight charge, a confirmation-code
 * amount and the grand total, each beside the order's currency. Once per view lifecycle, when the
 * device is connected and the session is logged in, onCreateView sends a POST with the user token,
 * display language and order id. The response listener parses the returned order into Order2 and
 * writes each amount through a locale-aware number formatter. Server-reported errors appear as
 * toasts, while parse and network failures are only logged. onDestroyView cancels the held request
 * and re-arms the load flag so the next view sends again.
 */
package com.jalmenix.gkkdmedan.order;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Order2;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OrderDetailPaymentFragment extends android.support.v4.app.Fragment {

    final static String TAG = OrderDetailPaymentFragment.class.getSimpleName();

    /**
     * Keeps the fetch to once per view lifecycle; set back to true in onDestroyView().
     */
    private Boolean needsLoad = true;

    private View rootView;
    /**
     * Kept so onDestroyView() can cancel it; only the most recently queued request is held.
     */
    private com.android.volley.toolbox.StringRequest request;

    /**
     * Pairs each amount view with its own currency view, four pairs in all, plus the toolbar
     * title, which is looked up in the host activity.
     */
    public static final class OrderDetailPaymentViews {

        public final TextView toolbarTitle;
        public final TextView totalItem;
        public final TextView totalItemCurrency;
        public final TextView freightCharge;
        public final TextView freightChargeCurrency;
        public final TextView confirmationCode;
        public final TextView confirmationCodeCurrency;
        /**
         * The label is bound only so it can be themed; its text is never set here.
         */
        public final TextView totalPriceLabel;
        public final TextView totalPrice;
        public final TextView totalPriceCurrency;

        public OrderDetailPaymentViews(View view, Activity activity) {

            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            totalItem = (TextView) view.findViewById(R.id.total_item);
            totalItemCurrency = (TextView) view.findViewById(R.id.total_item_currency);
            freightCharge = (TextView) view.findViewById(R.id.freight_charge);
            freightChargeCurrency = (TextView) view.findViewById(R.id.freight_charge_currency);
            confirmationCode = (TextView) view.findViewById(R.id.confirmation_code);
            confirmationCodeCurrency = (TextView) view.findViewById(R.id.confirmation_code_currency);
            totalPriceLabel = (TextView) view.findViewById(R.id.total_price_label);
            totalPrice = (TextView) view.findViewById(R.id.total_price);
            totalPriceCurrency = (TextView) view.findViewById(R.id.total_price_currency);

        }

    }

    /**
     * Rebound on every view creation; the listener reads this field when the response arrives, so
     * it writes into the current view's widgets.
     */
    OrderDetailPaymentViews viewHolder;
    SessionManager session;

    String orderId;
    /**
     * Stays null until a successful response carries a non-null order; it outlives the view.
     */
    Order2 order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ord_de_pa, container, false);
        viewHolder = new OrderDetailPaymentViews(rootView, getActivity());
        rootView.setTag(viewHolder);

        // Read from the activity's intent, so it is whatever id the launching screen put under
        // that extra key.
        orderId = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedOrderId);
        // Used for the login check now and for the token later in getParams().
        session = new SessionManager(getContext());


        viewHolder.toolbarTitle.setText(getString(R.string.order_detail_payment_title));


        // Only the total price label takes the theme colour; the other labels keep their layout
        // styling.
        AppUtils.applyThemeTextColor(getContext(), viewHolder.totalPriceLabel);


        // The flag drops before the checks, so a failed check or request is not retried until
        // onDestroyView() runs.
        if (needsLoad) {
            needsLoad = false;

            if (AppUtils.isNetworkConnected(getActivity())) {
                if (session.isLoggedIn()) {

                    request =
                            new com.android.volley.toolbox.StringRequest(
                                    Request.Method.POST, AppUtils.orderViewDetailPaymentUrl,
                                    new com.android.volley.Response.Listener() {
                                        @Override
                                        public void onResponse(Object result) {
                                            String response = (String) result;
                                            Log.d(TAG, String.format("[%s][%s] %s", "view_order_detail_payment", AppUtils.keyResponse, response));

                                            try {
                                                // Non-JSON bodies and a missing error key both throw
                                                // JSONException and end in the catch below.
                                                JSONObject jObj = new JSONObject(response);
                                                boolean error = jObj.getBoolean(AppUtils.keyError);

                                                if (!error) {

                                                    // A missing or JSON-null order leaves every amount
                                                    // as inflated and shows no message.
                                                    if (!jObj.isNull("order")) {
                                                        JSONObject jOrder = jObj.getJSONObject("order");
                                                        // All amounts and the currency below are read from
                                                        // this parsed model.
                                                        order = new Order2(jOrder, 1);

                                                        // The amount is grouped by the default locale and
                                                        // the result is then passed through String.format;
                                                        // e.g. 25000 becomes 25,000 under an English locale
                                                        // and, having no format specifiers, passes through
                                                        // unchanged.
                                                        viewHolder.totalItem.setText(String.format(NumberFormat.getNumberInstance(Locale.getDefault()).format(order.totalItem)));
                                                        // The same order currency is written beside each of
                                                        // the four amounts.
                                                        viewHolder.totalItemCurrency.setText(order.currency);
                                                        viewHolder.freightCharge.setText(String.format(NumberFormat.getNumberInstance(Locale.getDefault()).format(order.freightCharge)));
                                                        viewHolder.freightChargeCurrency.setText(order.currency);
                                                        // The confirmation code is shown as a grouped number
                                                        // with a currency, like the other amounts.
                                                        viewHolder.confirmationCode.setText(String.format(NumberFormat.getNumberInstance(Locale.getDefault()).format(order.confirmationCode)));
                                                        viewHolder.confirmationCodeCurrency.setText(order.currency);
                                                        // Formatted the same way as the item total, e.g.
                                                        // 1525000 shows as 1,525,000 under an English
                                                        // locale.
                                                        viewHolder.totalPrice.setText(String.format(NumberFormat.getNumberInstance(Locale.getDefault()).format(order.totalPrice)));
                                                        viewHolder.totalPriceCurrency.setText(order.currency);
                                                    }

                                                } else {

                                                    // The server's own message is shown as is; if its
                                                    // key is missing, the JSONException is only printed.
                                                    String errorMessage = jObj.getString(AppUtils.keyErrorMessage);
                                                    Log.e(TAG, String.format("[%s][%s] %s", "view_order_detail_payment", AppUtils.valueError, errorMessage));
                                                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

                                                }
                                            } catch (JSONException e) {
                                                // Parse failures go only to the stack trace; the
                                                // screen keeps its inflated values and shows no
                                                // toast.
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(com.android.volley.VolleyError error) { Log.e(TAG, String.format("[%s][%s] %s", "view_order_detail_payment", AppUtils.valueError, error.getMessage())); }
                                    })
                            {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put(AppUtils.keyToken, session.getUserToken());
                                    // Sends the language's display name in the default locale,
                                    // such as English, not an ISO code.
                                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());

                                    params.put("unique_id", orderId);

                                    return params;
                                }
                            };

                    // Queued on the app-wide queue under its endpoint name; onDestroyView()
                    // cancels it through the field.
                    AppController.getInstance().addToRequestQueue(request, "view_order_detail_payment");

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
        // Re-armed last, after the request is cancelled, so a recreated view fetches the breakdown
        // again.
        needsLoad = true;
    }

}
