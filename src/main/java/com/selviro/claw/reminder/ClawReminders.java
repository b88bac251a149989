/*
 * Routes every reminder trigger, whether a local timer or schedule firing or a push message,
 * through one gate that decides whether to speak it, hand it to a foreground presenter, post an
 * app notification, or leave the push's vendor notification in place. Each trigger becomes a
 * Delivery that snapshots the account and business generations, the enabled-since time and the
 * timer definition. current() rechecks that snapshot before each later step, because most work is
 * posted to the main looper. Duplicates are filtered by bounded in-memory maps plus a one-day
 * record in shared preferences. Push timers may first wait for a timer-cache restore or for their
 * next run to be resolved.
 */
package com.selviro.claw.reminder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessTimers;
import com.selviro.claw.core.R;
import com.selviro.claw.data.ClawPushMessage;
import com.selviro.claw.data.response.ClawTimerTask;
import com.selviro.claw.home.ClawHomeMessageParser;
import com.selviro.claw.speech.ClawNotificationSpeech;
import com.selviro.claw.timer.ClawTimerReminders;
import com.selviro.claw.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Normalizes every timer/schedule trigger so local clocks and push/message
 * frames share one exact-once delivery model.
 */
public final class ClawReminders {
    /**
     * Supplied through setPresenter. While it is null, foreground is treated as false and
     * interactive reminders fall back to a notification through Delivery.fallback.
     */
    public interface Presenter {
        boolean isForeground();
        void present(Delivery delivery);
        Intent contentIntent(Context context, ClawReminderEvent event);
    }

    /**
     * Snapshot of the state a reminder was accepted under. current() compares each captured value
     * with the live one, so a sign-out, a business switch, a settings toggle or a timer edit
     * between acceptance and main-thread execution drops the reminder.
     */
    public static final class Delivery {
        private final Context context;
        private final long account;
        private final long business;
        public final String scope;
        public final ClawReminderEvent event;
        /**
         * Long.MAX_VALUE from settings means reminders are off for this scope, and current()
         * rejects that value outright.
         */
        private final long enabledSince;
        /**
         * Empty when no token exists, which turns the definition comparison in current() into a
         * pass.
         */
        private final String definition;
        /**
         * Set to the foreground state by receive, and to true by plainScheduleFallback and the
         * advance gate. Only a suppressed delivery may post through fallback().
         */
        public final boolean suppressed;

        private Delivery(
                Context context,
                String scope,
                ClawReminderEvent event,
                boolean suppressed) {
            this.context = context;
            this.scope = scope;
            this.event = event;
            this.suppressed = suppressed;
            account = com.selviro.claw.auth.ClawAuthManager.getInstance().getGeneration();
            business = ClawBusinessManager.getGeneration();
            enabledSince = ClawReminderSettings.enabledSince(context, scope);
            String value = ClawTimerReminders.definitionToken(event.timer, event.targetId);
            definition = value == null ? "" : value;
        }

        /**
         * Local timers are checked with canSpeak at the present time, local schedules with
         * canRemindSchedule for their occurrence, and push events with acceptsPush. An occurrence
         * of zero skips the enabled-since comparison, so an untimed event is never rejected as
         * predating the toggle.
         */
        public boolean current() {
            return account == com.selviro.claw.auth.ClawAuthManager.getInstance().getGeneration()
                    && business == ClawBusinessManager.getGeneration()
                    && scope.equals(ClawNotificationSpeech.scope())
                    && enabledSince != Long.MAX_VALUE
                    && enabledSince == ClawReminderSettings.enabledSince(context, scope)
                    && (event.occurrence == 0L || event.occurrence > enabledSince)
                    && event.expiresAt > System.currentTimeMillis()
                    && (definition.isEmpty() || definition.equals(
                    ClawTimerReminders.definitionToken(event.timer, event.targetId)))
                    && (event.local
                    ? event.timer
                    ? ClawTimerReminders.canSpeak(
                    scope,
                    event.targetId,
                    event.occurrence,
                    System.currentTimeMillis())
                    : ClawTimerReminders.canRemindSchedule(
                    scope,
                    event.targetId,
                    event.occurrence)
                    : ClawTimerReminders.acceptsPush(
                    event.timer,
                    event.targetId));
        }

