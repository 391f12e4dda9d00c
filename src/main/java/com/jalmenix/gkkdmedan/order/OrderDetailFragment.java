/*
 * Shows one order's details: it reads an order id from the host activity's intent, posts it with
 * the session token through Volley, parses the returned order into an Order2 and writes it into
 * the views gathered by the nested ViewHolder. The order's category picks a service or product
 * section, and its status and flags pick the visible action buttons. The receive button posts to a
 * second endpoint and redraws from the order that response returns. onCreateView must set session
 * and uniqueId before the first load; onDestroyView cancels the shared request and resets
 * firstLoad, and a RESULT_OK return from the give-review screen reloads.
 */
package com.jalmenix.gkkdmedan.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.act.ord.ordconpayac;
import com.jalmenix.gkkdmedan.act.ord.ordgivcomact;
import com.jalmenix.gkkdmedan.act.ord.ordgivrevact;
import com.jalmenix.gkkdmedan.act.ord.orddetpayact;
import com.jalmenix.gkkdmedan.act.ord.ordtrack;
import com.jalmenix.gkkdmedan.adapter.order.ProductListAdapter;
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

/**
 * onCreateView builds views, listeners and the first load; onActivityResult and onDestroyView
 * adjust that cycle. Instance fields outlive a destroyed view, so order, uniqueId and request keep
 * their values across a view being torn down and rebuilt.
 */
public class OrderDetailFragment extends android.support.v4.app.Fragment {

    /**
     * Log tag for every Log call here; the bracketed prefix in each message adds view_detail or
     * receive to tell the two requests apart.
     */
    static final String TAG = OrderDetailFragment.class.getSimpleName();
    /**
     * Root of the inflated layout; reassigned on each onCreateView and returned from it.
     */
    private View rootView;
    /**
     * Holds the views of the current inflation and is replaced on each onCreateView. The response
     * listeners read this field when a response arrives rather than capturing a holder, so they
     * write into whichever views are current at that moment.
     */
    ViewHolder viewHolder;

    /**
     * Sent as unique_id in both requests and put as the selected-order extra in every activity
     * launched from here. Null when the host intent lacks the extra, since getStringExtra returns
     * null then.
     */
    String uniqueId;
    /**
     * Created in onCreateView; loadOrderDetail and the receive listener dereference it, so no load
     * may start before that assignment.
     */
    SessionManager session;
    /**
     * Null until a successful response carries an order node; each later success replaces it. The
     * supplier click listener reads supplierViewUid from it.
     */
    Order2 order;
    /**
     * Gate for the automatic load in onCreateView: true at construction and after onDestroyView,
     * set to false just before loading.
     */
    private Boolean firstLoad = true;
    /**
     * The latest request built by loadOrderDetail or by the receive listener; each new request
     * overwrites it, and onDestroyView cancels whatever it holds.
     */
    com.android.volley.toolbox.StringRequest request;

