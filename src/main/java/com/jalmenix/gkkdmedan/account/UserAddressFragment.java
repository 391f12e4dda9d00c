/*
 * Edits the signed-in user's address and bank details through a form. When the view is created,
 * the stored address is fetched once with a POST request, parsed into userAddress and written into
 * the text fields; fillFields writes the province, city and district names, and onStart calls it
 * again on each start. Picker buttons swap in separate region screens. The check menu item
 * validates the form, posts the edited values and, on success, finishes the host activity with
 * RESULT_OK. Text watchers clear each field's error once its text changes, and onDestroyView
 * cancels the pending request and re-arms the load.
 */
package com.jalmenix.gkkdmedan.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.act.AccouSingActivity;
import com.jalmenix.gkkdmedan.address.CityFragment;
import com.jalmenix.gkkdmedan.address.DistrictFragment;
import com.jalmenix.gkkdmedan.address.ProvinceFragment;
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
 * userAddress and shouldLoad live on the fragment instance across view lifetimes, while views is
 * rebuilt each time a layout is inflated.
 */
public class UserAddressFragment extends Fragment {
	/**
	 * Used in every log line, followed by the request name and a response or error marker in
	 * brackets.
	 */
	static final String TAG = UserAddressFragment.class.getSimpleName();
	private View rootView;
	/**
	 * Holds the latest request queued, either the load or the update; each new request overwrites
	 * it, so onDestroyView can cancel only the most recent one.
	 */
	private StringRequest request;
	/**
	 * Assigned only when the load request is sent in onCreateView; the update path reads its token
	 * and login state from this same instance.
	 */
	SessionManager userSession;
	/**
	 * Cleared by onCreateView when it starts a load and set back to true by onDestroyView.
	 */
	public Boolean shouldLoad = true;

	/**
	 * Null until the first successful load; the picker handlers, the region checks and onStart all
	 * test for that null. The same object is assigned to AccouSingActivity.accountInfo, so a
	 * change made through that field is seen here by the next fillFields.
	 */
	UserProfile2 userAddress;

	/**
	 * Widget references for the current layout, replaced on each onCreateView.
	 */
	FormViews views;

	public UserAddressFragment() {
		// Without this the framework would not call onCreateOptionsMenu, and the check item would
		// not appear.
		setHasOptionsMenu(true);
	}

	/**
	 * Writes the three region names, treating an id of -1 as not chosen and clearing the field in
	 * that case. For example, provinceId 12 shows provinceName, while provinceId -1 empties the
	 * field even if a name is set. Each setText fires that field's TextWatcher, which clears any
	 * error on its layout. Requires both userAddress and views to be non-null.
	 */
	final void fillFields() {
		if(userAddress.provinceId != -1) {
			views.province.setText(userAddress.provinceName);
		} else {
			views.province.setText(null);
		}

		if(userAddress.cityId != -1) {
			views.city.setText(userAddress.cityName);
		} else {
			views.city.setText(null);
		}

		if(userAddress.districtId != -1) {
			views.district.setText(userAddress.districtName);
		} else {
			views.district.setText(null);
		}
	}

	/**
	 * Takes no arguments and passes no Bundle; all data arrives through the load request.
	 */
	public static UserAddressFragment newInstance() { return new UserAddressFragment(); }

