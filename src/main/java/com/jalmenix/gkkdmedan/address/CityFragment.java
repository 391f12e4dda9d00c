/*
 * Shows the cities of the province already stored in the host activity's address record and writes
 * the chosen city back into that record. onCreateView inflates the list and finds the shared
 * address object on whichever of the two host activities is present. When a network is available,
 * it posts the session token, display language and province id to the city endpoint. The response
 * handler fills parallel name and id lists, binds them to the list, and enables a check action
 * once a row is tapped. Choosing that action copies the selection into the address and navigates
 * back, and the pending request is cancelled when the view is destroyed.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static com.jalmenix.gkkdmedan.helper.AppUtils.cityUrl;
import static com.jalmenix.gkkdmedan.helper.AppUtils.isNetworkConnected;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyError;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyErrorMessage;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyHl;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyResponse;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyToken;
import static com.jalmenix.gkkdmedan.helper.AppUtils.valueError;

public class CityFragment extends Fragment {

    static final String TAG = CityFragment.class.getSimpleName();

    SessionManager userSession;
    CityViewHolder holder;
    private View rootView;
    private StringRequest request;
    /**
     * Becomes true on the first row tap and never goes back to false; onCreateOptionsMenu reads it
     * to decide whether the check action is shown.
     */
    Boolean hasSelection = false;
    /**
     * Position of the last tapped row in cityNames and cityIds. It stays -1 until a tap, but the
     * check action that reads it only exists after a tap.
     */
    int selectedIndex = -1;
    /**
     * Holds a reference to the host activity's own object, not a copy, so edits made here are seen
     * by the activity and by the other address screens that read the same object.
     */
    UserProfile2 address;
    /**
     * Parallel to cityIds: index i of this list labels the id at index i of cityIds, so both are
     * filled in the same loop.
     */
    ArrayList<String> cityNames;
    ArrayList<Integer> cityIds;

    public CityFragment() {
        // Without this the framework would not call onCreateOptionsMenu and onOptionsItemSelected
        // for this fragment, and the check action could never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_cit, parent, false);

        // The title is looked up in the activity's toolbar and the list in this fragment's layout,
        // so the activity's own view must already exist at this point.
        holder = new CityViewHolder(rootView, getActivity());
        rootView.setTag(holder);

        // Only these two host types supply an address; under any other host the field stays null.
        if (getActivity() instanceof AddressUpdActivity) {
            address = ((AddressUpdActivity) getActivity()).addressData;
        } else if (getActivity() instanceof AccouSingActivity) {
            address = ((AccouSingActivity) getActivity()).accountInfo;
        }

        holder.title.setText(getString(R.string.my_list_form_select_city));

        // if connected to the internet
        if (isNetworkConnected(getActivity())) {
            userSession = new SessionManager(getActivity());

            // The POST body comes from getParams below, which Volley calls only when the request
            // is sent, so userSession and address must already be set by then.
            request = new StringRequest(
                    Request.Method.POST, cityUrl,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object responseObject) {
                            String response = (String) responseObject;
                            Log.d(TAG, String.format("[%s][%s] %s", "view_city", keyResponse, response));

                            try {
                                JSONObject json = new JSONObject(response);
                                boolean error = json.getBoolean(keyError);

                                if (!error) {
                                    // A null or missing "city" entry leaves nothing to choose, so
                                    // instead of showing an empty list the whole host activity is
                                    // ended with RESULT_OK.
                                    if (!json.isNull("city")) {
                                        JSONArray items = json.getJSONArray("city");
                                        int count = items.length();

                                        cityNames = new ArrayList<String>();
                                        cityIds = new ArrayList<Integer>();

                                        for (int i = 0; i < count; i++) {
                                            // Each row label is built as "type name". When the
                                            // type equals the district-type string it is replaced
                                            // by its short form: type T and name N give "T N", or
                                            // "abbr N" when T matches.
                                            String type = items.getJSONObject(i).getString("type");

                                            if (type.equals(CityFragment.this.getString(R.string.rajaongkir_city_type_district))) {
                                                type = CityFragment.this.getString(R.string.rajaongkir_city_type_district_abbr);
                                            }

                                            String name = items.getJSONObject(i).getString("city_name");

                                            cityNames.add(type + " " + name);
                                            cityIds.add(items.getJSONObject(i).getInt("city_id"));
                                        }

                                        // The adapter shows cityNames in response order, so list
                                        // positions line up with indexes into cityIds.
                                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                                R.layout.limlip, cityNames);

                                        holder.list.setAdapter(adapter);

                                        holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                view.setSelected(true);

                                                selectedIndex = position;

                                                // Only the first tap needs to rebuild the menu to
                                                // add the check item; later taps just move
                                                // selectedIndex.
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
                                    Log.e(TAG, String.format("[%s][%s] %s", "view_city", valueError, message));
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A malformed response is only printed, so the list stays empty
                                // and the user sees no message.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, String.format("[%s][%s] %s", "view_city", valueError, error.getMessage()));
                            // On a network or server failure, Volley's message is logged and the
                            // user gets the generic no-connection toast.
                            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(keyToken, userSession.getUserToken());
                    // getDisplayLanguage returns the language's name, not its code; with an
                    // English default locale, for example, this sends "English".
                    params.put(keyHl, Locale.getDefault().getDisplayLanguage());
                    // The server filters cities by the province picked on the province screen, so
                    // that screen must have set provinceId first.
                    params.put("province", String.valueOf(address.provinceId));

                    return params;
                }
            };

            // add request to request queue
            AppController.getInstance().addToRequestQueue(request, "view_city");
        } else {
            // Without a network no request is made, request stays null, and the list stays empty.
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The click handler's invalidateOptionsMenu makes the framework call this again, so the
        // check item appears only after a row has been tapped.
        if (hasSelection) {
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.chk, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.check) {
            // The district belongs to a city, so it is cleared only when the city actually
            // changes; picking the current city again keeps the stored district.
            if (address.cityId != cityIds.get(selectedIndex)) {
                address.cityId = cityIds.get(selectedIndex);
                address.cityName = cityNames.get(selectedIndex);
                address.districtId = -1;
                address.districtName = "";
            }

            // Returns to the previous screen, which reads the address object updated above.
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // A cancelled Volley request does not deliver its response, so the listeners never touch
        // this view after it is gone.
        if (request != null) request.cancel();

        super.onDestroyView();
    }

    /**
     * Holds the toolbar title and list that the fragment updates, and is stored as rootView's tag.
     */
    public static final class CityViewHolder {
        public final TextView title;
        public final ListView list;

        public CityViewHolder(View v, Activity activity) {
            title = (TextView) activity.findViewById(R.id.toolbar_title);
            list = (ListView) v.findViewById(R.id.list);
        }
    }
}
