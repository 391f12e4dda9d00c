/*
 * Collects a date, a time and a note for one service item and posts them to the order checkout
 * service endpoint. The item id comes from the host activity's intent. Date and time are chosen
 * through dialogs that write into the shared calendar, hour and minute fields and into the text
 * fields. The checkout button validates the form, disables itself and sends a POST whose
 * parameters are read from those fields when Volley builds the body. On success it opens chcact
 * with the new order's unique_id and finishes this activity; every failure path re-enables the
 * button, and onDestroyView cancels any request still pending.
 */
package com.jalmenix.gkkdmedan.cart;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.crt.chcact;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ServiceFormFragment extends Fragment {
    static final String TAG = ServiceFormFragment.class.getSimpleName();

    private View rootView;
    ServiceFormViews views; // NOTE: package-access
    SessionManager session;
    StringRequest request;
    String itemViewUid;

    /**
     * Holds the chosen date; it starts at the current date so the first date dialog opens on
     * today, and later dialogs open on the last chosen date.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * -1 means no time has been chosen yet; the time dialog then seeds itself from integer
     * resources, and getParams sends these fields as they stand.
     */
    int hour = -1;
    int minute = -1;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ment_crt_svc, container, false);

        views = new ServiceFormViews(rootView, getActivity());
        rootView.setTag(views);

        // Sent unchanged to the server as item_view_uid.
        itemViewUid = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedListViewId);

        session = new SessionManager(getContext());

        views.toolbarTitle.setText(getString(R.string.cart_service_view_title));

        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                // DatePicker reports a zero-based month, which is also what Calendar.MONTH
                // expects, so it is stored without adjustment.
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                // Clears the empty-field error that a previous checkout attempt may have left on
                // the date field.
                views.dateLayout.setErrorEnabled(false);

                String datePattern = getString(R.string.cart_service_form_date_format);
                // Locale.US fixes the digits and month names regardless of device language; the
                // formatted text is exactly what the server receives as date.
                SimpleDateFormat dateFormatter = new SimpleDateFormat(datePattern, Locale.US);

                views.dateField.setText(dateFormatter.format(calendar.getTime()));
            }
        };

        views.dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the calendar's current value, so reopening it shows the last
                // chosen date.
                new DatePickerDialog(getActivity(),
                        dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                ).show();
            }
        });

        views.timeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These locals shadow the fields and only seed the dialog: the last chosen time if
                // there is one, otherwise the resource defaults.
                int hour = ServiceFormFragment.this.hour != -1 ? ServiceFormFragment.this.hour : getContext().getResources().getInteger(R.integer.cart_service_form_form_initial_hour);
                int minute = ServiceFormFragment.this.minute != -1 ? ServiceFormFragment.this.minute : getContext().getResources().getInteger(R.integer.cart_service_form_form_initial_minute);

                // The final true argument selects the 24-hour view, matching the 0–23 hour that is
                // stored and sent.
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                        ServiceFormFragment.this.hour = hourOfDay;
                        ServiceFormFragment.this.minute = minuteOfHour;

                        // Zero-padded to two digits each, e.g. hour 9 and minute 5 show as
                        // "09:05".
                        views.timeField.setText(String.format(Locale.getDefault(),
                                "%02d:%02d",
                                ServiceFormFragment.this.hour,
                                ServiceFormFragment.this.minute));

                        views.timeLayout.setErrorEnabled(false);
                    }
                }, hour, minute, true);

                timePickerDialog.setTitle(getContext().getString(R.string.cart_service_time_picker));
                timePickerDialog.show();
            }
        });

        views.checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: empty date, no network,
                // not logged in, empty time. Only one error shows per tap, and the time error
                // appears only once the other three pass.
                Boolean isValid = true;
                String error = getString(R.string.form_error_empty);

                if (views.dateField.getText().toString().length() == 0) {
                    isValid = false;

                    String fieldName = getString(R.string.cart_service_form_date);
                    views.dateLayout.setError(String.format(error, fieldName));
                } else if (!AppUtils.isNetworkConnected(getActivity())) {
                    isValid = false;
                    Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                } else if (!session.isLoggedIn()) {
                    isValid = false;
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                } else if (views.timeField.getText().toString().length() == 0) {
                    isValid = false;

                    String fieldName = getString(R.string.cart_service_form_time);
                    views.timeLayout.setError(String.format(error, fieldName));
                }

                if (isValid) {
                    // Disabled so that repeated taps cannot send a second POST while this one is
                    // pending.
                    views.checkoutButton.setEnabled(false);

                    request = new StringRequest(Request.Method.POST, AppUtils.orderCheckoutServiceUrl,
                            new Response.Listener() {
                                @Override
                                public final void onResponse(Object result) {
                                    String response = (String) result;
                                    Log.d(TAG, String.format("[%s][%s] %s", "checkout_service", AppUtils.keyResponse, response));

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // getBoolean throws JSONException when the key is missing
                                        // or not a boolean; that case falls into the catch below,
                                        // which re-enables the button.
                                        boolean isError = jsonObject.getBoolean(AppUtils.keyError);

                                        if (!isError) {
                                            Intent intent = new Intent(getContext(), chcact.class);
                                            // The new order's unique_id is passed under the same
                                            // extra name that CheckoutFragment reads as its order
                                            // id.
                                            intent.putExtra(AppUtils.extraSelectedOrderId, jsonObject.getJSONObject("order").getString("unique_id"));
                                            ServiceFormFragment.this.startActivity(intent);
                                            getActivity().finish();
                                        } else {
                                            String errorMessage = jsonObject.getString(AppUtils.keyErrorMessage);
                                            Log.e(TAG, String.format("[%s][%s] %s", "checkout_service", AppUtils.valueError, errorMessage));
                                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                            views.checkoutButton.setEnabled(true);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        views.checkoutButton.setEnabled(true);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public final void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, String.format("[%s][%s] %s", "checkout_service", AppUtils.valueError, error.getMessage()));
                                    // A network or server failure only logs and re-enables the
                                    // button; the user gets no toast here.
                                    views.checkoutButton.setEnabled(true);
                                }
                            }
                    ) {
                        @Override
                        protected final Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put(AppUtils.keyToken, session.getUserToken());
                            // getDisplayLanguage gives a language name such as "English", not a
                            // code such as "en".
                            params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());

                            params.put("item_view_uid", itemViewUid);
                            params.put("date", views.dateField.getText().toString());
                            // Sent as plain integers, e.g. "9" and "5", without the zero padding
                            // shown in the time field.
                            params.put("hour", String.valueOf(hour));
                            params.put("minute", String.valueOf(minute));
                            params.put("note", views.noteField.getText().toString());

                            return params;
                        }
                    };

                    // The tag names this request in the shared queue, so it can be found or
                    // cancelled by tag.
                    AppController.getInstance().addToRequestQueue(request, "checkout_service");
                }
            }
        });

        AppUtils.applyThemeBackground(getContext(), views.checkoutButton);

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Cancel the pending request
        if (request != null) {
            // A cancelled Volley request delivers to neither listener, so no callback touches the
            // views after they are destroyed.
            request.cancel();
        }

        super.onDestroyView();
    }

    /**
     * Widget references for the service form; the toolbar title comes from the activity's layout
     * and the rest come from the fragment's view.
     */
    public static final class ServiceFormViews {
        public final TextView toolbarTitle;
        public final TextInputLayout dateLayout;
        public final TextInputLayout timeLayout;
        public final EditText dateField;
        public final EditText timeField;
        public final EditText noteField;
        public final Button checkoutButton;

        public ServiceFormViews(View view, final Activity activity) {
            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);

            dateLayout = (TextInputLayout) view.findViewById(R.id.date_layout);
            timeLayout = (TextInputLayout) view.findViewById(R.id.time_layout);

            dateField = (EditText) view.findViewById(R.id.date);
            timeField = (EditText) view.findViewById(R.id.time);
            noteField = (EditText) view.findViewById(R.id.note);

            checkoutButton = (Button) view.findViewById(R.id.button_checkout);
        }
    }
}
