package com.jalmenix.gkkdmedan.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.act.aut.LgnAct;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J13–J15: a list row opens ItmVActivity, which shows the item by its type; logged-out actions. */
public class ItemViewTest extends ShopServerTest {

    /** Starts ItmVActivity with the extras given (name, value ...), as its callers do. */
    static ItmVActivity start(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItmVActivity.class);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(ItmVActivity.class, intent).setup().get();
    }

    /** Opens an item as a list row does (its view uid) and waits until its screen is filled. */
    static ItmVActivity open(String viewUid) {
        ItmVActivity activity = start(AppUtils.extraSelectedListViewId, viewUid);
        waitFor("the item " + viewUid, () -> activity.findViewById(R.id.title) != null);
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of view id in each row of a list (header and footer rows have none). */
    static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView view = adapter.getView(i, null, list).findViewById(id);
            if (view != null) out.add(view.getText().toString());
        }
        return out;
    }

    /** Registers a fresh user and keeps its token as the app's session; returns the token. */
    static String newUser() {
        try {
            String token = post("api/v3/basic/register.php", "email", "item" + System.nanoTime() + "@example.com",
                    "password", "rahasia123", "hl", "English", "appuid", "gkkdmedan").getString("token");
            new SessionManager(RuntimeEnvironment.getApplication()).saveLoginToken(token);
            return token;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void productShowsSliderPriceSellerCountersAndReviews() {
        ItmVActivity activity = open("item-kopi-gayo");
        assertEquals("Kopi Arabika Gayo 250 g", text(activity, R.id.toolbar_title));
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.slider_pager)).getChildCount());
        assertEquals(View.VISIBLE, visibility(activity, R.id.slider_indicator));
        // Counters and reviews as the server has them now (it counted this visit once more).
        JSONObject item = post("api/v3/item/view.php", "view_uid", "item-kopi-gayo").optJSONObject("item");
        List<String> recent = new ArrayList<>();
        for (int i = 0; i < item.optJSONArray("reviews").length(); i++) recent.add(item.optJSONArray("reviews").optJSONObject(i).optString("comment"));
        assertEquals(Arrays.asList("Rp 65,000", "Food and Drink / Coffee and Tea", "250 g", "Medan Baru, Medan, Sumatera Utara",
                        "JNE, POS, TIKI", "GKKD Medan Store", "Discussion reply rate: " + item.optInt("seller_discussion_rate") + "%",
                        "" + item.optInt("sold"), "" + item.optInt("quantity"), "" + (item.optInt("seen") - 1),
                        item.optInt("review_count") + " reviews", item.optInt("discussion_count") + " discussions"),
                Arrays.asList(text(activity, R.id.price), text(activity, R.id.product_info_category),
                        text(activity, R.id.product_info_weight), text(activity, R.id.product_info_origin),
                        text(activity, R.id.product_info_expedition), text(activity, R.id.seller_info_name),
                        text(activity, R.id.seller_info_rate_discussion), text(activity, R.id.product_sold),
                        text(activity, R.id.product_quantity), text(activity, R.id.product_seen),
                        text(activity, R.id.review_text), text(activity, R.id.discussion_text)));
        assertEquals(3, recent.size());
        assertEquals(recent, column(activity.findViewById(R.id.review_list), R.id.comment));

        activity.findViewById(R.id.seller_info_view_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gkkdmedan", next.getStringExtra(AppUtils.extraSelectedAppViewId));
    }

    @Test
    public void productNotForSaleHidesReviewsInfoAndBuy() {
        ItmVActivity activity = open("item-mesin-espresso");
        assertEquals("", text(activity, R.id.price));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.slider_indicator));
        for (int id : new int[] {R.id.rating_discussion_layout, R.id.info_layout, R.id.button_buy, R.id.review_list, R.id.expedition_layout}) {
            assertEquals(View.GONE, visibility(activity, id));
        }
    }

    @Test
    public void serviceListsOnlyItsOpenDays() {
        ItmVActivity activity = open("item-pijat-refleksi");
        ListView hours = activity.findViewById(R.id.service_info_working_hour);
        assertEquals(Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"), column(hours, R.id.day));
        assertEquals("10:00 - 15:00", column(hours, R.id.time).get(5));
        assertEquals(Arrays.asList("Rp 120,000", "Available", "No appointment needed"),
                Arrays.asList(text(activity, R.id.price), text(activity, R.id.service_quantity),
                        text(activity, R.id.service_info_by_appointment)));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_buy));
    }

    @Test
    public void blogPostShowsItsTextWithLikeAndMessageOnly() {
        ItmVActivity activity = open("item-resep-kopi");
        assertEquals("Cara menyeduh kopi Gayo", text(activity, R.id.toolbar_title));
        assertEquals("Grind 15 g of beans medium-fine, pour 250 ml of water at 92 degrees in three rounds and wait four minutes.",
                text(activity, R.id.blog_info_description));
        assertNull(activity.findViewById(R.id.button_buy));
        assertNull(activity.findViewById(R.id.review_list));
        activity.findViewById(R.id.button_message).performClick();
        assertEquals(LgnAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codenameAndListNumberOpenTheShopsItem() {
        ItmVActivity activity = start(AppUtils.extraSelectedAppCodename, "gkkdmedan", AppUtils.extraSelectedListNumberId, "1");
        waitFor("the item", () -> activity.findViewById(R.id.title) != null);
        assertEquals("Kopi Arabika Gayo 250 g", text(activity, R.id.title));
    }

    @Test
    public void unknownItemShowsTheServersErrorAndNothingElse() {
        ItmVActivity activity = start(AppUtils.extraSelectedListViewId, "item-nothing");
        waitFor("the error toast", () -> "This item was not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.findViewById(R.id.title));
    }

    @Test
    public void offlineShowsNoConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ItmVActivity activity = start(AppUtils.extraSelectedListViewId, "item-kopi-gayo");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.title));
    }

    @Test
    public void loggedOutBuyLikeAndMessageOpenLogin() {
        ItmVActivity activity = open("item-kopi-gayo");
        for (int id : new int[] {R.id.button_buy, R.id.like_fab, R.id.button_message}) {
            activity.findViewById(id).performClick();
            assertEquals(LgnAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
