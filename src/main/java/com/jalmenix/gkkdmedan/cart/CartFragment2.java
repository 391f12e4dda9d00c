/*
 * Shows the logged-in user's cart, delivery address, freight and totals in one screen, and submits
 * the order. onCreateView binds the views, copies the origin extras from the activity intent,
 * wires the buttons and loads the cart once; the response builds an Order, fills the item list and
 * address, and computes the totals. updateCartTotals derives the subtotal and weight from the
 * items and, when a courier is set, requests a freight quote whose matching service is passed to
 * bindFreight, which then updates the grand total. Returning from the address screen reloads only
 * the address and quotes the freight again. The cart object is shared by every handler and carries
 * screen values under its own field names, and the single request field holds only the latest
 * request.
 */
package com.jalmenix.gkkdmedan.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.adapter.cart.CartItemAdapter;
import com.jalmenix.gkkdmedan.act.crt.chcact;
import com.jalmenix.gkkdmedan.act.crt.ctact;
import com.jalmenix.gkkdmedan.act.usr.AddressUpdActivity;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Courier;
import com.jalmenix.gkkdmedan.model.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Volley delivers its callbacks on the main thread, so the handlers below write into cart and
 * views directly; cart stays null until the first cart response arrives, and the buttons check for
 * that.
 */
public class CartFragment2 extends Fragment {

    static final String TAG = CartFragment2.class.getSimpleName();
    /**
     * Created in onCreateView and again before each freight quote; it supplies the login state and
     * the user token sent with every request.
     */
    SessionManager session;
    /**
     * Each new request overwrites this field, so the cancel calls in updateCartTotals and
     * onDestroyView reach only the most recent one; an earlier request still queued is not
     * cancelled by them.
     */
    StringRequest request;

    /**
     * Created in onCreateView; every method that touches it assumes the view already exists.
     */
    Views views;

    // Holds the views of the cart layout and the activity's toolbar title.
    public static final class Views {
        public final ScrollView scrollView;
        public final TextView toolbarTitle;
        public final RelativeLayout expeditionLayout;
        public final ListView cartList;
        public final TextView note;
        public final TextView nameText;
        public final TextView addressDefault;
        public final TextView addressText;
        public final TextView phoneText;
        public final TextView provinceText;
        public final TextView cityText;
        public final TextView districtText;
        public final ImageButton updateAddress;
        public final TextView totalItem;
        public final TextView totalItemCurrency;
        public final TextView freightCharge;
        public final TextView freightChargeCurrency;
        public final TextView totalPriceLabel;
        public final TextView totalPrice;
        public final TextView totalPriceCurrency;
        public final TextInputLayout expeditionInputLayout;
        public final TextInputEditText expeditionSpinner;
        public final Button expeditionButton;
        public final TextInputLayout expeditionTypeInputLayout;
        public final TextInputEditText expeditionTypeSpinner;
        public final Button expeditionTypeButton;
        public final Button checkoutButton;

