/*
 * Fetches and shows the shipment tracking for the order whose id comes from the host activity's
 * intent. onCreateView posts one request carrying the session token, display language and order
 * id. A reply without error and with a non-null "order" object is parsed into Order2, whose
 * expedition, service, waybill and track history fill the views. onDestroyView cancels the request
 * and sets shouldLoad back to true, so a view created afterwards loads again.
 */
package com.jalmenix.gkkdmedan.order;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.adapter.order.HistoryAdapter;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Order2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OrderTrackFragment extends android.support.v4.app.Fragment {

	static final String TAG = OrderTrackFragment.class.getSimpleName();
	/**
	 * Parsed reply; stays null until a successful response arrives with an order object.
	 */
	Order2 order;
	TrackViews views;
	SessionManager session;
	String orderId;
	private View rootView;
	private com.android.volley.toolbox.StringRequest request;
	/**
	 * Set to false before the first request so that recreating the view while the fragment lives
	 * does not fetch the tracking data again; onDestroyView() sets it back to true.
	 */
	private Boolean shouldLoad = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_trac, container, false);

		views = new TrackViews(rootView, getActivity());
		rootView.setTag(views);

		orderId = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedOrderId);
		session = new SessionManager(getContext());

		views.toolbarTitle.setText(getString(R.string.order_track_title));

		// Only the status label is themed here; the other texts keep their layout styling.
		AppUtils.applyThemeTextColor(getContext(), views.statusLabel);

		if (shouldLoad) {
			// Cleared before the checks below, so a missing connection or login still counts as
			// the one attempt for this view.
			shouldLoad = false;

			if (AppUtils.isNetworkConnected(getActivity())) {
				if (session.isLoggedIn()) {
					request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, AppUtils.orderViewTrackUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, String.format("[%s][%s] %s", "view_track", AppUtils.keyResponse, response));
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (!jsonObject.getBoolean(AppUtils.keyError)) {
									// A reply with a null order leaves every view empty and shows
									// no message.
									if (!jsonObject.isNull("order")) {
										JSONObject orderObject = jsonObject.getJSONObject("order");
										order = new Order2(orderObject, 5);

										views.expeditionText.setText(order.expedition);
										views.expeditionTypeText.setText(order.service);
										views.waybillText.setText(order.waybill);
										// The track history is shown through a new adapter built
										// from order.tracks on each successful reply.
										views.trackList.setAdapter(new HistoryAdapter(getContext(), order.tracks));
									}
								} else {
									String errorMessage = jsonObject.getString(AppUtils.keyErrorMessage);
									Log.e(TAG, String.format("[%s][%s] %s", "view_track", AppUtils.valueError, errorMessage));
									Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A malformed reply is only printed; the screen stays empty with
								// no message.
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network failures are logged only, unlike the not-logged-in and
							// no-connection cases, which show a toast.
							Log.e(TAG, String.format("[%s][%s] %s", "view_track", AppUtils.valueError, error.getMessage()));
						}
					}) {
						@Override
						protected Map<String, String> getParams() {
							Map<String, String> params = new HashMap<>();
							params.put(AppUtils.keyToken, session.getUserToken());
							params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
							params.put("unique_id", orderId);
							return params;
						}
					};
					// The tag "view_track" matches the tag used in this class's log lines.
					AppController.getInstance().addToRequestQueue(request, "view_track");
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
	public void onDestroyView() {
		// Flags the tracking request so its response is not applied to views that are gone.
		if (request != null) request.cancel();
		super.onDestroyView();
		// Set after super.onDestroyView(), so the next onCreateView sends a fresh request.
		shouldLoad = true;
	}

	/**
	 * toolbarTitle is taken from the host activity; the other views come from the fragment's root
	 * view.
	 */
	public static final class TrackViews {
		public final TextView toolbarTitle;
		public final TextView expeditionText;
		public final TextView expeditionTypeText;
		public final TextView waybillText;
		public final TextView statusLabel;
		public final ListView trackList;

		public TrackViews(View rootView, Activity hostActivity) {
			toolbarTitle = (TextView) hostActivity.findViewById(R.id.toolbar_title);
			expeditionText = (TextView) rootView.findViewById(R.id.expedition_text);
			expeditionTypeText = (TextView) rootView.findViewById(R.id.expedition_type_text);
			waybillText = (TextView) rootView.findViewById(R.id.waybill_text);
			statusLabel = (TextView) rootView.findViewById(R.id.status_order_label);
			trackList = (ListView) rootView.findViewById(R.id.track_list);
		}
	}
}
