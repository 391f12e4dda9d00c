/*
 * Shows a form for the signed-in user's address, fills it from the server, and posts the edited
 * values back. onCreateView builds an AddressViews holder, wires the province, city and district
 * buttons to push picker fragments onto the back stack, and adds watchers that clear field errors.
 * It then, once per view, posts a view request with the session token; a successful reply becomes
 * a UserProfile2 that is shared with the hosting activity and copied into the fields. The check
 * menu item validates every field, posts an update and finishes the activity with RESULT_OK on
 * success. The fields address, needsLoad and request carry state across these lifecycle callbacks,
 * and onDestroyView cancels the pending request.
 */
package com.jalmenix.gkkdmedan.address;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.usr.AddressUpdActivity;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.UserProfile2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The form state lives in the fields below, so the lifecycle callbacks and the network callbacks
 * all read and write the same values.
 */
public class UserAddressFragment extends Fragment {

    /**
     * The simple class name, used as the log tag for every request and error message.
     */
    static final String TAG = UserAddressFragment.class.getSimpleName();

    /**
     * Holder for the form's widgets, rebuilt each time onCreateView inflates a new view.
     */
    AddressViews views;

    /**
     * Assigned only inside the load branch of onCreateView; the save path later reads the token
     * and login state from it.
     */
    SessionManager session;

    /**
     * Null until a load reply carries a user_address object; the picker buttons, validation and
     * onStart all test it before use.
     */
    UserProfile2 address;

    private View rootView;

    /**
     * Decides whether onCreateView sends the load request.
     */
    private Boolean needsLoad = true;
    /**
     * Holds whichever request was sent last, either the load or the update, so onDestroyView can
     * cancel it.
     */
    private StringRequest request;

    public UserAddressFragment() {
        // Without this the fragment is not asked for menu items, so onCreateOptionsMenu never runs
        // and the check item never appears.
        setHasOptionsMenu(true);
    }

    // an id of -1 means nothing has been selected yet
    void fillFields() {
        // Each of the three location fields shows its name only when its id is set, and is cleared
        // otherwise. For example, cityId -1 sets the city text to null, so a name left from an
        // earlier state is removed.
        if (address.provinceId != -1) {
            views.provinceInput.setText(address.provinceName);
        } else {
            views.provinceInput.setText(null);
        }

        if (address.cityId != -1) {
            views.cityInput.setText(address.cityName);
        } else {
            views.cityInput.setText(null);
        }

        if (address.districtId != -1) {
            views.districtInput.setText(address.districtName);
        } else {
            views.districtInput.setText(null);
        }
    }

