/*
 * Shows the cart grouped per supplier, taken from the hosting chact activity, and lets the user
 * check out one group. The adapter tracks which group is selected. On the checkout button the code
 * checks selection, login, at least one checked product and network, in that order, then posts
 * every product of that group to the checkout URL. A successful reply opens ctact with the group's
 * origin and supplier extras and finishes the host, while failing replies re-enable the button.
 * The request is held in a field so it can be cancelled when the view is destroyed.
 */
package com.jalmenix.gkkdmedan.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.crt.chact;
import com.jalmenix.gkkdmedan.act.crt.ctact;
import com.jalmenix.gkkdmedan.adapter.cart.SupplierAdapter;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Order;
import com.jalmenix.gkkdmedan.model.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static com.jalmenix.gkkdmedan.helper.AppUtils.applyThemeBackground;
import static com.jalmenix.gkkdmedan.helper.AppUtils.cartCheckoutUrl;
import static com.jalmenix.gkkdmedan.helper.AppUtils.extraSelectedAppViewId;
import static com.jalmenix.gkkdmedan.helper.AppUtils.extraSelectedListOriginCity;
import static com.jalmenix.gkkdmedan.helper.AppUtils.extraSelectedListOriginDistrict;
import static com.jalmenix.gkkdmedan.helper.AppUtils.extraSelectedListOriginNameDistrict;
import static com.jalmenix.gkkdmedan.helper.AppUtils.extraSelectedListOriginProvince;
import static com.jalmenix.gkkdmedan.helper.AppUtils.isNetworkConnected;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyError;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyErrorMessage;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyHl;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyResponse;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyToken;
import static com.jalmenix.gkkdmedan.helper.AppUtils.valueError;

public class CartFragment extends Fragment {

    static final String TAG = CartFragment.class.getSimpleName();

    private View view;
    /**
     * Views of the inflated layout plus the host's toolbar title; it is also stored as the root
     * view's tag.
     */
    CartHolder holder;
    SessionManager session;
    /**
     * The host's own cartHeaders list, assigned by reference; adapter.selected indexes into it,
     * with -1 meaning no group is selected.
     */
    ArrayList<Order> cartGroups;
    SupplierAdapter adapter;

    /**
     * Kept as a field so the last checkout request can be flagged when the view is torn down.
     */
    StringRequest request;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the view
        view = inflater.inflate(R.layout.frg_cart_hdr, container, false);
        // Initialize the holder
        holder = new CartHolder(view, getActivity());
        // Set the holder to tag
        view.setTag(holder);

        // Initialize the session
        session = new SessionManager(getContext());

        // Set the title
        holder.title.setText(getString(R.string.cart_header_view_title));

        // Load the data
        if (getActivity() instanceof chact) {
            chact act = (chact) getActivity();
            cartGroups = act.cartHeaders;
        }

        // Initialize the adapter
        if (cartGroups.size() > 0) {
            adapter =
                    new SupplierAdapter(getContext(), cartGroups, request);
            holder.list.setAdapter(adapter);
            holder.emptyView.setVisibility(View.GONE);
            holder.cartLayout.setVisibility(View.VISIBLE);
        } else {
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.cartLayout.setVisibility(View.GONE);
        }

        // Button event
        holder.checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each failed check shows its own toast and clears valid. Only the first failing
                // check, in the order selection, login, checked product, network, is reported.
                Boolean valid = true;

                // Validate the selection
                if (adapter.selected == -1) {
                    Toast.makeText(getContext(),
                            R.string.cart_header_no_select_error,
                            Toast.LENGTH_SHORT).show();
                    valid = false;
                } else if (!session.isLoggedIn()) {
                    Toast.makeText(getContext(),
                            R.string.not_login_error,
                            Toast.LENGTH_SHORT).show();
                    valid = false;
                } else {
                    // At least one product of the selected group must be checked; for example,
                    // checked flags false, true, false give true. The loop does not stop at the
                    // first match.
                    final ArrayList<Product> items = cartGroups.get(adapter.selected).items;
                    Boolean isSelectChecked = false;
                    for (int i = 0, maxi = items.size(); i < maxi; i++) {
                        if (items.get(i).checked) {
                            isSelectChecked = true;
                        }
                    }

                    if (!isSelectChecked) {
                        Toast.makeText(getContext(),
                                R.string.cart_header_no_product_error,
                                Toast.LENGTH_SHORT).show();
                        valid = false;
                    } else if (!isNetworkConnected(getActivity())) {
                        Toast.makeText(getContext(),
                                R.string.no_connection_error,
                                Toast.LENGTH_SHORT).show();
                        valid = false;
                    }
                }