	@Override
	public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.frgt_act_stg_shp_frm, container, false);

		// Each widget is looked up once here; the toolbar title is found in the activity rather
		// than in this layout.
		views = new FormViews(rootView, getActivity());

		// Keeps the holder reachable from the root view through getTag().
		rootView.setTag(views);

		views.provinceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pickers change the loaded address, so they wait for it.
				if (userAddress == null) return;
				// Closes the soft keyboard before the screen is swapped, so it does not stay open
				// over the picker.
				AppUtils.hideKeyboard(getActivity());
				ProvinceFragment provinceFragment = new ProvinceFragment();
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.nimation_enter, R.anim.nimation_leave, R.anim.nimation_leave_back, R.anim.nimation_enter_back);
				// The back-stack entry, named after the picker's class, lets Back pop the picker
				// and return to this form.
				transaction.replace(provinceFragment);
				transaction.addToBackStack(provinceFragment.getClass().getName());
				transaction.commit();
			}
		});

		views.cityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard, keyboard handling and transaction as the province button, but
				// opening the city picker.
				if (userAddress == null) return;
				AppUtils.hideKeyboard(getActivity());
				CityFragment cityFragment = new CityFragment();
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.nimation_enter, R.anim.nimation_leave, R.anim.nimation_leave_back, R.anim.nimation_enter_back);
				transaction.replace(cityFragment);
				transaction.addToBackStack(cityFragment.getClass().getName());
				transaction.commit();
			}
		});

		views.districtButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard, keyboard handling and transaction as the province button, but
				// opening the district picker.
				if (userAddress == null) return;
				AppUtils.hideKeyboard(getActivity());
				DistrictFragment districtFragment = new DistrictFragment();
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.nimation_enter, R.anim.nimation_leave, R.anim.nimation_leave_back, R.anim.nimation_enter_back);
				transaction.replace(districtFragment);
				transaction.addToBackStack(districtFragment.getClass().getName());
				transaction.commit();
			}
		});

		// Any edit removes the error left by the last validation; the error comes back only on the
		// next tap of the check item.
		views.addressName.addTextChangedListener(new android.text.TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				views.addressNameLayout.setErrorEnabled(false);
			}
		});
		views.addressAddress.addTextChangedListener(new android.text.TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				views.addressAddressLayout.setErrorEnabled(false);
			}
		});
		views.addressPhone.addTextChangedListener(new android.text.TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				views.addressPhoneLayout.setErrorEnabled(false);
			}
		});

		// Region fields change only through fillFields, so these watchers clear a region error
		// when a value is written back into the field.
		views.province.addTextChangedListener(new android.text.TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				views.provinceLayout.setErrorEnabled(false);
			}
		});
		views.city.addTextChangedListener(new android.text.TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				views.cityLayout.setErrorEnabled(false);
			}
		});
		views.district.addTextChangedListener(new android.text.TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				views.districtLayout.setErrorEnabled(false);
			}
		});

		// Tints the three picker buttons with the theme's text colour.
		AppUtils.applyThemeTextColor(getContext(), views.provinceButton);

		AppUtils.applyThemeTextColor(getContext(), views.cityButton);

		AppUtils.applyThemeTextColor(getContext(), views.districtButton);

		// The profile request runs once per view lifetime: the flag is cleared here and set back
		// to true only in onDestroyView(), so re-creating the view after onDestroyView() fetches
		// again, while other re-inflations reuse userAddress.
		if(shouldLoad) {
			shouldLoad = false;
			if(AppUtils.isNetworkConnected(getActivity())) {
				userSession = new SessionManager(getActivity());
				// Sends the token and display language; getParams below builds the body when
				// Volley sends the request.
				request = new StringRequest(Request.Method.POST, AppUtils.accountShipmentViewUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, String.format("[%s][%s] %s", "view_my_user_address", AppUtils.keyResponse, response));
						try {
							JSONObject jsonObject = new JSONObject(response);
							// keyError false means success; otherwise the text under
							// keyErrorMessage is logged and shown as a toast.
							if(!jsonObject.getBoolean(AppUtils.keyError)) {
								// A missing or JSON-null user_address closes the host activity
								// with RESULT_OK instead of showing an empty form.
								if(!jsonObject.isNull("user_address")) {
									JSONObject addressObject = jsonObject.getJSONObject("user_address");
									userAddress = new UserProfile2(addressObject, 1);

									// Only an AccouSingActivity host receives the parsed profile.
									if(getActivity() instanceof AccouSingActivity) {
										((AccouSingActivity) getActivity()).accountInfo = userAddress;
									}

									views.addressName.setText(userAddress.fullName);
									views.addressPhone.setText(userAddress.phoneNumber);
									views.addressAddress.setText(userAddress.address);
									views.bankAccountName.setText(userAddress.bankAccountName);
									views.bankAccountNumber.setText(userAddress.bankAccountNumber);

									// The region names are written last, through the same method
									// that onStart uses.
									fillFields();
								} else {
									getActivity().setResult(Activity.RESULT_OK);
									getActivity().finish();
								}
							} else {
								String errorMessage = jsonObject.getString(AppUtils.keyErrorMessage);
								Log.e(TAG, String.format("[%s][%s] %s", "view_my_user_address", AppUtils.valueError, errorMessage));
								Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
							}
						} catch(JSONException e) {
							// A malformed response is only printed: no toast appears, and the form
							// stays as it was.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or HTTP failure shows the generic no-connection toast, with
						// Volley's message logged.
						Log.e(TAG, String.format("[%s][%s] %s", "view_my_user_address", AppUtils.valueError, error.getMessage()));
						Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
					}
				}) {
					@Override
					protected final Map<String, String> getParams() {
						Map<String, String> params = new HashMap<>();
						params.put(AppUtils.keyToken, userSession.getUserToken());
						// getDisplayLanguage returns the language's name in the default locale,
						// such as "English" on an English device, not a code like "en".
						params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
						return params;
					}
				};
				AppController.getInstance().addToRequestQueue(request, "view_my_user_address");
			} else {
				// When offline, no request is made and shouldLoad stays false, so the form remains
				// empty until onDestroyView runs and the view is rebuilt.
				Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
			}
		}

		return rootView;
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the check item that onOptionsItemSelected handles.
		inflater.inflate(R.menu.chk, menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch(item.getItemId()) {
			case R.id.check: {
				// Disabled for the whole submit so a second tap cannot send another update; every
				// path that does not finish the activity enables it again.
				item.setEnabled(false);
				// Every check below runs even after one fails, so all faulty fields show their
				// error at once.
				boolean isComplete = true;

				String errorForm = getString(R.string.form_error_empty);
				String errorFormMinLength = getString(R.string.form_error_min_length);

				String name = getString(R.string.my_user_address_form_name);
				int nameMinLength = getResources().getInteger(R.integer.my_user_address_form_name_min_length);
				// Emptiness is tested before length so an empty field gets the empty message, not
				// the minimum-length one. With a minimum of 5, "abcd" (4 characters) gets
				// errorFormMinLength formatted with the label and 5.
				if (views.addressName.length() == 0) {
					isComplete = false;
					views.addressNameLayout.setError(String.format(errorForm, name));
				} else if (views.addressName.length() < nameMinLength) {
					isComplete = false;
					views.addressNameLayout.setError(String.format(errorFormMinLength, name, nameMinLength));
				}

				String address = getString(R.string.my_user_address_form_address);
				int addressMinLength = getResources().getInteger(R.integer.my_user_address_form_address_min_length);
				// Same two-step check as the name, using the address minimum.
				if (views.addressAddress.length() == 0) {
					isComplete = false;
					views.addressAddressLayout.setError(String.format(errorForm, address));
				} else if (views.addressAddress.length() < addressMinLength) {
					isComplete = false;
					views.addressAddressLayout.setError(String.format(errorFormMinLength, address, addressMinLength));
				}

				String phone = getString(R.string.my_user_address_form_phone_number);
				int phoneMinLength = getResources().getInteger(R.integer.my_user_address_form_phone_number_min_length);
				// Same two-step check, counting characters of the phone text, not digits.
				if (views.addressPhone.length() == 0) {
					isComplete = false;
					views.addressPhoneLayout.setError(String.format(errorForm, phone));
				} else if (views.addressPhone.length() < phoneMinLength) {
					isComplete = false;
					views.addressPhoneLayout.setError(String.format(errorFormMinLength, phone, phoneMinLength));
				}

				String province = getString(R.string.my_user_address_form_province);

				// The regions are checked on userAddress, not on the visible text, so if no load
				// has succeeded all three checks fail.
				if(userAddress == null || userAddress.provinceName == null) {
					isComplete = false;
					views.provinceLayout.setError(String.format(errorForm, province));
				}

				String city = getString(R.string.my_user_address_form_city);

				if(userAddress == null || userAddress.cityName == null) {
					isComplete = false;
					views.cityLayout.setError(String.format(errorForm, city));
				}

				String district = getString(R.string.my_user_address_form_district);

				if(userAddress == null || userAddress.districtName == null) {
					isComplete = false;
					views.districtLayout.setError(String.format(errorForm, district));
				}

				// There are three gates, in order: complete, online, logged in. Every failure
				// re-enables the item, but only the online and login failures show a toast.
				if(isComplete) {
					if(AppUtils.isNetworkConnected(getActivity())) {
						if(userSession.isLoggedIn()) {
							// Values are copied into final locals at tap time, so edits made while
							// the request is in flight do not change what is sent.
							final String fullName = views.addressName.getText().toString();
							final String phoneNumber = views.addressPhone.getText().toString();
							final String addressText = views.addressAddress.getText().toString();
							// Ids are sent as decimal strings; for example 12 becomes "12".
							final String provinceId = String.valueOf(userAddress.provinceId);
							final String cityId = String.valueOf(userAddress.cityId);
							final String districtId = String.valueOf(userAddress.districtId);
							final String bankAccountName = views.bankAccountName.getText().toString();
							final String bankAccountNumber = views.bankAccountNumber.getText().toString();

							request = new StringRequest(Request.Method.POST, AppUtils.accountShipmentUpdateUrl, new Response.Listener<String>() {
								@Override public void onResponse(String response) {
									Log.d(TAG, String.format("[%s][%s] %s", "update_my_user_address", AppUtils.keyResponse, response));
									try {
										JSONObject jsonObject = new JSONObject(response);
										if(!jsonObject.getBoolean(AppUtils.keyError)) {
											// On success the activity closes with RESULT_OK, and
											// the item stays disabled because the screen is going
											// away.
											getActivity().setResult(Activity.RESULT_OK);
											getActivity().finish();
										} else {
											String errorMessage = jsonObject.getString(AppUtils.keyErrorMessage);
											Log.e(TAG, String.format("[%s][%s] %s", "update_my_user_address", AppUtils.valueError, errorMessage));
											Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
											// A server-side rejection shows its message and lets
											// the user retry.
											item.setEnabled(true);
										}
									} catch(JSONException e) {
										e.printStackTrace();
										item.setEnabled(true);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// A network failure here only logs and re-enables the item;
									// unlike the load, it shows no toast.
									Log.e(TAG, String.format("[%s][%s] %s", "update_my_user_address", AppUtils.valueError, error.getMessage()));
									item.setEnabled(true);
								}
							}) {
								// Alongside the token and language, sends the eight form values
								// under the server's field names, with region ids rather than
								// names.
								@Override protected final Map<String, String> getParams() {
									Map<String, String> params = new HashMap<String, String>();
									params.put(AppUtils.keyToken, userSession.getUserToken());
									params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
									params.put("full_name", fullName);
									params.put("phone_number", phoneNumber);
									params.put("ads", addressText);
									params.put("province", provinceId);
									params.put("city", cityId);
									params.put("district", districtId);
									params.put("bank_account_name", bankAccountName);
									params.put("bank_account_number", bankAccountNumber);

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
					item.setEnabled(true);
				}
			}
			break;
		}
		// Returns the superclass result for every item, including the handled check item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onStart() {
		super.onStart();

		// fillFields dereferences userAddress, so it is skipped until a load has produced one;
		// after that every call of onStart() rewrites the three region fields from it.
		if(userAddress != null) {
			fillFields();
		}
	}

	@Override public final void onDestroyView() {
		// Cancelling keeps Volley from delivering this request's callbacks after the view is gone;
		// an earlier request whose reference was overwritten is not covered.
		if(request != null) request.cancel();
		super.onDestroyView();
		// Set after super, so the next onCreateView fetches the address again.
		shouldLoad = true;
	}

	/**
	 * Holds the form's widget references, each final and found once in the constructor; it has no
	 * behaviour of its own.
	 */
	public static final class FormViews {
		public final TextView toolbarTitle;
		public final TextInputEditText addressName;
		public final TextInputLayout addressNameLayout;
		public final TextInputEditText addressAddress;
		public final TextInputLayout addressAddressLayout;
		public final TextInputEditText addressPhone;
		public final TextInputLayout addressPhoneLayout;
		public final TextInputEditText bankAccountName;
		/**
		 * The bank fields are never validated in onOptionsItemSelected, so these two layouts never
		 * show an error.
		 */
		public final TextInputLayout bankAccountNameLayout;
		public final TextInputEditText bankAccountNumber;
		public final TextInputLayout bankAccountNumberLayout;
		public final Button provinceButton;
		public final TextInputEditText province;
		public final TextInputLayout provinceLayout;
		public final Button cityButton;
		public final TextInputEditText city;
		public final TextInputLayout cityLayout;
		public final Button districtButton;
		public final TextInputEditText district;
		public final TextInputLayout districtLayout;

		/**
		 * Every lookup except the toolbar title searches rootView, so this must run after
		 * inflation. An id absent from the layout leaves its field null, and a widget of another
		 * type throws ClassCastException here.
		 */
		public FormViews(View rootView, Activity activity) {
			toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);

			addressName = (TextInputEditText) rootView.findViewById(R.id.address_name);
			addressNameLayout = (TextInputLayout) rootView.findViewById(R.id.address_name_layout);
			addressAddress = (TextInputEditText) rootView.findViewById(R.id.address_address);
			addressAddressLayout = (TextInputLayout) rootView.findViewById(R.id. address_address_layout);
			addressPhone = (TextInputEditText) rootView.findViewById(R.id.address_phone_number);
			addressPhoneLayout = (TextInputLayout) rootView.findViewById(R.id.address_phone_number_layout);

			provinceButton = (Button) rootView.findViewById(R.id.address_province_button);
			province = (TextInputEditText) rootView.findViewById(R.id.address_province);
			provinceLayout = (TextInputLayout) rootView.findViewById(R.id.address_province_layout);
			cityButton = (Button) rootView.findViewById(R.id.address_city_button);
			city = (TextInputEditText) rootView.findViewById(R.id.address_city);
			cityLayout = (TextInputLayout) rootView.findViewById(R.id.address_city_layout);
			districtButton = (Button) rootView.findViewById(R.id.address_district_button);
			district = (TextInputEditText) rootView.findViewById(R.id.address_district);
			districtLayout = (TextInputLayout) rootView.findViewById(R.id.address_district_layout);

			bankAccountName = (TextInputEditText) rootView.findViewById(R.id.bank_account_name);
			bankAccountNameLayout = (TextInputLayout) rootView.findViewById(R.id.bank_account_name_layout);
			bankAccountNumber = (TextInputEditText) rootView.findViewById(R.id.bank_account_number);
			bankAccountNumberLayout = (TextInputLayout) rootView.findViewById(R.id.bank_account_number_layout);
		}
	}
}
