/*
 * Drives the account page of AppViewActivity against the test server: the logged-out page and its
 * login through LgnAct, the profile's fields and shop grid, the offline retry views and log out.
 * Each test first logs in or not, then opens the page through the launcher's menu and uses waitFor
 * to idle the main looper until the server's answer shows. AccountSettingTest also calls the
 * static helpers openAccount, openProfile and openFromProfile, which reach the settings screen
 * through the profile.
 */
package com.jalmenix.gkkdmedan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.act.aut.LgnAct;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.wdg.tl.actl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J45 the account page from the launcher's menu, J46 the profile, J5 log out. */
public class AccountPageTest extends ShopServerTest {

    /** Opens the launcher and its account entry. */
    static AppViewActivity openAccount() {
        return openAccount(Robolectric.buildActivity(AppViewActivity.class).setup().get());
    }

    static AppViewActivity openAccount(AppViewActivity launcher) {
        shadowOf(launcher).clickMenuItem(R.id.app_view_account);
        // need_login_layout is found in the logged-out, logged-in and offline page alike, so its
        // presence only marks that the page was inflated, not which view it shows.
        waitFor("the account page", () -> launcher.findViewById(R.id.need_login_layout) != null);
        return launcher;
    }


    /**
     * A missing view counts as not shown, so asserting false also passes when the id is absent.
     */
    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Opens the account page of the session's user and waits for the profile to show its name. */
    static AppViewActivity openProfile() {
        AppViewActivity launcher = openAccount();
        // The name field stays empty until the profile request answers, so a non-empty length
        // marks the loaded profile.
        waitFor("the profile", () -> ((TextView) launcher.findViewById(R.id.account_name)).length() > 0);
        return launcher;
    }

    /** Taps a button of the profile page and builds the screen it starts, once the given field is filled. */
    static <T extends Activity> T openFromProfile(AppViewActivity launcher, int button, Class<T> screen, int field) {
        launcher.findViewById(button).performClick();
        // The button starts its screen for a result; the class check fails the test early if
        // another screen was started.
        Intent started = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building the screen from the started intent passes it the extras the profile put in, and
        // waiting for the field to fill lets the screen's own load finish before the test types.
        T opened = Robolectric.buildActivity(screen, started).setup().get();
        waitFor(screen.getSimpleName(), () -> ((EditText) opened.findViewById(field)).length() > 0);
        return opened;
    }

