/*
 * Checks that the itreact screen lists an item's reviews: the count, a bar for each star level,
 * and review cards with their photos. The openReviews helper follows the same path a user takes.
 * It opens the item in ItmVActivity and taps a button. It takes the intent that tap asked for,
 * checks that the intent carries the view uid, and builds itreact from that same intent. Expected
 * texts are not fixed numbers: they are read from api/v3/item/review.php through post, so they
 * follow whatever the server holds at the time. The texts, column, values and open helpers are
 * imported from ItemViewTest.
 */
package com.jalmenix.gkkdmedan.item;

import static com.jalmenix.gkkdmedan.item.ItemViewTest.column;
import static com.jalmenix.gkkdmedan.item.ItemViewTest.open;
import static com.jalmenix.gkkdmedan.item.ItemViewTest.texts;
import static com.jalmenix.gkkdmedan.item.ItemViewTest.values;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;
import com.jalmenix.gkkdmedan.act.itm.itreact;
import com.jalmenix.gkkdmedan.helper.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J19: the item's reviews screen, opened from the product's "see all". */
public class ItemReviewTest extends ShopServerTest {

    /** Taps "see all" (or the review count) on the item and opens the reviews screen it asks for. */
    private static itreact openReviews(String viewUid, int button) {
        // open returns only once the item's title view exists, so the tapped button is already on
        // screen.
        ItmVActivity item = open(viewUid);
        item.findViewById(button).performClick();
        // Robolectric records the started intent but does not run the new screen, so the helper
        // builds itreact itself from this intent.
        Intent next = shadowOf(item).getNextStartedActivity();
        assertEquals(viewUid, next.getStringExtra(AppUtils.extraSelectedListViewId));
        itreact reviews = Robolectric.buildActivity(itreact.class, next).setup().get();
        // Either outcome ends the wait: with no reviews the no_review_text view turns visible,
        // otherwise review_text gets a count. This lets both the reviewed and the unreviewed item
        // use this helper.
        waitFor("the reviews", () -> reviews.findViewById(R.id.no_review_text).getVisibility() == View.VISIBLE
                || !texts(reviews, R.id.review_text).get(0).isEmpty());
        return reviews;
    }

    @Test
    public void reviewsShowCountStarsBarsAndCardsWithPhotos() {
        itreact activity = openReviews("item-kopi-gayo", R.id.review_see_all);
        // The expected values come from the server's own reply, so added reviews or changed counts
        // do not break the test.
        JSONObject review = post("api/v3/item/review.php", "view_uid", "item-kopi-gayo").optJSONObject("review");
        List<String> comments = values(review.optJSONArray("reviews"), "comment");

        assertEquals(Arrays.asList("Reviews", review.optInt("review_count") + " reviews"),
                texts(activity, R.id.toolbar_title, R.id.review_text));
        ListView bars = activity.findViewById(R.id.rating_list);
        // The bars run from 5 stars down to 1, and even the last label keeps the plural "stars".
        assertEquals(Arrays.asList("5 stars", "4 stars", "3 stars", "2 stars", "1 stars"), column(bars, R.id.rating_name));
        List<String> counts = new ArrayList<>();
        // The expected counts are built in the same top-down order as the bars: star 5 reads the
        // key "review_5" and star 1 reads "review_1".
        for (int star = 5; star >= 1; star--) counts.add("" + review.optInt("review_" + star));
        assertEquals(counts, column(bars, R.id.rating_num));

        ListView cards = activity.findViewById(R.id.review_list);
        // column skips rows that have no comment view, so a leading non-card row does not shift
        // this comparison.
        assertEquals(comments, column(cards, R.id.comment));
        // The card of the review with two photos shows them in its pager.
        View card = cards.getAdapter().getView(comments.indexOf("Enak sekali, wangi.") + 1, null, cards);
        ViewPager photos = card.findViewById(R.id.review_images_pager);
        assertEquals(View.VISIBLE, photos.getVisibility());
        assertEquals(2, photos.getChildCount());
        // Both photos show side by side, each half the card's width.
        card.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        card.layout(0, 0, 320, card.getMeasuredHeight());
        // The pager's child order is not taken as its on-screen order; the child whose left edge
        // is 0 counts as the left photo.
        View left = photos.getChildAt(0).getLeft() == 0 ? photos.getChildAt(0) : photos.getChildAt(1);
        View right = left == photos.getChildAt(0) ? photos.getChildAt(1) : photos.getChildAt(0);
        // If the pager is 320 px wide, each photo must be 160 wide and the right one must start at
        // 160. The halves come from integer division of the pager's width.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, photos.getWidth() / 2, photos.getWidth() / 2, photos.getWidth() / 2),
                Arrays.asList(left.getVisibility(), right.getVisibility(), left.getWidth(), right.getWidth(), right.getLeft()));
        assertEquals("Andi Wijaya", ((TextView) card.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void itemWithoutReviewsShowsNoReviewText() {
        // This item has no reviews, and the screen is opened by tapping the review count instead
        // of "see all".
        itreact activity = openReviews("item-kopi-sidikalang", R.id.review_text);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_review_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.review_scroll).getVisibility());
    }

    @Test
    public void reviewsLeftBeforeTheirReplyShowOnReturn() {
        // The controller stops at resume, without postCreate or visible, so the screen can be left
        // while its request may still be running.
        ActivityController<itreact> screen = Robolectric.buildActivity(itreact.class, new Intent()
                .putExtra(AppUtils.extraSelectedListViewId, "item-kopi-gayo")).create().start().resume();
        // The screen goes away and comes back before its reply is awaited. The reviews must still
        // appear, so a reply that lands while the screen is stopped cannot be lost.
        screen.pause().stop().restart().start().resume();
        waitFor("the reviews", () -> !texts(screen.get(), R.id.review_text).get(0).isEmpty());
    }
}