        public Views(View rootView, Activity activity) {
            scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            expeditionLayout = (RelativeLayout) rootView.findViewById(R.id.layout_expedition);
            cartList = (ListView) rootView.findViewById(R.id.list_cart);
            note = (TextView) rootView.findViewById(R.id.note);
            nameText = (TextView) rootView.findViewById(R.id.name_text);
            addressDefault = (TextView) rootView.findViewById(R.id.address_default);
            addressText = (TextView) rootView.findViewById(R.id.address_text);
            phoneText = (TextView) rootView.findViewById(R.id.phone_text);
            provinceText = (TextView) rootView.findViewById(R.id.province_text);
            cityText = (TextView) rootView.findViewById(R.id.city_text);
            districtText = (TextView) rootView.findViewById(R.id.district_text);
            updateAddress = (ImageButton) rootView.findViewById(R.id.update_address);
            totalItem = (TextView) rootView.findViewById(R.id.total_item);
            totalItemCurrency = (TextView) rootView.findViewById(R.id.total_item_currency);
            freightCharge = (TextView) rootView.findViewById(R.id.freight_charge);
            freightChargeCurrency = (TextView) rootView.findViewById(R.id.freight_charge_currency);
            totalPriceLabel = (TextView) rootView.findViewById(R.id.total_price_label);
            totalPrice = (TextView) rootView.findViewById(R.id.total_price);
            totalPriceCurrency = (TextView) rootView.findViewById(R.id.total_price_currency);
            expeditionInputLayout = (TextInputLayout) rootView.findViewById(R.id.input_expedition_layout);
            expeditionSpinner = (TextInputEditText) rootView.findViewById(R.id.exp);
            expeditionButton = (Button) rootView.findViewById(R.id.cart_expedition_button);
            expeditionTypeInputLayout = (TextInputLayout) rootView.findViewById(R.id.input_expedition_type_layout);
            expeditionTypeSpinner = (TextInputEditText) rootView.findViewById(R.id.expedition_type);
            expeditionTypeButton = (Button) rootView.findViewById(R.id.cart_expedition_type_button);
            checkoutButton = (Button) rootView.findViewById(R.id.button_checkout);
        }
    }

    /**
     * Besides the order data, this object carries values the screen computes or chooses: createdAt
     * holds the grand total, rating the total weight, sequence and orderStatus the origin district
     * id and name, orderId the chosen courier code, orderDate the chosen service, and courier the
     * quoted freight.
     */
    Order cart;
    private Boolean shouldFetch = true;
    /**
     * Read from the activity intent in onCreateView; the three origin ids default to -1 when their
     * extras are absent.
     */
    String appViewUid;
    int originProvince;
    int originCity;
    int originDistrict;
    String originName;

    private View rootView;

    /**
     * Builds a new adapter over cart.items on every call and hands it this fragment, then
     * recomputes the totals; cart must be non-null. It runs after the cart loads and again from
     * onStart.
     */
    final void setupCartList() {
        CartItemAdapter adapter = new CartItemAdapter(
                getContext(),
                cart.items,
                CartFragment2.this
        );

        views.cartList.setAdapter(adapter);
        // Because totals are recomputed here, each list rebuild also requests a new freight quote
        // when a courier is set.
        updateCartTotals();
    }

    /**
     * Copies the six address fields of cart into the address card; a null field shows as empty
     * text.
     */
    final void bindAddress() {
        views.nameText.setText(cart.buyerName);
        views.addressText.setText(cart.address);
        views.phoneText.setText(cart.phoneNumber);
        views.provinceText.setText(cart.provinceName);
        views.cityText.setText(cart.cityName);
        views.districtText.setText(cart.districtName);
    }

    /**
     * The grand total is the item subtotal plus the courier's quoted freight, or the subtotal
     * alone without a courier. It is stored in cart.createdAt because checkout sends that field as
     * total. Example: subtotal 150000 and freight 20000 give 170000, shown with the default
     * locale's grouping, such as 170,000 in an English locale.
     */
    private void updateTotal() {
        if (cart.courier != null) {
            cart.createdAt = cart.totalCount + cart.courier.serviceType;
        } else {
            cart.createdAt = cart.totalCount;
        }
        views.totalPrice.setText(String.format(NumberFormat.getNumberInstance(Locale.getDefault()).format(cart.createdAt)));
        views.totalPriceCurrency.setText(cart.currency);
    }

    /**
     * Shows the courier's quoted cost, which is kept in courier.serviceType, then refreshes the
     * grand total. cart.courier must be non-null, so each caller either checks it first or has
     * just set it.
     */
    public final void bindFreight() {
        views.freightCharge.setText(
                String.format(NumberFormat.getNumberInstance(Locale.getDefault()).format(cart.courier.serviceType))
        );
        views.freightChargeCurrency.setText(cart.currency);
        updateTotal();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_cart, container, false);
        // Views also looks up the toolbar title in the activity, so the activity's own layout must
        // already be set.
        views = new Views(rootView, getActivity());
        rootView.setTag(views);