        /**
         * Adds the reminder policy's check of the occurrence against the clock. In receive, a
         * delivery that passes current() but fails this check gets only a plain notification, with
         * no speech or presentation.
         */
        public boolean interactiveCurrent() {
            return current()
                    && ClawReminderPolicy.current(
                    event.occurrence,
                    System.currentTimeMillis());
        }

        /** Posts the notification for a suppressed delivery that is still current. */
        public void fallback() {
            if (suppressed && current()) notifyReminder(context, this);
        }
    }

    /**
     * Keyed by scope, backend, generations, event id and receipt id. The value is true when the
     * app handled the reminder and false when the vendor notification was left to show. With
     * false, a later non-vendor arrival for the same key posts the app notification once. All
     * three maps cap at 256 keys and evict the first-inserted one, since LinkedHashMap iterates in
     * insertion order.
     */
    private static final LinkedHashMap<String, Boolean> receipts = new LinkedHashMap<>();
    /**
     * Keys of push events whose delivery was deferred to a timer restore or advance lookup. A
     * repeat of the same push while the first is pending is consumed without a second lookup.
     */
    private static final LinkedHashMap<String, Boolean> coreOwned = new LinkedHashMap<>();
    private static final LinkedHashMap<String, Boolean>
            plainFallbackReceipts = new LinkedHashMap<>();
    /**
     * Volatile because it is written by setPresenter and read from push threads and main-looper
     * callbacks. Each reader copies it to a local first.
     */
    private static volatile Presenter presenter;

    private ClawReminders() {
    }

    public static void setPresenter(Presenter value) {
        // The policy is initialized before the volatile write, so any thread that reads the new
        // presenter also sees the initialization's effects.
        ClawReminderPolicy.initialize();
        presenter = value;
    }

    /** Posts a plain schedule notification once per receipt while the app is not in the foreground. */
    public static void plainScheduleFallback(
            Context context,
            String receiptId,
            String title,
            String body) {
        ClawPlainScheduleNotification plain =
                ClawPlainScheduleNotification.parse(title, body);
        // An unparseable title and body, or a blank receipt id, makes the call a no-op, since the
        // receipt id is the only deduplication key here.
        if (plain == null
                || receiptId == null
                || receiptId.trim().isEmpty()) return;
        String scope = ClawNotificationSpeech.scope();
        Presenter current = presenter;
        if (scope.isEmpty()
                || current != null && current.isForeground()) return;
        // Built as suppressed so that fallback() will post it. fallback() rechecks current() on
        // the main thread, so a state change in between drops the notification.
        Delivery delivery = new Delivery(
                context.getApplicationContext(),
                scope,
                ClawReminderEvent.plainScheduleNotification(
                        receiptId,
                        plain,
                        System.currentTimeMillis()),
                true);
        // Because both generations are part of the key, the same receipt can post again after a
        // sign-in or business change.
        String key = scope + ":" + delivery.account + ":"
                + delivery.business + ":" + receiptId;
        synchronized (plainFallbackReceipts) {
            if (plainFallbackReceipts.containsKey(key)) return;
            if (plainFallbackReceipts.size() >= 256) {
                plainFallbackReceipts.remove(
                        plainFallbackReceipts.keySet().iterator().next());
            }
            plainFallbackReceipts.put(key, true);
        }
        // fallback runs on the main looper after this method returns.
        new Handler(Looper.getMainLooper()).post(delivery::fallback);
    }

    /**
     * Assumes the push carries its own vendor notification.
     */
    public static Boolean push(Context c, ClawPushMessage message) {
        return push(c, message, true);
    }

