/*
 * Displays the accepted-payment summary for one order: the order number and the total with its
 * currency. The data comes from a POST keyed on the order id in the host activity's intent, sent
 * once per view lifecycle. onCreateView binds the views and wires a done button that closes the
 * activity and a detail button that opens ordetact with the same id. It applies the theme to three
 * views and queues the Volley request only when the device is connected and the session is logged
 * in. On success the response's order object is parsed into an Order2 whose fields fill the text
 * views, while errors reported by the server appear as toasts. onDestroyView cancels the held
 * request and re-arms the load flag.
 */
package com.jalmenix.gkkdmedan.order;

import android.app.Activity;
import android.content.Intent;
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
import com.jalmenix.gkkdmedan.act.ord.ordetact;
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

public class OrderAcceptedPaymentFragment extends android.support.v4.app.Fragment {

    final static String TAG = OrderAcceptedPaymentFragment.class.getSimpleName();

    /**
     * Guards against sending the request again each time the view is rebuilt; set back to true
     * only in onDestroyView(), so a fresh fetch happens after that callback.
     */
    private Boolean needsLoad = true;

    private View rootView;
    /**
     * Kept so onDestroyView() can cancel it; only the most recent request is held.
     */
    private com.android.volley.toolbox.StringRequest request;

    /**
     * Binds every widget in one pass; the toolbar title comes from the host activity, the rest
     * from the inflated fragment layout.
     */
    public static final class AcceptedPaymentViews {

        public final TextView toolbarTitle;
        public final TextView orderNo;
        public final TextView totalPriceCurrency;
        public final TextView totalPrice;
        public final TextView paymentDetailLabel;
        public final Button viewDetail;
        public final Button buttonDone;

        public AcceptedPaymentViews(View view, Activity activity) {

            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            orderNo = (TextView) view.findViewById(R.id.order_no);
            totalPrice = (TextView) view.findViewById(R.id.total_price);
            totalPriceCurrency = (TextView) view.findViewById(R.id.total_price_currency);
            paymentDetailLabel = (TextView) view.findViewById(R.id.payment_detail_label);
            viewDetail = (Button) view.findViewById(R.id.view_detail);
            buttonDone = (Button) view.findViewById(R.id.button_done);

        }

    }

    /**
     * Reassigned on each view creation; the response listener writes into whichever holder the
     * field points to when the response arrives.
     */
    AcceptedPaymentViews views;
    /**
     * Read again in getParams(), so the token sent is the one stored when Volley builds the body.
     */
    SessionManager session;

    String orderId;
    /**
     * Holds the last parsed order; it stays null until a successful response with a non-null order
     * arrives, and it survives view recreation.
     */
    Order2 order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_ord_ac, container, false);
        views = new AcceptedPaymentViews(rootView, getActivity());
        rootView.setTag(views);

        // The same id feeds both the request's unique_id parameter and the detail screen opened
        // below.
        orderId = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedOrderId);
        session = new SessionManager(getContext());


        views.toolbarTitle.setText(getString(R.string.cart_order_accepted_payment_title));

        views.buttonDone.setOnClickListener(new View.OnClickListener() {
            // Finishes the host activity, not just this fragment.
            @Override public void onClick(View view) { getActivity().finish(); }
        });

        views.viewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the order id on under the same extra key this fragment read it from, so
                // the detail activity can load the same order.
                Intent intent = new Intent(getContext(), ordetact.class);
                intent.putExtra(AppUtils.extraSelectedOrderId, orderId);
                startActivity(intent);
            }
        });

        // The two detail views take the theme text colour and the done button takes the theme
        // background, matching the confirm screen's finish button.
        AppUtils.applyThemeTextColor(getContext(), views.paymentDetailLabel);
        AppUtils.applyThemeTextColor(getContext(), views.viewDetail);
        AppUtils.applyThemeBackground(getContext(), views.buttonDone);


        // The flag is cleared before the connectivity and login checks, so a failed attempt is not
        // retried on the next view creation, only after onDestroyView() sets it again.
        if(needsLoad) {
            needsLoad = false;

            if (AppUtils.isNetworkConnected(getActivity())) {
                if (session.isLoggedIn()) {

                    request =
                            new com.android.volley.toolbox.StringRequest(
                                    Request.Method.POST, AppUtils.orderViewAcceptedPaymentUrl,
                                    new com.android.volley.Response.Listener() {
                                        @Override
                                        public void onResponse(Object result) {
                                            String response = (String) result;
                                            Log.d(TAG, String.format("[%s][%s] %s", "view_accepted_payment", AppUtils.keyResponse, response));

                                            try {
                                                // A body that is not a JSON object throws here and
                                                // is handled by the catch below.
                                                JSONObject jObj = new JSONObject(response);
                                                boolean error = jObj.getBoolean(AppUtils.keyError);

                                                if (!error) {

                                                    // isNull is true for a missing key as well as an
                                                    // explicit JSON null, so either case leaves the
                                                    // views as inflated with no message.
                                                    if (!jObj.isNull("order")) {
                                                        JSONObject jOrder = jObj.getJSONObject("order");
                                                        // Only currency, orderNo and totalPrice of the
                                                        // parsed model are used on this screen.
                                                        order = new Order2(jOrder, 3);

                                                        views.totalPriceCurrency.setText(order.currency);
                                                        views.orderNo.setText(order.orderNo);
                                                        // Groups digits by the default locale, e.g. 1500000
                                                        // shows as 1,500,000 under an English locale.
                                                        views.totalPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(order.totalPrice));
                                                    }

                                                } else {

                                                    // A missing message key throws JSONException, which
                                                    // is only printed, so no toast appears in that case.
                                                    String errorMessage = jObj.getString(AppUtils.keyErrorMessage);
                                                    Log.e(TAG, String.format("[%s][%s] %s", "view_accepted_payment", AppUtils.valueError, errorMessage));
                                                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

                                                }
                                            } catch (JSONException e) {
                                                // Parse failures reach only the stack trace; unlike
                                                // the network error path, the user sees no toast.
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(com.android.volley.VolleyError error) {
                                            Log.e(TAG, String.format("[%s][%s] %s", "view_accepted_payment", AppUtils.valueError, error.getMessage()));
                                            // Volley routes every failure here, including HTTP
                                            // error statuses, and each one is shown with the
                                            // no-connection message.
                                            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                            {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put(AppUtils.keyToken, session.getUserToken());
                                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());

                                    params.put("unique_id", orderId);

                                    return params;
                                }
                            };

                    // Tagged with its endpoint name in the app-wide queue; cancellation goes
                    // through the request field instead.
                    AppController.getInstance().addToRequestQueue(request, "view_accepted_payment");

                } else { /** User is not loggedIn */ Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show(); }
            } else { /** Connection error */ Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show(); }

        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // cancel the pending request
        if(request != null) request.cancel();
        super.onDestroyView();
        // Set after super so the next view created by this instance fetches again.
        needsLoad = true;
    }

}
