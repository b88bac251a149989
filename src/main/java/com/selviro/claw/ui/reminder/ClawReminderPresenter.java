/*
 * Shows Claw reminders one at a time as ClawReminderDialog popups over the resumed top activity,
 * and hands any delivery it cannot show to that delivery's fallback. Lifecycle callbacks keep weak
 * references to resumed activities and pick the top one. present appends to a queue of at most 32
 * and calls drain, which is also reposted on the main handler through the pump runnable. drain
 * closes a stale popup, flushes the whole queue to fallback when the app is not in front, and
 * otherwise shows the next delivery that is still current. Foreground means a top activity exists,
 * the screen is interactive and the keyguard is unlocked, and each recomputation is reported to
 * ClawReminderPolicy.
 */
package com.selviro.claw.ui.reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.navigation.ClawDestination;
import com.selviro.claw.navigation.ClawNavigator;
import com.selviro.claw.reminder.ClawReminderEvent;
import com.selviro.claw.reminder.ClawReminderPolicy;
import com.selviro.claw.reminder.ClawReminderSettings;
import com.selviro.claw.reminder.ClawReminders;
import com.selviro.claw.ui.ClawTimerTaskActivity;
import com.selviro.claw.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.function.LongSupplier;

/** Shows Claw reminders as popups over the resumed activity, or falls back otherwise. */
public final class ClawReminderPresenter implements ClawReminders.Presenter, Application.ActivityLifecycleCallbacks {
    /**
     * Grace period after the last activity pauses: a resume within 300 ms counts as a handoff
     * between activities rather than a trip to the background.
     */
    private static final long ACTIVITY_HANDOFF_MILLIS = 300L;
    /**
     * Process-wide singleton, created and registered by initialize.
     */
    private static ClawReminderPresenter instance;

    private final Handler main;
    private final LongSupplier clock;
    /**
     * Deliveries waiting for a popup, oldest first.
     */
    private final ArrayDeque<ClawReminders.Delivery> waiting = new ArrayDeque<>();
    /**
     * Weak references in resume order, so the last entry is the most recently resumed activity
     * still in front.
     */
    private final ArrayList<WeakReference<Activity>> resumed = new ArrayList<>();
    /**
     * One shared runnable, so removeCallbacks(pump) can cancel every pending drain before a new
     * one is scheduled.
     */
    private final Runnable pump = this::drain;

    private Context app;
    private AlertDialog dialog;
    private ClawReminders.Delivery active;
    private Activity owner;
    /**
     * shownAt uses elapsedRealtime for the 15-second limit; backgroundAt uses the injected clock
     * and is -1 while some activity is resumed.
     */
    private long shownAt, backgroundAt = -1L;
    /**
     * Replaced rather than mutated; the weak reference does not keep a destroyed activity alive.
     */
    private volatile WeakReference<Activity> top = new WeakReference<>(null);

    /**
     * The clock is injectable and is used only for background handoff timing.
     */
    ClawReminderPresenter(Context context, Handler main, LongSupplier clock) {
        this.app = context;
        this.main = main;
        this.clock = clock;
    }

    ClawReminderPresenter(Context context, Handler main) {
        this(context, main, System::currentTimeMillis);
    }

