/*
 * Looks up the AppItem held by the hosting AppViewActivity and has NavigationHelper build its
 * navigation inside the app_view FrameLayout of the ap_view layout. When the host is another
 * activity, or its item is null, nothing is added and the frame stays as inflated.
 */
package com.jalmenix.gkkdmedan.appview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.helper.NavigationHelper;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.AppItem;

public class AppViewFragment extends Fragment {
    private static final String TAG = AppViewFragment.class.getSimpleName();

    private View view;
    private SessionManager session;
    private AppItem appViewData;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the view
        view = inflater.inflate(R.layout.ap_view, container, false);
        final FrameLayout layout = (FrameLayout) view.findViewById(R.id.app_view);
        // Initialize the session
        session = new SessionManager(getContext());

        // Get the data from the activity
        if (getActivity() instanceof AppViewActivity) {
            AppViewActivity activity = (AppViewActivity) getActivity();
            appViewData = activity.app;
        }

        // Inflate the navigation layout
        if (appViewData != null) {
            // Runs only with a non-null item, so this call never passes null data; the frame
            // passed in is the container the helper fills.
            NavigationHelper.inflateNavigation(getContext(), layout, appViewData);
        }

        return view;
    }
}
