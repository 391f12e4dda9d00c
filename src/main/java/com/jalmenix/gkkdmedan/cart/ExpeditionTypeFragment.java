/*
 * Lets the user pick a shipping service for the Order held by the host activity. onCreateView
 * posts order fields to the expedition type endpoint. It turns each courier's "costs" into one
 * Courier per service and shows them as formatted rows in a ListView. A row tap records
 * selectedIndex and, on the first tap only, rebuilds the options menu so the check item appears.
 * Picking that item writes the chosen Courier and its service name back onto the shared Order and
 * goes back, and onDestroyView cancels the pending request.
 */
package com.jalmenix.gkkdmedan.cart;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.crt.ctact;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Courier;
import com.jalmenix.gkkdmedan.model.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ExpeditionTypeFragment extends Fragment {

    static final String TAG = ExpeditionTypeFragment.class.getSimpleName();

    View rootView;
    ViewHolder holder;
    /**
     * Holds the host activity's own header object, not a copy, so the selection written into it is
     * visible to the activity after going back.
     */
    Order order;
    SessionManager session;
    /**
     * expeditionNames[i] is the display text for expeditions.get(i); both are built together in
     * onResponse, so list positions index straight into expeditions.
     */
    String[] expeditionNames;
    ArrayList<Courier> expeditions;
    /**
     * hasSelection gates the check menu item, and selectedIndex stays -1 until a row is tapped;
     * because the check item is only inflated once hasSelection is true, onOptionsItemSelected
     * never reads index -1 through it.
     */
    Boolean hasSelection = false;
    int selectedIndex = -1;

    /**
     * Kept so onDestroyView can cancel it; it stays null when there was no network at creation.
     */
    private StringRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_cart_exp_type, container, false);
        holder = new ViewHolder(rootView, getActivity());
        rootView.setTag(holder);

        // Only a ctact host supplies the Order; with any other host order stays null, yet the row
        // formatting and getParams both read it.
        if (getActivity() instanceof ctact) {
            order = ((ctact) getActivity()).header;
        }

        holder.toolbarTitle.setText(getString(R.string.cart_select_expedition_type));

        // Without a connection no request is built: a toast is shown and the list stays empty.
        if (AppUtils.isNetworkConnected(getActivity())) {
            session = new SessionManager(getActivity());
            // The response is handled only while the fragment is alive; the request is flagged when
            // the view goes, so a late answer is not delivered.
            request = new StringRequest(Request.Method.POST, AppUtils.expeditionTypeUrl, new Response.Listener() {
                @Override
                public void onResponse(Object responseObject) {
                    // The listener is raw, so the body arrives as Object and is cast;
                    // StringRequest delivers a String.
                    String response = (String) responseObject;
                    Log.d(TAG, String.format("[%s][%s] %s", "view_expedition_type", AppUtils.keyResponse, response));

                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // getBoolean throws if the error key is missing, which lands in the
                        // JSONException catch and leaves the list empty.
                        boolean error = jsonResponse.getBoolean(AppUtils.keyError);
                        if (!error) {
                            // A null or absent "expedition_type" means there is nothing to choose,
                            // so the activity finishes with RESULT_OK instead of showing a list.
                            if (!jsonResponse.isNull("expedition_type")) {
                                JSONArray courierArray = jsonResponse.getJSONArray("expedition_type");

                                expeditions = new ArrayList<>();
                                int courierCount = courierArray.length();
                                // Each courier contributes one Courier per entry in its "costs".
                                // For example, couriers with 3 and 2 services give 5 rows, and
                                // code "jne" with service "REG" becomes code "JNE REG".
                                for (int i = 0; i < courierCount; i++) {
                                    String courierCode = courierArray.getJSONObject(i).getString("code").toUpperCase();
                                    JSONArray innerCosts = courierArray.getJSONObject(i).getJSONArray("costs");
                                    int innerCount = innerCosts.length();
                                    for (int j = 0; j < innerCount; j++) {
                                        Courier expedition = new Courier();
                                        expedition.name = innerCosts.getJSONObject(j).getString("service");
                                        expedition.code = courierCode + " " + innerCosts.getJSONObject(j).getString("service");
                                        // Only the first element of each service's "cost" array is
                                        // read: serviceType takes its "value" and logo its "etd"
                                        // text.
                                        JSONObject cost = innerCosts.getJSONObject(j).getJSONArray("cost").getJSONObject(0);
                                        expedition.serviceType = cost.getInt("value");
                                        expedition.logo = cost.getString("etd");

                                        expeditions.add(expedition);
                                    }
                                }

                                int expeditionCount = expeditions.size();
                                expeditionNames = new String[expeditionCount];
                                for (int i = 0; i < expeditionCount; i++) {
                                    // An empty etd picks the format without an estimate; otherwise
                                    // etd is passed between code and currency. The amount goes
                                    // through the default locale's number format, so 15000 shows
                                    // as "15,000" under a US English locale.
                                    expeditionNames[i] = (expeditions.get(i).logo.length() == 0)
                                            ? String.format(Locale.getDefault(), getContext().getString(R.string.cart_expedition_type_full_name),
                                            expeditions.get(i).code, order.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(expeditions.get(i).serviceType))
                                            : String.format(Locale.getDefault(), getContext().getString(R.string.cart_expedition_type_full_name_with_etd),
                                            expeditions.get(i).code, expeditions.get(i).logo, order.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(expeditions.get(i).serviceType));
                                }

                                ArrayAdapter<String> expeditionAdapter = new ArrayAdapter<>(getActivity(), R.layout.li_ca_ex, expeditionNames);
                                holder.list.setAdapter(expeditionAdapter);
                                holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // A later tap only moves selectedIndex; the menu is
                                        // rebuilt just once.
                                        view.setSelected(true);
                                        selectedIndex = position;
                                        if (!hasSelection) {
                                            hasSelection = true;
                                            // Rebuilds the options menu so
                                            // onCreateOptionsMenu(Menu, MenuInflater) can now
                                            // inflate the check item.
                                            getActivity().invalidateOptionsMenu();
                                        }
                                    }
                                });
                            } else {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        } else {
                            // Server-reported failures show the server's message as a toast as
                            // well as logging it.
                            String errorMessage = jsonResponse.getString(AppUtils.keyErrorMessage);
                            Log.e(TAG, String.format("[%s][%s] %s", "view_expedition_type", AppUtils.valueError, errorMessage));
                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Parse failures are only printed; if one happens before the adapter is
                        // set, the list stays blank.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures are only logged; the user sees no message and the
                    // list stays empty.
                    Log.e(TAG, String.format("[%s][%s] %s", "view_expedition_type", AppUtils.valueError, error.getMessage()));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AppUtils.keyToken, session.getUserToken());
                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                    params.put("courier", order.orderId);
                    params.put("weight", String.valueOf(order.rating));
                    params.put("origin", String.valueOf(order.sequence));
                    params.put("origin_name", order.orderStatus);
                    params.put("destination", String.valueOf(order.districtId));
                    params.put("destination_name", order.districtName);
                    return params;
                }
            };
            // The tag groups this request in the shared queue under the same label used in the log
            // lines.
            AppController.getInstance().addToRequestQueue(request, "view_expedition_type");
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    public ExpeditionTypeFragment() {
        // Without this flag, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Before the first row tap the menu stays empty; invalidateOptionsMenu in the tap handler
        // makes this run again.
        if (hasSelection) {
            inflater.inflate(R.menu.chk, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.check) {
            // The chosen Courier goes onto the Order together with its service name, stored in
            // orderDate; onBackPressed then leaves with the Order already updated.
            order.courier = expeditions.get(selectedIndex);
            order.orderDate = expeditions.get(selectedIndex).name;
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        if (request != null) {
            // Skipped when no request was made because the device was offline.
            request.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Holds the two views the fragment touches. The title is looked up in the activity, so the
     * host layout must contain toolbar_title; the list comes from the fragment's own inflated
     * root.
     */
    public static final class ViewHolder {
        public final ListView list;

        public final TextView toolbarTitle;

        public ViewHolder(View rootView, Activity activity) {
            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);

            list = (ListView) rootView.findViewById(R.id.list);
        }
    }
}