    /** Register once, then deliver only while the host activity is in front. */
    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        // A non-Application context leaves the presenter uninstalled and returns without effect.
        if (!(appContext instanceof Application)) return;
        if (instance == null) {
            instance = new ClawReminderPresenter(appContext, new Handler(Looper.getMainLooper()));
            ((Application) appContext).registerActivityLifecycleCallbacks(instance);
        }
        // Set on every call, even when the instance already existed.
        ClawReminders.setPresenter(instance);
        // Registration can run after RESUMED, so seed the current top activity.
        if (context instanceof Activity && ((Activity) context).hasWindowFocus()) {
            Activity activity = (Activity) context;
            // Posted to the main looper so the seeded resume runs on the same thread as the real
            // lifecycle callbacks.
            instance.main.post(() -> instance.onActivityResumed(activity));
        }
    }

    @Override
    public boolean isForeground() {
        if (top.get() == null || app == null) return false;
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        return power != null && power.isInteractive() && keyguard != null && !keyguard.isKeyguardLocked();
    }

    @Override
    public void present(ClawReminders.Delivery delivery) {
        // Deliveries that are no longer current are dropped without fallback.
        if (!delivery.interactiveCurrent()) {
            LogUtil.info("ClawReminderPresenter", "event=popup_discarded id=" + delivery.event.id);
            return;
        }
        // When the app is not in front, or 32 deliveries already wait, the delivery goes straight
        // to fallback instead of queueing.
        if (!isForeground() || waiting.size() >= 32) {
            LogUtil.info("ClawReminderPresenter", "event=popup_fallback id=" + delivery.event.id + " waiting=" + waiting.size());
            delivery.fallback();
            return;
        }
        waiting.addLast(delivery);
        drain();
    }

    private void drain() {
        // Cancels any scheduled drain so rescheduling below never stacks duplicates.
        main.removeCallbacks(pump);
        ClawReminderPolicy.foreground(isForeground());
        // Close the current popup once it is no longer current, the app is not in front,
        // or it has been shown for 15 seconds.
        if (dialog != null) {
            if (!active.interactiveCurrent() || !isForeground() || SystemClock.elapsedRealtime() - shownAt >= 15_000L) {
                dismiss();
            } else {
                // The popup stays and nothing else is shown; drain runs again in 500 ms to recheck
                // these conditions.
                main.postDelayed(pump, 500L);
                return;
            }
        }
        Activity activity = top.get();
        // Nothing can be shown now, so every waiting delivery falls back and the queue ends empty.
        if (!isForeground() || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            while (!waiting.isEmpty()) waiting.removeFirst().fallback();
            return;
        }
        // Skip deliveries that are no longer current.
        ClawReminders.Delivery delivery;
        do {
            delivery = waiting.pollFirst();
        } while (delivery != null && !delivery.interactiveCurrent());
        // Every waiting delivery was stale or the queue was empty.
        if (delivery == null) return;
        ClawReminderEvent event = delivery.event;
        String message = reminderMessage(event);
        try {
            AlertDialog alert = new ClawReminderDialog(activity, event.timer, message);
            alert.setOnDismissListener(ignored -> {
                // The identity check ignores dismissals of an older popup, whose fields dismiss()
                // already cleared, so it cannot wipe the state of a newer one; a matching
                // dismissal posts the pump to show the next delivery.
                if (dialog == alert) {
                    dialog = null;
                    active = null;
                    owner = null;
                    main.post(pump);
                }
            });
            // State is set before show so the dismiss listener and later drains see the popup as
            // active.
            dialog = alert;
            active = delivery;
            owner = activity;
            shownAt = SystemClock.elapsedRealtime();
            alert.show();
            LogUtil.info("ClawReminderPresenter", "event=popup_shown id=" + event.id + " activity=" + activity.getClass().getSimpleName());
            // Re-check the shown popup periodically.
            main.postDelayed(pump, 500L);
        } catch (RuntimeException e) {
            // If building or showing the popup throws, state is cleared, this delivery falls back
            // and the pump is reposted to try the rest of the queue.
            dismiss();
            delivery.fallback();
            main.post(pump);
            LogUtil.warn("ClawReminderPresenter", "Popup unavailable: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Timer reminders show the content, or the title when the content is empty. For schedules, two
     * fixed title strings count as blank; title "Dentist" with content "Bring card" gives
     * "Dentist\nBring card", content equal to the title gives just "Dentist", and a blank title
     * gives the content alone.
     */
    static String reminderMessage(ClawReminderEvent event) {
        if (event.timer) return event.content.isEmpty() ? event.title : event.content;
        String title = event.title.equals("\u65e5\u7a0b\u63d0\u9192")
                || event.title.equals("\u6bcf\u65e5\u65e5\u7a0b\u63d0\u9192") ? "" : event.title;
        if (title.isEmpty()) return event.content;
        return event.content.isEmpty() || event.content.equals(title)
                ? title : title + '\n' + event.content;
    }

    /**
     * Fields are cleared before dismissing, so the dismiss listener's identity check fails and no
     * extra pump is posted from here.
     */
    private void dismiss() {
        AlertDialog alert = dialog;
        dialog = null;
        active = null;
        owner = null;
        if (alert != null) alert.dismiss();
    }

    @Override
    public Intent contentIntent(Context context, ClawReminderEvent event) {
        // Opens the timer or schedule destination for the target id; timers also carry the id as
        // an extra, and the host intent is wrapped by FeatureClaw's reminder entry intent.
        Intent host = ClawNavigator.featureIntent(context,
                event.timer ? ClawDestination.TIMER : ClawDestination.SCHEDULE, event.targetId);
        if (event.timer) host.putExtra(ClawTimerTaskActivity.EXTRA_TIMER_ID, event.targetId);
        return FeatureClaw.getInstance().createReminderEntryIntent(context, host);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // With the last pause at 1000 ms, a resume at 1200 is a handoff and reports nothing extra,
        // while a resume at 1400 first reports background to the policy before the new state is
        // reported.
        if (backgroundAt >= 0L && clock.getAsLong() - backgroundAt >= ACTIVITY_HANDOFF_MILLIS) {
            ClawReminderPolicy.foreground(false);
        }
        // When no other activity was resumed, pending settings work is retried.
        if (resumed.isEmpty()) {
            Context app = this.app;
            if (app != null) ClawReminderSettings.retryPending(app, null);
        }
        backgroundAt = -1L;
        // Removes cleared references and any earlier entry for this activity, so it moves to the
        // end of the list.
        resumed.removeIf(reference -> reference.get() == null || reference.get() == activity);
        resumed.add(new WeakReference<>(activity));
        top = new WeakReference<>(activity);
        ClawReminderPolicy.foreground(isForeground());
        main.removeCallbacks(pump);
        main.post(pump);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The pausing activity and cleared references leave the list before a new top is chosen.
        resumed.removeIf(reference -> reference.get() == null || reference.get() == activity);
        if (top.get() == activity) {
            // Fall back to the most recently resumed activity that is still resumed.
            top = resumed.isEmpty()
                    ? new WeakReference<>(null) : resumed.get(resumed.size() - 1);
        }
        // Records only the first moment no activity remains resumed.
        if (top.get() == null && backgroundAt < 0L) backgroundAt = clock.getAsLong();
        // A popup shown over the pausing activity cannot stay, so it is dismissed and its delivery
        // falls back.
        if (owner == activity) {
            ClawReminders.Delivery interrupted = active;
            dismiss();
            if (interrupted != null) interrupted.fallback();
        }
        main.removeCallbacks(pump);
        // Waiting for the handoff window lets another activity resume before drain decides; if
        // none does, drain flushes the queue to fallback.
        main.postDelayed(pump, ACTIVITY_HANDOFF_MILLIS);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A destroyed activity is handled like a paused one, so its references and any popup it
        // owns are released.
        onActivityPaused(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
