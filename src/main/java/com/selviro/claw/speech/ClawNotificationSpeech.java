/*
 * Turns push notifications, schedule reminders and timer reminders into spoken text and hands each
 * one to ClawNotificationSpeechService in an intent. The intent carries snapshots of several
 * counters: the conversation revision, this class's revision, the auth and business generations,
 * the scope and the timer definition token. The service calls allowed() on arrival and again while
 * the item waits or plays, and allowed() drops the item once any of those values has changed. A
 * per-account push preference gates all speech. Text is trimmed, merged and capped at 500 code
 * points, and ids are SHA-256 hex digests of account, source and transport id.
 */
package com.selviro.claw.speech;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.core.R;
import com.selviro.claw.reminder.ClawPlainScheduleNotification;
import com.selviro.claw.reminder.ClawReminderEvent;
import com.selviro.claw.reminder.ClawReminderPolicy;
import com.selviro.claw.reminder.ClawReminderSettings;
import com.selviro.claw.timer.ClawTimerReminders;
import com.selviro.claw.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;

public final class ClawNotificationSpeech {
    public enum ReminderContentMode {TITLE_ONLY, TITLE_AND_CONTENT}

    public static final long MAX_DELAY_MS = 120_000L;
    /**
     * Compared by identity, so two distinct owner objects that are equal still count separately.
     * Its monitor also guards conversationRevision.
     */
    private static final Set<Object> conversationOwners =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Grows only when the owner set goes from empty to non-empty. Any non-push item queued before
     * a conversation opened keeps the older value and fails allowed(), even after the conversation
     * closes.
     */
    private static long conversationRevision;
    /**
     * Each queued item records this value, and allowed() rejects the item once invalidate() has
     * moved it on.
     */
    static volatile long revision;
    private static volatile ReminderContentMode reminderContentMode =
            ReminderContentMode.TITLE_ONLY;
    private static volatile ReminderContentMode dailyScheduleContentMode =
            ReminderContentMode.TITLE_AND_CONTENT;

    private ClawNotificationSpeech() {
    }

    public static void setConversationOpen(Object owner, boolean open) {
        if (owner == null) {
            throw new IllegalArgumentException("Conversation owner is required");
        }
        boolean changed = false;
        synchronized (conversationOwners) {
            // Only the first opener counts as a change. Further opens and all closes leave the
            // revision alone and trigger no recheck.
            changed = open && conversationOwners.isEmpty();
            if (open) conversationOwners.add(owner);
            else conversationOwners.remove(owner);
            if (changed) conversationRevision++;
        }
        // Runs after the lock is released. The recheck lets the service's tick stop a reminder
        // that is now blocked by the open conversation.
        if (changed) {
            ClawNotificationSpeechService.recheck();
        }
    }

    public static boolean isConversationOpen() {
        synchronized (conversationOwners) {
            return !conversationOwners.isEmpty();
        }
    }

    /**
     * Returns -1 while any owner is open, which enqueue() and allowed() read as "non-push speech
     * blocked". Example: revision 3 with no owners gives 3 and an item is stored with 3; an owner
     * opens (revision 4) and then closes; this now returns 4, so the stored 3 no longer matches.
     */
    private static long reminderRevision() {
        synchronized (conversationOwners) {
            return conversationOwners.isEmpty() ? conversationRevision : -1L;
        }
    }

    static SharedPreferences preferences(Context base) {
        return base.getApplicationContext().getSharedPreferences(
                "claw_notification_speech", Context.MODE_PRIVATE);
    }