    /**
     * Fetches the order identified by uniqueId and fills every view from it. Nothing is queued
     * when there is no connection or no logged-in session; a toast explains instead. The request
     * is kept in the field so onDestroyView() can cancel it.
     */
    private void loadOrderDetail() {

        // When no connection is reported, nothing is built or queued and only the no-connection
        // toast appears.
        if(AppUtils.isNetworkConnected(getActivity())) {

            // session is read here, so onCreateView must already have created it; a logged-out
            // user gets the not-login toast instead of a request.
            if(session.isLoggedIn()) {

                // Add to the request queue
                request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, AppUtils.orderViewDetailUrl,
                        new Response.Listener() {
                            // The listener is raw, so onResponse receives Object; a StringRequest
                            // delivers the body as a String, which makes the cast below hold.
                            @Override
                            public void onResponse(Object result) {
                                String response = (String) result;
                                // Logs the whole response body at debug level under the
                                // view_detail prefix.
                                Log.d(TAG, String.format("[%s][%s] %s", "view_detail", AppUtils.keyResponse, response));

                                // A JSONException from unparseable text, a missing error key or a
                                // non-object order node lands in the catch below, which only
                                // prints the stack trace; the views keep whatever they showed
                                // before.
                                try {
                                    JSONObject jObj = new JSONObject(response);
                                    // getBoolean accepts a boolean or the strings true and false;
                                    // any other value under the error key throws.
                                    boolean error = jObj.getBoolean(AppUtils.keyError);

                                    // Check for error node in json
                                    if (!error) {

                                        // Nothing to display without an order node
                                        if (jObj.isNull("order")) {
                                            // Returns before any view is touched, so on a first
                                            // load the layout keeps its inflated defaults and on a
                                            // reload the previous order stays on screen.
                                            return;
                                        }

                                        // Parse the order
                                        JSONObject jOrder = jObj.getJSONObject("order");
                                        // Replacing the field here makes the new order visible to
                                        // the supplier click listener; every view update below
                                        // reads from this object.
                                        order = new Order2(jOrder, 4);

                                        // Display order details
                                        viewHolder.toolbarTitle.setText(AppUtils.getOrderStatusTitle(order.orderStatus, getContext()));
                                        // Title, header and detail text all come from AppUtils
                                        // keyed on the same orderStatus value, so they change
                                        // together when the status does.
                                        viewHolder.orderStatusHeader.setText(AppUtils.getOrderStatusHeader(order.orderStatus, getContext()));
                                        viewHolder.orderStatusDetail.setText(AppUtils.getOrderStatusDetail(order.orderStatus, getContext()));
                                        viewHolder.totalPriceCurrency.setText(order.currency);
                                        viewHolder.orderNumber.setText(order.orderNo);
                                        // Groups digits by the default locale and shows up to
                                        // three fraction digits; for example 1234567.5 prints as
                                        // 1,234,567.5 under an English locale, while the currency
                                        // text sits in its own view beside it.
                                        viewHolder.totalPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(order.totalPrice));
                                        // supplierName is also a tap target that opens the
                                        // supplier page once order is set.
                                        viewHolder.supplierName.setText(order.supplierName);

                                        // Display supplier icon image
                                        String iconUrl = AppUtils.appIconUrl + order.supplierIcon;
                                        // Loads with the application context, so the request
                                        // follows the application's lifecycle rather than this
                                        // fragment's. asBitmap hands the target a Bitmap that can
                                        // be wrapped below, centerCrop fills the view's bounds and
                                        // dontAnimate skips the fade-in. The URL is
                                        // AppUtils.appIconUrl with the supplier icon appended as
                                        // it is.
                                        Glide.with(getContext().getApplicationContext())
                                                .load(iconUrl)
                                                .asBitmap()
                                                .centerCrop()
                                                .dontAnimate()
                                                .approximate()
                                                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(viewHolder.supplierIcon) {
                                                    // Overriding setResource replaces the target's
                                                    // default of setting the bitmap directly, so the
                                                    // rounded drawable is set instead.
                                                    @Override
                                                    protected void setResource(Bitmap bitmap) {
                                                        // Wraps the bitmap in a support drawable and applies
                                                        // its circular setting before display.
                                                        android.support.v4.graphics.drawable.RoundedBitmapDrawable drawable
                                                                = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(OrderDetailFragment.this.getContext().getResources(), bitmap);
                                                        // setCircular makes the drawable clip to a circle
                                                        // whose diameter is the bitmap's shorter side.
                                                        drawable.setCircular(true);
                                                        viewHolder.supplierIcon.setImageDrawable(drawable);
                                                    }
                                                });

                                        // Display product lines
                                        viewHolder.lineList.setAdapter(new ProductListAdapter(getContext(), order.lines));

                                        // Display reject note
                                        if(order.rejectNote != null && order.rejectNote.length() > 0) {
                                            // Label and text are toggled together; GONE collapses
                                            // both, so no empty row remains when the note is null
                                            // or empty.
                                            viewHolder.rejectNoteLabel.setVisibility(View.VISIBLE);
                                            viewHolder.rejectNoteText.setVisibility(View.VISIBLE);
                                            viewHolder.rejectNoteText.setText(order.rejectNote);
                                        }else {
                                            viewHolder.rejectNoteLabel.setVisibility(View.GONE);
                                            viewHolder.rejectNoteText.setVisibility(View.GONE);
                                        }

                                        // Service information
                                        if(order.category == 1) {
                                            // Only category 1 takes the service branch; every
                                            // other category value falls to the product branch.
                                            // Each branch sets both section visibilities, so a
                                            // reload that switches category leaves just one
                                            // section shown.
                                            viewHolder.productLayout.setVisibility(View.GONE);
                                            viewHolder.serviceLayout.setVisibility(View.VISIBLE);

                                            // Display book date
                                            viewHolder.dateText.setText(order.bookDate);

                                            // Display book time
                                            viewHolder.timeText.setText(String.format(
                                                    Locale.getDefault(), OrderDetailFragment.this.getString(R.string.order_detail_time_format), order.hour, order.minute));

                                            // Display contact phone number
                                            viewHolder.phoneContactText.setText(order.phoneNumber);

                                            // Display note
                                            if(order.note.length() > 0) {
                                                // Shown only when the note has at least one
                                                // character; otherwise label and colon collapse.
                                                viewHolder.serviceNoteLabel.setVisibility(View.VISIBLE);
                                                viewHolder.serviceNoteColon.setVisibility(View.VISIBLE);
                                                viewHolder.serviceNoteText.setVisibility(View.VISIBLE);
                                                viewHolder.serviceNoteText.setText(order.note);
                                            }
                                            else {
                                                viewHolder.serviceNoteLabel.setVisibility(View.GONE);
                                                viewHolder.serviceNoteColon.setVisibility(View.GONE);
                                                // INVISIBLE rather than GONE keeps the empty text
                                                // view's space in the layout while its label and
                                                // colon collapse.
                                                viewHolder.serviceNoteText.setVisibility(View.INVISIBLE);
                                            }
                                        }

                                        // Product information
                                        else {
                                            // Product orders show the customer and
                                            // shipping-address views and hide the service block.
                                            viewHolder.productLayout.setVisibility(View.VISIBLE);
                                            viewHolder.serviceLayout.setVisibility(View.GONE);

                                            // Display customer name
                                            viewHolder.nameText.setText(order.fullName);

                                            // Display shipping address
                                            viewHolder.addressText.setText(order.address);

                                            // Display phone number
                                            viewHolder.phoneText.setText(order.phoneNumber);

                                            // Display shipping address's province
                                            viewHolder.provinceText.setText(order.provinceName);

                                            // Display shipping address's city
                                            viewHolder.cityText.setText(order.cityName);

                                            // Display shipping address's district
                                            viewHolder.districtText.setText(order.districtName);

                                            // Display expedition information
                                            if(order.useExpedition == 1) {
                                                // Display expedition name
                                                viewHolder.expeditionText.setText(order.expedition);

                                                // Display expedition type
                                                viewHolder.expeditionTypeText.setText(order.service);

                                                // Display waybill
                                                viewHolder.waybillText.setText(order.waybill);

                                                // Expedition name, type and waybill are written
                                                // first, then the block is shown; any useExpedition
                                                // value other than 1 hides it without clearing the
                                                // texts an earlier order left there.
                                                viewHolder.expeditionLayout.setVisibility(View.VISIBLE);
                                            }
                                            else {
                                                viewHolder.expeditionLayout.setVisibility(View.GONE);
                                            }

                                            // Display note
                                            if(order.note.length() > 0) {
                                                // Same visible or collapsed rule as the service
                                                // note, applied to the product section's own note
                                                // views.
                                                viewHolder.noteLabel.setVisibility(View.VISIBLE);
                                                viewHolder.noteColon.setVisibility(View.VISIBLE);
                                                viewHolder.noteText.setVisibility(View.VISIBLE);
                                                viewHolder.noteText.setText(order.note);
                                            }
                                            else {
                                                viewHolder.noteLabel.setVisibility(View.GONE);
                                                viewHolder.noteColon.setVisibility(View.GONE);
                                                // Keeps its space in the layout, like the service
                                                // note text.
                                                viewHolder.noteText.setVisibility(View.INVISIBLE);
                                            }
                                        }

                                        // Display give review button according to review flag
                                        if(order.reviewFlag == 1) {
                                            // Only reviewFlag 1 shows the button; any other value
                                            // hides it.
                                            viewHolder.giveReviewButton.setVisibility(View.VISIBLE);

                                            // A new listener is attached on every successful
                                            // response that has the flag set; it reads uniqueId at
                                            // tap time.
                                            viewHolder.giveReviewButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // ordgivrevact gets the same selected-order extra as
                                                    // the other action screens.
                                                    Intent intent = new Intent(getContext(), ordgivrevact.class);
                                                    intent.putExtra(AppUtils.extraSelectedOrderId, uniqueId);
                                                    // Started for a result so that a RESULT_OK return
                                                    // triggers a reload in onActivityResult().
                                                    startActivityForResult(intent, AppUtils.requestCodeLogin);
                                                }
                                            });
                                        }
                                        else {
                                            // A hidden button cannot be tapped, so any listener
                                            // attached by an earlier response goes unused.
                                            viewHolder.giveReviewButton.setVisibility(View.GONE);
                                        }

                                        // Set visibility of button according to order status
                                        if(order.orderStatus == 1) {
                                            // Button table by status. Status 1 shows only confirm
                                            // payment and collapses buttonLayout. Status 3 shows
                                            // receive and complain, shows track only when
                                            // useExpedition is 1, and shows buttonLayout. Any
                                            // other status shows only complain, with buttonLayout
                                            // shown. For example, status 3 with useExpedition 0
                                            // leaves receive and complain visible and track
                                            // hidden.
                                            viewHolder.receiveButton.setVisibility(View.GONE);
                                            viewHolder.confirmPaymentButton.setVisibility(View.VISIBLE);
                                            viewHolder.complainButton.setVisibility(View.GONE);
                                            viewHolder.trackButton.setVisibility(View.GONE);
                                            viewHolder.buttonLayout.setVisibility(View.GONE);
                                        }
                                        else if(order.orderStatus == 3) {
                                            viewHolder.receiveButton.setVisibility(View.VISIBLE);
                                            viewHolder.confirmPaymentButton.setVisibility(View.GONE);
                                            viewHolder.complainButton.setVisibility(View.VISIBLE);
                                            if(order.useExpedition == 1) {
                                                viewHolder.trackButton.setVisibility(View.VISIBLE);
                                            }
                                            else {
                                                viewHolder.trackButton.setVisibility(View.GONE);
                                            }
                                            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            // Reached for every status other than 1 and 3.
                                            viewHolder.receiveButton.setVisibility(View.GONE);
                                            viewHolder.confirmPaymentButton.setVisibility(View.GONE);
                                            viewHolder.complainButton.setVisibility(View.VISIBLE);
                                            viewHolder.trackButton.setVisibility(View.GONE);
                                            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // Display the error message
                                        String msg = jObj.getString(AppUtils.keyErrorMessage);
                                        // The server's message is logged and toasted; if the error
                                        // message key is absent, getString throws and the catch
                                        // below prints the stack trace without a toast.
                                        Log.e(TAG, String.format("[%s][%s] %s", "view_detail", AppUtils.valueError, msg));
                                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // Parsing failures surface only in the log output; the user
                                    // sees no message.
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and HTTP failures are only logged; no toast appears and
                                // the views keep their previous content. getMessage can be null,
                                // which String.format prints as the text null.
                                Log.e(TAG, String.format("[%s][%s] %s", "view_detail", AppUtils.valueError, error.getMessage()));
                            }
                        }) {
                    // Volley calls getParams when it builds the POST body, sent form-encoded, so
                    // the token, language and id are read at send time rather than when the
                    // request is created.
                    @Override
                    protected Map<String, String> getParams() {
                        // Include user token
                        Map<String, String> params = new HashMap<>();
                        params.put(AppUtils.keyToken, session.getUserToken());
                        // Sends the default locale's language name, not its code; under an English
                        // default locale this is English rather than en.
                        params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                        // This key is written literally, while the token and language keys come
                        // from AppUtils.
                        params.put("unique_id", uniqueId);
                        // A fresh map on each call; Volley encodes each entry as one form field.
                        return params;
                    }
                };