    /**
     * Inflates the form, wires its listeners and, if needed, starts the load. It returns the view
     * at once; the fields are filled later, when the reply arrives.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_user_frm, container, false);
        views = new AddressViews(rootView, getActivity());
        // Stores the holder as the root view's tag, so code holding only the view can reach the
        // widgets.
        rootView.setTag(views);

        // The title view is looked up in the activity's layout, so this sets the activity's
        // toolbar text while the form is shown.
        views.toolbarTitle.setText(R.string.my_user_address_toolbar_title);
        // Each picker button hides the keyboard, then replaces the current screen with a picker
        // inside an animated transaction that is added to the back stack, so Back returns to this
        // form.
        views.provinceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickers change the loaded address, so they wait for it.
                if (address == null) return;
                AppUtils.hideKeyboard(getActivity());
                final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                final ProvinceFragment fragment = new ProvinceFragment();
                // The four animations are enter, exit, pop-enter and pop-exit, so going back plays
                // the reverse pair.
                ft.setCustomAnimations(R.anim.nimation_enter, R.anim.nimation_leave, R.anim.nimation_leave_back, R.anim.nimation_enter_back);
                ft.replace(fragment);
                // The back stack entry is named after the picker's class name.
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
            }
        });
        // Works the same way as the province button, but pushes the city picker.
        views.cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (address == null) return;
                AppUtils.hideKeyboard(getActivity());
                final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                final CityFragment fragment = new CityFragment();
                ft.setCustomAnimations(R.anim.nimation_enter, R.anim.nimation_leave, R.anim.nimation_leave_back, R.anim.nimation_enter_back);
                ft.replace(fragment);
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
            }
        });
        // Works the same way as the province button, but pushes the district picker.
        views.districtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (address == null) return;
                AppUtils.hideKeyboard(getActivity());
                final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                final DistrictFragment fragment = new DistrictFragment();
                ft.setCustomAnimations(R.anim.nimation_enter, R.anim.nimation_leave, R.anim.nimation_leave_back, R.anim.nimation_enter_back);
                ft.replace(fragment);
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
            }
        });

        // These six watchers each switch off the error of their own layout after any change. An
        // error set by validation therefore disappears as soon as the field is edited, including
        // edits made with setText from code.
        views.nameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                views.nameLayout.setErrorEnabled(false);
            }
        });
        views.addressInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                views.addressLayout.setErrorEnabled(false);
            }
        });
        views.phoneInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                views.phoneLayout.setErrorEnabled(false);
            }
        });
        views.provinceInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                views.provinceLayout.setErrorEnabled(false);
            }
        });
        views.cityInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                views.cityLayout.setErrorEnabled(false);
            }
        });
        views.districtInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                views.districtLayout.setErrorEnabled(false);
            }
        });

        // Loads the saved address only once per view lifecycle. When the user comes back from a
        // picker pushed onto the back stack, the view is rebuilt but no refetch happens, so server
        // data does not overwrite choices already made. The flag is set back to true when the view is
        // torn down.
        if (needsLoad) {
            // The flag is cleared before the network check, so an attempt made while offline is
            // not retried until onDestroyView resets the flag.
            needsLoad = false;
            if (AppUtils.isNetworkConnected(getActivity())) {
                session = new SessionManager(getActivity());
                // The listener is declared with a raw type, so the reply arrives as Object; a
                // StringRequest delivers the body as a String, which makes the cast below hold.
                request = new StringRequest(Request.Method.POST, AppUtils.myUserViewAddressUrl, new Response.Listener() {
                    @Override
                    public void onResponse(Object responseObject) {
                        String response = (String) responseObject;
                        Log.d(TAG, String.format("[%s][%s] %s", "view_my_user_address", AppUtils.keyResponse, response));
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            // A false error flag means success. If the key is missing, getBoolean
                            // throws a JSONException, which ends in the catch below.
                            if (!obj.getBoolean(AppUtils.keyError)) {
                                // Only a present, non-null user_address object creates the model.
                                // The constructor's second argument is passed as 0.
                                if (!obj.isNull("user_address")) {
                                    JSONObject userAddressObj = obj.getJSONObject("user_address");
                                    address = new UserProfile2(userAddressObj, 0);
                                    // The activity gets a reference to the same object, not a
                                    // copy. Changes made through addressData elsewhere show up in
                                    // this fragment's address, and fillFields redraws them when the
                                    // form shows again.
                                    if (getActivity() instanceof AddressUpdActivity) {
                                        ((AddressUpdActivity) getActivity()).addressData = address;
                                    }
                                    // Runs only after a successful parse, and overwrites the name,
                                    // phone and address text with the server's values.
                                    fillFieldsAndViews();
                                } else {
                                    // When the reply has no user_address, the activity is closed
                                    // with RESULT_OK instead of showing an empty form.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            } else {
                                // A server-reported failure shows the server's own message as a
                                // toast; address stays null, so the pickers stay inert.
                                final String errorMsg = obj.getString(AppUtils.keyErrorMessage);
                                Log.e(TAG, String.format("[%s][%s] %s", "view_my_user_address", AppUtils.valueError, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed; the form stays empty and address
                            // stays null.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure is only logged, with no toast, and needsLoad stays
                        // false.
                        Log.e(TAG, String.format("[%s][%s] %s", "view_my_user_address", AppUtils.valueError, error.getMessage()));
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // The load sends just the session token and the display name of the device
                        // language, for example "English" when the default locale is English.
                        Map<String, String> params = new HashMap<>();
                        params.put(AppUtils.keyToken, session.getUserToken());
                        params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                        return params;
                    }
                };

                // The request is queued under a tag string that matches its log label.
                AppController.getInstance().addToRequestQueue(request, "view_my_user_address");
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            }
        }

        return rootView;
    }

    /**
     * Fills all six fields. It reads address without a null check, so callers must set address
     * first.
     */
    private void fillFieldsAndViews() {
        views.nameInput.setText(address.fullName);
        views.phoneInput.setText(address.phoneNumber);
        views.addressInput.setText(address.address);
        fillFields();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the check item that onOptionsItemSelected handles as the save action.
        inflater.inflate(R.menu.chk, menu);
    }

    /**
     * Validates the form and, if every field passes, posts the update. It always falls through to
     * return the superclass result.
     */
    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.check:
                // Disabling the item blocks repeated taps while the request runs. Every path
                // except server success turns it back on, so only a successful save leaves it
                // disabled as the activity closes.
                item.setEnabled(false);

