/*
 * Drives the chat activity msgcvnac under Robolectric against the test server from ShopServerTest.
 * An item screen's message button starts the chat, the chat prefills a draft from the item, and
 * sending posts it, so the shown row and the server's stored messages can be compared. The static
 * helpers openChat, list, row and count are shared with PushTest. openChat waits until the list
 * has an adapter, so row and count must only be called after it returns. Every test but the
 * logged-out one registers a user first.
 */
package com.jalmenix.gkkdmedan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;
import com.jalmenix.gkkdmedan.act.msg.msgcvnac;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J24: chat with the home shop or an item's seller, opened from an item's message button. */
public class ChatTest extends ShopServerTest {
    /**
     * Builds the activity and runs it to resumed, then waits, because the conversation arrives
     * asynchronously. Until the adapter is set, list(chat).getAdapter() is null and count or row
     * would throw a NullPointerException.
     */
    static msgcvnac openChat(Intent intent) {
        msgcvnac chat = Robolectric.buildActivity(msgcvnac.class, intent).setup().get();
        waitFor("the conversation", () -> list(chat).getAdapter() != null);
        return chat;
    }

    static ListView list(msgcvnac chat) {
        return chat.findViewById(R.id.list);
    }

    /** Row i as the user sees it: side, name and text. */
    static String row(msgcvnac chat, int i) {
        // Passing null as convertView makes the adapter build a fresh row, so the result does not
        // depend on which rows the ListView has laid out.
        View row = list(chat).getAdapter().getView(i, null, list(chat));
        int gravity = ((LinearLayout) row.findViewById(R.id.message_layout)).getGravity();
        // Only a gravity with every END bit set counts as "end"; START shares just one of those
        // bits, so for example Gravity.START gives "start " and
        // Gravity.END|Gravity.CENTER_VERTICAL gives "end ".
        return ((gravity & Gravity.END) == Gravity.END ? "end " : "start ")
                + ((TextView) row.findViewById(R.id.name)).getText() + ": "
                + ((TextView) row.findViewById(R.id.message_content)).getText();
    }

    static int count(msgcvnac chat) {
        return list(chat).getAdapter().getCount();
    }

