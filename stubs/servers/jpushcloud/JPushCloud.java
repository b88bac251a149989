// Stand-in for the JPush push cloud (no copy of it can be had). A message sent to a registration id
// reaches the app on this device only while that app holds the id (JPushInterface registered it),
// as the SDK's broadcasts to the app's receiver: a pass-through message or a notification.
package jpushcloud;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

public final class JPushCloud {
    private static int nextNotificationId = 1;

    private JPushCloud() {
    }

    /** A pass-through message with its extras (a JSON object text); false when no app holds the id. */
    public static boolean sendMessage(Context app, String registrationId, String messageId, String extras) {
        return send(app, registrationId, new Intent(JPushMessageReceiver.ACTION_MESSAGE_RECEIVED)
                .putExtra("messageId", messageId)
                .putExtra("extra", extras));
    }

    /** A notification with its extras (a JSON object text); false when no app holds the id. */
    public static boolean sendNotification(Context app, String registrationId, String messageId,
                                           String title, String content, String extras) {
        return send(app, registrationId, new Intent(JPushMessageReceiver.ACTION_NOTIFICATION_RECEIVED)
                .putExtra("msgId", messageId)
                .putExtra("notificationId", nextNotificationId++)
                .putExtra("notificationTitle", title)
                .putExtra("notificationContent", content)
                .putExtra("notificationExtras", extras));
    }

    private static boolean send(Context app, String registrationId, Intent event) {
        String registered = JPushInterface.getRegistrationID(app);
        if (registered.isEmpty() || !registered.equals(registrationId)) return false;
        JPushMessageReceiver.deliver(app, event);
        return true;
    }
}