                // Each check below sets its own error and clears this flag, with no early return,
                // so one tap marks every failing field at once.
                Boolean allFilled = true;
                String errorMessageEmpty = getString(R.string.form_error_empty);
                String errorMessageLength = getString(R.string.form_error_min_length);

                int minLength;
                String errorMessageMinLength;
                String field;

                String fullName;
                String phoneNumber;
                String addressText;
                String province;
                String city;
                String district;

                // A field is tested as empty first, then against its minimum length. For example,
                // if the resource held 3 and the name were "Al", its length of 2 would give the
                // min-length message, built with the field label and 3.
                field = getString(R.string.my_user_address_form_name);
                minLength = getResources().getInteger(R.integer.my_user_address_form_name_min_length);
                if (views.nameInput.length() == 0) {
                    views.nameLayout.setError(String.format(errorMessageEmpty, field));
                    allFilled = false;
                } else if (views.nameInput.length() < minLength) {
                    errorMessageMinLength = String.format(errorMessageLength, field, minLength);
                    views.nameLayout.setError(errorMessageMinLength);
                    allFilled = false;
                }

                // The address text follows the same empty-then-minimum-length rule, with its own
                // minimum from resources.
                field = getString(R.string.my_user_address_form_address);
                minLength = getResources().getInteger(R.integer.my_user_address_form_address_min_length);
                if (views.addressInput.length() == 0) {
                    views.addressLayout.setError(String.format(errorMessageEmpty, field));
                    allFilled = false;
                } else if (views.addressInput.length() < minLength) {
                    errorMessageMinLength = String.format(errorMessageLength, field, minLength);
                    views.addressLayout.setError(errorMessageMinLength);
                    allFilled = false;
                }

                // The phone number follows the same rule; only its length is checked, not which
                // characters it contains.
                field = getString(R.string.my_user_address_form_phone_number);
                minLength = getResources().getInteger(R.integer.my_user_address_form_phone_number_min_length);
                if (views.phoneInput.length() == 0) {
                    views.phoneLayout.setError(String.format(errorMessageEmpty, field));
                    allFilled = false;
                } else if (views.phoneInput.length() < minLength) {
                    errorMessageMinLength = String.format(errorMessageLength, field, minLength);
                    views.phoneLayout.setError(errorMessageMinLength);
                    allFilled = false;
                }

                // Province, city and district are checked against the model's names, not the text
                // fields, because their values come from the picker screens rather than typing. An
                // address that never loaded has none of them.
                field = getString(R.string.my_user_address_form_province);
                if (address == null || address.provinceName == null) {
                    views.provinceLayout.setError(String.format(errorMessageEmpty, field));
                    allFilled = false;
                }

                field = getString(R.string.my_user_address_form_city);
                if (address == null || address.cityName == null) {
                    views.cityLayout.setError(String.format(errorMessageEmpty, field));
                    allFilled = false;
                }

                field = getString(R.string.my_user_address_form_district);
                if (address == null || address.districtName == null) {
                    views.districtLayout.setError(String.format(errorMessageEmpty, field));
                    allFilled = false;
                }