    @Test
    public void messageButtonOpensChatWithDraftAndSendsIt() throws Exception {
        // The registered name reappears as the sender name in the rows of the user's own messages
        // below.
        register("Chat User");
        ItmVActivity item = Robolectric.buildActivity(ItmVActivity.class, new Intent()
                .putExtra(AppUtils.extraSelectedListViewId, "item-kopi-gayo")).setup().get();
        // The item must be loaded and the button must have its listener before the click, or
        // performClick would not reach the handler that starts the chat.
        waitFor("the item", () -> item.findViewById(R.id.button_message) != null && item.item != null
                && item.findViewById(R.id.button_message).hasOnClickListeners());
        item.findViewById(R.id.button_message).performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is fed to openChat by hand.
        Intent started = shadowOf(item).getNextStartedActivity();
        assertEquals(msgcvnac.class.getName(), started.getComponent().getClassName());

        msgcvnac chat = openChat(started);
        EditText input = chat.findViewById(R.id.msg_input);
        // The draft is the item name, a newline, then the same name-plus-link text the share
        // action sends in ItemActionsTest, followed by two newlines.
        assertEquals("Kopi Arabika Gayo 250 g\nKopi Arabika Gayo 250 g https://www.example.com/gkkdmedan/kopi-gayo\n\n",
                input.getText().toString());
        assertEquals("GKKD Medan Store", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        // A fresh user starts with an empty conversation, so the sent message must land in row 0.
        assertEquals(0, count(chat));

        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the sent message", () -> count(chat) == 1);
        // The two trailing newlines of the draft are gone in the sent row, and the row sits on the
        // end side under the user's name.
        assertEquals("end Chat User: Kopi Arabika Gayo 250 g\nKopi Arabika Gayo 250 g https://www.example.com/gkkdmedan/kopi-gayo",
                row(chat, 0));
        // The input is cleared only after the message shows, so a successful send leaves an empty
        // field.
        assertEquals("", input.getText().toString());
        // the new user has no photo: the placeholder shows beside the message
        View avatar = list(chat).getAdapter().getView(0, null, list(chat)).findViewById(R.id.message_image_end);
        assertEquals(View.VISIBLE, avatar.getVisibility());
        assertNotNull(avatar.getBackground());

        // an empty input sends nothing; the next message is listed after the first
        chat.findViewById(R.id.btn_send).performClick();
        input.setText("Is it in stock?");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the second message", () -> count(chat) == 2);
        assertEquals("end Chat User: Is it in stock?", row(chat, 1));
        // The list scrolls to its newest row: with 2 rows, the selected position must be 1.
        assertEquals(list(chat).getCount() - 1, list(chat).getSelectedItemPosition());
        // Neither the empty tap nor the two real sends may raise a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Reads the conversation back with the same token. These parameters are PushTest's chat
        // push with the sides swapped: from_type 2 with "-" and to_type 1 with "gkkdmedan".
        JSONObject saved = post("api/v3/message/get.php", "token", new SessionManager(chat).getUserToken(),
                "from_type", "2", "from_view_uid", "-", "to_type", "1", "to_view_uid", "gkkdmedan");
        // Exactly two stored messages shows that the empty tap posted nothing.
        assertEquals(2, saved.getJSONObject("message").getJSONArray("messages").length());
        String sentAt = saved.getJSONObject("message").getJSONArray("messages").getJSONObject(1).getString("creation_date");
        View first = list(chat).getAdapter().getView(0, null, list(chat));
        // The first row's date label must equal the second stored message's creation_date run
        // through AppUtils.formatTimestamp, so both sends are expected to format to the same text.
        assertEquals(AppUtils.formatTimestamp(sentAt), ((TextView) first.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void anotherShopsServiceIsDiscussedWithThatShop() {
        register("Chat User");
        ItmVActivity item = Robolectric.buildActivity(ItmVActivity.class, new Intent()
                .putExtra(AppUtils.extraSelectedListViewId, "item-jahit-sepatu")).setup().get();
        waitFor("the item", () -> item.item != null && item.findViewById(R.id.button_message).hasOnClickListeners());
        item.findViewById(R.id.button_message).performClick();
        msgcvnac chat = openChat(shadowOf(item).getNextStartedActivity());
        // An item from another shop opens the chat with that seller, so the toolbar shows the
        // seller's name instead of the home shop.
        assertEquals("Sepatu Lokal", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the sent message", () -> count(chat) == 1);
        // The message is stored under to_view_uid "toko-lain". If the key is missing,
        // optJSONObject returns null and the chained call throws instead of failing an assertion.
        assertEquals(1, post("api/v3/message/get.php", "token", new SessionManager(chat).getUserToken(), "from_type", "2",
                "from_view_uid", "-", "to_type", "1", "to_view_uid", "toko-lain").optJSONObject("message").optJSONArray("messages").length());
    }

    @Test
    public void offlineSendKeepsTheTextAndSaysSo() {
        register("Chat User");
        // The extra supplies the draft text "Hello?"; no item id is passed.
        msgcvnac chat = openChat(new Intent().putExtra(AppUtils.extraSelectedMessageContent, "Hello?"));
        EditText input = chat.findViewById(R.id.msg_input);
        // Clearing the active network makes the app see no connection. The toast is then read
        // without waiting, so the offline check happens during the click itself.
        shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals(chat.getString(R.string.no_connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Hello?", input.getText().toString());
    }

    @Test
    public void aSendThatFailsOrIsRefusedKeepsTheTextAndSaysSo() {
        register("Chat User");
        msgcvnac chat = openChat(new Intent().putExtra(AppUtils.extraSelectedMessageContent, "Hello?"));
        EditText input = chat.findViewById(R.id.msg_input);
        // whileRefused makes the server refuse the send endpoint for the length of the block. The
        // app must show the "No internet connection" toast and keep the draft.
        whileRefused("api/v3/message/send.php", () -> {
            chat.findViewById(R.id.btn_send).performClick();
            waitFor("the failure", () -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals("Hello?", input.getText().toString());

        // A token the server won't accept makes it refuse the send. Its message is shown as a
        // toast and the draft stays in the field.
        new SessionManager(chat).saveLoginToken("expired");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the refusal", () -> "Please log in first.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Hello?", input.getText().toString());
    }

    @Test
    public void loggedOutChatShowsTheServersRefusal() {
        // No user is registered and the intent has no extras, so the server refuses the
        // conversation: the refusal is toasted and the list never gets an adapter.
        msgcvnac chat = Robolectric.buildActivity(msgcvnac.class, new Intent()).setup().get();
        waitFor("the refusal", () -> "Please log in first.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(list(chat).getAdapter());
    }
}
