// Stand-in for the JPush SDK notification message (cn.jpush.android.api.NotificationMessage).
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public int notificationId;
    public int notificationType;
    public String notificationTitle;
    public String notificationContent;
    /** extras as a JSON object text */
    public String notificationExtras;
    public String notificationChannelId;
}
