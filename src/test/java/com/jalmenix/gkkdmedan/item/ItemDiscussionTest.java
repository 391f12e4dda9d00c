/*
 * Exercises the discussion screens of an item. itdact lists an item's discussions, and itdaact is
 * the form for a new question. itdca lists the replies of one discussion, and itdcaaac is the
 * reply form. Each list is awaited through loaded, until either its adapter is set or its empty
 * text is visible. The shown rows, read with ItemViewTest.column, are then compared with what the
 * server returns. The form tests build the form by hand from the intent the list started for a
 * result, and send hands the form's result back so the list reloads. Logged-out users get a toast
 * and no form.
 */
package com.jalmenix.gkkdmedan.item;

import static com.jalmenix.gkkdmedan.item.ItemViewTest.column;
import static com.jalmenix.gkkdmedan.item.ItemViewTest.newUser;
import static com.jalmenix.gkkdmedan.item.ItemViewTest.open;
import static com.jalmenix.gkkdmedan.item.ItemViewTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;
import com.jalmenix.gkkdmedan.act.itm.itdaact;
import com.jalmenix.gkkdmedan.act.itm.itdact;
import com.jalmenix.gkkdmedan.act.itm.itdca;
import com.jalmenix.gkkdmedan.act.itm.itdcaaac;
import com.jalmenix.gkkdmedan.helper.AppUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** J20–J23: an item's discussions, asking a question, the replies of one, replying. */
public class ItemDiscussionTest extends ShopServerTest {
    /**
     * Short names for the two intent extra keys: the item's view uid and the discussion's view
     * uid.
     */
    private static final String LIST = AppUtils.extraSelectedListViewId, DISCUSSION = AppUtils.extraDiscussionViewUid;

    /** The discussions screen of an item, once its list (or its empty text) shows. */
    private static itdact discussions(String item) {
        // ItemViewTest.start launches the activity with the given extra pairs; here only the item
        // id is passed.
        return loaded(ItemViewTest.start(itdact.class, LIST, item), R.id.discussion_list, R.id.no_discussion_text);
    }

    /** The replies screen of a discussion, once its list (or its empty text) shows. */
    private static itdca replies(String item, String discussion) {
        return loaded(ItemViewTest.start(itdca.class, LIST, item, DISCUSSION, discussion),
                R.id.discussion_child_list, R.id.no_discussion_child_text);
    }

