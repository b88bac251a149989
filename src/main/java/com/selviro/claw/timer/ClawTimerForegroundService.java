/*
 * Runs as a foreground service while the timer runtime's plan has a pending event. It promotes
 * itself with a silent ongoing notification, then posts a tick to ClawTimerReminders at the next
 * event time, never more than a minute ahead. When the plan asks to stay awake, it also holds a
 * partial wake lock in renewed timed leases. The static active field lets update push a new plan;
 * apply replaces scheduled callbacks and stops the service when the plan is no longer current or
 * has no next event. On destroy it clears callbacks, releases the lock and calls
 * ClawTimerRuntime.stopped.
 */
package com.selviro.claw.timer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.selviro.claw.core.R;
import com.selviro.claw.utils.LogUtil;

/** Keeps timer monitoring in the foreground while a timer event is pending. */
public final class ClawTimerForegroundService extends Service {
    private static final String CHANNEL = "claw_timer_monitoring";
    private static final int NOTIFICATION = 0x434C544D;
    /**
     * Set only after foreground promotion succeeds and cleared in onDestroy; update returns false
     * while it is null.
     */
    private static ClawTimerForegroundService active;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = () -> ClawTimerReminders.foregroundTick();
    private PowerManager.WakeLock wakeLock;
    private ClawTimerRuntime.Plan plan;
    private final Runnable renew = new Runnable() {
        @Override
        public void run() {
            // Each renewal re-checks the plan and releases the lock once the plan is superseded or
            // no longer asks to stay awake.
            if (!ClawTimerRuntime.current(plan) || !plan.awake) {
                releaseWakeLock();
                return;
            }
            try {
                // A renewed timed lease instead of an indefinite hold.
                wakeLock.acquire(60_000L);
                // A 60-second lease renewed every 30 seconds keeps the lock held with overlap, and
                // it lapses within a minute if renewals stop.
                main.postDelayed(this, 30_000L);
            } catch (RuntimeException keepAliveFailure) {
                LogUtil.warn("ClawTimerRuntime", "Timer wake lock unavailable; alarm fallback remains active");
                // Stopping leads to onDestroy, which releases the lock and reports stopped to the
                // runtime.
                stopSelf();
            }
        }
    };

    static boolean update(ClawTimerRuntime.Plan next) {
        ClawTimerForegroundService service = active;
        if (service == null) return false;
        service.apply(next);
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = power.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "claw:timer-monitoring");
        // Not reference counted, so each renewal's acquire replaces the previous timeout and a
        // single release frees the lock.
        wakeLock.setReferenceCounted(false);
        NotificationChannel channel = new NotificationChannel(
                CHANNEL,
                getString(R.string.claw_timer_monitor_channel),
                NotificationManager.IMPORTANCE_LOW);
        // The monitoring notification itself plays no sound.
        channel.setSound(null, null);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .createNotificationChannel(channel);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    this, CHANNEL)
                    .setSmallIcon(R.drawable.ic_claw_assistant_notification)
                    .setContentTitle(getString(R.string.claw_timer_monitor_title))
                    .setContentText(getString(R.string.claw_timer_monitor_active))
                    .setOngoing(true)
                    .setSilent(true)
                    .setShowWhen(false)
                    // Show the foreground notification without delay.
                    .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
            Intent entry = ClawTimerReminders.entryIntent(this);
            // Falls back to the app's launcher intent; if neither exists, the notification has no
            // tap action.
            if (entry == null) entry = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (entry != null) {
                builder.setContentIntent(PendingIntent.getActivity(this, NOTIFICATION,
                        entry.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }
            // From Android 14 the foreground service type must be passed when starting in the
            // foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(NOTIFICATION, builder.build(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(NOTIFICATION, builder.build());
            }
        } catch (RuntimeException startFailure) {
            LogUtil.warn("ClawTimerRuntime",
                    "Foreground promotion failed; alarm fallback remains active: " +
                            startFailure.getClass().getSimpleName());
            // Promotion failed, so active is never set and update keeps returning false.
            stopSelf();
            return START_NOT_STICKY;
        }
        active = this;
        apply(ClawTimerRuntime.plan());
        LogUtil.info("ClawTimerRuntime", "event=foreground_started");
        // Not sticky, so the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private void apply(ClawTimerRuntime.Plan next) {
        plan = next;
        main.removeCallbacks(tick);
        main.removeCallbacks(renew);
        // A nextAt of Long.MAX_VALUE means no event is scheduled, which ends the service just like
        // a stale plan.
        if (!ClawTimerRuntime.current(next) || next.nextAt == Long.MAX_VALUE) {
            stopSelf();
            return;
        }
        if (next.awake) {
            renew.run();
        } else {
            releaseWakeLock();
        }
        // Caps the wait at one minute and floors it at 1 ms. For example, an event 5 minutes away
        // ticks after 60000 ms, and an overdue event ticks after 1 ms.
        long delay = Math.max(1L, Math.min(60_000L, next.nextAt - System.currentTimeMillis()));
        main.postDelayed(tick, delay);
    }

    private void releaseWakeLock() {
        // Removing the pending renewal first keeps it from re-acquiring the lock after release.
        main.removeCallbacks(renew);
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }

    @Override
    public void onDestroy() {
        main.removeCallbacksAndMessages(null);
        releaseWakeLock();
        // Cleared only if this instance is the registered one, so an older instance being
        // destroyed cannot drop a newer one's reference.
        if (active == this) active = null;
        ClawTimerRuntime.stopped();
        stopForeground(STOP_FOREGROUND_REMOVE);
        LogUtil.info("ClawTimerRuntime", "event=foreground_stopped");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
