/*
 * Handles JPush receiver callbacks and passes Claw pushes to whichever listener the JPush adapter
 * last registered, fetched through JPushPushAdapter.listener() on every event. Most handlers first
 * call ensureClawReady, then turn notification extras into a ClawPushMessage through
 * notification() and log the event. When a notification arrives, reminders or spoken playback are
 * tried for the addressed user before the listener gets the message. Display decisions come from
 * suppressNotification, which both isNeedShowNotification and onNotifyMessageShow use. A click
 * goes to the listener first and reaches JPush's default handling only if the listener does not
 * consume it.
 */
package com.selviro.claw.push.transport;

import android.content.Context;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.data.ClawPushMessage;
import com.selviro.claw.home.ClawHomeMessageParser;
import com.selviro.claw.push.ClawPushAdapter;
import com.selviro.claw.push.ClawPushDiagnostics;
import com.selviro.claw.push.ClawPushMessages;
import com.selviro.claw.reminder.ClawPlainScheduleNotification;
import com.selviro.claw.reminder.ClawReminderSettings;
import com.selviro.claw.reminder.ClawReminders;
import com.selviro.claw.speech.ClawNotificationSpeech;
import com.selviro.claw.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives JPush events and forwards them to the active Claw push listener.
 */
public class ClawJPushReceiver extends JPushMessageReceiver {

    /**
     * Hook called before a push event is handled. Empty by default.
     */
    protected void ensureClawReady(Context context) {
    }

    @Override
    public void onCommandResult(Context context, CmdMessage message) {
        super.onCommandResult(context, message);
        if (message == null) return;
        // A missing extras bundle gives platform -1 and an empty token; when the "token" key is
        // empty, the "ttoken" key is tried. Only whether a vendor token exists is logged, never
        // the token itself.
        int platform = message.extra == null ? -1 : message.extra.getInt("platform", -1);
        String token = message.extra == null ? "" : message.extra.getString("token", "");
        if (token.isEmpty() && message.extra != null) {
            token = message.extra.getString("ttoken", "");
        }
        LogUtil.info("ClawPushTransport", "event=command_result cmd=" + message.cmd
                + " error_code=" + message.errorCode
                + " platform=" + platform
                + " vendor_token_present=" + !token.isEmpty());
    }

    @Override
    public void onConnected(Context context, boolean connected) {
        super.onConnected(context, connected);
        LogUtil.info("ClawPushTransport", "event=connection_changed connected=" + connected
                + " keep_in_background=" + JPushInterface.getKeepLongConnInBackground(context));
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        ensureClawReady(context);
        // The listener is null while no JPushPushAdapter has been started, so the registration id
        // is logged but not passed on.
        ClawPushAdapter.Listener listener = JPushPushAdapter.listener();
        ClawPushDiagnostics.log("JPush", "event=register"
                + ", local device_id=" + registrationId
                + ", listener_ready=" + (listener != null));
        if (listener != null) listener.onRegistered(registrationId);
    }