    /**
     * Either condition counts as loaded. An item without discussions shows its empty text instead
     * of getting an adapter, so waiting for the adapter alone would never be met there.
     */
    private static <A extends Activity> A loaded(A activity, int list, int empty) {
        waitFor("the list", () -> ((ListView) activity.findViewById(list)).getAdapter() != null
                || activity.findViewById(empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static JSONArray server(String path, String... params) {
        // Both list endpoints return their rows under discussion.discussions. A missing key yields
        // null from the opt calls.
        return post(path, params).optJSONObject("discussion").optJSONArray("discussions");
    }

    /**
     * Taps send with nothing typed (nothing may go out: the server would refuse it with a toast),
     * then sends the comment and hands the closed form's result back to the list screen.
     */
    private static void send(Activity list, Intent started, Activity form, int send, String comment) {
        // The first tap happens with an empty comment field; the null toast check below shows that
        // this tap neither sent nor complained.
        form.findViewById(send).performClick();
        ((EditText) form.findViewById(R.id.comment)).setText(comment);
        form.findViewById(send).performClick();
        // isFinishing turns true once the form calls finish() after its send.
        waitFor("the form to close", form::isFinishing);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Robolectric does not pass results between separately built activities, so the form's
        // result code and data are delivered to the list's onActivityResult by hand.
        shadowOf(list).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void discussionsOfAnItemAreListed() {
        ItmVActivity item = open("item-kopi-gayo");
        // The discussion text on the item screen starts itdact; the recorded intent is used to
        // build it.
        item.findViewById(R.id.discussion_text).performClick();
        Intent next = shadowOf(item).getNextStartedActivity();
        itdact activity = loaded(Robolectric.buildActivity(itdact.class, next).setup().get(), R.id.discussion_list, R.id.no_discussion_text);
        ListView list = activity.findViewById(R.id.discussion_list);
        List<String> comments = column(list, R.id.comment);
        // The shown comments must match the server's list in full and in order.
        assertEquals(values(server("api/v3/item/discussion.php", "view_uid", "item-kopi-gayo"), "comment"), comments);
        // The first two rows are also checked literally, so the comparison cannot pass on two
        // empty lists.
        assertEquals(Arrays.asList("Is this arabica or robusta?", "Beans or ground?"), comments.subList(0, 2));
        assertEquals(Arrays.asList("Budi Santoso", "Andi Wijaya"), column(list, R.id.name).subList(0, 2));
    }

    @Test
    public void askingAQuestionSendsItAndReloadsTheList() {
        newUser();
        itdact activity = discussions("item-buku-sejarah");
        activity.findViewById(R.id.add_discussion_fab).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Masking with 0xffff keeps the low 16 bits, so a request code with higher bits set still
        // compares as 130.
        assertEquals(130, started.requestCode & 0xffff);
        itdaact form = Robolectric.buildActivity(itdaact.class, started.intent).setup().get();

        // nanoTime makes the question unique, so the checks below cannot be met by a question left
        // from an earlier run on the same server.
        String question = "Is there an English edition? " + System.nanoTime();
        send(activity, started.intent, form, R.id.send_discussion, question);
        // The list reloads after the result arrives, so the test waits until the new question is
        // shown.
        waitFor("the new question", () -> column(activity.findViewById(R.id.discussion_list), R.id.comment).contains(question));
        assertTrue(values(server("api/v3/item/discussion.php", "view_uid", "item-buku-sejarah"), "comment").contains(question));
    }

    @Test
    public void repliesOfADiscussionAreListed() {
        itdact discussions = discussions("item-kopi-gayo");
        ListView list = discussions.findViewById(R.id.discussion_list);
        // The row is found by its text rather than by position. indexOf gives -1 if the text is
        // absent, and getView would then fail.
        int row = column(list, R.id.comment).indexOf("Is this arabica or robusta?");
        list.getAdapter().getView(row, null, list).findViewById(R.id.view_discussion).performClick();

        Intent next = shadowOf(discussions).getNextStartedActivity();
        itdca activity = loaded(Robolectric.buildActivity(itdca.class, next).setup().get(),
                R.id.discussion_child_list, R.id.no_discussion_child_text);
        ListView replies = activity.findViewById(R.id.discussion_child_list);
        assertEquals(Arrays.asList("100% arabica from Takengon.", "Thanks, I wondered too."), column(replies, R.id.comment));
        // Replies are listed oldest first, with the shop's answer ahead of the user's.
        assertEquals(Arrays.asList("GKKD Medan Store", "Andi Wijaya"), column(replies, R.id.name));
        // a reply has no replies of its own to view
        assertNull(replies.getAdapter().getView(0, null, replies).findViewById(R.id.view_discussion));
    }

    @Test
    public void replyingSendsItAndReloadsTheReplies() {
        String token = newUser();
        // The test adds its own question on the book item, so it has a discussion whose replies it
        // controls.
        post("api/v3/item/discussion_add.php", "token", token, "view_uid", "item-buku-sejarah", "comment", "Hardcover?");
        JSONArray rows = server("api/v3/item/discussion.php", "view_uid", "item-buku-sejarah");
        // The newest question is taken to be the last row the server lists, and its view_uid
        // identifies it.
        String id = rows.optJSONObject(rows.length() - 1).optString("view_uid");
        // A reply from the seller is added on the server, which is why the reply list starts with
        // the single row named Toko Buku Bali.
        post("standin/discussion_reply", "discussion_view_uid", id, "comment", "Paperback.");

        itdca activity = replies("item-buku-sejarah", id);
        assertEquals(Arrays.asList("Toko Buku Bali"), column(activity.findViewById(R.id.discussion_child_list), R.id.name));
        activity.findViewById(R.id.add_discussion_child_fab).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        itdcaaac form = Robolectric.buildActivity(itdcaaac.class, started.intent).setup().get();

        send(activity, started.intent, form, R.id.send_discussion_child, "Thank you!");
        // The reload is asynchronous, so the test waits for the second row before checking the
        // order.
        waitFor("the reply", () -> column(activity.findViewById(R.id.discussion_child_list), R.id.comment).size() == 2);
        List<String> expected = Arrays.asList("Paperback.", "Thank you!");
        assertEquals(expected, column(activity.findViewById(R.id.discussion_child_list), R.id.comment));
        // The server must hold the same two replies in the same order as the screen.
        assertEquals(expected, values(server("api/v3/item/discussion_child.php", "view_uid", "item-buku-sejarah",
                "discussion_view_uid", id), "comment"));
    }

    @Test
    public void noDiscussionsAndNoRepliesShowTheirTexts() {
        // item-kopi-sidikalang has no discussions and disc-kopi-2 has no replies, so loaded
        // returns on the visible empty text in both cases.
        assertEquals(View.VISIBLE, discussions("item-kopi-sidikalang").findViewById(R.id.no_discussion_text).getVisibility());
        assertEquals(View.VISIBLE, replies("item-kopi-gayo", "disc-kopi-2").findViewById(R.id.no_discussion_child_text).getVisibility());
    }

    @Test
    public void loggedOutUserCannotAskOrReply() {
        // No user is registered, so both screens are visited logged out.
        for (Activity activity : new Activity[] {discussions("item-kopi-gayo"), replies("item-kopi-gayo", "disc-kopi-1")}) {
            // The toast is cleared for each screen, so the second screen's check cannot pass on
            // the first screen's toast.
            ShadowToast.reset();
            // The two screens use different button ids; findViewById returns null where
            // add_discussion_fab is absent, so the reply screen's own button is tapped instead.
            View fab = activity.findViewById(R.id.add_discussion_fab);
            (fab != null ? fab : activity.findViewById(R.id.add_discussion_child_fab)).performClick();
            assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
            // Being refused means no form activity was started.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