    /**
     * Returns null when unrelated; true consumed; false lets the vendor
     * notification fall back.
     */
    public static Boolean push(Context c, ClawPushMessage message, boolean vendorNotification) {
        // Captured on arrival, before any deferral, so a conversation opened during a timer lookup
        // does not change whether this reminder is spoken.
        boolean speakPushReminder =
                !ClawNotificationSpeech.isConversationOpen();
        long receivedAt = System.currentTimeMillis();
        ClawReminderEvent event =
                ClawReminderEvent.fromPush(message, receivedAt);
        if (event == null) return null;
        String recipient = ClawHomeMessageParser.recipient(message);
        // A reminder addressed to another user is consumed, so neither the app nor the vendor
        // shows it.
        if (!recipient.isEmpty() && !com.selviro.claw.auth.ClawAuthManager.getInstance()
                .matchesCurrentUserId(recipient)) return true;
        String scope = ClawNotificationSpeech.scope();
        if (scope.isEmpty()) return true;
        long enabledSince = ClawReminderSettings.enabledSince(c, scope);
        // Reminders are off, or the occurrence came at or before reminders were enabled, so the
        // push is consumed. With enabledSince 1000, an occurrence of 1000 is swallowed while 1001
        // continues, and an occurrence of 0 always continues.
        if (enabledSince == Long.MAX_VALUE
                || event.occurrence > 0L && event.occurrence <= enabledSince) {
            return true;
        }
        String key = scope
                + ":" + com.selviro.claw.auth.ClawAuthManager.getInstance().getGeneration()
                + ":" + ClawBusinessManager.getGeneration() + ":"
                + event.id + ":" + event.receiptId;
        ClawTimerTask advanceTimer = null;
        boolean alibaba = ClawBusinessManager.isAlibaba();
        // Only the Alibaba backend waits for the timer cache. Other backends go straight to
        // delivery with no advance timer.
        boolean awaitTimerRestore =
                alibaba
                        && !ClawTimerReminders.readyForDelivery();
        boolean awaitTimerAdvance = false;
        // A timer push with no occurrence needs the timer's own data to resolve its next run.
        // While a restore is pending the cache is not read, so advanceTimer stays null and the
        // lookup is deferred as well.
        if (alibaba
                && event.timer
                && event.occurrence == 0L
                && !event.targetId.isEmpty()) {
            advanceTimer = awaitTimerRestore
                    ? null
                    : ClawTimerReminders.cachedTimer(scope, event.targetId);
            awaitTimerAdvance = advanceTimer == null;
        }
        // Only deferred pushes are recorded here. An immediate delivery is deduplicated later by
        // receive.
        synchronized (coreOwned) {
            if (coreOwned.containsKey(key)) return true;
            if (awaitTimerRestore || awaitTimerAdvance) {
                if (coreOwned.size() >= 256) {
                    coreOwned.remove(coreOwned.keySet().iterator().next());
                }
                coreOwned.put(key, true);
            }
        }
        if (awaitTimerAdvance) {
            // Returns true at once because the deferred path delivers with vendorNotification
            // false, so the app handles display itself.
            resolveTimerAdvance(
                    c,
                    scope,
                    event,
                    receivedAt,
                    awaitTimerRestore,
                    speakPushReminder);
            return true;
        }
        if (awaitTimerRestore) {
            // Restore the timer cache before delivering the reminder.
            ClawTimerReminders.ensureReady(c, (timers, error) -> {
                if (error == null) {
                    // Delivered without vendor fallback because the push was already reported as
                    // consumed. A restore error drops the reminder.
                    receive(c, scope, event, false, speakPushReminder);
                }
            });
            return true;
        }
        // advanceTimer is non-null only for an Alibaba timer push with no occurrence whose timer
        // was already cached. In every other case the event is resolved with null.
        ClawReminderEvent delivery =
                event.resolveTimerAdvance(advanceTimer, receivedAt);
        return receive(c, scope, delivery, vendorNotification, speakPushReminder);
    }

    private static void resolveTimerAdvance(
            Context context,
            String scope,
            ClawReminderEvent original,
            long receivedAt,
            boolean restorePending,
            boolean speak) {
        Context application = context.getApplicationContext();
        // A suppressed gate built from the original event. Every callback below rechecks it, so a
        // state change during the lookup cancels delivery.
        Delivery gate = new Delivery(
                application, scope, original, true);
        if (!gate.current()) return;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Makes delivery happen at most once across the timeout, the cache hit, the detail
        // callback and the restore-error path.
        AtomicBoolean finished = new AtomicBoolean();
        Consumer<ClawTimerTask> deliver = picked -> {
            if (!finished.compareAndSet(false, true) || !gate.current()) return;
            ClawReminderEvent picked_event = original.resolveTimerAdvance(picked, receivedAt);
            // An already expired resolved event falls back to the original one.
            if (picked_event.expiresAt <= System.currentTimeMillis()) {
                picked_event = original;
            }
            receive(application, scope, picked_event, false, speak);
        };
        // After five seconds without a result, delivery proceeds with no timer passed to
        // resolveTimerAdvance. If a lookup already delivered, the compareAndSet makes this a
        // no-op.
        mainHandler.postDelayed(() -> deliver.accept(null), 5000L);
        Runnable lookup = () -> {
            if (finished.get() || !gate.current()) return;
            // Read again here because the preceding restore may have filled the cache.
            ClawTimerTask cached =
                    ClawTimerReminders.cachedTimer(scope, original.targetId);
            if (cached != null) {
                deliver.accept(cached);
                return;
            }
            // A failed detail request resolves with null, the same as the timeout.
            ClawBusinessTimers.get().detail(
                    original.targetId,
                    (result, error) -> deliver.accept(
                            error == null ? result : null));
        };
        if (restorePending) {
            ClawTimerReminders.ensureReady(
                    application,
                    (ready, error) -> {
                        if (error == null) {
                            lookup.run();
                        } else {
                            deliver.accept(null);
                        }
                    });
        } else {
            lookup.run();
        }
    }

