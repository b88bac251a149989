// Stand-in for the JPush SDK receiver base (cn.jpush.android.service.JPushMessageReceiver). The SDK
// delivers its events as broadcasts to the app's receivers declared for RECEIVER_MESSAGE; onReceive
// turns the stand-in actions below (extras named like the message fields) into the matching callback.
// A notification the receiver lets show is posted to the system; its tap opens the app's activity
// declared for ACTION_NOTIFICATION_OPENED with the message as "JMessageExtra", else it comes back
// here as onNotifyMessageOpened.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * onConnected, onCommandResult and onNotifyMessageDismiss are never called by this stub, unlike
 * the SDK, which calls them as its connection, commands and dismissed notifications occur;
 * isNeedShowNotification is always asked with a null activity name before anything is posted.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";

    /** Hands an event to each receiver of the app declared for RECEIVER_MESSAGE. */
    public static void deliver(Context context, Intent event) {
        Intent query = new Intent(RECEIVER_MESSAGE).setPackage(context.getPackageName());
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
            context.sendBroadcast(new Intent(event).setComponent(
                    new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name)));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) return;
        switch (action) {
            case ACTION_REGISTRATION:
                onRegister(context, intent.getStringExtra("registrationId"));
                break;
            case ACTION_MESSAGE_RECEIVED: {
                CustomMessage message = new CustomMessage();
                message.messageId = intent.getStringExtra("messageId");
                message.title = intent.getStringExtra("title");
                message.message = intent.getStringExtra("message");
                message.extra = intent.getStringExtra("extra");
                onMessage(context, message);
                break;
            }
            case ACTION_NOTIFICATION_RECEIVED: {
                NotificationMessage message = notification(intent);
                onNotifyMessageArrived(context, message);
                if (isNeedShowNotification(context, message, null)) {
                    show(context, intent, message);
                    onNotifyMessageShow(context, message);
                } else {
                    onNotifyMessageUnShow(context, message);
                }
                break;
            }
            case ACTION_NOTIFICATION_OPENED:
                onNotifyMessageOpened(context, notification(intent));
                break;
            default:
                break;
        }
    }

    private static NotificationMessage notification(Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.msgId = intent.getStringExtra("msgId");
        message.notificationId = intent.getIntExtra("notificationId", 0);
        message.notificationTitle = intent.getStringExtra("notificationTitle");
        message.notificationContent = intent.getStringExtra("notificationContent");
        message.notificationExtras = intent.getStringExtra("notificationExtras");
        message.notificationChannelId = intent.getStringExtra("notificationChannelId");
        return message;
    }

    private void show(Context context, Intent event, NotificationMessage message) {
        JsonObject click = new JsonObject();
        click.addProperty("msg_id", message.msgId);
        click.addProperty("rom_type", 0);
        click.addProperty("n_title", message.notificationTitle);
        click.addProperty("n_content", message.notificationContent);
        if (message.notificationExtras != null) click.add("n_extras", JsonParser.parseString(message.notificationExtras));
        Intent open = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
                .putExtra("JMessageExtra", click.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The request code is the notification id, so a later notification with the same id
        // replaces both the posted notification and, through FLAG_UPDATE_CURRENT, the extras its
        // tap delivers.
        PendingIntent tap = context.getPackageManager().resolveActivity(open, 0) != null
                ? PendingIntent.getActivity(context, message.notificationId, open, flags)
                : PendingIntent.getBroadcast(context, message.notificationId, new Intent(event)
                .setAction(ACTION_NOTIFICATION_OPENED).setComponent(new ComponentName(context, getClass())), flags);
        String channel = message.notificationChannelId == null ? "JPush" : message.notificationChannelId;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(message.notificationId, new Notification.Builder(context, channel)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.notificationTitle)
                .setContentText(message.notificationContent)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }

    public void onCommandResult(Context context, CmdMessage message) {}

    public void onConnected(Context context, boolean connected) {}

    public void onRegister(Context context, String registrationId) {}

    public void onMessage(Context context, CustomMessage message) {}

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {}

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {}

    public void onNotifyMessageUnShow(Context context, NotificationMessage message) {}

    public void onNotifyMessageShow(Context context, NotificationMessage message) {}

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {}

    /** Whether the SDK should show the system notification for this message; shown by default. */
    public boolean isNeedShowNotification(Context context, NotificationMessage message, String activityName) {
        return true;
    }
}