                if (valid) {
                    // Disabled so a second tap cannot queue another checkout; each error branch
                    // below turns it back on, while success finishes the activity.
                    holder.checkoutButton.setEnabled(false);
                    // The group checked above is the one sent and opened, whatever is selected later.
                    final Order group = cartGroups.get(adapter.selected);

                    // Volley POST to cartCheckoutUrl; the raw Listener receives the body as an
                    // Object, which is cast to String below.
                    request = new
                            StringRequest(Request.Method.POST, cartCheckoutUrl,
                            new Response.Listener() {
                                @Override
                                public final void onResponse(Object response) {
                                    String strResponse = (String) response;
                                    Log.d(TAG, String.format("[%s][%s] %s",
                                            "checkout",
                                            keyResponse,
                                            strResponse));

                                    try {
                                        JSONObject object = new JSONObject(strResponse);
                                        // A false error flag means success; apart from this flag
                                        // and the error message, nothing else in the reply is
                                        // read.
                                        if (!object.getBoolean(keyError)) {
                                            // Launch the next activity for checkout
                                            Intent intent = new Intent(getContext(), ctact.class);
                                            // Hands ctact the selected group's origin (province,
                                            // city, district id and district name) and its
                                            // supplier view id.
                                            intent.putExtra(extraSelectedListOriginCity,
                                                    group.cityId);
                                            intent.putExtra(extraSelectedListOriginDistrict,
                                                    group.districtId);
                                            intent.putExtra(extraSelectedListOriginNameDistrict,
                                                    group.districtName);
                                            intent.putExtra(extraSelectedAppViewId,
                                                    group.supplierViewUid);
                                            intent.putExtra(extraSelectedListOriginProvince,
                                                    group.provinceId);
                                            CartFragment.this.startActivity(intent);

                                            // Finishes the cart host, so going back from ctact
                                            // does not land on this cart screen again.
                                            getActivity().finish();
                                        } else {
                                            // The server's message is logged and shown as-is, and
                                            // the button is re-enabled so the user can retry.
                                            String message = object.getString(keyErrorMessage);
                                            Log.e(TAG, String.format("[%s][%s] %s",
                                                    "checkout",
                                                    valueError,
                                                    message));
                                            Toast.makeText(getContext(),
                                                    message,
                                                    Toast.LENGTH_SHORT).show();
                                            holder.checkoutButton.setEnabled(true);
                                        }
                                    } catch (JSONException e) {
                                        // An unparsable reply or a missing key only logs the stack
                                        // trace and re-enables the button, with no toast.
                                        e.printStackTrace();
                                        holder.checkoutButton.setEnabled(true);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            // Network or HTTP failures are only logged; the button comes back but
                            // the user sees no message.
                            Log.e(TAG,
                                    String.format("[%s][%s] %s",
                                            "checkout",
                                            valueError,
                                            error.getMessage()));
                            holder.checkoutButton.setEnabled(true);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put(keyToken, session.getUserToken());
                            params.put(keyHl, Locale.getDefault().getDisplayLanguage());

                            // Every product of the group goes in, checked or not, with checked
                            // sent as "1" or "0". For example, A with qty 2 checked and B with qty
                            // 1 unchecked give
                            // [{"cart_unique_id":A,"qty":2,"checked":"1"},{"cart_unique_id":B,"qty":1,"checked":"0"}].
                            JSONArray array = new JSONArray();
                            JSONObject object;
                            try {
                                final ArrayList<Product> items = group.items;
                                for (int n = 0, maxi = items.size(); n < maxi; n++) {
                                    object = new JSONObject();
                                    object.put("cart_unique_id", items.get(n).cartUniqueId);
                                    object.put("qty", items.get(n).qty);
                                    object.put("checked", String.valueOf(items.get(n).checked ? 1 : 0));
                                    array.put(object);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            params.put("cart", array.toString());

                            return params;
                        }
                    };
                    // Queued on the app-wide request queue under the tag "checkout".
                    AppController.getInstance()
                            .addToRequestQueue(request, "checkout");
                }
            }
        });
        applyThemeBackground(getContext(), holder.checkoutButton);

        return view;
    }

    @Override
    public final void onDestroyView() {
        if (request != null) {
            // Cancels the pending request as the view is torn down, so a late response should
            // not touch dead views.
            request.cancel();
        }
        super.onDestroyView();
    }

    /**
     * title is looked up in the activity's layout, not the fragment's view, so the host's toolbar
     * must already be inflated when the holder is built.
     */
    public static final class CartHolder {
        public final TextView title;
        public final ListView list;
        public final Button checkoutButton;
        public final RelativeLayout cartLayout;
        public final TextView emptyView;

        public CartHolder(View view, Activity activity) {
            title = (TextView) activity.findViewById(R.id.toolbar_title);
            list = (ListView) view.findViewById(R.id.list_cart);
            checkoutButton = (Button) view.findViewById(R.id.button_checkout);
            cartLayout = (RelativeLayout) view.findViewById(R.id.cart_layout);
            emptyView = (TextView) view.findViewById(R.id.no_cart);
        }
    }
}
