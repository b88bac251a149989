/*
 * Keeps ClawTimerForegroundService running only while the published plan is current and has a next
 * time, and starts it only while one of the app's activities is visible. The configuration flags,
 * the plan and the single runtime instance are static; each setter posts its write and a refresh
 * to the main-thread handler. refresh either stops the service, hands the plan to it, or starts
 * it. startRequested and stopRequested remember a start or stop still in flight until stopped()
 * clears them.
 */
package com.selviro.claw.timer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.selviro.claw.utils.LogUtil;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Starts or stops the foreground timer service to match the published plan and the visible activities.
 */
final class ClawTimerRuntime implements Application.ActivityLifecycleCallbacks {
    /**
     * owner must match the current ownership key; a nextAt of Long.MAX_VALUE makes refresh stop
     * the service.
     */
    static final class Plan {
        final String owner;
        final long nextAt;
        final boolean awake;
        Plan(String owner, long nextAt, boolean awake) { this.owner = owner; this.nextAt = nextAt; this.awake = awake; }
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ClawTimerRuntime instance;
    private static boolean enabled, requiresDeviceConnection, deviceConnected;
    private static Plan plan;
    private final Context app;
    /**
     * Weak keys let activities be garbage collected; started and resumed activities are added
     * here, and stopped and destroyed ones are removed.
     */
    private final Set<Activity> visible = Collections.newSetFromMap(new WeakHashMap<>());
    private boolean startRequested, stopRequested;

    private ClawTimerRuntime(Context app) { this.app = app; }

    /**
     * The passed activity is added directly because it may have started before the callbacks were
     * registered; if the application context is not an Application, instance stays null and
     * refresh does nothing.
     */
    static void initialize(Context context) {
        MAIN.post(() -> {
            Context app = context.getApplicationContext();
            if (instance == null && app instanceof Application) {
                instance = new ClawTimerRuntime(app);
                ((Application) app).registerActivityLifecycleCallbacks(instance);
            }
            if (instance != null && context instanceof Activity) instance.visible.add((Activity) context);
            refresh();
        });
    }

    static void setEnabled(boolean next) { MAIN.post(() -> { enabled = next; refresh(); }); }
    static void setRequiresDeviceConnection(boolean next) { MAIN.post(() -> { requiresDeviceConnection = next; refresh(); }); }
    static void setDeviceConnected(boolean next) { MAIN.post(() -> { deviceConnected = next; refresh(); }); }
    static void publish(Plan next) { MAIN.post(() -> { plan = next; refresh(); }); }

    /**
     * The plan is compared by identity, so an older Plan object stops counting once a newer one is
     * published.
     */
    static boolean current(Plan requested) {
        return enabled && (ClawTimerReminders.isTimerLocalReminderEnabled()
                || ClawTimerReminders.isScheduleLocalReminderEnabled())
                && ClawTimerReminders.reminderNotificationsEnabled()
                && (!requiresDeviceConnection || deviceConnected)
                && requested != null && plan == requested && ClawTimerReminders.readyForDelivery()
                && requested.owner.equals(ClawTimerReminders.currentOwnershipKey());
    }

    static Plan plan() { return current(plan) ? plan : null; }

    /**
     * Clears both pending flags; if a stop was pending and the plan is still current, refresh runs
     * again so the service can be restarted.
     */
    static void stopped() {
        if (instance == null) return;
        boolean requestedStop = instance.stopRequested;
        instance.startRequested = false;
        instance.stopRequested = false;
        if (requestedStop && current(plan)) refresh();
    }

    private static void refresh() {
        if (instance == null) return;
        if (!current(plan) || plan.nextAt == Long.MAX_VALUE) {
            // A true result or an outstanding start marks a stop in flight, and no new start
            // happens until stopped() runs.
            boolean pending = instance.app.stopService(new Intent(instance.app, ClawTimerForegroundService.class));
            instance.stopRequested |= pending || instance.startRequested;
            return;
        }
        // If update returns true, the running service has taken the plan and no start is issued.
        if (instance.stopRequested || ClawTimerForegroundService.update(plan)) return;
        // Allows at most one start request at a time, and only while an activity is visible.
        if (instance.startRequested || instance.visible.isEmpty()) return;
        try {
            instance.startRequested = true;
            ContextCompat.startForegroundService(instance.app, new Intent(instance.app, ClawTimerForegroundService.class));
        } catch (RuntimeException exception) {
            // Resetting the flag lets a later refresh try again.
            instance.startRequested = false;
            LogUtil.warn("ClawTimerRuntime", "Foreground monitoring unavailable; alarm fallback remains active: " + exception.getClass().getSimpleName());
        }
    }

    @Override public void onActivityStarted(Activity activity) { visible.add(activity); refresh(); }
    @Override public void onActivityResumed(Activity activity) { visible.add(activity); refresh(); }
    /**
     * No refresh happens here, so a running service keeps running; visibility only controls new
     * starts.
     */
    @Override public void onActivityStopped(Activity activity) { visible.remove(activity); }
    @Override public void onActivityDestroyed(Activity activity) { visible.remove(activity); }
    @Override public void onActivityCreated(Activity activity, Bundle state) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
}