                if (allFilled) {
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        // The login check comes after the network check, so an offline user sees
                        // the connection message even when logged out.
                        if (session.isLoggedIn()) {
                            fullName = views.nameInput.getText().toString();
                            phoneNumber = views.phoneInput.getText().toString();
                            addressText = views.addressInput.getText().toString();
                            // The ids are sent as decimal strings, so provinceId 12 is sent as
                            // "12". Validation above checks the names, not these ids.
                            province = String.valueOf(this.address.provinceId);
                            city = String.valueOf(this.address.cityId);
                            district = String.valueOf(this.address.districtId);

                            // The anonymous request can read only final locals. These copies
                            // freeze the values at the moment of the tap, so edits made while the
                            // request is pending do not change what is sent.
                            final String finalFullName = fullName;
                            final String finalPhoneNumber = phoneNumber;
                            final String finalAddress = addressText;
                            final String finalProvince = province;
                            final String finalCity = city;
                            final String finalDistrict = district;
                            request = new StringRequest(Request.Method.POST, AppUtils.myUserUpdateAddressUrl, new Response.Listener() {
                                @Override
                                public void onResponse(Object responseObject) {
                                    String response = (String) responseObject;
                                    Log.d(TAG, String.format("[%s][%s] %s", "update_my_user_address", AppUtils.keyResponse, response));
                                    JSONObject obj;
                                    try {
                                        obj = new JSONObject(response);
                                        if (!obj.getBoolean(AppUtils.keyError)) {
                                            // On success the activity closes with RESULT_OK,
                                            // passing no extra data.
                                            getActivity().setResult(Activity.RESULT_OK);
                                            getActivity().finish();
                                        } else {
                                            final String errorMsg = obj.getString(AppUtils.keyErrorMessage);
                                            Log.e(TAG, String.format("[%s][%s] %s", "update_my_user_address", AppUtils.valueError, errorMsg));
                                            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                            // The server's error message is shown, and the item is
                                            // turned back on so the user can correct the form and
                                            // retry.
                                            item.setEnabled(true);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        item.setEnabled(true);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, String.format("[%s][%s] %s", "update_my_user_address", AppUtils.valueError, error.getMessage()));
                                    // A network failure is only logged, but the item is re-enabled
                                    // so the save can be tried again.
                                    item.setEnabled(true);
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    // The update sends the same token and language fields as the
                                    // load, plus the three text values and the three location ids
                                    // under fixed keys.
                                    params.put(AppUtils.keyToken, session.getUserToken());
                                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                                    params.put("full_name", finalFullName);
                                    params.put("phone_number", finalPhoneNumber);
                                    params.put("address", finalAddress);
                                    params.put("province", finalProvince);
                                    params.put("city", finalCity);
                                    params.put("district", finalDistrict);
                                    return params;
                                }
                            };

                            AppController.getInstance().addToRequestQueue(request, "update_my_user_address");
                        } else {
                            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                            item.setEnabled(true);
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                        item.setEnabled(true);
                    }
                } else {
                    // Validation failed, so no request is sent; the item is turned back on while
                    // the field errors stay visible.
                    item.setEnabled(true);
                }
        }

        // The check case has no break or return, so even a handled tap reaches the superclass call
        // and returns its result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each time the fragment becomes visible with a loaded model, the three location fields are
     * redrawn from it. The name, phone and address text are not reset here.
     */
    @Override public void onStart() {
        super.onStart();
        if (address != null) {
            fillFields();
        }
    }

    @Override public void onDestroyView() {
        // marks the pending request as cancelled
        if (request != null) {
            // Only the request held in the field is cancelled; an earlier request that was later
            // replaced in the field is not.
            request.cancel();
        }
        super.onDestroyView();
        needsLoad = true;
    }

    /**
     * A plain holder of the form's widgets, looked up once per inflated view so the listeners and
     * validation do not search the view tree again.
     */
    public static final class AddressViews {

        public final TextView toolbarTitle;
        public final TextInputEditText nameInput;
        public final TextInputLayout nameLayout;
        public final TextInputEditText addressInput;
        public final TextInputLayout addressLayout;
        public final TextInputEditText phoneInput;
        public final TextInputLayout phoneLayout;

        public final Button provinceButton;
        public final TextInputEditText provinceInput;
        public final TextInputLayout provinceLayout;
        public final Button cityButton;
        public final TextInputEditText cityInput;
        public final TextInputLayout cityLayout;
        public final Button districtButton;
        public final TextInputEditText districtInput;
        public final TextInputLayout districtLayout;

        public AddressViews(View v, Activity activity) {
            // The toolbar title is found in the activity's view tree, while every other widget
            // comes from the fragment's inflated view.
            this.toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            this.nameInput = (TextInputEditText) v.findViewById(R.id.address_name);
            this.nameLayout = (TextInputLayout) v.findViewById(R.id.address_name_layout);
            this.addressInput = (TextInputEditText) v.findViewById(R.id.address_address);
            this.addressLayout = (TextInputLayout) v.findViewById(R.id.address_address_layout);
            this.phoneInput = (TextInputEditText) v.findViewById(R.id.address_phone_number);
            this.phoneLayout = (TextInputLayout) v.findViewById(R.id.address_phone_number_layout);
            this.provinceButton = (Button) v.findViewById(R.id.address_province_button);
            this.provinceInput = (TextInputEditText) v.findViewById(R.id.address_province);
            this.provinceLayout = (TextInputLayout) v.findViewById(R.id.address_province_layout);
            this.cityButton = (Button) v.findViewById(R.id.address_city_button);
            this.cityInput = (TextInputEditText)v.findViewById(R.id.address_city);
            this.cityLayout = (TextInputLayout) v.findViewById(R.id.address_city_layout);
            this.districtButton = (Button) v.findViewById(R.id.address_district_button);
            this.districtInput = (TextInputEditText)v.findViewById(R.id.address_district);
            this.districtLayout = (TextInputLayout) v.findViewById(R.id.address_district_layout);
        }
    }
}
