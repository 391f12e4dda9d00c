/*
 * Lists the districts of the city stored in the host activity's shared address record and writes
 * the chosen district back into it. onCreateView finds that record on one of two host activities.
 * If a network is available, it posts the session token, display language and city id to the
 * district endpoint. The response fills two parallel arrays shown in the list; the first tap
 * reveals a check action, and choosing it stores the district id and name and navigates back.
 * Unlike the province and city screens, nothing further is cleared, since the district is the last
 * level. The request is cancelled when the view goes away.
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

import static com.jalmenix.gkkdmedan.helper.AppUtils.districtUrl;
import static com.jalmenix.gkkdmedan.helper.AppUtils.isNetworkConnected;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyError;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyErrorMessage;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyHl;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyResponse;
import static com.jalmenix.gkkdmedan.helper.AppUtils.keyToken;
import static com.jalmenix.gkkdmedan.helper.AppUtils.valueError;

public class DistrictFragment extends Fragment {

    static final String TAG = DistrictFragment.class.getSimpleName();

    SessionManager userSession;
    DistrictViewHolder holder;
    private View rootView;
    private StringRequest request;
    /**
     * Becomes true on the first row tap and never resets; it decides whether onCreateOptionsMenu
     * adds the check action.
     */
    Boolean hasSelection = false;
    /**
     * Index into districtNames and districtIds. It is -1 until a tap, but the check action that
     * reads it is only shown after a tap.
     */
    int selectedIndex = -1;
    /**
     * The host activity's own object, shared by reference, so the district written here is visible
     * to the activity and the other address screens.
     */
    UserProfile2 address;
    /**
     * Both arrays are sized from the same response and filled in one loop, so index i pairs a name
     * with its id.
     */
    String[] districtNames;
    int[] districtIds;

    public DistrictFragment() {
        // Needed so the framework routes menu creation and item clicks to this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_dis, parent, false);

        // The title comes from the activity's toolbar, so the activity's layout must already be
        // set.
        holder = new DistrictViewHolder(rootView, getActivity());
        rootView.setTag(holder);

        // Only these two host activities provide an address object; under any other host it stays
        // null.
        if (getActivity() instanceof AddressUpdActivity) {
            address = ((AddressUpdActivity) getActivity()).addressData;
        } else if (getActivity() instanceof AccouSingActivity) {
            address = ((AccouSingActivity) getActivity()).accountInfo;
        }

        holder.title.setText(getString(R.string.my_list_form_select_district));

        // if connected to the internet
        if (isNetworkConnected(getActivity())) {
            userSession = new SessionManager(getActivity());

            // Volley calls getParams below only when the request is sent, after userSession and
            // address are set.
            request = new StringRequest(
                    Request.Method.POST, districtUrl,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object responseObject) {
                            String response = (String) responseObject;
                            Log.d(TAG, String.format("[%s][%s] %s", "view_district", keyResponse, response));

                            try {
                                JSONObject json = new JSONObject(response);

                                // if no error in response
                                if (!json.getBoolean(keyError)) {
                                    // A null or missing "district" entry ends the host activity
                                    // with RESULT_OK instead of showing an empty list.
                                    if (!json.isNull("district")) {
                                        JSONArray items = json.getJSONArray("district");
                                        int count = items.length();

                                        // Allocated at the exact item count: three items give
                                        // indices 0 to 2, matching list positions 0 to 2.
                                        districtNames = new String[count];
                                        districtIds = new int[count];

                                        for (int i = 0; i < count; i++) {
                                            districtNames[i] = items.getJSONObject(i).getString("subdistrict_name");
                                            districtIds[i] = items.getJSONObject(i).getInt("subdistrict_id");
                                        }

                                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                                R.layout.limlip, districtNames);

                                        holder.list.setAdapter(adapter);

                                        holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                view.setSelected(true);

                                                selectedIndex = position;

                                                // Only the first tap rebuilds the menu; after that
                                                // the check item is already present.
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
                                    Log.e(TAG, String.format("[%s][%s] %s", "view_district", valueError, message));
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Parse errors are only printed, leaving the list empty with no
                                // message to the user.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged here, with no toast, so the user just sees
                            // an empty list.
                            Log.e(TAG, String.format("[%s][%s] %s", "view_district", valueError, error.getMessage()));
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(keyToken, userSession.getUserToken());
                    params.put(keyHl, Locale.getDefault().getDisplayLanguage());
                    // After a new province is picked, cityId holds -1 until a city is chosen, and
                    // that value is what gets sent.
                    params.put("city", String.valueOf(address.cityId));

                    return params;
                }
            };

            // add request to request queue
            AppController.getInstance().addToRequestQueue(request, "view_district");
        } else {
            // Without a network nothing is requested and the list stays empty.
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Re-run through invalidateOptionsMenu from the click handler, so the check item shows
        // only once a row has been tapped.
        if (hasSelection) {
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.chk, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.check) {
            // Written without comparing to the old value, because no lower level depends on the
            // district.
            address.districtId = districtIds[selectedIndex];
            address.districtName = districtNames[selectedIndex];

            // Goes back to the previous screen, which reads the updated address.
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps Volley from delivering a late response to listeners that use this
        // destroyed view.
        if (request != null) request.cancel();

        super.onDestroyView();
    }

    /**
     * Keeps the toolbar title and list references; the holder is stored as rootView's tag.
     */
    public static final class DistrictViewHolder {
        public final TextView title;
        public final ListView list;

        public DistrictViewHolder(View v, Activity activity) {
            title = (TextView) activity.findViewById(R.id.toolbar_title);
            list = (ListView) v.findViewById(R.id.list);
        }
    }
}