    /**
     * An empty scope, including when the lookup throws, turns off the push preference and makes
     * enqueue() refuse.
     */
    public static String scope() {
        try {
            return ClawTimerReminders.currentScope();
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    public static boolean isPushEnabled(Context context) {
        return ClawReminderSettings.enabled(context) && isPushPreferenceEnabled(context);
    }

    /**
     * An account with no stored key counts as enabled.
     */
    public static boolean isPushPreferenceEnabled(Context context) {
        String account = scope();
        return !account.isEmpty()
                && preferences(context).getBoolean("push:" + account, true);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        String account = scope();
        if (account.isEmpty()) return;
        preferences(context).edit().putBoolean("push:" + account, enabled).apply();
        ClawNotificationSpeechService.recheck();
    }

    public static ReminderContentMode getReminderContentMode() {
        return reminderContentMode;
    }

    /**
     * Sets both modes, so to make them differ, call this first and then
     * setDailyScheduleReminderContentMode().
     */
    public static void setReminderContentMode(ReminderContentMode mode) {
        if (mode == null) throw new IllegalArgumentException("Reminder content mode is required");
        reminderContentMode = mode;
        dailyScheduleContentMode = mode;
    }

    public static ReminderContentMode getDailyScheduleReminderContentMode() {
        return dailyScheduleContentMode;
    }

    public static void setDailyScheduleReminderContentMode(ReminderContentMode mode) {
        if (mode == null) throw new IllegalArgumentException("Reminder content mode is required");
        dailyScheduleContentMode = mode;
    }

    /**
     * The result depends only on the account matching the current scope and on the global push
     * switch.
     */
    public static boolean isTimerEnabled(Context context, String account, String taskId) {
        return !account.isEmpty() && account.equals(scope()) && isPushEnabled(context);
    }

    @Deprecated
    public static void setTimerEnabled(
            Context context, String account, String taskId, boolean enabled) {
        // Forwards to the account-wide push switch, and only for the current scope with a
        // non-empty task id.
        if (!account.isEmpty() && account.equals(scope())
                && taskId != null && !taskId.isEmpty()) setPushEnabled(context, enabled);
    }

    public static void push(Context context, String notificationId, String title, String content) {
        push(context, notificationId, title, content, null);
    }

    public static void push(Context context, String notificationId, String title, String content,
                            Runnable onFinal) {
        // Text that parses as a plain schedule notification is dropped here, and onFinal is not
        // run.
        if (ClawPlainScheduleNotification.parse(title, content) != null) return;
        if (!isPushEnabled(context)) {
            if (onFinal != null) onFinal.run();
            return;
        }
        String account = scope();
        String delivery = account + ":push:" + notificationId;
        // This is the same digest enqueue() puts in the "id" extra (source "push", transport id
        // notificationId), so await and release name the same presentation.
        String item = digest(delivery);
        // Both calls post to the main handler, so the await is queued before any release from a
        // failed enqueue.
        if (onFinal != null) ClawNotificationSpeechService.awaitPresentation(item, onFinal);
        if (!enqueue(context, account, "push", "", notificationId, text(title, content),
                System.currentTimeMillis()) && onFinal != null) {
            ClawNotificationSpeechService.releasePresentation(item);
        }
    }

    public static void timer(Context context, String account, String taskId, String title,
                             String content, long occurrence) {
        // The transport id taskId:occurrence gives each firing its own id and its own dedupe
        // record.
        if (!isTimerEnabled(context, account, taskId)) return;
        enqueue(context, account, "timer", taskId,
                taskId + ":" + occurrence, reminderText(context, true, title, content), occurrence);
    }

    public static void reminder(Context context, String account, ClawReminderEvent event) {
        reminder(context, account, event, null);
    }

    public static void reminder(Context context, String account, ClawReminderEvent event,
                                Runnable onFinal) {
        // Events outside the reminder policy window return without running onFinal.
        if (!ClawReminderPolicy.current(event.occurrence, System.currentTimeMillis())) return;
        if (event.timer ? !isTimerEnabled(context, account, event.targetId) : !isPushEnabled(context)) {
            if (onFinal != null) onFinal.run();
            return;
        }
        // The timer and local flags pick one of four sources, and allowed() applies a different
        // check to each.
        String source = event.timer
                ? (event.local ? "timer" : "timer_push")
                : (event.local ? "schedule_local" : "schedule");
        String delivery = account + ":" + source + ":" + event.id;
        String item = digest(delivery);
        if (onFinal != null) ClawNotificationSpeechService.awaitPresentation(item, onFinal);
        // The real occurrence is stored for the checks in allowed(), and the item expires at
        // exactly event.expiresAt.
        if (!enqueue(context, account, source, event.targetId, event.id,
                reminderText(context, event.timer, event.title, event.content),
                event.occurrence, event.expiresAt) && onFinal != null) {
            ClawNotificationSpeechService.releasePresentation(item);
        }
    }

    /**
     * The default expiry is the occurrence plus MAX_DELAY_MS. Example: occurrence 1_000_000
     * expires at 1_120_000, and a call made after that returns false.
     */
    private static boolean enqueue(Context context, String account, String source, String taskId,
                                   String transportId, String text, long occurrence) {
        return enqueue(context, account, source, taskId, transportId, text, occurrence,
                occurrence + MAX_DELAY_MS);
    }

    private static boolean enqueue(Context context, String account, String source, String taskId,
                                   String transportId, String text, long occurrence,
                                   long expires) {
        // Taken before the other checks, so the stored value reflects whether a conversation was
        // open at enqueue time.
        long conversation = reminderRevision();
        if (!"push".equals(source) && conversation < 0L) return false;
        if (account.isEmpty() || transportId == null || transportId.trim().isEmpty()
                || text.isEmpty()) {
            return false;
        }
        if (expires <= System.currentTimeMillis()) return false;
        // The service uses the hex "id" as both the dedupe key and the presentation id. "account"
        // holds the auth generation, not the scope.
        Intent intent = new Intent(context, ClawNotificationSpeechService.class)
                .putExtra("scope", account)
                .putExtra("source", source)
                .putExtra("task", taskId)
                .putExtra("id", digest(account + ":" + source + ":" + transportId))
                .putExtra("text", text)
                .putExtra("occurrence", occurrence)
                .putExtra("expires", expires)
                .putExtra("account", ClawAuthManager.getInstance().getGeneration())
                .putExtra("definition", "push".equals(source)
                        ? "" : ClawTimerReminders.definitionToken(
                        source.startsWith("timer"), taskId))
                .putExtra("business", ClawBusinessManager.getGeneration())
                .putExtra("revision", revision);
        intent.putExtra("conversation", conversation);
        // A refused start, for example a background start the platform does not permit, returns
        // false so callers release the presentation they awaited.
        try {
            ContextCompat.startForegroundService(context.getApplicationContext(), intent);
            return true;
        } catch (RuntimeException error) {
            LogUtil.warn("ClawNotificationSpeech",
                    "Speech service unavailable: " + error.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * The service calls this on arrival, on every tick and before creating a speech session, so
     * the checks must stay cheap and side-effect free.
     */
    static boolean allowed(Context context, ClawSpeechQueue.Item item) {
        if (!"push".equals(item.source) && (item.conversation < 0L
                || item.conversation != reminderRevision())) {
            return false;
        }
        // Push items store an empty token and skip this check. Other items are dropped once their
        // timer or schedule definition token changes.
        if (!item.definition.isEmpty() && !item.definition.equals(
                ClawTimerReminders.definitionToken(
                        item.source.startsWith("timer"), item.taskId))) return false;
        // A call to invalidate(), an auth or business generation change, or a scope switch makes
        // every earlier item fail.
        if (item.revision != revision
                || item.account != ClawAuthManager.getInstance().getGeneration()
                || item.business != ClawBusinessManager.getGeneration()
                || !item.scope.equals(scope())) return false;
        // Push items skip the occurrence policy and need only the push switch.
        if ("push".equals(item.source)) return isPushEnabled(context);
        if (!ClawReminderPolicy.current(item.occurrence, System.currentTimeMillis())) return false;
        if ("schedule_local".equals(item.source)) {
            return isPushEnabled(context)
                    && ClawTimerReminders.canRemindSchedule(
                            item.scope, item.taskId, item.occurrence);
        }
        if ("schedule".equals(item.source)) {
            return isPushEnabled(context)
                    && ClawTimerReminders.acceptsPush(false, item.taskId);
        }
        if ("timer_push".equals(item.source)) {
            return isTimerEnabled(context, item.scope, item.taskId)
                    && ClawTimerReminders.acceptsPush(true, item.taskId);
        }
        // A source not matched above is always rejected.
        return "timer".equals(item.source)
                && isTimerEnabled(context, item.scope, item.taskId)
                && ClawTimerReminders.canSpeak(
                        item.scope, item.taskId, item.occurrence, System.currentTimeMillis());
    }

    /**
     * Every queued item now carries an older revision, so the next tick prunes or stops it.
     */
    public static void invalidate() {
        revision++;
        ClawNotificationSpeechService.recheck();
    }

    public static void recheck() {
        ClawNotificationSpeechService.recheck();
    }

    /**
     * Example: a timer titled exactly like its placeholder yields detail "" and speaks the
     * placeholder alone. A schedule titled "Walk" with content "Park" in TITLE_AND_CONTENT mode
     * yields "Walk。Park", inserted into the reminder format string and then trimmed and capped by
     * text().
     */
    static String reminderText(
            Context context, boolean timer, String title, String content) {
        String actualTitle = title == null ? "" : title.trim();
        String placeholder = context.getString(timer
                ? R.string.claw_speech_timer_label
                : R.string.claw_speech_schedule_label);
        // The placeholder and a few fixed generic titles are treated as no title, so the
        // placeholder is not spoken twice.
        if (actualTitle.equals(placeholder)
                || (timer && (actualTitle.equals("定时任务提醒")
                || actualTitle.equals("定时提醒")))
                || (!timer && (actualTitle.equals("日程提醒")
                || actualTitle.equals("每日日程提醒")))) {
            actualTitle = "";
        }
        ReminderContentMode mode = timer
                ? getReminderContentMode() : getDailyScheduleReminderContentMode();
        String detail = mode == ReminderContentMode.TITLE_AND_CONTENT
                ? text(actualTitle, content) : actualTitle;
        if (detail.isEmpty()) return placeholder;
        return text(context.getString(
                R.string.claw_speech_reminder_format, placeholder, detail), "");
    }

    /**
     * Examples: ("A","A") and ("A","") give "A"; ("","B") gives "B"; ("A","B") gives "A。B".
     * Cutting at offsetByCodePoints never splits a surrogate pair.
     */
    static String text(String title, String content) {
        String normalizedTitle = title == null ? "" : title.trim();
        String normalizedContent = content == null ? "" : content.trim();
        String text = normalizedTitle.equals(normalizedContent)
                || normalizedContent.isEmpty()
                ? normalizedTitle
                : (normalizedTitle.isEmpty()
                ? normalizedContent
                : normalizedTitle + "。" + normalizedContent);
        return text.codePointCount(0, text.length()) <= 500 ? text
                : text.substring(0, text.offsetByCodePoints(0, 500));
    }

    /**
     * Produces 64 lowercase hex characters. SHA-256 is always present on Java platforms, so the
     * checked exception is rethrown unchecked.
     */
    static String digest(String value) {
        try {
            StringBuilder result = new StringBuilder();
            for (byte item : MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8))) {
                result.append(String.format(Locale.ROOT, "%02x", item & 0xff));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException(error);
        }
    }
}
