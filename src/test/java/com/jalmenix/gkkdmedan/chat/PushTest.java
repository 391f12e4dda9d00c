/*
 * Simulates push messages by starting FirebaseMessagingService with an intent whose extras carry
 * the push fields, then checks the notifications Robolectric records. A chat push from the home
 * shop "gkkdmedan" yields a notification that opens msgcvnac, and an order push opens ordetact
 * with the order id. A chat push from another sender yields none. The reload tests fake the chat
 * as the app's top task with chatOnTop, store a reply on the server and then push it. They wait
 * for the open chat's row count to grow, also after the chat was stopped and resumed, or
 * recreated.
 */
package com.jalmenix.gkkdmedan.chat;

import static com.jalmenix.gkkdmedan.chat.ChatTest.count;
import static com.jalmenix.gkkdmedan.chat.ChatTest.list;
import static com.jalmenix.gkkdmedan.chat.ChatTest.openChat;
import static com.jalmenix.gkkdmedan.chat.ChatTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.msg.msgcvnac;
import com.jalmenix.gkkdmedan.act.ord.ordetact;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;
import java.util.List;

/** N2 push notifications (chat and order) and N3 the open chat's reload on a chat push. */
public class PushTest extends ShopServerTest {
    /**
     * The arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
     * the last key. create() and then startCommand(0, 1) deliver the intent to the service's
     * onStartCommand with flags 0 and start id 1.
     */
    private static void push(String... keyValues) {
        Intent data = new Intent();
        for (int i = 0; i < keyValues.length; i += 2) data.putExtra(keyValues[i], keyValues[i + 1]);
        Robolectric.buildService(FirebaseMessagingService.class, data).create().startCommand(0, 1);
    }

    /**
     * Category "0", from_type 1 and to_type 2 with to_view_uid "-" is the shape of a shop-to-user
     * chat message. Only the sender id and the text vary.
     */
    private static void chatPush(String fromViewUid, String text) {
        push("category", "0", "title", "GKKD Medan Store", "message", text, "from_type", "1",
                "from_view_uid", fromViewUid, "to_type", "2", "to_view_uid", "-");
    }

    /**
     * Every notification posted to the application's NotificationManager so far. Each Robolectric
     * test gets a fresh application, which the zero-count test relies on.
     */
    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The intent saved in the notification's PendingIntent, which is what tapping the notification
     * would start.
     */
    private static Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void shopChatPushNotifiesOpensTheChatAndReloadsItWhileOpen() {
        String user = register("Chat User");
        // The reply is stored on the server first, so the chat opened from the notification has a
        // message to load.
        post("standin/message_reply", "username", user, "input", "Welcome to our shop!");
        chatPush("gkkdmedan", "Welcome to our shop!");
        assertEquals(1, notifications().size());
        assertEquals("Welcome to our shop!", shadowOf(notifications().get(0)).getContentText());
        Intent intent = opened(notifications().get(0));
        assertEquals(msgcvnac.class.getName(), intent.getComponent().getClassName());
        // The sender id travels as an extra, and the chat opened from it must show that sender's
        // conversation.
        assertEquals("gkkdmedan", intent.getStringExtra(AppUtils.extraSelectedMessageToViewId));

        msgcvnac chat = openChat(intent);
        // The shop's messages sit on the start side under the shop's name.
        assertEquals("start GKKD Medan Store: Welcome to our shop!", row(chat, 0));

        // the system reports the chat as the app's top activity; the shop writes again
        chatOnTop();
        post("standin/message_reply", "username", user, "input", "We open at 8.");
        chatPush("gkkdmedan", "We open at 8.");
        // The reload happens asynchronously, so the test waits for the second row before reading
        // it.
        waitFor("the shop's second reply", () -> count(chat) == 2);
        assertEquals("start GKKD Medan Store: We open at 8.", row(chat, 1));
    }

    @Test
    public void openChatStillReloadsAfterLeavingAndComingBackAndAfterARotation() {
        String user = register("Chat User");
        // Built without extras; the replies from "gkkdmedan" still show, so by default the chat
        // shows the home shop's conversation.
        ActivityController<msgcvnac> screen = Robolectric.buildActivity(msgcvnac.class).setup();
        waitFor("the conversation", () -> list(screen.get()).getAdapter() != null);
        chatOnTop();
        // The push arrives only after the screen has been paused, stopped, restarted and resumed.
        // The reload must therefore still work after the activity comes back.
        screen.pause().stop().restart().resume();
        post("standin/message_reply", "username", user, "input", "Still there?");
        chatPush("gkkdmedan", "Still there?");
        waitFor("the reply after coming back", () -> count(screen.get()) == 1);

        // recreate() replaces the activity as a rotation does. screen.get() then returns the new
        // instance, which must pick up the next push and show both replies.
        screen.recreate();
        post("standin/message_reply", "username", user, "input", "We open at 8.");
        chatPush("gkkdmedan", "We open at 8.");
        waitFor("the reply after a rotation", () -> count(screen.get()) == 2);
    }

    /**
     * Gives the ActivityManager a single app task whose top activity is msgcvnac. Both reload
     * tests call this before pushing.
     */
    private static void chatOnTop() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo top = new ActivityManager.RecentTaskInfo();
        top.topActivity = new ComponentName(app, msgcvnac.class);
        shadowOf(task).setTaskInfo(top);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
    }

    @Test
    public void chatPushFromAnotherSenderPostsNoNotification() {
        // No user is registered, and the sender id differs from the home shop's, so the service
        // must post nothing.
        chatPush("tokolain", "Buy from us instead!");
        assertEquals(0, notifications().size());
    }

    @Test
    public void orderPushNotificationOpensTheOrder() {
        // Order pushes use category "4" and carry the order id in view_uid, which must come back
        // as the extraSelectedOrderId of the opened intent.
        push("category", "4", "title", "Order sent", "message", "Your order is on its way.", "view_uid", "ORD-12345");
        assertEquals(1, notifications().size());
        Intent intent = opened(notifications().get(0));
        assertEquals(ordetact.class.getName(), intent.getComponent().getClassName());
        assertEquals("ORD-12345", intent.getStringExtra(AppUtils.extraSelectedOrderId));
    }
}
