/*
 * Turns incoming push data payloads into system notifications. The payload map is rebuilt from the
 * raw bundle when it is not already set, and its "category" value then picks the case. Category 0
 * is a conversation message, shown only when from_view_uid equals this app's view uid and
 * from_type is 1; category 4 is an order update that opens the order detail screen. Both cases
 * register the same notification channel on Android O and later and post with id 0, so a new
 * notification replaces the previous one. For messages, a broadcast with the conversation extras
 * is also sent when the conversation screen is in front.
 */
package com.jalmenix.gkkdmedan.helper;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.msg.msgcvnac;
import com.jalmenix.gkkdmedan.act.ord.ordetact;

import java.util.List;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public final void onMessageReceived(com.google.firebase.messaging.RemoteMessage remoteMessage) {
        android.app.Notification.Builder builder;
        NotificationManager notificationManager;
        // When the data map is unset, it is rebuilt from the bundle. Only String extras are kept,
        // and keys starting with "google." or "gcm." are dropped along with from, message_type and
        // collapse_key, leaving the sender's own fields.
        if (remoteMessage.data == null) {
            android.support.v4.util.ArrayMap<String, String> dataMap = new android.support.v4.util.ArrayMap<>();
            for (String key : remoteMessage.bundle.keySet()) {
                Object extra = remoteMessage.bundle.get(key);
                if (extra instanceof String) {
                    String value = (String) extra;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                        dataMap.put(key, value);
                    }
                }
            }
            // Stored back on the message so later reads reuse this map.
            remoteMessage.data = dataMap;
        }

        Map<String, String> responseMap = remoteMessage.data;
        // A missing or non-numeric category makes parseInt throw NumberFormatException; categories
        // other than 0 and 4 post nothing. from_type and to_type below follow the same rule.
        int notificationType = Integer.parseInt(responseMap.get("category"));
        if (notificationType == 0) {
            String title = responseMap.get("title");
            String content = responseMap.get("message");
            int fromType = Integer.parseInt(responseMap.get("from_type"));
            String fromViewId = responseMap.get("from_view_uid");
            int toType = Integer.parseInt(responseMap.get("to_type"));
            String toViewId = responseMap.get("to_view_uid");
            // Example: from_view_uid equal to R.string.app_view_uid with from_type 1 shows a
            // notification; the same uid with from_type 2, or any other uid, does nothing.
            if (fromViewId.equals(getString(R.string.app_view_uid)) && fromType == 1) {
                // message
                Intent intent = new Intent(FirebaseMessagingService.this, msgcvnac.class);
                // From and to are swapped for the opened screen: a payload with from_type 1 and
                // to_type 2 gives extraSelectedMessageFromType 2 and extraSelectedMessageToType 1,
                // and likewise for the view uids.
                intent.putExtra(AppUtils.extraSelectedMessageFromType, toType);
                intent.putExtra(AppUtils.extraSelectedMessageFromViewId, toViewId);
                intent.putExtra(AppUtils.extraSelectedMessageToViewId, fromViewId);
                intent.putExtra(AppUtils.extraSelectedMessageToType, fromType);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras
                // are replaced by those of the latest notification; the order branch uses the same
                // request code.
                PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Both branches use the channel id "JGJK"; creating a channel that already
                    // exists does not reset settings the user has changed.
                    String NOTIFICATION_CHANNEL_ID = "JGJK";
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "JGJK Name", NotificationManager.IMPORTANCE_DEFAULT);

                    // Configure the notification channel.
                    notificationChannel.setDescription("JGJK Channel");
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(AppUtils.getLayoutColor(FirebaseMessagingService.this));
                    // Pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
                    notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    notificationChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder = new Notification.Builder(FirebaseMessagingService.this, NOTIFICATION_CHANNEL_ID)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setSmallIcon(R.drawable.icon)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(pendingIntent)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setDefaults(Notification.DEFAULT_ALL);
                } else {
                    builder = new Notification.Builder(FirebaseMessagingService.this)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setSmallIcon(R.drawable.icon)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(pendingIntent)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setDefaults(Notification.DEFAULT_ALL);
                    // Below Android O there is no channel, so the builder's own settings apply; on
                    // Lollipop and later an empty vibration pattern is set after DEFAULT_ALL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setVibrate(new long[0]);
                    }
                }
                // Notification id 0 is shared with the order branch, so any new notification
                // replaces whatever this service posted before.
                notificationManager.notify(0, builder.build());

                ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                ComponentName componentInfo = null;
                // Finds the activity at the top of the app's task: on Android M and later from the
                // first entry of getAppTasks, before that from getRunningTasks(1). An empty list
                // leaves componentInfo null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<ActivityManager.AppTask> alltasks = activityManager.getAppTasks();
                    if (alltasks.size() > 0) {
                        componentInfo = alltasks.get(0).getTaskInfo().topActivity;
                    }
                } else {
                    List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager
                            .getRunningTasks(1);
                    if (runningTaskInfo.size() > 0) {
                        componentInfo = runningTaskInfo.get(0).topActivity;
                    }
                }
                // The notification above is posted in every case; the broadcast is added only when
                // the conversation screen is in front, with the same swapped extras as the intent.
                if (componentInfo != null && componentInfo.getClassName().equals(msgcvnac.class.getName())) {
                    Intent broadcastIntent = new Intent(AppUtils.keyMessageBroadcast);
                    broadcastIntent.putExtra(AppUtils.extraSelectedMessageFromType, toType);
                    broadcastIntent.putExtra(AppUtils.extraSelectedMessageFromViewId, toViewId);
                    broadcastIntent.putExtra(AppUtils.extraSelectedMessageToViewId, fromViewId);
                    broadcastIntent.putExtra(AppUtils.extraSelectedMessageToType, fromType);
                    sendBroadcast(broadcastIntent);
                }
            }

        } else if (notificationType == 4) {
            // order
            String title = responseMap.get("title");
            String content = responseMap.get("message");
            // The order's view_uid is passed as the selected order id for the detail screen.
            String viewUid = responseMap.get("view_uid");
            Intent intent = new Intent(FirebaseMessagingService.this, ordetact.class);
            intent.putExtra(AppUtils.extraSelectedOrderId, viewUid);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "JGJK";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "JGJK Name", NotificationManager.IMPORTANCE_DEFAULT);

                // Configure the notification channel.
                notificationChannel.setDescription("JGJK Channel");
                notificationChannel.enableLights(true);
                // Light colour here comes from colorPrimary, while the message branch uses
                // AppUtils.getLayoutColor, though both register the same channel id.
                notificationChannel.setLightColor(android.support.v4.content.ContextCompat.getColor(FirebaseMessagingService.this, R.color.colorPrimary));
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
                builder = new Notification.Builder(FirebaseMessagingService.this, NOTIFICATION_CHANNEL_ID)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(R.drawable.icon)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL);
            } else {
                builder = new Notification.Builder(FirebaseMessagingService.this)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(R.drawable.icon)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setVibrate(new long[0]);
                }
            }
            // Same id 0 as the message branch.
            notificationManager.notify(0, builder.build());
        }
    }
}
