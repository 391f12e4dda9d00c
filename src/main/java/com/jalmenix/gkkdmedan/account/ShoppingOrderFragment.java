/*
 * Fetches the logged-in user's shopping orders from the server and shows them in a list, or shows
 * an empty-orders text when there are none. onCreateView() builds the view holder and session,
 * then calls loadOrders(), which posts the user token and display language with Volley. The
 * response callback fills the list through OrderListAdapter and, if a row was saved, scrolls back
 * to it. onSaveInstanceState() records the first visible row for that restore, onActivityResult()
 * reloads after a review result, and onDestroyView() cancels the pending request so its callback
 * does not run against destroyed views.
 */
package com.jalmenix.gkkdmedan.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.adapter.account.OrderListAdapter;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Order2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ShoppingOrderFragment extends Fragment {
    static final String TAG = ShoppingOrderFragment.class.getSimpleName();

    /**
     * Looks up the screen's widgets once per created view; the toolbar title is in the host
     * activity's layout, so it is found through the activity, while the list and empty text come
     * from this fragment's inflated layout.
     */
    public static final class ShoppingOrderViews {
        public final TextView toolbarTitle;
        public final ListView orderList;
        public final TextView noOrder;

        public ShoppingOrderViews(View view, Activity activity) {
            this.toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            this.orderList = (ListView) view.findViewById(R.id.order_list);
            this.noOrder = (TextView) view.findViewById(R.id.no_order);
        }
    }

    /**
     * Orders from the most recent response that carried an order array; null before then, and
     * possibly null after a parse.
     */
    ArrayList<Order2> orders;
    SessionManager session;
    ShoppingOrderViews views;
    private View rootView;
    /**
     * First visible list row, saved in onSaveInstanceState() and restored in onActivityCreated() or
     * onCreateView() so a reload can scroll back to it; 0 means no restore is attempted.
     */
    int scrollPosition;
    /**
     * The most recent request, kept so onDestroyView() can cancel it; each loadOrders() call
     * replaces it with a new one.
     */
    private StringRequest request;

    public static ShoppingOrderFragment newInstance() {
        return new ShoppingOrderFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.frg_act_spng, parent, false);
        this.views = new ShoppingOrderViews(this.rootView, getActivity());
        // Stores the holder on the root view so code that has only the view can reach the same
        // looked-up widgets.
        this.rootView.setTag(this.views);
        this.session = new SessionManager(getActivity());
        if (savedInstanceState != null) {
            // Restores the row saved in onSaveInstanceState(), for example 12, before loadOrders()
            // runs, so the response callback can scroll back to it.
            this.scrollPosition = savedInstanceState.getInt("SCROLL_POSITION");
        }
        loadOrders();
        return this.rootView;
    }

    /**
     * Does nothing and shows no message when the user is not logged in; shows the no-connection
     * toast when there is no network or the request fails.
     */
    private void loadOrders() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            this.session = new SessionManager(getActivity());
            if (this.session.isLoggedIn()) {
                // The list is hidden until the response decides between showing orders and the
                // empty text.
                this.views.orderList.setVisibility(View.INVISIBLE);
                // A POST whose form body comes from getParams(); Volley delivers both callbacks on
                // the main thread, which lets them touch the views directly.
                this.request = new StringRequest(Request.Method.POST, AppUtils.accountShoppingViewUrl, new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        String response = (String) result;
                        Log.d(ShoppingOrderFragment.TAG, String.format("[%s][%s] %s", "view_account_shopping", AppUtils.keyResponse, response));
                        try {
                            JSONObject res = new JSONObject(response);
                            // A true error flag shows the server's message as a toast and leaves
                            // the list hidden.
                            if (res.getBoolean(AppUtils.keyError)) {
                                String errorMsg = res.getString(AppUtils.keyErrorMessage);
                                Log.e(ShoppingOrderFragment.TAG, String.format("[%s][%s] %s", "view_account_shopping", AppUtils.valueError, errorMsg));
                                Toast.makeText(ShoppingOrderFragment.this.getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                            } else if (!res.isNull("order")) {
                                // Only a non-null order field reaches here; an error-free response
                                // whose order is null leaves the list hidden, as set above.
                                ShoppingOrderFragment.this.orders = Order2.parseOrders(res.getJSONArray("order"));
                                // A null or empty parse result takes the else branch and shows the
                                // empty-orders text instead of an empty list.
                                if (ShoppingOrderFragment.this.orders != null && ShoppingOrderFragment.this.orders.size() > 0) {
                                    ShoppingOrderFragment.this.views.orderList.setVisibility(View.VISIBLE);
                                    ShoppingOrderFragment.this.views.noOrder.setVisibility(View.GONE);
                                    ShoppingOrderFragment.this.views.orderList.setAdapter(new OrderListAdapter(ShoppingOrderFragment.this.getActivity(), ShoppingOrderFragment.this.orders, ShoppingOrderFragment.this));
                                    // Zero means either nothing was saved or the first row was on
                                    // top, and a fresh adapter already starts there, so no scroll
                                    // is needed.
                                    if (ShoppingOrderFragment.this.scrollPosition != 0) {
                                        // Restore the saved scroll position once the list is laid out
                                        ShoppingOrderFragment.this.views.orderList.post(new Runnable() {
                                            public void run() {
                                                ShoppingOrderFragment.this.views.orderList.setSelection(ShoppingOrderFragment.this.scrollPosition);
                                            }
                                        });
                                    }
                                    ShoppingOrderFragment.this.views.orderList.setVisibility(View.VISIBLE);
                                } else {
                                    ShoppingOrderFragment.this.views.orderList.setVisibility(View.GONE);
                                    ShoppingOrderFragment.this.views.noOrder.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged; the views keep whatever state
                            // they had, so the list can stay hidden.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(ShoppingOrderFragment.TAG, String.format("[%s][%s] %s", "view_account_shopping", AppUtils.valueError, error.getMessage()));
                        // Any network or server failure shows the same no-connection message as
                        // having no network at all.
                        Toast.makeText(ShoppingOrderFragment.this.getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // Volley calls getParams() when it builds the body, so the token is read
                        // at send time rather than when the request is created.
                        params.put(AppUtils.keyToken, ShoppingOrderFragment.this.session.getUserToken());
                        // Sends the language name as shown in the default locale, for example
                        // English for en_US, not a language code.
                        params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                        return params;
                    }
                };
                AppController.getInstance().addToRequestQueue(this.request, "view_account_shopping");
                return;
            }
            return;
        }
        Toast.makeText(getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with requestCodeReview triggers a reload, whatever the result code, so a
        // cancelled review screen also refetches.
        if (requestCode == AppUtils.requestCodeReview) {
            loadOrders();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the list position while views still exist; onSaveInstanceState() after the view is
        // destroyed would fail on this.views.
        outState.putInt("SCROLL_POSITION", this.views.orderList.getFirstVisiblePosition());
        // Keeps the field in step with the bundle, so a reload in this same instance, such as one
        // from onActivityResult(), scrolls back to the same row.
        this.scrollPosition = this.views.orderList.getFirstVisiblePosition();
    }

    @Override
    public final void onDestroyView() {
        // Mark the pending request as cancelled
        if (this.request != null) {
            // Setting this flag keeps a response that arrives after the view is gone from
            // touching it.
            this.request.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the same saved row under the same key as onCreateView(), so the field holds
            // that value after both steps.
            this.scrollPosition = savedInstanceState.getInt("SCROLL_POSITION");
        }
    }
}
