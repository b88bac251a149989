/*
 * Host-side push entry points: starting JPush once consent is given, logging diagnostic state, and
 * routing received and clicked payloads into the Claw feature. init sets the static initialized
 * flag, which logState and clearNotifications check before touching JPush. receive and
 * syncRegistration act only when ClawBridge.init reports ready. A click takes two steps: open
 * validates the payload and relaunches ClawEntryActivity with it in the xbz_claw_push extra;
 * openClawMessage then checks the target user, drops quick repeats and records the handled event
 * in the xbz_push preferences.
 */
package com.selviro.elephantnose.push;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.selviro.claw.FeatureClaw;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.data.ClawPushMessage;
import com.selviro.claw.push.ClawPushDiagnostics;
import com.selviro.claw.push.ClawPushMessages;
import com.selviro.elephantnose.helper.ClawBridge;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.elephantnose.ui.ClawEntryActivity;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.SpUtil;

public final class PushManager {
    /**
     * Set only by init. Writes happen under the class lock, but other methods read it without that
     * lock.
     */
    private static boolean initialized;

    private PushManager() {
    }

    /**
     * Skips when already started, when the app key literal is empty, or when the agreement is not
     * accepted. Each skip is logged as init_skipped and leaves the flag false, so a later call
     * after consent can still start JPush.
     */
    public static synchronized void init(Context context) {
        if (initialized || "YOUR_JPUSH_APP_KEY".isEmpty()
                || !SpUtil.getInstance().getBoolean("is_checked_agreement", false)) {
            logState(context, "init_skipped");
            return;
        }
        JPushInterface.setDebugMode(false);
        JPushInterface.init(context.getApplicationContext());
        initialized = true;
        logState(context, "initialized");
        // Registration is refreshed right after start, once the bridge is ready.
        if (ClawBridge.init(context)) {
            FeatureClaw.getInstance().refreshPushRegistration();
        }
    }

    /**
     * Unlike init, this does not check consent or start JPush. It only logs, then refreshes
     * registration if the bridge is ready.
     */
    public static void syncRegistration(Context context) {
        logState(context, "sync_registration");
        if (ClawBridge.init(context)) {
            FeatureClaw.getInstance().refreshPushRegistration();
        }
    }

    /**
     * Does nothing unless diagnostics are on. JPush is queried only after init; before that, an
     * empty id and false are logged.
     */
    public static void logState(Context context, String stage) {
        if (!ClawPushDiagnostics.isEnabled()) {
            return;
        }
        // Below Android 13 there is no runtime notification permission, so it counts as granted.
        boolean permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || context.checkSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        ClawPushDiagnostics.log("XBZPush", "stage=" + stage
                + ", local device_id=" + (initialized ? JPushInterface.getRegistrationID(context) : "")
                + ", initialized=" + initialized
                + ", connected=" + (initialized && JPushInterface.getConnectionState(context))
                + ", push_stopped=" + (initialized && JPushInterface.isPushStopped(context))
                + ", notifications_enabled=" + NotificationManagerCompat.from(context).areNotificationsEnabled()
                + ", notification_permission=" + permission
                + ", binding_enabled=true"
                + ", app_key_configured=" + !"YOUR_JPUSH_APP_KEY".isEmpty()
                + ", privacy_agreed=" + SpUtil.getInstance()
                .getBoolean("is_checked_agreement", false)
                + ", variant=proEngine/release");
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            // Logs every channel; importance NONE is reported as blocked.
            for (NotificationChannel channel : manager.getNotificationChannels()) {
                ClawPushDiagnostics.log("XBZPush", "channel_id=" + channel.getId()
                        + ", importance=" + channel.getImportance()
                        + ", blocked=" + (channel.getImportance() == NotificationManager.IMPORTANCE_NONE));
            }
        }
    }

    /**
     * A payload that fails to parse, or arrives before the bridge is ready, is dropped without a
     * log.
     */
    public static void receive(Context context, String raw) {
        JsonObject push = ClawPushPayload.parse(raw);
        if (push != null && ClawBridge.init(context)) {
            FeatureClaw.getInstance().onPushMessage(toMessage(push));
        }
    }

    public static void open(Context context, String raw) {
        ClawPushDiagnostics.logJson("host.open.raw", raw);
        JsonObject payload = ClawPushPayload.parse(raw);
        if (payload == null) {
            ClawPushDiagnostics.log("PushRoute", "host click rejected: unsupported payload");
            return;
        }
        ClawPushDiagnostics.log("PushRoute", "host click action="
                + ClawPushPayload.value(payload, "claw_action")
                + ", schedule_id=" + ClawPushPayload.value(payload, "schedule_id")
                + ", task_id=" + ClawPushPayload.value(payload, "task_id")
                + ", event_id=" + ClawPushPayload.value(payload, "event_id"));
        // NEW_TASK is needed because the context may not be an activity. CLEAR_TOP reuses an
        // existing ClawEntryActivity in the task.
        context.startActivity(new Intent(context, ClawEntryActivity.class)
                .putExtra("xbz_claw_push", payload.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Returns true when the click is consumed, including when it is deliberately ignored. Returns
     * false when it was not handled.
     */
    public static boolean openClawMessage(Context context, String raw) {
        JsonObject payload = ClawPushPayload.parse(raw);
        if (payload == null) {
            return false;
        }
        String target = ClawPushPayload.value(payload, "target_user_id");
        // A payload addressed to another user is consumed without opening anything.
        if (!target.isEmpty() && !ClawAuthManager.getInstance().matchesCurrentUserId(target)) {
            return true;
        }

        String eventId = ClawPushPayload.value(payload, "event_id");
        SharedPreferences preferences = context.getSharedPreferences("xbz_push", Context.MODE_PRIVATE);
        // Without a logged-in user that has user info, returns false and records nothing.
        if (!LoginManager.getInstance().isLogin() || LoginManager.getInstance().getUserInfo() == null) {
            return false;
        }
        String userId = LoginManager.getInstance().getUserInfo().getUid();
        long now = System.currentTimeMillis();
        long elapsed = now - preferences.getLong("last_click_time", 0L);
        // A click with the same event and user within 2000 ms is dropped. For example, a last
        // click at 10000 and now at 11500 gives elapsed 1500, a duplicate. A negative elapsed,
        // from a clock set back, is not treated as a duplicate.
        if (!eventId.isEmpty() && eventId.equals(preferences.getString("last_click_id", ""))
                && userId.equals(preferences.getString("last_click_user", ""))
                && elapsed >= 0L && elapsed < 2000L) {
            return true;
        }
        boolean opened = FeatureClaw.getInstance().onPushMessageClick(context, toMessage(payload));
        // Only opened clicks that carry an event id are stored, so a click that failed to open can
        // be retried at once.
        if (opened && !eventId.isEmpty()) {
            preferences.edit()
                    .putString("last_click_id", eventId)
                    .putString("last_click_user", userId)
                    .putLong("last_click_time", now)
                    .apply();
        }
        return opened;
    }

    private static ClawPushMessage toMessage(JsonObject payload) {
        return ClawPushMessages.fromExtras(payload.toString());
    }

    /**
     * Uses the app context, and does nothing before init.
     */
    public static void clearNotifications() {
        Context context = ContextUtil.getAppContext();
        if (context != null && initialized) {
            JPushInterface.clearAllNotifications(context);
        }
    }
}
