/*
 * Lists provinces from the server and stores the chosen one in the host activity's shared address
 * record, the first step that the city and district screens build on. onCreateView finds that
 * record and, with a network available, posts the session token and display language to the
 * province endpoint; no parent id is sent. The response fills parallel name and id arrays bound to
 * the list. The first tap reveals a check action, and choosing it updates the address and
 * navigates back. Changing the province clears the stored city and district, and the request is
 * cancelled when the view is destroyed.
 */
package com.jalmenix.gkkdmedan.address;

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
import com.jalmenix.gkkdmedan.act.act.AccouSingActivity;
import com.jalmenix.gkkdmedan.act.usr.AddressUpdActivity;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.UserProfile2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static com.jalmenix.gkkdmedan.helper.AppUtils.isNetworkConnected;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyError;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyErrorMessage;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyHl;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyResponse;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyToken;
import static com.jalmenix.gkkdmedan.helper.AppUtils.provinceUrl;
import static com.jalmenix.gkkdmedan.helper.AppUtils.valueError;

public class ProvinceFragment extends Fragment {

    static final String TAG = ProvinceFragment.class.getSimpleName();

    SessionManager userSession;
    ProvinceViewHolder holder;
    private View rootView;
    private StringRequest request;
    /**
     * Set on the first row tap and never reset; onCreateOptionsMenu shows the check action only
     * once it is true.
     */
    Boolean hasSelection = false;
    /**
     * Index into provinceNames and provinceIds. It is -1 until a tap, and the check action that
     * reads it does not exist before one.
     */
    int selectedIndex = -1;
    /**
     * The host activity's object, shared by reference; the city and district screens later read
     * provinceId and cityId from the same object.
     */
    private UserProfile2 address;
    /**
     * Filled together from one response, so index i of provinceNames labels provinceIds[i].
     */
    String[] provinceNames;
    int[] provinceIds;

    public ProvinceFragment() {
        // Makes the framework call this fragment's menu callbacks, which carry the check action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_pv, parent, false);

        // The title view comes from the activity's toolbar, so the activity layout must already
        // exist.
        holder = new ProvinceViewHolder(rootView, getActivity());
        rootView.setTag(holder);

        // Only these two host activities supply the address; under any other host it stays null.
        if (getActivity() instanceof AddressUpdActivity) {
            address = ((AddressUpdActivity) getActivity()).addressData;
        } else if (getActivity() instanceof AccouSingActivity) {
            address = ((AccouSingActivity) getActivity()).accountInfo;
        }

        holder.title.setText(getString(R.string.my_list_form_select_province));

        // if connected to the internet
        if (isNetworkConnected(getActivity())) {
            userSession = new SessionManager(getActivity());

            // Volley builds the POST body from getParams only when the request is sent.
            request = new StringRequest(
                    Request.Method.POST, provinceUrl,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object responseObject) {
                            String response = (String) responseObject;
                            Log.d(TAG, String.format("[%s][%s] %s", "view_province", keyResponse, response));

                            try {
                                JSONObject json = new JSONObject(response);

                                // if no error in response
                                if (!json.getBoolean(keyError)) {
                                    // A null or missing "province" entry ends the host activity
                                    // with RESULT_OK rather than showing an empty list.
                                    if (!json.isNull("province")) {
                                        JSONArray items = json.getJSONArray("province");
                                        int count = items.length();

                                        // Arrays sized to the item count, so list position p maps
                                        // directly to index p in both.
                                        provinceNames = new String[count];
                                        provinceIds = new int[count];

                                        for (int i = 0; i < count; i++) {
                                            // Each item's name comes from its "province" field and
                                            // its id from "province_id".
                                            provinceNames[i] = items.getJSONObject(i).getString("province");
                                            provinceIds[i] = items.getJSONObject(i).getInt("province_id");
                                        }

                                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                                R.layout.limlip, provinceNames);

                                        holder.list.setAdapter(adapter);

                                        holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                view.setSelected(true);

                                                selectedIndex = position;

                                                // Only the first tap needs to rebuild the menu;
                                                // later taps just update selectedIndex.
                                                if (!hasSelection) {
                                                    hasSelection = true;

                                                    getActivity().invalidateOptionsMenu();
                                                }
                                            }
                                        });
                                    } else {
                                        getActivity().setResult(Activity.RESULT_OK);

                                        // close this activity
                                        getActivity().finish();
                                    }
                                } else {
                                    // error, show error message
                                    String message = json.getString(keyErrorMessage);
                                    Log.e(TAG, String.format("[%s][%s] %s", "view_province", valueError, message));
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Parse errors are only printed; the list stays empty and the user
                                // gets no message.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged, with no toast, so the screen simply stays
                            // empty.
                            Log.e(TAG, String.format("[%s][%s] %s", "view_province", valueError, error.getMessage()));
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(keyToken, userSession.getUserToken());
                    // Sends the language's display name, for example "English" under an English
                    // default locale, not its code.
                    params.put(keyHl, Locale.getDefault().getDisplayLanguage());

                    return params;
                }
            };

            // add request to request queue
            AppController.getInstance().addToRequestQueue(request, "view_province");
        } else {
            // With no network, no request is made and request stays null.
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called again after the click handler's invalidateOptionsMenu, so the check item appears
        // only once a row is picked.
        if (hasSelection) {
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.chk, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.check) {
            // City and district belong to a province, so a different province resets them to -1
            // and an empty name; reselecting the current province keeps them.
            if (address.provinceId != provinceIds[selectedIndex]) {
                address.provinceId = provinceIds[selectedIndex];
                address.provinceName = provinceNames[selectedIndex];
                address.cityId = -1;
                address.cityName = "";
                address.districtId = -1;
                address.districtName = "";
            }

            // Returns to the previous screen, which then reads the updated address.
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // A cancelled request is not delivered, so the listeners cannot touch this view after it
        // is destroyed.
        if (request != null) request.cancel();

        super.onDestroyView();
    }

    /**
     * Holds the toolbar title and list used by the fragment, and is attached to rootView as its
     * tag.
     */
    public static final class ProvinceViewHolder {
        public final TextView title;
        public final ListView list;

        public ProvinceViewHolder(View v, Activity activity) {
            title = (TextView) activity.findViewById(R.id.toolbar_title);
            list = (ListView) v.findViewById(R.id.list);
        }
    }
}
