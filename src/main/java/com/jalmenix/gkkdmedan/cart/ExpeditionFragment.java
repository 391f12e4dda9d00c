/*
 * Lets the user pick a shipping expedition for the order held by the hosting ctact activity. On
 * creation, when online, it posts the session token and language to expeditionUrl and lists the
 * returned expedition names. A reply with a null expedition list sets RESULT_OK and finishes the
 * host at once. The first tap on a name turns on the check menu item through invalidateOptionsMenu
 * and onCreateOptionsMenu. Choosing that item writes the chosen name into the activity's Order and
 * returns through the back action, and the request is cancelled when the view is destroyed.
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
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static com.jalmenix.gkkdmedan.helper.AppUtils.expeditionUrl;
import static com.jalmenix.gkkdmedan.helper.AppUtils.isNetworkConnected;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyError;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyErrorMessage;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyHl;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyResponse;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyToken;
import static com.jalmenix.gkkdmedan.helper.AppUtils.valueError;

public class ExpeditionFragment extends Fragment {
    static final String TAG = ExpeditionFragment.class.getSimpleName();

    private View view;
    ExpeditionHolder holder;
    SessionManager session;
    /**
     * False until the first list tap; onCreateOptionsMenu adds the check item only when this is
     * true.
     */
    Boolean menuEnabled = false;
    /**
     * Index into expeditions of the tapped row, -1 until a tap.
     */
    int selectedIndex = -1;
    /**
     * Names from the last successful reply, in server order; null until such a reply arrives.
     */
    String[] expeditions;

    private Order cart;

    /**
     * setHasOptionsMenu(true) is called in the constructor so the fragment takes part in the
     * options menu from creation.
     */
    public ExpeditionFragment() {
        // Required setHasOptionsMenu called
        setHasOptionsMenu(true);
    }

    private StringRequest request;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the view
        view = inflater.inflate(R.layout.frag_cart_exp, container, false);
        // Initialize holder
        holder = new ExpeditionHolder(view, getActivity());
        // Set the holder
        view.setTag(holder);

        // Load the data
        if (getActivity() instanceof ctact) {
            ctact act = (ctact) getActivity();
            // cart is the activity's own Order object, so edits in onOptionsItemSelected(MenuItem)
            // change the activity's state directly.
            cart = act.header;
        }
        // Set the title
        holder.title.setText(getString(R.string.cart_select_expedition));

        // Offline, no request is made: a toast is shown and the list is left without an adapter.
        if (isNetworkConnected(getActivity())) {
            // Initialize the session
            session = new SessionManager(getActivity());

            // session is set only inside this branch, but getParams() runs only when this request
            // is sent, so it is never null there.
            request = new
                    StringRequest(Request.Method.POST, expeditionUrl,
                    new Response.Listener() {
                        @Override
                        public final void onResponse(Object response) {
                            String strResponse = (String) response;
                            Log.d(TAG, String.format("[%s][%s] %s",
                                    "view_expedition",
                                    keyResponse,
                                    strResponse));

                            try {
                                JSONObject object = new JSONObject(strResponse);
                                if (!object.getBoolean(keyError)) {
                                    // A null expedition entry means there is nothing to choose, so
                                    // the host is finished with RESULT_OK instead of showing a
                                    // list.
                                    if (!object.isNull("expedition")) {
                                        JSONArray expArray = object.getJSONArray("expedition");
                                        // Copies each entry's expedition_name in order; three
                                        // entries give an array of length 3 and list rows 0 to 2.
                                        int n = 0, maxi = expArray.length();
                                        expeditions = new String[maxi];

                                        for (; n < maxi; n++) {
                                            expeditions[n] = expArray.getJSONObject(n).getString("expedition_name");
                                        }

                                        // Set the array adapter
                                        ArrayAdapter<String> adapter =
                                                new ArrayAdapter<>(getActivity(),
                                                        R.layout.li_ca_ex, expeditions);
                                        holder.list.setAdapter(adapter);
                                        holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public final void onItemClick(AdapterView<?> adapterView,
                                                                          View view,
                                                                          int position,
                                                                          long id) {
                                                view.setSelected(true);
                                                // The position indexes expeditions directly, because
                                                // the adapter is built from that same array.
                                                selectedIndex = position;
                                                // Only the first tap rebuilds the menu, since later
                                                // taps change the index but not which items show.
                                                if (!menuEnabled) {
                                                    menuEnabled = true;
                                                    getActivity().invalidateOptionsMenu();
                                                }
                                            }
                                        });
                                    } else {
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    }
                                } else {
                                    // For server-side errors the server's message is shown; the
                                    // list stays empty and the menu stays off.
                                    String message = object.getString(keyErrorMessage);
                                    Log.e(TAG,
                                            String.format("[%s][%s] %s",
                                                    "view_expedition",
                                                    valueError,
                                                    message));
                                    Toast.makeText(getContext(),
                                            message,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only logged, leaving the list empty.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    Log.e(TAG,
                            String.format("[%s][%s] %s",
                                    "view_expedition",
                                    valueError,
                                    error.getMessage()));
                    // Any Volley failure is shown as a connection error toast.
                    Toast.makeText(getContext(),
                            R.string.no_connection_error,
                            Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(keyToken, session.getUserToken());
                    params.put(keyHl, Locale.getDefault().getDisplayLanguage());

                    return params;
                }
            };
            AppController.getInstance()
                    .addToRequestQueue(request, "view_expedition");
        } else {
            Toast.makeText(getContext(),
                    R.string.no_connection_error,
                    Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs each time the menu is rebuilt, so the check item appears after the first tap's
        // invalidateOptionsMenu.
        if (menuEnabled) {
            inflater.inflate(R.menu.chk, menu);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The check item is added only after a tap, so selectedIndex is at least 0 here. A new
            // name replaces orderId and resets courier and orderDate to null, while picking the
            // current name keeps all three. For example, orderId A with B picked gives B with both
            // null; picking A again changes nothing.
            case R.id.check:
                if (cart.orderId == null || !cart.orderId.equals(expeditions[selectedIndex])) {
                    cart.orderId = expeditions[selectedIndex];
                    cart.courier = null;
                    cart.orderDate = null;
                }

                // Leaves through the host's back handling rather than finishing the activity
                // directly.
                getActivity().onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroyView() {
        if (request != null) {
            // Cancels the expedition request as the view is torn down.
            request.cancel();
        }
        super.onDestroyView();
    }

    /**
     * title comes from the activity's toolbar, while list comes from the fragment's own layout.
     */
    public static final class ExpeditionHolder {
        public final TextView title;
        public final ListView list;

        public ExpeditionHolder(View view, Activity activity) {
            title = (TextView) activity.findViewById(R.id.toolbar_title);
            list = (ListView) view.findViewById(R.id.list);
        }
    }
}