    /** Whether a plain schedule notification is suppressed while reminders are disabled. */
    public static boolean suppressPlainSchedule(Context context, String extras, String title, String body) {
        // True only when reminders are disabled and the notification is recognized as a plain
        // schedule both by its extras and by parsing its title and body.
        return !ClawReminderSettings.enabled(context)
                && ClawPlainScheduleNotification.isPlainExtras(extras)
                && ClawPlainScheduleNotification.parse(title, body) != null;
    }

    /** Cancels this scope's active timer and schedule reminder notifications. */
    static void cancelNotifications(Context c, String scope) {
        try {
            NotificationManager m =
                    c.getSystemService(NotificationManager.class);
            if (m == null) return;
            for (StatusBarNotification n : m.getActiveNotifications()) {
                String tag = n.getTag();
                // The trailing colon keeps scope "a" from matching the tags of scope "ab". The
                // prefixes are the ones notifyReminder builds.
                if (tag != null && (
                        tag.startsWith("claw-timer:" + scope + ":") ||
                        tag.startsWith("claw-schedule:" + scope + ":"))) {
                    m.cancel(tag, n.getId());
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures from the notification service are logged and not rethrown.
            LogUtil.warn("ClawReminders", "Could not clear existing reminder notifications");
        }
    }

    public static void timer(Context c, String scope, String id, String title, String content, long occurrence) {
        // A local entry never has a vendor notification, and it is spoken unless a conversation is
        // open.
        receive(c, scope, ClawReminderEvent.timer(id, title, content, occurrence), false,
                !ClawNotificationSpeech.isConversationOpen());
    }

    public static void schedule(Context c, String scope, String id, String title, String content, long startTime) {
        receive(c, scope, ClawReminderEvent.schedule(id, title, content, startTime), false,
                !ClawNotificationSpeech.isConversationOpen());
    }

    private static boolean receive(Context context, String scope, ClawReminderEvent event, boolean vendorNotification, boolean speak) {
        // With no speech scope, the event counts as handled and is dropped.
        if (scope.isEmpty()) return true;
        Context c = context.getApplicationContext();
        Presenter current = presenter;
        boolean foreground = current != null && current.isForeground();
        // In the foreground the delivery is marked suppressed, so the presenter rather than an app
        // notification is its main output.
        Delivery delivery = new Delivery(c, scope, event, foreground);
        // An occurrence in the future is rejected, so a clock that fires early cannot deliver
        // ahead of time.
        if (!delivery.current() || event.occurrence > System.currentTimeMillis()) {
            logDelivery("rejected", event, foreground);
            return true;
        }
        // A current reminder that the policy calls missed or untimed is never spoken or presented.
        // A push with a vendor notification returns false so that notification shows, and any
        // other source gets an app notification.
        if (!delivery.interactiveCurrent()) {
            logDelivery("missed_or_unknown_time", event, foreground);
            if (vendorNotification) return false;
            new Handler(Looper.getMainLooper()).post(() -> notifyReminder(c, delivery));
            return true;
        }
        String backendViewKey =
                scope + ":" + ClawBusinessManager.getBackend().name();
        // Deduplicates per scope, backend, generations, event and receipt.
        String accepted = backendViewKey + ":" + delivery.account + ":"
                + delivery.business + ":"
                + event.id + ":" + event.receiptId;
        synchronized (receipts) {
            Boolean duplicate = receipts.get(accepted);
            if (duplicate != null) {
                // On a repeat arrival, the recorded value is returned if the app already handled
                // the reminder or if this arrival has its own vendor notification. Otherwise the
                // first arrival left display to a vendor notification and this one has none, so
                // the app posts now and records true, which makes this happen once.
                if (duplicate || vendorNotification) return duplicate;
                receipts.put(accepted, true);
                new Handler(Looper.getMainLooper()).post(() -> notifyReminder(c, delivery));
                logDelivery("vendor_fallback", event, foreground);
                return true;
            }
            // The persistent claim keys on scope, backend and event id only, so the same event
            // arriving again within a day counts as a duplicate even with a new receipt or
            // generation. Claims run under the receipts lock, so two threads cannot both claim one
            // digest.
            boolean first = claim(c, digest(backendViewKey + ":" + event.id));
            // Trace: a first claim, in the background, with a vendor notification gives
            // first=true, suppressed=false and vendor=true. actionDelivered is then false, and the
            // method later returns false, leaving the vendor notification in place. Every other
            // combination records true.
            boolean actionDelivered = !(first && !delivery.suppressed
                    && vendorNotification);
            if (receipts.size() >= 256) receipts.remove(receipts.keySet().iterator().next());
            receipts.put(accepted, actionDelivered);
            // A persisted duplicate returns true here, because first is false, so it is consumed
            // silently.
            if (!first) {
                logDelivery("duplicate", event, foreground);
                return actionDelivered;
            }
        }
        logDelivery("accepted", event, foreground);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Runs on the main thread and rechecks the snapshot first, since generations, settings or
        // the timer definition may have changed since acceptance.
        mainHandler.post(() -> {
            if (!delivery.current()) return;
            if (!delivery.interactiveCurrent()) {
                if (delivery.suppressed || !vendorNotification) {
                    notifyReminder(c, delivery);
                }
                return;
            }
            // In the background, an app notification is posted for local events and for pushes
            // without a vendor notification. A background push with a vendor notification relies
            // on that one.
            boolean openAppNotification = !foreground
                    && (event.local || !vendorNotification);
            if (openAppNotification) {
                notifyReminder(c, delivery);
            }
            // Rechecks interactiveCurrent when it runs, because it is handed to the speech call.
            // Without a presenter, the suppressed delivery falls back to a notification.
            Runnable present = () -> {
                if (!delivery.interactiveCurrent()) return;
                Presenter p = presenter;
                if (p != null) {
                    p.present(delivery);
                } else {
                    delivery.fallback();
                }
            };
            // In the background, speech is the only interactive output. In the foreground, present
            // is passed to the speech call. With speech off, the foreground presents directly and
            // the background has only the notification above.
            if (speak) {
                if (!foreground) {
                    ClawNotificationSpeech.reminder(c, scope, event);
                } else {
                    ClawNotificationSpeech.reminder(c, scope, event, present);
                }
            } else if (foreground) {
                present.run();
            }
        });
        // True consumes the push. False, which happens only for a background push with a vendor
        // notification, lets that notification show.
        return delivery.suppressed || !vendorNotification;
    }

    /** Records a delivery for one day; returns false if it is already recorded and unexpired. */
    private static boolean claim(Context context, String digest) {
        // Values are expiry times in epoch milliseconds keyed by digest, so a stored time later
        // than now marks an unexpired claim.
        SharedPreferences state = context.getSharedPreferences(
                "claw_reminder_deliveries", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (state.getLong(digest, 0L) > now) return false;
        SharedPreferences.Editor cleanup = state.edit();
        int active = 0;
        String oldestKey = null;
        long oldestUntil = Long.MAX_VALUE;
        // Each new claim removes expired entries and finds the active entry that expires first.
        // Values that are not Long are skipped.
        for (Map.Entry<String, ?> entry : state.getAll().entrySet()) {
            if (!(entry.getValue() instanceof Long)) continue;
            long until = (Long) entry.getValue();
            if (until <= now) cleanup.remove(entry.getKey());
            else {
                active++;
                if (until < oldestUntil) {
                    oldestUntil = until;
                    oldestKey = entry.getKey();
                }
            }
        }
        // Once 256 active entries exist, the earliest-expiring one is dropped before the new one
        // is added, so the active count stops growing.
        if (active >= 256 && oldestKey != null) cleanup.remove(oldestKey);
        // A claim lasts one day (86,400,000 ms). apply() writes to disk asynchronously, but later
        // reads through these preferences see the value at once.
        cleanup.putLong(digest, now + 86_400_000L).apply();
        return true;
    }

    private static void notifyReminder(Context c, Delivery delivery) {
        // Rechecked because this runs from main-looper callbacks, after the state may have
        // changed.
        if (!delivery.current()) return;
        if (!ClawTimerReminders.notificationsAllowed(c)) return;
        try {
            ClawReminderEvent event = delivery.event;
            // Timers and schedules use separate channels. The channel is created on every post,
            // and the platform keeps an existing channel's importance unchanged.
            String channel = event.timer
                    ? "claw_periodic_reminders"
                    : "claw_schedule_reminders";
            NotificationManager notifications = (NotificationManager)
                    c.getSystemService(Context.NOTIFICATION_SERVICE);
            notifications.createNotificationChannel(new NotificationChannel(
                    channel,
                    c.getString(event.timer
                            ? R.string.claw_reminder_channel_timer
                            : R.string.claw_reminder_channel_schedule),
                    NotificationManager.IMPORTANCE_DEFAULT));

            Presenter current = presenter;
            // The tap intent comes from the presenter, then the timer entry screen for timers,
            // then the app's launch intent. If all of these are null, the notification has no tap
            // action.
            Intent open = current == null
                    ? null
                    : current.contentIntent(c, event);
            if (open == null && event.timer) {
                open = ClawTimerReminders.entryIntent(c);
            }
            if (open == null) {
                open = c.getPackageManager().getLaunchIntentForPackage(
                        c.getPackageName());
            }
            NotificationCompat.Builder notification =
                    new NotificationCompat.Builder(c, channel)
                            .setSmallIcon(c.getApplicationInfo().icon != 0
                                    ? c.getApplicationInfo().icon
                                    : android.R.drawable.ic_dialog_info)
                            .setContentTitle(event.title.isEmpty()
                                    ? c.getString(event.timer
                                    ? R.string.claw_reminder_default_title_timer
                                    : R.string.claw_reminder_default_title_schedule)
                                    : event.title)
                            .setContentText(event.content.isEmpty()
                                    ? event.title : event.content)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(event.content))
                            .setAutoCancel(true)
                            .setCategory(NotificationCompat.CATEGORY_REMINDER);
            if (open != null) {
                // A per-reminder category keeps each PendingIntent distinct.
                String openDigest = digest(delivery.scope + event.id);
                // The category is added only to explicit intents. The digest's hashCode also
                // serves as the PendingIntent request code.
                if (open.getComponent() != null) {
                    open.addCategory("com.selviro.claw.reminder." + openDigest);
                }
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notification.setContentIntent(PendingIntent.getActivity(c,
                        openDigest.hashCode(), open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }

            // One tag per scope and target, with notification id 0, so a new reminder for the same
            // target replaces the previous one. A schedule with no target id uses the digest of
            // its event id instead. cancelNotifications matches these prefixes.
            String tag = event.timer
                    ? "claw-timer:" + delivery.scope + ":" + event.targetId
                    : "claw-schedule:" + delivery.scope + ":"
                    + (event.targetId.isEmpty()
                    ? digest(event.id)
                    : event.targetId);
            notifications.notify(tag, 0,
                    notification.build());
            logDelivery("notification_posted", event, false);
        } catch (RuntimeException ex) {
            // Only the exception's class name is logged.
            LogUtil.warn("ClawReminders",
                    "Notification unavailable: " + ex.getClass().getSimpleName());
        }
    }

    private static void logDelivery(String outcome, ClawReminderEvent event, boolean foreground) {
        LogUtil.info("ClawReminders", "event=" + outcome
                + " source=" + (event.local ? "local" : "push")
                + " kind=" + (event.timer ? "timer" : "schedule")
                + " id=" + event.id
                + " receipt=" + event.receiptId
                + " occurrence=" + event.occurrence
                + " foreground=" + foreground);
    }

    /**
     * Returns the lowercase hex SHA-256 of the UTF-8 bytes, always 64 characters. Java platforms
     * are required to provide SHA-256, so the catch only wraps a checked exception.
     */
    private static String digest(String value) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Always returns null; no popup is provided. */
    public static Runnable plainSchedulePopup(
            Context context,
            String receiptId,
            String title,
            String body) {
        return null;
    }

}
