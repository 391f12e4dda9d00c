/*
 * Checks that ItmVActivity shows an item according to its type (product, service or blog post),
 * and how it handles unknown items, no connection and a logged-out user. It also holds static
 * helpers that other tests import. start builds an intent from name/value pairs and runs the full
 * setup. open adds a wait for the title view. texts, column and values read screen text and JSON
 * fields. nextScreen names the activity a click started, and newUser makes a logged-in session.
 * Fixed texts come from the seeded items, while counters are read from the server with post.
 */
package com.jalmenix.gkkdmedan.item;

import static com.jalmenix.gkkdmedan.item.ItemActionsTest.likeIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.act.aut.LgnAct;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J13–J15: a list row opens ItmVActivity, which shows the item by its type; logged-out actions. */
public class ItemViewTest extends ShopServerTest {

    /** Starts an activity with the extras given (name, value ...), as its caller does. */
    static <A extends Activity> A start(Class<A> type, String... extras) {
        // The intent names the target class, as an in-app caller does, so the screen sees a real
        // component.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras are read in pairs: ("a", "1", "b", "2") puts a=1 and b=2. An odd count throws
        // ArrayIndexOutOfBoundsException when the last name looks for its value.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup runs create, start, postCreate, resume and visible, so the screen is fully shown
        // when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens an item as a list row does (its view uid) and waits until its screen is filled. */
    static ItmVActivity open(String viewUid) {
        ItmVActivity activity = start(ItmVActivity.class, AppUtils.extraSelectedListViewId, viewUid);
        // The title view only exists once the item has been shown. The error and offline tests
        // check that it stays null.
        waitFor("the item " + viewUid, () -> activity.findViewById(R.id.title) != null);
        return activity;
    }

    /**
     * Returns one string for each id, in the order the ids are given. An id that is missing or is
     * not a TextView throws instead of adding an entry.
     */
    static List<String> texts(Activity activity, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(((TextView) activity.findViewById(id)).getText().toString());
        return out;
    }

    /** The texts of view id in each row of a list (header and footer rows have none). */
    static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // A null adapter gives an empty list, not an exception. The count is read again on each
        // pass.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Passing null as the convertView asks the adapter for a new row instead of one it has
            // recycled.
            TextView view = list.getAdapter().getView(i, null, list).findViewById(id);
            // Rows without the view are skipped, so positions in the result do not match adapter
            // positions.
            if (view != null) out.add(view.getText().toString());
        }
        return out;
    }

    /** The values of key in each object of an array. */
    static List<String> values(JSONArray rows, String key) {
        List<String> out = new ArrayList<>();
        // optString gives "" for a missing key, so an absent field shows up as an empty entry
        // instead of an error.
        for (int i = 0; i < rows.length(); i++) out.add(rows.optJSONObject(i).optString(key));
        return out;
    }

    static String nextScreen(Activity activity) {
        // This takes the next intent off Robolectric's record, so a second call sees the next
        // click's intent. It throws if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Registers a fresh user and keeps its token as the app's session; returns the token. */
    static String newUser() {
        // System.nanoTime makes each email unique, so repeated registrations within a run do not
        // clash. A reply without a token gives "".
        String token = post("api/v3/basic/register.php", "email", "item" + System.nanoTime() + "@example.com",
                "password", "rahasia123", "hl", "English", "appuid", "gkkdmedan").optString("token");
        // Storing the token makes later actions in the app run as this user, so liking does not
        // send the user to LgnAct.
        new SessionManager(RuntimeEnvironment.getApplication()).saveLoginToken(token);
        return token;
    }

    @Test
    public void productShowsSliderPriceSellerCountersAndReviews() {
        ItmVActivity activity = open("item-kopi-gayo");
        // Five slider pages, with one indicator dot for each page.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.slider_pager)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slider_indicator).getVisibility());
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.slider_indicator)).getChildCount());
        // Counters and reviews as the server has them now (it has counted this visit once more).
        JSONObject item = post("api/v3/item/view.php", "view_uid", "item-kopi-gayo").optJSONObject("item");
        assertEquals(Arrays.asList("Kopi Arabika Gayo 250 g", "Rp 65,000", "Food and Drink / Coffee and Tea", "250 g",
                        "Medan Baru, Medan, Sumatera Utara", "JNE, POS, TIKI", "GKKD Medan Store",
                        "Discussion reply rate: " + item.optInt("seller_discussion_rate") + "%", "" + item.optInt("sold"),
                        "" + item.optInt("quantity"), "" + (item.optInt("seen") - 1),
                        item.optInt("review_count") + " reviews", item.optInt("discussion_count") + " discussions"),
                texts(activity, R.id.toolbar_title, R.id.price, R.id.product_info_category, R.id.product_info_weight,
                        R.id.product_info_origin, R.id.product_info_expedition, R.id.seller_info_name,
                        R.id.seller_info_rate_discussion, R.id.product_sold, R.id.product_quantity, R.id.product_seen,
                        R.id.review_text, R.id.discussion_text));
        assertEquals(3, item.optJSONArray("reviews").length());
        // The review rows must follow the server's order exactly.
        assertEquals(values(item.optJSONArray("reviews"), "comment"), column(activity.findViewById(R.id.review_list), R.id.comment));

        // The seller button opens the shop's page, identified by its app view id.
        activity.findViewById(R.id.seller_info_view_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gkkdmedan", next.getStringExtra(AppUtils.extraSelectedAppViewId));
    }

    @Test
    public void productNotForSaleWithoutPicturesHidesReviewsInfoAndBuyAndSavesNoImage() {
        ItmVActivity activity = open("item-mesin-espresso");
        // An item that is not for sale shows an empty price text instead of hiding the view.
        assertEquals(Arrays.asList(""), texts(activity, R.id.price));
        // It has no image, so every image slot stays empty.
        assertEquals(Arrays.asList(null, null, null, null, null), Arrays.asList(activity.item.imageUrls));
        // The indicator is INVISIBLE, not GONE, so it still takes up its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.slider_indicator).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.download);
        // With no image to save, the download action shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Each of these sections must be fully removed from the layout for this item.
        for (int id : new int[] {R.id.rating_discussion_layout, R.id.info_layout, R.id.button_buy, R.id.review_list, R.id.expedition_layout}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void serviceListsOnlyItsOpenDays() {
        ItmVActivity activity = open("item-pijat-refleksi");
        ListView hours = activity.findViewById(R.id.service_info_working_hour);
        // Only six days are listed; the day missing from the list is not shown at all, not shown
        // as closed.
        assertEquals(Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"), column(hours, R.id.day));
        // Index 5 is Saturday, the last open day.
        assertEquals("10:00 - 15:00", column(hours, R.id.time).get(5));
        assertEquals(Arrays.asList("Rp 120,000", "Available", "No appointment needed"),
                texts(activity, R.id.price, R.id.service_quantity, R.id.service_info_by_appointment));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_buy).getVisibility());
    }

    @Test
    public void blogPostShowsItsTextWithLikeAndMessageOnly() {
        ItmVActivity activity = open("item-resep-kopi");
        List<String> shown = texts(activity, R.id.toolbar_title, R.id.blog_info_description);
        assertEquals("Cara menyeduh kopi Gayo", shown.get(0));
        assertTrue(shown.get(1).startsWith("Grind 15 g of beans"));
        // The blog layout has no buy button or review list, so findViewById returns null for both.
        assertNull(activity.findViewById(R.id.button_buy));
        assertNull(activity.findViewById(R.id.review_list));
        activity.findViewById(R.id.button_message).performClick();
        assertEquals(LgnAct.class.getName(), nextScreen(activity));
    }

    @Test
    public void itemLeftBeforeItsReplyLoadsOnReturnAndARotationKeepsItAndItsLike() {
        // The user is logged in here, so the like goes to the server instead of opening LgnAct.
        newUser();
        // The controller stops at resume, without postCreate or visible, so the screen can be left
        // while the item request is in flight.
        ActivityController<ItmVActivity> screen = Robolectric.buildActivity(ItmVActivity.class,
                new Intent().putExtra(AppUtils.extraSelectedListViewId, "item-kopi-gayo")).create().start().resume();
        screen.pause().stop().restart().resume();
        waitFor("the item", () -> screen.get().findViewById(R.id.title) != null);
        screen.get().findViewById(R.id.like_fab).performClick();
        // The test waits for the icon to change because the like is confirmed only after the
        // server replies.
        waitFor("the like", () -> likeIcon(screen.get()) == R.drawable.like);
        // recreate builds a new instance, as a rotation does. The name, price and liked icon must
        // all survive into it.
        ItmVActivity rotated = screen.recreate().get();
        assertEquals(Arrays.asList("Kopi Arabika Gayo 250 g", "Kopi Arabika Gayo 250 g", "Rp 65,000"),
                texts(rotated, R.id.toolbar_title, R.id.title, R.id.price));
        assertEquals(R.drawable.like, likeIcon(rotated));
    }

    @Test
    public void codenameAndListNumberOpenTheShopsItem() {
        // The item is also opened by shop codename and list number instead of a view uid. List
        // number "1" of "gkkdmedan" is the coffee item.
        ItmVActivity activity = start(ItmVActivity.class, AppUtils.extraSelectedAppCodename, "gkkdmedan",
                AppUtils.extraSelectedListNumberId, "1");
        waitFor("the item", () -> activity.findViewById(R.id.title) != null);
        assertEquals(Arrays.asList("Kopi Arabika Gayo 250 g"), texts(activity, R.id.title));
    }

    @Test
    public void unknownItemShowsTheServersErrorAndNothingElse() {
        ItmVActivity activity = start(ItmVActivity.class, AppUtils.extraSelectedListViewId, "item-nothing");
        // The toast carries the server's own message for an unknown uid.
        waitFor("the error toast", () -> "This item was not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.findViewById(R.id.title));
    }

    @Test
    public void offlineShowsNoConnection() {
        // With no active network the app must fail at once. The toast is checked straight after
        // setup, with no wait.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ItmVActivity activity = start(ItmVActivity.class, AppUtils.extraSelectedListViewId, "item-kopi-gayo");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.title));
    }

    @Test
    public void loggedOutBuyLikeAndMessageOpenLogin() {
        ItmVActivity activity = open("item-kopi-gayo");
        // nextScreen takes each intent off the record, so each click is checked against its own
        // intent.
        for (int id : new int[] {R.id.button_buy, R.id.like_fab, R.id.button_message}) {
            activity.findViewById(id).performClick();
            assertEquals(LgnAct.class.getName(), nextScreen(activity));
        }
    }
}