        // The origin values are copied to fields because the cart and freight requests read them
        // later, when Volley builds each request body.
        Intent currentIntent = getActivity().getIntent();
        appViewUid = currentIntent.getStringExtra(AppUtils.extraSelectedAppViewId);
        originProvince = currentIntent.getIntExtra(AppUtils.extraSelectedListOriginProvince, -1);
        originCity = currentIntent.getIntExtra(AppUtils.extraSelectedListOriginCity, -1);
        originDistrict = currentIntent.getIntExtra(AppUtils.extraSelectedListOriginDistrict, -1);
        originName = currentIntent.getStringExtra(AppUtils.extraSelectedListOriginNameDistrict);

        //noinspection ConstantConditions
        session = new SessionManager(getContext());

        views.toolbarTitle.setText(getString(R.string.cart_view_title));

        views.updateAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddressUpdActivity.class);
                // The result is handled in a(int, int, Intent), which reloads the address fields
                // and quotes the freight of the chosen courier and service again.
                startActivityForResult(intent, AppUtils.requestCodeCrop);
            }
        });

        views.expeditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(getActivity());

                // An expedition can only be chosen once the cart and an address with a district are
                // present, since freight needs a destination.
                if (cart != null && cart.districtName != null) {
                    // The transaction is added to the back stack under the new fragment's class
                    // name, so Back returns to this screen.
                    FragmentTransaction frgManager = getActivity().getSupportFragmentManager().beginTransaction();
                    ExpeditionFragment frg = new ExpeditionFragment();
                    frgManager.setCustomAnimations(R.anim.animation_enter, R.anim.leave, R.anim.an_leave_bck, R.anim.enter_back);
                    frgManager.replace(frg);
                    frgManager.addToBackStack(frg.getClass().getName());
                    frgManager.commit();
                } else {
                    Toast.makeText(getContext(), R.string.cart_expedition_not_select_address, Toast.LENGTH_SHORT).show();
                }
            }
        });

        views.expeditionTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(getActivity());

                // A service type can only be picked after a courier, whose code is held in
                // cart.orderId.
                if (cart != null && cart.orderId != null){
                    FragmentTransaction frgManager = getActivity().getSupportFragmentManager().beginTransaction();
                    ExpeditionTypeFragment frg = new ExpeditionTypeFragment();
                    frgManager.setCustomAnimations(R.anim.animation_enter, R.anim.leave, R.anim.an_leave_bck, R.anim.enter_back);
                    frgManager.replace(frg);
                    frgManager.addToBackStack(frg.getClass().getName());
                    frgManager.commit();
                } else {
                    Toast.makeText(getContext(), R.string.cart_expedition_not_select_expedition, Toast.LENGTH_SHORT).show();
                }
            }
        });

        views.checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean allowSubmit = true;

                // Checks run in order and only the first failing one is shown. The courier and
                // type checks apply only when the cart uses an expedition. A cart not loaded yet
                // counts as one without items.
                if (cart == null || cart.totalCount == 0) {
                    allowSubmit = false;

                    Toast.makeText(getContext(), R.string.cart_expedition_no_item, Toast.LENGTH_SHORT).show();
                } else if (cart.districtName == null) {
                    allowSubmit = false;

                    Toast.makeText(getContext(), R.string.cart_expedition_not_select_address, Toast.LENGTH_SHORT).show();
                } else if (cart.orderId == null && cart.useExpedition == 1) {
                    allowSubmit = false;

                    Toast.makeText(getContext(), R.string.cart_expedition_not_select_expedition, Toast.LENGTH_SHORT).show();
                } else if (cart.orderDate == null && cart.useExpedition == 1) {
                    allowSubmit = false;

                    Toast.makeText(getContext(), R.string.cart_expedition_not_select_expedition_type, Toast.LENGTH_SHORT).show();
                } else if (!AppUtils.isNetworkConnected(getActivity())) {
                    allowSubmit = false;

                    Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                } else if (!session.isLoggedIn()) {
                    allowSubmit = false;

                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                }

                // Disabling the button blocks a second checkout while this one is in flight. Each
                // failure path below enables it again; on success the activity finishes instead.
                if (allowSubmit) {
                    views.checkoutButton.setEnabled(false);

                    // The raw Listener type hands the body over as Object, hence the cast to
                    // String.
                    request = new StringRequest(Request.Method.POST, AppUtils.orderCheckoutUrl, new Response.Listener() {
                        @Override
                        public void onResponse(Object result) {
                            String response = (String) result;
                            Log.d(TAG, String.format("[%s][%s] %s", "checkout", AppUtils.keyResponse, response));

                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                boolean error = jsonResponse.getBoolean(AppUtils.keyError);

                                // On success the new order's unique_id is passed to chcact as
                                // extraSelectedOrderId, and the current activity is finished so
                                // Back does not return to the submitted cart.
                                if (!error) {
                                    Intent intent = new Intent(getContext(), chcact.class);
                                    intent.putExtra(AppUtils.extraSelectedOrderId,
                                            jsonResponse.getJSONObject("order").getString("unique_id"));
                                    CartFragment2.this.startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    String errorMsg = jsonResponse.getString(AppUtils.keyErrorMessage);
                                    Log.e(TAG, String.format("[%s][%s] %s", "checkout", AppUtils.valueError, errorMsg));
                                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                    // A server-reported error is shown as a toast and the user can
                                    // try again.
                                    views.checkoutButton.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed body only logs the stack trace and re-enables the
                                // button; no message is shown.
                                views.checkoutButton.setEnabled(true);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, String.format("[%s][%s] %s", "checkout", AppUtils.valueError, error.getMessage()));
                            // Network or server failures are logged only, and the button is
                            // enabled again.
                            views.checkoutButton.setEnabled(true);
                        }
                    }) {
                        // Volley calls this when it builds the form body, so cart and the note are
                        // read at that moment rather than when the button was pressed.
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();

                            params.put(AppUtils.keyToken, session.getUserToken());
                            params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());

                            // Each cart item becomes one JSON object in an array that is sent as a
                            // string under cart. Only the first image URL of each item is
                            // included, so every item needs at least one.
                            JSONArray itemArrayJson = new JSONArray();
                            try {
                                final int itemCount = cart.items.size();

                                for (int i = 0; i < itemCount; i++) {
                                    JSONObject itemJson = new JSONObject();

                                    itemJson.put("type", cart.items.get(i).type);
                                    itemJson.put("view_uid", cart.items.get(i).viewUid);
                                    itemJson.put("title", cart.items.get(i).title);
                                    itemJson.put("image", cart.items.get(i).imageUrls[0]);
                                    itemJson.put("currency", cart.items.get(i).currency);
                                    itemJson.put("price", cart.items.get(i).price);
                                    itemJson.put("qty", cart.items.get(i).qty);
                                    itemJson.put("weight", cart.items.get(i).weight);

                                    itemArrayJson.put(itemJson);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            params.put("cart", itemArrayJson.toString());
                            // Sends the grand total last written by updateTotal, which includes
                            // the freight once a courier has been quoted.
                            params.put("total", String.valueOf(cart.createdAt));

                            // The courier code and service are sent only for expedition carts. The
                            // code is lowercased here, while the freight quote sends it unchanged.
                            if (cart.useExpedition == 1) {
                                params.put("courier", cart.orderId.toLowerCase());
                                params.put("expedition_type", cart.orderDate);
                            }

                            // The note text is read when the body is built.
                            params.put("note", views.note.getText().toString());

                            return params;
                        }
                    };

                    AppController.getInstance().addToRequestQueue(request, "checkout");
                }
            }
        });

        AppUtils.applyThemeTextColor(getContext(), views.addressDefault);
        AppUtils.applyThemeTextColor(getContext(), views.expeditionButton);
        AppUtils.applyThemeTextColor(getContext(), views.expeditionTypeButton);
        AppUtils.applyThemeTextColor(getContext(), views.totalPriceLabel);
        AppUtils.applyThemeBackground(getContext(), views.checkoutButton);

        // The cart is fetched only once per view lifetime; onDestroyView() sets shouldFetch back to
        // true, so a recreated view loads it again while a view returning from the back stack does
        // not.
        if (shouldFetch) {
            shouldFetch = false;

            if (AppUtils.isNetworkConnected(getActivity())) {
                if (session.isLoggedIn()) {
                    // The cart request sends the app view id and the origin ids; a response whose
                    // cart is null leaves the screen unchanged.
                    request = new StringRequest(Request.Method.POST, AppUtils.cartViewUrl, new Response.Listener() {
                        @Override
                        public void onResponse(Object result) {
                            String response = (String) result;
                            Log.d(TAG, String.format("[%s][%s] %s", "view_cart", AppUtils.keyResponse, response));

                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                boolean error = jsonResponse.getBoolean(AppUtils.keyError);

                                if (!error) {
                                    if (!jsonResponse.isNull("cart")) {
                                        JSONObject cartJson = jsonResponse.getJSONObject("cart");

                                        Order oldCart = cart;
                                        // The response replaces the whole Order, so any courier or
                                        // address set on the previous object is dropped.
                                        cart = new Order(cartJson, 0);
                                        // The origin district and name are stored on the cart so
                                        // that updateCartTotals can send them as the freight
                                        // origin.
                                        cart.sequence = originDistrict;
                                        cart.orderStatus = originName;

                                        // When the host activity is a ctact, its header field is
                                        // pointed at the same cart object.
                                        if (getActivity() instanceof ctact) {
                                            ((ctact) getActivity()).header = cart;
                                        }

                                        // setupCartList also computes the subtotal and weight,
                                        // which the freight quote needs later.
                                        setupCartList();
                                        bindAddress();

                                        // A useExpedition value of 1 shows the courier section;
                                        // any other value hides it, and checkout then skips the
                                        // courier checks and leaves out the courier fields.
                                        if (cart.useExpedition == 1) {
                                            views.expeditionLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            views.expeditionLayout.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // Errors reported by the server are shown as a toast;
                                    // transport errors below are only logged.
                                    String errorMsg = jsonResponse.getString(AppUtils.keyErrorMessage);
                                    Log.e(TAG, String.format("[%s][%s] %s", "view_cart", AppUtils.valueError, errorMsg));
                                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, String.format("[%s][%s] %s", "view_cart", AppUtils.valueError, error.getMessage()));
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put(AppUtils.keyToken, session.getUserToken());
                            params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                            params.put("app_view_uid", appViewUid);
                            // Origin extras that were missing are sent as -1.
                            params.put("origin_province", String.valueOf(originProvince));
                            params.put("origin_city", String.valueOf(originCity));
                            params.put("origin_district", String.valueOf(originDistrict));
                            return params;
                        }
                    };

                    AppController.getInstance().addToRequestQueue(request, "view_cart");
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            }
        }

        return rootView;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCodeCrop is used here only as the code for the address update screen started
        // above. A cart not loaded yet has no address to refresh.
        if ((requestCode == AppUtils.requestCodeCrop) && (resultCode == Activity.RESULT_OK) && (cart != null)) {
            if (AppUtils.isNetworkConnected(getActivity())) {
                if (session.isLoggedIn()) {
                    // Only the address is reloaded, from cartViewAddressUrl; the items and courier
                    // on cart stay as they are.
                    request = new StringRequest(Request.Method.POST, AppUtils.cartViewAddressUrl, new Response.Listener() {
                        @Override
                        public void onResponse(Object result) {
                            String response = (String) result;
                            Log.d(TAG, String.format("[%s][%s] %s", "view_cart", AppUtils.keyResponse, response));

                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                boolean error = jsonResponse.getBoolean(AppUtils.keyError);

                                if (!error) {
                                    // A null address leaves the current fields and totals
                                    // untouched.
                                    if (!jsonResponse.isNull("address")) {
                                        JSONObject addressJson = jsonResponse.getJSONObject("address");

                                        // Null JSON values become null text or 0 ids. If one field
                                        // fails to parse, the fields set before it keep their new
                                        // values, the rest keep their old ones, and the screen is
                                        // still rebound.
                                        try {
                                            cart.buyerName = addressJson.isNull("full_name") ?
                                                    null :
                                                    addressJson.getString("full_name");

                                            cart.address = addressJson.isNull("address") ?
                                                    null :
                                                    addressJson.getString("address");

                                            cart.phoneNumber = addressJson.isNull("phone_number") ?
                                                    null :
                                                    addressJson.getString("phone_number");

                                            cart.provinceName = addressJson.isNull("province_name") ?
                                                    null :
                                                    addressJson.getString("province_name");

                                            cart.cityName = addressJson.isNull("city_name") ?
                                                    null :
                                                    addressJson.getString("city_name");

                                            cart.districtName = addressJson.isNull("district_name") ?
                                                    null :
                                                    addressJson.getString("district_name");

                                            cart.provinceId = addressJson.isNull("province") ?
                                                    0 :
                                                    addressJson.getInt("province");

                                            cart.cityId = addressJson.isNull("city") ?
                                                    0 :
                                                    addressJson.getInt("city");

                                            // districtId and districtName are later sent as the
                                            // freight destination.
                                            cart.districtId = addressJson.isNull("district") ?
                                                    0 :
                                                    addressJson.getInt("district");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        bindAddress();
                                        // A new destination needs the freight quoted again.
                                        updateCartTotals();
                                    }
                                } else {
                                    String errorMsg = jsonResponse.getString(AppUtils.keyErrorMessage);
                                    Log.e(TAG, String.format("[%s][%s] %s", "view_cart", AppUtils.valueError, errorMsg));
                                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, String.format("[%s][%s] %s", "view_cart", AppUtils.valueError, error.getMessage()));
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put(AppUtils.keyToken, session.getUserToken());
                            params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                            return params;
                        }
                    };

                    AppController.getInstance().addToRequestQueue(request, "view_cart");
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The subtotal is the sum of qty times price and the weight is the sum of qty times weight
     * over every item. Example: 2 × 50000 with weight 300 and 1 × 25000 with weight 500 give
     * 125000 and 1100. Both are stored on cart, the subtotal in totalCount and the weight in
     * rating, before the grand total and freight are updated. cart must already be loaded.
     */
    public final void updateCartTotals() {
        int totalCount = 0;
        int weight = 0;

        // An empty item list gives a subtotal and weight of 0.
        final int itemCount = cart.items.size();
        for (int i = 0; i < itemCount; i++) {
            totalCount += cart.items.get(i).qty * cart.items.get(i).price;

            weight += cart.items.get(i).qty * cart.items.get(i).weight;
        }

        cart.totalCount = totalCount;
        cart.rating = weight;

        views.totalItem.setText(String.format(NumberFormat.getNumberInstance(Locale.getDefault()).format(cart.totalCount)));
        views.totalItemCurrency.setText(cart.currency);

        // With a courier already chosen, the freight depends on the new weight and must be quoted
        // again. The total takes the new subtotal with the freight shown now, and bindFreight
        // refreshes it when the new quote arrives.
        if (cart.courier != null) {
            updateTotal();
            if (AppUtils.isNetworkConnected(getActivity())) {
                //noinspection ConstantConditions
                session = new SessionManager(getActivity());

                // cancel the pending request
                if (request != null) {
                    request.cancel();
                }

                // The quote asks for the services of the courier in cart.orderId at the current
                // weight, from the origin district to the cart's destination district.
                request = new StringRequest(Request.Method.POST, AppUtils.expeditionTypeUrl, new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        String response = (String) result;
                        Log.d(TAG, String.format("[%s][%s] %s", "view_expedition_type", AppUtils.keyResponse, response));

                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean error = jsonResponse.getBoolean(AppUtils.keyError);

                            if (!error) {
                                if (!jsonResponse.isNull("expedition_type")) {
                                    JSONArray jsonExpeditionType = jsonResponse.getJSONArray("expedition_type");
                                    final int expeditionTypeCount = jsonExpeditionType.length();
                                    for (int i = 0; i < expeditionTypeCount; i++) {
                                        // Each courier entry has a code and a list of service
                                        // costs; the code is uppercased for display.
                                        String code = jsonExpeditionType.getJSONObject(i).getString("code").toUpperCase();

                                        JSONArray costArray = jsonExpeditionType.getJSONObject(i).getJSONArray("costs");
                                        final int costArrayCount = costArray.length();
                                        for (int j = 0; j < costArrayCount; j++) {
                                            // Only the service equal to cart.orderDate is taken.
                                            // If several match, the last one wins and bindFreight
                                            // runs for each. If none match, cart.courier keeps the
                                            // previous quote and the freight shown does not
                                            // change.
                                            if (costArray.getJSONObject(j).getString("service").equals(cart.orderDate)) {
                                                Courier courier = new Courier();

                                                courier.name = costArray.getJSONObject(j).getString("service");
                                                // The display code joins the uppercased courier code
                                                // and the service name; code abc with service X
                                                // gives ABC X.
                                                courier.code = code + " " + courier.name;

                                                // Only the first entry of the service's cost list is
                                                // used: its value becomes the freight and its etd is
                                                // stored in courier.logo.
                                                JSONObject costJsonObj = costArray.getJSONObject(j).getJSONArray("cost").getJSONObject(0);

                                                courier.serviceType = costJsonObj.getInt("value");
                                                courier.logo = costJsonObj.getString("etd");

                                                cart.courier = courier;

                                                bindFreight();
                                            }
                                        }
                                    }
                                } else {
                                    // A response without expedition_type ends the activity with
                                    // RESULT_OK instead of showing a quote.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            } else {
                                String errorMsg = jsonResponse.getString(AppUtils.keyErrorMessage);
                                Log.e(TAG, String.format("[%s][%s] %s", "view_expedition_type", AppUtils.valueError, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, String.format("[%s][%s] %s", "view_expedition_type", AppUtils.valueError, error.getMessage()));
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        params.put(AppUtils.keyToken, session.getUserToken());
                        params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                        // The courier code is sent unchanged. weight is the rating total computed
                        // above, and origin is the district id copied from the intent when the
                        // cart loaded.
                        params.put("courier", cart.orderId);
                        params.put("weight", String.valueOf(cart.rating));
                        params.put("origin", String.valueOf(cart.sequence));
                        params.put("origin_name", cart.orderStatus);
                        params.put("destination", String.valueOf(cart.districtId));
                        params.put("destination_name", cart.districtName);

                        return params;
                    }
                };

                AppController.getInstance().addToRequestQueue(request, "view_expedition_type");
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            updateTotal();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both axes are stored, and onActivityCreated() restores them after layout through post,
        // because scrollTo before layout would have no content to scroll.
        final int[] position = {
                views.scrollView.getScrollX(),
                views.scrollView.getScrollY()
        };
        outState.putIntArray("SCROLL_POSITION", position);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a restored state carries the offsets; on a first launch savedInstanceState is null
        // and nothing is scrolled.
        if (savedInstanceState != null) {
            final int[] position = savedInstanceState.getIntArray("SCROLL_POSITION");
            if (position != null) {
                views.scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        views.scrollView.scrollTo(position[0], position[1]);
                    }
                });
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (null != cart) {
            views.expeditionSpinner.setText(cart.orderId);
            if (cart.courier != null) {
                views.expeditionTypeSpinner.setText(cart.courier.name);
                // bindFreight needs a courier, hence the check; it also redraws the grand total.
                bindFreight();
            }
            bindAddress();
            // Rebuilding the list recomputes the totals and, with a courier set, asks for a fresh
            // freight quote.
            setupCartList();
        }
    }

    @Override
    public final void onDestroyView() {
        // cancel the pending request
        if (request != null) {
            // Cancelling before the view goes away keeps the last request's callbacks from writing
            // into views that no longer exist.
            request.cancel();
        }
        super.onDestroyView();
        shouldFetch = true;
    }
}
