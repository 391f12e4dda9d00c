/*
 * Opens the home shop through ShopScreenTest and checks each section tab by its index: text,
 * product list with load more, map marker, web page and call-to-action list. The premium test
 * turns the shop's premium flag on through the server and turns it off in a finally block, so
 * other tests see the unpaid shop. The text helper reads a TextView's text by id as a String.
 */
package com.jalmenix.gkkdmedan.appview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;
import com.jalmenix.gkkdmedan.helper.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J7–J11 the home shop's sections: text, product list with load more, map, web link, call-to-action. */
public class SectionsTest extends ShopScreenTest {
    @Test
    public void textSectionShowsTitleAndBodyWithoutBackgroundOnAnUnpaidShop() {
        View page = tab(open(null), 0);
        assertEquals("About us", text(page, R.id.component_title));
        assertEquals("Coffee, snacks and souvenirs from Medan, sent all over Indonesia.", text(page, R.id.component_content));
        // An unpaid shop's text frame has no background picture; the premium test waits for one to
        // appear.
        assertNull(page.findViewById(R.id.component_frame).getBackground());
    }

    @Test
    public void productListLoadsMoreAndARowOpensTheItem() {
        AppViewActivity activity = open(null);
        View page = tab(activity, 1);
        AdapterView<?> list = page.findViewById(R.id.list);
        View more = page.findViewById(R.id.reload_button);
        // The first page holds 4 products.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Kopi Arabika Gayo 250 g", text(list.getAdapter().getView(0, null, list), R.id.title));

        more.performClick();
        // The second page brings the count from 4 to 8 and leaves the button visible. The third
        // page adds only one item, after which the button and its loading indicator are both
        // invisible.
        waitFor("page 2", () -> list.getAdapter().getCount() == 8);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor("page 3", () -> list.getAdapter().getCount() == 9);
        assertEquals(View.INVISIBLE, more.getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.reload_loading).getVisibility());

        // Row 8 is the last of the 9. Clicking it starts the item activity with the item's id in
        // the selected-list extra.
        View last = list.getAdapter().getView(8, null, list);
        assertEquals("Kopi Robusta Sidikalang 1 kg", text(last, R.id.title));
        last.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItmVActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("item-kopi-sidikalang", next.getStringExtra(AppUtils.extraSelectedListViewId));
    }

    @Test
    public void loadMoreWithoutConnectionShowsAToast() {
        AppViewActivity activity = open(null);
        View page = tab(activity, 1);
        // With no active network the app reports no connection, so load more shows a toast, keeps
        // its button and leaves the list at 4.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.findViewById(R.id.reload_button).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.reload_button).getVisibility());
        assertEquals(4, ((AdapterView<?>) page.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void mapSectionHasAMarkerAtTheShop() {
        MapView map = tab(open(null), 3).findViewById(R.id.map_view);
        // Reads the markers through the map's delegate fields once the map has placed one, then
        // compares the first marker's title and position as one string.
        waitFor("the marker", () -> !map.lifecycleHelper.delegate.map.markers.isEmpty());
        MarkerOptions marker = map.lifecycleHelper.delegate.map.markers.get(0);
        assertEquals("Find us 3.5852,98.6722", marker.title + " " + marker.position.latitude + "," + marker.position.longitude);
    }

    @Test
    public void webSectionLoadsItsLinkAndRefusesAWrongOne() {
        WebView web = tab(open(null), 4).findViewById(R.id.web_view);
        // Tab 4's WebView loads its configured address.
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());

        // Text that is not a link is refused with a toast, and the last loaded address stays the
        // same.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "not a link");
        assertEquals("Invalid link", ShadowToast.getTextOfLatestToast());
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void unpaidShopShowsNoCallToActionAndNoCustomColour() {
        AppViewActivity activity = open(null);
        View page = tab(activity, 5);
        assertEquals("Ask us anything:", text(page, R.id.component_content));
        // An unpaid shop shows no call-to-action frame, and the toolbar keeps the app's red.
        assertNull(page.findViewById(R.id.frame_list));
        assertEquals(color(R.color.app_red), color(activity.findViewById(R.id.toolbar)));
    }

    @Test
    public void premiumShopButtonsStartTheirIntents() {
        // Turns the home shop premium on the server; the finally block sets the flag back to 0
        // even if an assertion fails.
        post("standin/set_premium", "view_uid", "gkkdmedan", "flag", "1");
        try {
            AppViewActivity activity = open(null);
            assertEquals(-16738680, color(activity.findViewById(R.id.toolbar)));
            View about = tab(activity, 0).findViewById(R.id.component_frame);
            waitFor("the background picture", () -> about.getBackground() != null);

            AdapterView<?> list = tab(activity, 5).findViewById(R.id.list);
            StringBuilder started = new StringBuilder();
            // Clicks each call-to-action button in turn and records the action, data and package
            // of the intent it started. A chooser is unwrapped to its EXTRA_INTENT, so each line
            // shows the real target.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.cta_button_layout).performClick();
                Intent intent = shadowOf(activity).getNextStartedActivity();
                if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                    intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                }
                started.append(intent.getAction()).append(' ').append(intent.getData())
                        .append(intent.getPackage() == null ? "" : " " + intent.getPackage()).append('\n');
            }
            assertEquals("android.intent.action.SENDTO smsto:6281234567890 com.whatsapp\n"
                    + "android.intent.action.VIEW line://ti/p/~gkkdmedan\n"
                    + "android.intent.action.DIAL tel:+62611234567\n"
                    + "android.intent.action.SENDTO mailto:halo%40example.com?subject=Question%20about%20my%20order\n"
                    + "android.intent.action.VIEW https://www.facebook.com/gkkdmedan\n"
                    + "android.intent.action.VIEW https://twitter.com/gkkdmedan\n"
                    + "android.intent.action.VIEW http://instagram.com/_u/gkkdmedan com.instagram.android\n"
                    + "android.intent.action.VIEW https://www.example.com/\n", started.toString());

            // on a device without LINE or a dialer those two buttons say so
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            // With checkActivities(true), Robolectric only resolves intents that a registered
            // activity can handle. Buttons whose intent nothing can handle then fall back to their
            // toasts.
            StringBuilder said = new StringBuilder();
            for (int i = 1; i <= 2; i++) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.cta_button_layout).performClick();
                said.append(ShadowToast.getTextOfLatestToast()).append('\n');
            }
            assertEquals("Kamu belum memiliki LINE\nBelum ada aplikasi untuk telepon.\n", said.toString());
        } finally {
            post("standin/set_premium", "view_uid", "gkkdmedan", "flag", "0");
        }
    }

    /**
     * Reads a child TextView's text by id as a String, so assertions compare content.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