                // Adding request to the request queue
                AppController.getInstance().addToRequestQueue(request, "view_detail");
            }
            else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on every view creation: inflates the layout, builds a fresh holder, reads uniqueId,
     * creates session, wires every button, applies theme colours, then loads the order if
     * firstLoad allows. The load comes last, so session and uniqueId are set before it reads them.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_order_detail, container, false);
        // The activity is passed so the holder can find the toolbar title, which lives outside
        // this fragment's layout.
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // Taken from the host activity's intent rather than from fragment arguments, so the
        // fragment depends on how its activity was started.
        uniqueId = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedOrderId);

        // Created before any click listener can run and before the load below.
        session = new SessionManager(getContext());

        // Opens orddetpayact with the order id; a plain start, so its return does not reload this
        // screen.
        viewHolder.viewDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), orddetpayact.class);
                intent.putExtra(AppUtils.extraSelectedOrderId, uniqueId);
                startActivity(intent);
            }
        });

        // Opens ordconpayac with the order id; the button table shows this button only for status
        // 1.
        viewHolder.confirmPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ordconpayac.class);
                intent.putExtra(AppUtils.extraSelectedOrderId, uniqueId);
                startActivity(intent);
            }
        });

        // Opens ordtrack with the order id; visible only for status 3 with useExpedition 1.
        viewHolder.trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ordtrack.class);
                intent.putExtra(AppUtils.extraSelectedOrderId, uniqueId);
                startActivity(intent);
            }
        });

        // Opens ordgivcomact with the order id; hidden only for status 1.
        viewHolder.complainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ordgivcomact.class);
                intent.putExtra(AppUtils.extraSelectedOrderId, uniqueId);
                startActivity(intent);
            }
        });

        // Posts to the receive endpoint and redraws from the order in that response. The button is
        // disabled first so repeated taps cannot queue more requests; each failure path below (no
        // connection, not logged in, server error, bad JSON, Volley error) enables it again, while
        // a success leaves it disabled and lets the button table set its visibility.
        viewHolder.receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.receiveButton.setEnabled(false);

                // Check internet connection
                if(AppUtils.isNetworkConnected(getActivity())) {
                    // Each not-logged-in branch shows the same toast and enables the button again.
                    if(session.isLoggedIn()) {
                        // Check if user is still log in
                        if(session.isLoggedIn()) {
                            // Add to the request queue
                            request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, AppUtils.orderReceiveUrl,
                                    new Response.Listener() {
                                        // Same raw-listener cast as the detail path; log lines use
                                        // the receive prefix.
                                        @Override
                                        public void onResponse(Object result) {
                                            String response = (String) result;
                                            Log.d(TAG, String.format("[%s][%s] %s", "receive", AppUtils.keyResponse, response));

                                            try {
                                                // A missing or malformed error key throws into the
                                                // catch below, which enables the button again.
                                                JSONObject jObj = new JSONObject(response);
                                                boolean error = jObj.getBoolean(AppUtils.keyError);

                                                // Check for error
                                                if (!error) {
                                                    // Nothing to display without an order node
                                                    if (jObj.isNull("order")) {
                                                        // Returns with the button still disabled, since
                                                        // re-enabling happens only on the failure paths.
                                                        return;
                                                    }

                                                    // Parse the order
                                                    JSONObject jOrder = jObj.getJSONObject("order");
                                                    // The receive response carries the updated order, so
                                                    // the screen is redrawn from it without a separate
                                                    // detail fetch. The drawing from here to the button
                                                    // table mirrors loadOrderDetail's, so a display
                                                    // change has to be made in both places.
                                                    order = new Order2(jOrder, 4);

                                                    // Display order details
                                                    viewHolder.toolbarTitle.setText(AppUtils.getOrderStatusTitle(order.orderStatus, getContext()));
                                                    viewHolder.orderStatusHeader.setText(AppUtils.getOrderStatusHeader(order.orderStatus, getContext()));
                                                    viewHolder.orderStatusDetail.setText(AppUtils.getOrderStatusDetail(order.orderStatus, getContext()));
                                                    viewHolder.totalPriceCurrency.setText(order.currency);
                                                    viewHolder.orderNumber.setText(order.orderNo);
                                                    viewHolder.totalPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(order.totalPrice));
                                                    viewHolder.supplierName.setText(order.supplierName);

                                                    // Display supplier icon image
                                                    String iconUrl = AppUtils.appIconUrl + order.supplierIcon;
                                                    // Same circular supplier-icon load as the detail
                                                    // path.
                                                    Glide.with(getContext().getApplicationContext())
                                                            .load(iconUrl)
                                                            .asBitmap()
                                                            .centerCrop()
                                                            .dontAnimate()
                                                            .approximate()
                                                            .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(viewHolder.supplierIcon) {
                                                                @Override
                                                                protected void setResource(Bitmap bitmap) {
                                                                    android.support.v4.graphics.drawable.RoundedBitmapDrawable drawable
                                                                            = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(OrderDetailFragment.this.getContext().getResources(), bitmap);
                                                                    drawable.setCircular(true);
                                                                    viewHolder.supplierIcon.setImageDrawable(drawable);
                                                                }
                                                            });

                                                    // Display product lines
                                                    viewHolder.lineList.setAdapter(new ProductListAdapter(getContext(), order.lines));

                                                    // Display reject note
                                                    if(order.rejectNote != null && order.rejectNote.length() > 0) {
                                                        viewHolder.rejectNoteLabel.setVisibility(View.VISIBLE);
                                                        viewHolder.rejectNoteText.setVisibility(View.VISIBLE);
                                                        viewHolder.rejectNoteText.setText(order.rejectNote);
                                                    }else {
                                                        viewHolder.rejectNoteLabel.setVisibility(View.GONE);
                                                        viewHolder.rejectNoteText.setVisibility(View.GONE);
                                                    }

                                                    // Service information
                                                    if(order.category == 1) {
                                                        // Same category split as the detail path: category 1
                                                        // shows the service block, any other value the
                                                        // product block.
                                                        viewHolder.productLayout.setVisibility(View.GONE);
                                                        viewHolder.serviceLayout.setVisibility(View.VISIBLE);

                                                        // Display book date
                                                        viewHolder.dateText.setText(order.bookDate);

                                                        // Display book time
                                                        viewHolder.timeText.setText(String.format(
                                                                Locale.getDefault(), OrderDetailFragment.this.getString(R.string.order_detail_time_format), order.hour, order.minute));

                                                        // Display contact phone number
                                                        viewHolder.phoneContactText.setText(order.phoneNumber);

                                                        // Display note
                                                        if(order.note.length() > 0) {
                                                            viewHolder.serviceNoteLabel.setVisibility(View.VISIBLE);
                                                            viewHolder.serviceNoteColon.setVisibility(View.VISIBLE);
                                                            viewHolder.serviceNoteText.setVisibility(View.VISIBLE);
                                                            viewHolder.serviceNoteText.setText(order.note);
                                                        }
                                                        else {
                                                            viewHolder.serviceNoteLabel.setVisibility(View.GONE);
                                                            viewHolder.serviceNoteColon.setVisibility(View.GONE);
                                                            viewHolder.serviceNoteText.setVisibility(View.INVISIBLE);
                                                        }
                                                    }

                                                    // Product information
                                                    else {
                                                        viewHolder.productLayout.setVisibility(View.VISIBLE);
                                                        viewHolder.serviceLayout.setVisibility(View.GONE);

                                                        // Display customer name
                                                        viewHolder.nameText.setText(order.fullName);

                                                        // Display shipping address
                                                        viewHolder.addressText.setText(order.address);

                                                        // Display phone number
                                                        viewHolder.phoneText.setText(order.phoneNumber);

                                                        // Display shipping address's province
                                                        viewHolder.provinceText.setText(order.provinceName);

                                                        // Display shipping address's city
                                                        viewHolder.cityText.setText(order.cityName);

                                                        // Display shipping address's district
                                                        viewHolder.districtText.setText(order.districtName);

                                                        // Display expedition information
                                                        if(order.useExpedition == 1) {
                                                            // Display expedition name
                                                            viewHolder.expeditionText.setText(order.expedition);

                                                            // Display expedition type
                                                            viewHolder.expeditionTypeText.setText(order.service);

                                                            // Display waybill
                                                            viewHolder.waybillText.setText(order.waybill);

                                                            viewHolder.expeditionLayout.setVisibility(View.VISIBLE);
                                                        }
                                                        else {
                                                            viewHolder.expeditionLayout.setVisibility(View.GONE);
                                                        }

                                                        // Display note
                                                        if(order.note.length() > 0) {
                                                            viewHolder.noteLabel.setVisibility(View.VISIBLE);
                                                            viewHolder.noteColon.setVisibility(View.VISIBLE);
                                                            viewHolder.noteText.setVisibility(View.VISIBLE);
                                                            viewHolder.noteText.setText(order.note);
                                                        }
                                                        else {
                                                            viewHolder.noteLabel.setVisibility(View.GONE);
                                                            viewHolder.noteColon.setVisibility(View.GONE);
                                                            viewHolder.noteText.setVisibility(View.INVISIBLE);
                                                        }
                                                    }

                                                    // Display give review button according to review flag
                                                    if(order.reviewFlag == 1) {
                                                        // Attached here as in the detail path; a RESULT_OK
                                                        // return from the give-review screen triggers a
                                                        // reload through onActivityResult.
                                                        viewHolder.giveReviewButton.setVisibility(View.VISIBLE);

                                                        viewHolder.giveReviewButton.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Intent intent = new Intent(getContext(), ordgivrevact.class);
                                                                intent.putExtra(AppUtils.extraSelectedOrderId, uniqueId);
                                                                startActivityForResult(intent, AppUtils.requestCodeLogin);
                                                            }
                                                        });
                                                    }
                                                    else {
                                                        viewHolder.giveReviewButton.setVisibility(View.GONE);
                                                    }

                                                    // Set visibility of button according to order status
                                                    if(order.orderStatus == 1) {
                                                        // Same status table as the detail path; after a
                                                        // successful receive, the returned status decides
                                                        // whether the receive button shows at all.
                                                        viewHolder.receiveButton.setVisibility(View.GONE);
                                                        viewHolder.confirmPaymentButton.setVisibility(View.VISIBLE);
                                                        viewHolder.complainButton.setVisibility(View.GONE);
                                                        viewHolder.trackButton.setVisibility(View.GONE);
                                                        viewHolder.buttonLayout.setVisibility(View.GONE);
                                                    }
                                                    else if(order.orderStatus == 3) {
                                                        viewHolder.receiveButton.setVisibility(View.VISIBLE);
                                                        viewHolder.confirmPaymentButton.setVisibility(View.GONE);
                                                        viewHolder.complainButton.setVisibility(View.VISIBLE);
                                                        if(order.useExpedition == 1) {
                                                            viewHolder.trackButton.setVisibility(View.VISIBLE);
                                                        }
                                                        else {
                                                            viewHolder.trackButton.setVisibility(View.GONE);
                                                        }
                                                        viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                                                    }
                                                    else {
                                                        viewHolder.receiveButton.setVisibility(View.GONE);
                                                        viewHolder.confirmPaymentButton.setVisibility(View.GONE);
                                                        viewHolder.complainButton.setVisibility(View.VISIBLE);
                                                        viewHolder.trackButton.setVisibility(View.GONE);
                                                        viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    // Display the error message
                                                    String msg = jObj.getString(AppUtils.keyErrorMessage);
                                                    // Server-side refusal: the message is logged and
                                                    // toasted and the button enabled for another try.
                                                    Log.e(TAG, String.format("[%s][%s] %s", "receive", AppUtils.valueError, msg));
                                                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                                    viewHolder.receiveButton.setEnabled(true);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // Unparseable reply: only the stack trace is
                                                // printed, and the button is enabled again.
                                                viewHolder.receiveButton.setEnabled(true);
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.e(TAG, String.format("[%s][%s] %s", "receive", AppUtils.valueError, error.getMessage()));
                                            // Network or HTTP failure: logged only, with the
                                            // button enabled for a retry.
                                            viewHolder.receiveButton.setEnabled(true);
                                        }
                                    }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    // Include user token
                                    Map<String, String> params = new HashMap<>();
                                    // Same three parameters as the detail request, read at send
                                    // time.
                                    params.put(AppUtils.keyToken, session.getUserToken());
                                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                                    params.put("unique_id", uniqueId);
                                    return params;
                                }
                            };

                            // Adding request to the request queue
                            AppController.getInstance().addToRequestQueue(request, "receive");
                        }
                        else {
                            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                            viewHolder.receiveButton.setEnabled(true);
                        }
                    }
                    else {
                        Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                        viewHolder.receiveButton.setEnabled(true);
                    }
                }
                else {
                    // No connection: toast, and the button is enabled so the user can retry.
                    Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                    viewHolder.receiveButton.setEnabled(true);
                }
            }
        });

        // Open supplier page on click
        View.OnClickListener supplierClickListener = new View.OnClickListener() {
            // One listener serves both the supplier icon and the supplier name.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AppViewActivity.class);
                // order is null until the first successful detail response. A tap on the supplier
                // icon or name before then does nothing.
                if (order == null) return;
                // Hands the order's supplierViewUid to AppViewActivity as its selected view id.
                intent.putExtra(AppUtils.extraSelectedAppViewId, order.supplierViewUid);
                startActivity(intent);
            }
        };
        // Wired before any order loads; the null check inside the listener covers taps that arrive
        // first.
        viewHolder.supplierIcon.setOnClickListener(supplierClickListener);
        viewHolder.supplierName.setOnClickListener(supplierClickListener);

        // Apply theme color
        AppUtils.applyThemeTextColor(getContext(), viewHolder.paymentDetailLabel);
        // Theme text colour goes to the two detail labels and the view-detail button, theme
        // background to the receive, give-review and confirm-payment buttons.
        AppUtils.applyThemeTextColor(getContext(), viewHolder.viewDetailButton);
        AppUtils.applyThemeTextColor(getContext(), viewHolder.customerDetailLabel);
        AppUtils.applyThemeBackground(getContext(), viewHolder.receiveButton);
        AppUtils.applyThemeBackground(getContext(), viewHolder.giveReviewButton);
        AppUtils.applyThemeBackground(getContext(), viewHolder.confirmPaymentButton);

        // onDestroyView sets firstLoad back to true, so a view recreated after destruction loads
        // again; the flag is cleared before loadOrderDetail runs.
        if(firstLoad) {
            firstLoad = false;

            loadOrderDetail();
        }

        // Returned with listeners attached; the order fields fill in asynchronously when the
        // response arrives.
        return rootView;
    }

    /**
     * Reloads only for requestCode AppUtils.requestCodeLogin with RESULT_OK; the give-review
     * button starts ordgivrevact with that code. Any other code or result, such as RESULT_CANCELED
     * from that screen, changes nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first so the base Fragment handling still happens.
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == AppUtils.requestCodeLogin && resultCode == Activity.RESULT_OK) {
            // Load detail
            loadOrderDetail();
        }
    }

    /**
     * Runs when the fragment's view is destroyed. The last queued request is marked as cancelled,
     * so neither the view-detail nor the receive response touches viewHolder after its views are
     * gone; only the most recent request is reachable, because both paths share the single request
     * field. The flag is reset here so that the next inflate reloads the order instead of showing
     * an empty layout.
     */
    @Override
    public final void onDestroyView() {
        // Cancel the pending request
        if(request != null) request.cancel();
        // The request is cancelled before the base teardown runs; Volley does not deliver a
        // response for a cancelled request.
        super.onDestroyView();

        // Reload the detail when the view is created again
        firstLoad = true;
    }

    /**
     * View component of order detail
     */
    public static final class ViewHolder {

        /**
         * Looked up in the host activity, not in the fragment's layout; it receives the status
         * title.
         */
        public final TextView toolbarTitle;
        /**
         * Shown for every category except 1, hidden for 1.
         */
        public final RelativeLayout productLayout;
        /**
         * Shown only for product orders with useExpedition 1.
         */
        public final RelativeLayout expeditionLayout;
        /**
         * Shown only for category 1, always opposite to productLayout.
         */
        public final RelativeLayout serviceLayout;
        public final TextView orderStatusHeader;
        public final TextView orderStatusDetail;
        public final TextView orderNumber;
        public final TextView totalPrice;
        public final TextView totalPriceCurrency;
        public final ImageView supplierIcon;
        public final TextView supplierName;
        /**
         * Receives a new ProductListAdapter over the order's lines on each successful response.
         */
        public final ListView lineList;
        public final Button viewDetailButton;
        /**
         * Label, colon and text form one note row: label and colon collapse with GONE while the
         * text turns INVISIBLE.
         */
        public final TextView noteLabel;
        public final TextView noteColon;
        public final TextView noteText;
        public final TextView rejectNoteLabel;
        public final TextView rejectNoteText;
        public final TextView nameText;
        public final TextView addressText;
        public final TextView phoneText;
        public final TextView provinceText;
        public final TextView cityText;
        public final TextView districtText;
        public final TextView expeditionText;
        public final TextView expeditionTypeText;
        public final TextView waybillText;
        public final TextView dateText;
        public final TextView timeText;
        /**
         * The service block's own note row, toggled by the same rule as the product note.
         */
        public final TextView serviceNoteLabel;
        public final TextView serviceNoteColon;
        public final TextView serviceNoteText;
        /**
         * Disabled while its own request runs; visible only for status 3.
         */
        public final Button receiveButton;
        public final Button confirmPaymentButton;
        public final Button complainButton;
        public final Button trackButton;
        public final Button giveReviewButton;
        /**
         * Collapsed for status 1, shown for every other status.
         */
        public final LinearLayout buttonLayout;
        public final TextView paymentDetailLabel;
        public final TextView customerDetailLabel;
        /**
         * Gets the same phoneNumber as phoneText, but in the service block.
         */
        public final TextView phoneContactText;

        /**
         * Every field is final, so a holder binds one inflation; onCreateView creates a new one
         * per layout. findViewById returns null for an id it cannot find, and the casts let null
         * through, so a missing view shows up only when the fragment first calls a method on it.
         */
        public ViewHolder (View v, Activity activity) {
            // The only lookup made against the activity; all the others search the fragment's root
            // v.
            toolbarTitle = (TextView)activity.findViewById(R.id.toolbar_title);
            productLayout = (RelativeLayout)v.findViewById(R.id.layout_product);
            expeditionLayout = (RelativeLayout)v.findViewById(R.id.layout_expedition);
            serviceLayout = (RelativeLayout)v.findViewById(R.id.layout_service);
            orderStatusHeader = (TextView)v.findViewById(R.id.order_status_header);
            orderStatusDetail = (TextView)v.findViewById(R.id.order_status_detail);
            orderNumber = (TextView)v.findViewById(R.id.order_no);
            totalPrice = (TextView)v.findViewById(R.id.total_price);
            totalPriceCurrency = (TextView)v.findViewById(R.id.total_price_currency);
            supplierIcon = (ImageView)v.findViewById(R.id.supplier_icon);
            supplierName = (TextView)v.findViewById(R.id.supplier_name);
            lineList = (ListView)v.findViewById(R.id.list_lines);
            viewDetailButton = (Button)v.findViewById(R.id.view_detail);
            noteLabel = (TextView)v.findViewById(R.id.note_label);
            noteColon = (TextView)v.findViewById(R.id.note_colon);
            noteText = (TextView)v.findViewById(R.id.note);
            rejectNoteLabel = (TextView)v.findViewById(R.id.reject_note_label);
            rejectNoteText = (TextView)v.findViewById(R.id.reject_note);
            nameText = (TextView)v.findViewById(R.id.name_text);
            addressText = (TextView)v.findViewById(R.id.address_text);
            phoneText = (TextView)v.findViewById(R.id.phone_text);
            provinceText = (TextView)v.findViewById(R.id.province_text);
            cityText = (TextView)v.findViewById(R.id.city_text);
            districtText = (TextView)v.findViewById(R.id.district_text);
            expeditionText = (TextView)v.findViewById(R.id.expedition_text);
            expeditionTypeText = (TextView)v.findViewById(R.id.expedition_type_text);
            waybillText = (TextView)v.findViewById(R.id.waybill_text);
            dateText = (TextView)v.findViewById(R.id.date_text);
            timeText = (TextView)v.findViewById(R.id.time_text);
            serviceNoteLabel = (TextView)v.findViewById(R.id.note_service_label);
            serviceNoteColon = (TextView)v.findViewById(R.id.note_service_colon);
            serviceNoteText = (TextView)v.findViewById(R.id.note_service);
            receiveButton = (Button)v.findViewById(R.id.button_receive);
            confirmPaymentButton = (Button)v.findViewById(R.id.button_confirm_payment);
            complainButton = (Button)v.findViewById(R.id.button_complain);
            trackButton = (Button)v.findViewById(R.id.button_track);
            giveReviewButton = (Button)v.findViewById(R.id.button_give_review);
            buttonLayout = (LinearLayout)v.findViewById(R.id.layout_button);
            paymentDetailLabel = (TextView)v.findViewById(R.id.payment_detail_label);
            customerDetailLabel = (TextView)v.findViewById(R.id.customer_detail_label);
            phoneContactText = (TextView)v.findViewById(R.id.phone_contact_text);
        }
    }
}
