// Stand-in for the JPush SDK entry (cn.jpush.android.api.JPushInterface). No push server exists here:
// init creates a device registration id once, keeps it in SharedPreferences and reports it to the
// app's receiver; the connection is reported as up after init; notifications are cleared through the
// system NotificationManager.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * The registration id survives restarts in preferences, but the initialized flag lives only in
 * this process, so getRegistrationID and the connection state read empty and down until init runs.
 */
public final class JPushInterface {
    private static final String PREFS = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static volatile boolean initialized;
    private static volatile boolean debug;

    private JPushInterface() {}

    public static void setDebugMode(boolean enabled) { debug = enabled; }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        if (debug) Log.d("JPush", "init registration_id=" + prefs.getString(KEY_REGISTRATION_ID, ""));
        if (initialized) return;
        initialized = true;
        JPushMessageReceiver.deliver(context, new Intent(JPushMessageReceiver.ACTION_REGISTRATION)
                .putExtra("registrationId", getRegistrationID(context)));
    }

    /** Empty until init has run. */
    public static String getRegistrationID(Context context) {
        return initialized ? prefs(context).getString(KEY_REGISTRATION_ID, "") : "";
    }

    public static boolean getConnectionState(Context context) { return initialized; }

    public static boolean isPushStopped(Context context) { return !initialized; }

    public static boolean getKeepLongConnInBackground(Context context) { return false; }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) manager.cancelAll();
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) manager.cancel(notificationId);
    }

    /**
     * Only logs, in debug mode; the SDK sends the open report to its server.
     */
    public static void reportNotificationOpened(Context context, String msgId, byte platform) {
        if (debug) Log.d("JPush", "notification opened msg_id=" + msgId + " platform=" + platform);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
