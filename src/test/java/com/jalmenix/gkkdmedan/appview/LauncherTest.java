/*
 * Starts the launcher with no shop extra and checks, against the shop server, that the toolbar
 * shows the home shop's name and the tab strip lists its sections in order.
 */
package com.jalmenix.gkkdmedan.appview;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.wdg.tl.avtl;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher loads the home shop from the server and shows its name and its sections as tabs. */
public class LauncherTest extends ShopServerTest {
    @Test
    public void launcherShowsTheHomeShop() {
        AppViewActivity activity = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        // The navigation layout exists only once the shop has loaded, so its presence marks the
        // load as done.
        waitFor("the home shop's tabs", () -> activity.findViewById(R.id.navigation_layout) != null);

        TextView title = activity.findViewById(R.id.toolbar_title);
        avtl tabs = activity.findViewById(R.id.navigation_layout);
        StringBuilder shown = new StringBuilder(title.getText());
        // Stops at the first missing tab as well as at the child count, so the joined text holds
        // only real tabs, each after " | ".
        for (int i = 0; i < tabs.getChildCount() && tabs.getTabAt(i) != null; i++) {
            shown.append(" | ").append(((TextView) tabs.getTabAt(i).customView.findViewById(R.id.tab_menu_text)).getText());
        }
        System.out.println("Launcher shows: " + shown);
        assertEquals("GKKD Medan Store | About us | Products | Services & stories | Find us | Website | Contact us",
                shown.toString());
    }
}