    @Test
    public void offlineShowsRetryOnTheAccountPageAndTheProfile() {
        logIn("andi", "rahasia123");
        ConnectivityManager cm = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; with a null active network the page
        // shows its offline view.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AppViewActivity launcher = openAccount();
        assertTrue(shown(launcher, R.id.no_connection_layout));
        assertFalse(shown(launcher, R.id.need_login_layout));
        assertFalse(shown(launcher, R.id.main_layout));

        shadowOf(cm).setActiveNetworkInfo(network);
        launcher.findViewById(R.id.no_connection_button).performClick();
        // The retry switches to the main layout at once; the profile's text still arrives later.
        assertTrue(shown(launcher, R.id.main_layout));
        waitFor("andi's profile", () -> "Andi Wijaya".contentEquals(((TextView) launcher.findViewById(R.id.account_name)).getText()));

        // the profile page reloads after an edit, now offline: its own retry
        launcher.findViewById(R.id.button_edit_profile).performClick();
        Intent edit = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(cm).setActiveNetworkInfo(null);
        // Answering the edit screen with RESULT_OK makes the profile reload, and the network is
        // cut first so that reload finds it offline.
        shadowOf(launcher).receiveResult(edit, Activity.RESULT_OK, null);
        // The profile has its own no_connection_layout besides the page's, so lookups go through
        // the profile's parent to reach that one rather than the first match in the activity.
        View profile = (View) launcher.findViewById(R.id.profile_layout).getParent();
        assertEquals(View.GONE, profile.findViewById(R.id.profile_layout).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.no_connection_layout).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        profile.findViewById(R.id.no_connection_button).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_layout).getVisibility());
    }

    @Test
    public void loggedOutLogsInThroughLgnActAndShowsTheTabsAndBackShowsTheShop() {
        AppViewActivity launcher = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        TextView title = launcher.findViewById(R.id.toolbar_title);
        waitFor("the home shop", () -> "GKKD Medan Store".contentEquals(title.getText()));
        openAccount(launcher);
        assertEquals("Account", title.getText().toString());
        assertTrue(shown(launcher, R.id.need_login_layout));

        launcher.findViewById(R.id.need_login_button).performClick();
        Intent loginIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(LgnAct.class.getName(), loginIntent.getComponent().getClassName());
        LgnAct login = Robolectric.buildActivity(LgnAct.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("budi@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("rahasia123");
        login.findViewById(R.id.login_button).performClick();
        waitFor("the login", login::isFinishing);
        // The launcher gets only LgnAct's result code, with no data, and that alone switches the
        // account page to its logged-in views.
        shadowOf(launcher).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);

        assertTrue(shown(launcher, R.id.main_layout));
        assertFalse(shown(launcher, R.id.need_login_layout));
        actl tabs = launcher.findViewById(R.id.account_tab);
        // Logged in, the page's tab bar holds two tabs whose labels sit in each tab's custom view.
        assertEquals(2, tabs.getChildCount());
        assertEquals("Profile", ((TextView) tabs.getTabAt(0).customView.findViewById(R.id.tab_menu_text)).getText().toString());
        assertEquals("Shopping", ((TextView) tabs.getTabAt(1).customView.findViewById(R.id.tab_menu_text)).getText().toString());
        waitFor("budi's profile", () -> "budi".contentEquals(((TextView) launcher.findViewById(R.id.account_username)).getText()));

        // the toolbar's arrow goes back to the shop, under its own name
        shadowOf(launcher).clickMenuItem(android.R.id.home);
        // The home arrow leaves the account page: the title returns to the shop's name,
        // navigation_layout is back and main_layout is gone.
        assertEquals("GKKD Medan Store", title.getText().toString());
        assertTrue(launcher.findViewById(R.id.navigation_layout) != null);
        assertTrue(launcher.findViewById(R.id.main_layout) == null);
    }

    @Test
    public void profileShowsTheUserAndOpensTheirShop() {
        logIn("sari", "rahasia123");
        AppViewActivity launcher = openProfile();
        assertEquals("Sari Lestari", ((TextView) launcher.findViewById(R.id.account_name)).getText().toString());
        assertEquals("sari", ((TextView) launcher.findViewById(R.id.account_username)).getText().toString());
        assertEquals("Pemilik GKKD Medan Store.", ((TextView) launcher.findViewById(R.id.account_bio)).getText().toString());
        ImageView photo = launcher.findViewById(R.id.account_photo);
        // The photo loads asynchronously; it counts as shown once the view holds the rounded
        // bitmap the page builds from it.
        waitFor("sari's photo", () -> photo.getDrawable() instanceof android.support.v4.graphics.drawable.RoundedBitmapDrawable);

        GridView grid = launcher.findViewById(R.id.app_grid);
        assertEquals(2, grid.getAdapter().getCount());
        for (int n = 0; n < grid.getAdapter().getCount(); n++) {
            // Each row is built detached with a null convertView, so the tap reaches a listener
            // the adapter put on the row itself, not the grid's item click.
            View row = grid.getAdapter().getView(n, null, grid);
            if ("Rumah Ulos".contentEquals(((TextView) row.findViewById(R.id.account_profile_app_text)).getText())) {
                row.performClick();
            }
        }
        // The shop opens with a plain start, not for a result, in a new AppViewActivity that shows
        // the shop's name as its title.
        Intent shop = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AppViewActivity.class.getName(), shop.getComponent().getClassName());
        AppViewActivity shopView = Robolectric.buildActivity(AppViewActivity.class, shop).setup().get();
        waitFor("the shop's name", () -> "Rumah Ulos".contentEquals(((TextView) shopView.findViewById(R.id.toolbar_title)).getText()));
    }

    @Test
    public void logOutClearsTheSessionAndGoesHomeThroughLgnAct() {
        logIn("andi", "rahasia123");
        AppViewActivity launcher = openProfile();
        launcher.findViewById(R.id.button_logout).performClick();
        SessionManager session = new SessionManager(launcher);
        // Logging out clears the session before any screen answers: not logged in, and the token
        // reads as a dash.
        assertFalse(session.isLoggedIn());
        assertEquals("-", session.getUserToken());

        Intent loginIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(LgnAct.class.getName(), loginIntent.getComponent().getClassName());
        // Cancelling LgnAct makes the launcher start a fresh AppViewActivity and finish itself.
        shadowOf(launcher).receiveResult(loginIntent, Activity.RESULT_CANCELED, null);
        assertEquals(AppViewActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
