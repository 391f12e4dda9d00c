/*
 * Shows a confirmation screen after an order complaint is submitted: it inflates its layout, sets
 * the host activity's toolbar title, themes the finish button, and closes the activity when that
 * button is tapped.
 */
package com.jalmenix.gkkdmedan.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppUtils;

public class OrderSubmittedFragment extends android.support.v4.app.Fragment {

	private static final String TAG = OrderSubmittedFragment.class.getSimpleName();
	private View rootView;
	private SubmittedViews views;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_ord_sub, container, false);

		views = new SubmittedViews(rootView, getActivity());
		rootView.setTag(views);

		views.toolbarTitle.setText(getString(R.string.order_submitted_complain_title));

		views.finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes without setting a result, so the caller receives the default result
				// code.
				getActivity().finish();
			}
		});

		AppUtils.applyThemeBackground(getContext(), views.finishButton);

		return rootView;
	}

	/**
	 * toolbarTitle is looked up in the host activity, so it must be found after the activity's
	 * layout is set.
	 */
	public static final class SubmittedViews {
		public final TextView toolbarTitle;
		public final Button finishButton;

		public SubmittedViews(View rootView, Activity hostActivity) {
			toolbarTitle = (TextView) hostActivity.findViewById(R.id.toolbar_title);
			finishButton = (Button) rootView.findViewById(R.id.button_finish);
		}
	}
}
