// Stand-in for the Umeng default message handler (com.umeng.message.UmengMessageHandler): posts the
// message as a plain system notification.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.api.UPushMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * Posts each message as a plain notification on one fixed channel, titled and worded from the
 * message, with the message id's hash as the notification id (0 when there is none).
 */
public class UmengMessageHandler implements UPushMessageHandler {
    private static final String CHANNEL_ID = "umeng_push";

    @Override
    public void handleMessage(Context context, UMessage message) {
        if (context == null || message == null) return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) return;
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setAutoCancel(true)
                .build();
        String id = message.getMsgId();
        manager.notify(id == null ? 0 : id.hashCode(), notification);
    }
}
