package com.jalmenix.gkkdmedan.appview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.wdg.tl.avtl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens a shop from the launcher and reads its navigation, for the home screen's tests. */
public abstract class ShopScreenTest extends ShopServerTest {
    /** Starts the launcher on a shop (as a seller button does; null: the home shop) and waits for its navigation. */
    static AppViewActivity open(String shop) {
        // Null leaves out the shop extra, so the launcher loads the home shop.
        return shown(launch(shop));
    }

    static ActivityController<AppViewActivity> launch(String shop) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppViewActivity.class);
        if (shop != null) {
            intent.putExtra(AppUtils.extraSelectedAppViewId, shop);
        }
        // setup() takes the activity through create, start and resume before returning.
        return Robolectric.buildActivity(AppViewActivity.class, intent).setup();
    }

    static AppViewActivity shown(ActivityController<AppViewActivity> launcher) {
        AppViewActivity activity = launcher.get();
        // Waits until AppViewFragment's frame exists and holds at least one child.
        waitFor("the shop's navigation", () -> content(activity) != null && content(activity).getChildCount() > 0);
        return activity;
    }

    /** The frame AppViewFragment fills with the navigation. */
    static ViewGroup content(Activity activity) {
        return activity.findViewById(R.id.app_view);
    }

    /** Taps tab i and returns the page the pager shows. */
    static View tab(Activity activity, int i) {
        avtl tabs = activity.findViewById(R.id.navigation_layout);
        ((View) tabs.getTabAt(i).customView.getParent()).performClick();
        return shownPage(activity.findViewById(R.id.navigation_pager));
    }

    static int color(View view) {
        // Throws ClassCastException when the background is not a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static int color(int res) {
        // Resolves a colour resource to the same ARGB int that color(View) reads.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }
}