    @Override
    public void onMessage(Context context, CustomMessage message) {
        ensureClawReady(context);
        // Full object and extras dumps are built only when diagnostics are enabled, because they
        // are verbose.
        if (ClawPushDiagnostics.isEnabled()) {
            ClawPushDiagnostics.logObject("JPush.custom_message", message);
            ClawPushDiagnostics.logJson("JPush.custom_message.extras", message.extra);
        }
        ClawPushAdapter.Listener listener = JPushPushAdapter.listener();
        ClawPushMessage clawMessage = ClawPushMessages.fromExtras(message.extra);
        ClawPushDiagnostics.log("JPush", "event=custom_message"
                + ", message_id=" + message.messageId
                + ", claw_payload=" + (clawMessage != null)
                + ", listener_ready=" + (listener != null));
        // A null conversion means the extras carried no Claw payload, so the listener gets only
        // the generic onNotificationReceived signal.
        if (listener == null) return;
        if (clawMessage != null) {
            listener.onMessage(clawMessage);
        } else {
            listener.onNotificationReceived();
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        ensureClawReady(context);
        ClawPushAdapter.Listener listener = JPushPushAdapter.listener();
        // May be null for non-Claw notifications, and every later step must allow for that.
        ClawPushMessage parsedMessage = notification(message);
        logNotification("notification_arrived", message, listener);
        if (listener != null) {
            String recipient = ClawHomeMessageParser.recipient(parsedMessage);
            // An empty recipient counts as unaddressed and goes to whoever is signed in; otherwise
            // reminders and speech run only for the matching user.
            if (recipient.isEmpty()
                    || ClawAuthManager.getInstance().matchesCurrentUserId(recipient)) {
                // Prefers the Claw message id and falls back to the JPush msgId. Because
                // notification() already fills an empty id from msgId, the fallback mostly applies
                // when parsedMessage is null.
                String notificationId = parsedMessage == null
                        || parsedMessage.getMessageId() == null
                        || parsedMessage.getMessageId().isEmpty()
                        ? message.msgId : parsedMessage.getMessageId();
                // Speech is attempted only when the reminder path returns null, so a push handled
                // as a reminder is not also spoken.
                if (ClawReminders.push(context, parsedMessage) == null) {
                    // The plain-schedule popup is offered as the speech fallback only for non-Claw
                    // notifications whose extras pass isPlainExtras; in every other case the
                    // fallback is null.
                    Runnable fallback = parsedMessage == null
                            && ClawPlainScheduleNotification.isPlainExtras(
                            message.notificationExtras)
                            ? ClawReminders.plainSchedulePopup(context, notificationId,
                            message.notificationTitle, message.notificationContent) : null;
                    ClawNotificationSpeech.push(context, notificationId,
                            message.notificationTitle, message.notificationContent, fallback);
                }
            }
        }
        // Forwarding to the listener does not depend on the recipient check above, so even a push
        // for another user still reaches the listener.
        if (listener == null) return;
        if (parsedMessage != null) {
            listener.onMessage(parsedMessage);
        } else {
            listener.onNotificationReceived();
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        ensureClawReady(context);
        ClawPushAdapter.Listener listener = JPushPushAdapter.listener();
        // Click parsing also uses the notification title and content, unlike the arrival path.
        ClawPushMessage clawMessage = notification(message, true);
        logNotification("notification_opened", message, listener);
        // A listener returning true consumes the click; otherwise JPush's default open behaviour
        // runs.
        if (listener != null && clawMessage != null && listener.onNotificationClick(context, clawMessage)) {
            return;
        }
        super.onNotifyMessageOpened(context, message);
    }

    @Override
    public void onNotifyMessageUnShow(Context context, NotificationMessage message) {
        super.onNotifyMessageUnShow(context, message);
        ensureClawReady(context);
        logNotification("notification_not_shown", message, JPushPushAdapter.listener());
        // For a notification the system did not display, a reminder is attempted with the extra
        // argument false. If that returns null and the extras are plain schedule extras, the
        // plain-schedule fallback runs, keyed by the raw JPush msgId.
        if (JPushPushAdapter.listener() != null
                && ClawReminders.push(context, notification(message), false) == null
                && ClawPlainScheduleNotification.isPlainExtras(
                message.notificationExtras)) {
            ClawReminders.plainScheduleFallback(context, message.msgId,
                    message.notificationTitle, message.notificationContent);
        }
    }

    @Override
    public void onNotifyMessageShow(Context context, NotificationMessage message) {
        super.onNotifyMessageShow(context, message);
        ensureClawReady(context);
        logNotification("notification_shown", message, JPushPushAdapter.listener());
        // This removes, after display, a notification that should have been suppressed but was
        // shown anyway.
        if (suppressNotification(context, message)) {
            JPushInterface.clearNotificationById(context, message.notificationId);
        }
    }

    @Override
    public boolean isNeedShowNotification(
            Context context, NotificationMessage message, String activityName) {
        ensureClawReady(context);
        // Returning false here stops JPush from displaying the notification at all.
        if (suppressNotification(context, message)) return false;
        return super.isNeedShowNotification(context, message, activityName);
    }

    /**
     * Plain-schedule suppression is checked first. Otherwise the notification is hidden only when
     * the reminder path returns TRUE and either a listener is active or reminders are disabled; a
     * null or false result keeps it visible.
     */
    private static boolean suppressNotification(Context context,
                                                NotificationMessage message) {
        if (ClawReminders.suppressPlainSchedule(context, message.notificationExtras,
                message.notificationTitle, message.notificationContent)) {
            return true;
        }
        return (JPushPushAdapter.listener() != null
                || !ClawReminderSettings.enabled(context))
                && Boolean.TRUE.equals(ClawReminders.push(context, notification(message)));
    }

    private static ClawPushMessage notification(NotificationMessage message) {
        return notification(message, false);
    }

    /**
     * Builds the message from click-aware parsing or plain extras. It fills a missing message id
     * from msgId and records msgId under "claw_delivery_id" in a new extras map. The notification
     * title and content overwrite parsed ones, and the display type is always set to
     * "notification", so the rest of the code treats it like a UMeng notification push. Returns
     * null when parsing yields nothing.
     */
    private static ClawPushMessage notification(NotificationMessage message, boolean click) {
        ClawPushMessage clawMessage = click
                ? ClawPushMessages.fromNotificationClick(message.notificationExtras,
                message.notificationTitle, message.notificationContent)
                : ClawPushMessages.fromExtras(message.notificationExtras);
        if (clawMessage == null) return null;
        if (clawMessage.getMessageId() == null || clawMessage.getMessageId().isEmpty()) {
            clawMessage.setMessageId(message.msgId);
        }
        if (message.msgId != null && !message.msgId.isEmpty()) {
            Map<String, String> extra = new HashMap<>(clawMessage.getExtra());
            extra.put("claw_delivery_id", message.msgId);
            clawMessage.setExtra(extra);
        }
        clawMessage.setTitle(message.notificationTitle);
        clawMessage.setContent(message.notificationContent);
        clawMessage.setDisplayType("notification");
        return clawMessage;
    }

    private static void logNotification(String event, NotificationMessage message,
                                        ClawPushAdapter.Listener listener) {
        if (ClawPushDiagnostics.isEnabled()) {
            ClawPushDiagnostics.logObject("JPush." + event, message);
            ClawPushDiagnostics.logJson("JPush." + event + ".extras",
                    message.notificationExtras);
        }
        // This summary line is written for every event, whether or not the detailed dumps above
        // are enabled.
        ClawPushDiagnostics.log("JPush", "event=" + event
                + ", message_id=" + message.msgId
                + ", notification_id=" + message.notificationId
                + ", channel_id=" + message.notificationChannelId
                + ", type=" + message.notificationType
                + ", listener_ready=" + (listener != null));
    }
}
