package com.jalmenix.gkkdmedan.item;

import static com.jalmenix.gkkdmedan.item.ItemViewTest.column;
import static com.jalmenix.gkkdmedan.item.ItemViewTest.newUser;
import static com.jalmenix.gkkdmedan.item.ItemViewTest.open;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J20–J23: an item's discussions, asking a question, the replies of one, replying. */
public class ItemDiscussionTest extends ShopServerTest {

    /** Starts an activity with the extras given (name, value ...) and waits until its list is shown or empty. */
    private static <A extends Activity> A start(Class<A> type, int list, int empty, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return loaded(Robolectric.buildActivity(type, intent).setup().get(), list, empty);
    }

    private static <A extends Activity> A loaded(A activity, int list, int empty) {
        waitFor("the list", () -> ((ListView) activity.findViewById(list)).getAdapter() != null
                || activity.findViewById(empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The comments the server lists for an item (or for a discussion's replies). */
    private static List<String> serverComments(String path, String... params) {
        JSONArray rows = post(path, params).optJSONObject("discussion").optJSONArray("discussions");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) out.add(rows.optJSONObject(i).optString("comment"));
        return out;
    }

    /**
     * Taps send with nothing typed (nothing may go out: the server would refuse it with a toast),
     * then types the comment, sends it and returns the closed form's result to the list screen.
     */
    private static void send(Activity list, Intent started, Activity form, int send, String comment) {
        form.findViewById(send).performClick();
        ((EditText) form.findViewById(R.id.comment)).setText(comment);
        form.findViewById(send).performClick();
        waitFor("the form to close", form::isFinishing);
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void discussionsOfAnItemAreListed() {
        ItmVActivity item = open("item-kopi-gayo");
        item.findViewById(R.id.discussion_text).performClick();
        Intent next = shadowOf(item).getNextStartedActivity();
        assertEquals(itdact.class.getName(), next.getComponent().getClassName());
        itdact activity = loaded(Robolectric.buildActivity(itdact.class, next).setup().get(), R.id.discussion_list, R.id.no_discussion_text);
        ListView list = activity.findViewById(R.id.discussion_list);
        List<String> comments = column(list, R.id.comment);
        assertEquals(serverComments("api/v3/item/discussion.php", "view_uid", "item-kopi-gayo"), comments);
        assertTrue(comments.containsAll(Arrays.asList("Is this arabica or robusta?", "Beans or ground?")));
        assertEquals("Budi Santoso", column(list, R.id.name).get(comments.indexOf("Is this arabica or robusta?")));
    }

    @Test
    public void askingAQuestionSendsItAndReloadsTheList() {
        newUser();
        itdact activity = start(itdact.class, R.id.discussion_list, R.id.no_discussion_text,
                AppUtils.extraSelectedListViewId, "item-buku-sejarah");
        activity.findViewById(R.id.add_discussion_fab).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(130, started.requestCode & 0xffff);
        itdaact form = Robolectric.buildActivity(itdaact.class, started.intent).setup().get();

        int before = serverComments("api/v3/item/discussion.php", "view_uid", "item-buku-sejarah").size();
        String question = "Is there an English edition? " + System.nanoTime();
        send(activity, started.intent, form, R.id.send_discussion, question);
        waitFor("the new question", () -> column(activity.findViewById(R.id.discussion_list), R.id.comment).contains(question));
        assertEquals(before + 1, serverComments("api/v3/item/discussion.php", "view_uid", "item-buku-sejarah").size());
    }

    @Test
    public void repliesOfADiscussionAreListed() {
        itdact discussions = start(itdact.class, R.id.discussion_list, R.id.no_discussion_text,
                AppUtils.extraSelectedListViewId, "item-kopi-gayo");
        ListView list = discussions.findViewById(R.id.discussion_list);
        int row = column(list, R.id.comment).indexOf("Is this arabica or robusta?");
        list.getAdapter().getView(row, null, list).findViewById(R.id.view_discussion).performClick();
        Intent next = shadowOf(discussions).getNextStartedActivity();
        assertEquals(itdca.class.getName(), next.getComponent().getClassName());

        itdca activity = loaded(Robolectric.buildActivity(itdca.class, next).setup().get(),
                R.id.discussion_child_list, R.id.no_discussion_child_text);
        ListView replies = activity.findViewById(R.id.discussion_child_list);
        assertEquals(Arrays.asList("100% arabica from Takengon.", "Thanks, I wondered too."), column(replies, R.id.comment));
        assertEquals(Arrays.asList("GKKD Medan Store", "Andi Wijaya"), column(replies, R.id.name));
    }

    @Test
    public void replyingSendsItAndReloadsTheReplies() {
        String token = newUser();
        String question = "Hardcover or paperback? " + System.nanoTime();
        post("api/v3/item/discussion_add.php", "token", token, "view_uid", "item-buku-sejarah", "comment", question);
        JSONArray rows = post("api/v3/item/discussion.php", "view_uid", "item-buku-sejarah").optJSONObject("discussion").optJSONArray("discussions");
        String id = rows.optJSONObject(rows.length() - 1).optString("view_uid");
        post("standin/discussion_reply", "discussion_view_uid", id, "comment", "Paperback.");

        itdca activity = start(itdca.class, R.id.discussion_child_list, R.id.no_discussion_child_text,
                AppUtils.extraSelectedListViewId, "item-buku-sejarah", AppUtils.extraDiscussionViewUid, id);
        assertEquals(Arrays.asList("Toko Buku Bali"), column(activity.findViewById(R.id.discussion_child_list), R.id.name));
        activity.findViewById(R.id.add_discussion_child_fab).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(id, started.intent.getStringExtra(AppUtils.extraDiscussionViewUid));
        itdcaaac form = Robolectric.buildActivity(itdcaaac.class, started.intent).setup().get();

        send(activity, started.intent, form, R.id.send_discussion_child, "Thank you!");
        waitFor("the reply", () -> column(activity.findViewById(R.id.discussion_child_list), R.id.comment).size() == 2);
        assertEquals(Arrays.asList("Paperback.", "Thank you!"), column(activity.findViewById(R.id.discussion_child_list), R.id.comment));
        assertEquals(Arrays.asList("Paperback.", "Thank you!"), serverComments("api/v3/item/discussion_child.php",
                "view_uid", "item-buku-sejarah", "discussion_view_uid", id));
    }

    @Test
    public void noDiscussionsAndNoRepliesShowTheirTexts() {
        itdact discussions = start(itdact.class, R.id.discussion_list, R.id.no_discussion_text,
                AppUtils.extraSelectedListViewId, "item-kopi-sidikalang");
        assertEquals(View.VISIBLE, discussions.findViewById(R.id.no_discussion_text).getVisibility());
        itdca replies = start(itdca.class, R.id.discussion_child_list, R.id.no_discussion_child_text,
                AppUtils.extraSelectedListViewId, "item-kopi-gayo", AppUtils.extraDiscussionViewUid, "disc-kopi-2");
        assertEquals(View.VISIBLE, replies.findViewById(R.id.no_discussion_child_text).getVisibility());
    }

    @Test
    public void loggedOutUserCannotAskOrReply() {
        itdact discussions = start(itdact.class, R.id.discussion_list, R.id.no_discussion_text,
                AppUtils.extraSelectedListViewId, "item-kopi-gayo");
        discussions.findViewById(R.id.add_discussion_fab).performClick();
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(discussions).getNextStartedActivity());

        itdca replies = start(itdca.class, R.id.discussion_child_list, R.id.no_discussion_child_text,
                AppUtils.extraSelectedListViewId, "item-kopi-gayo", AppUtils.extraDiscussionViewUid, "disc-kopi-1");
        ShadowToast.reset();
        replies.findViewById(R.id.add_discussion_child_fab).performClick();
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(replies).getNextStartedActivity());
    }
}
