/*
 * Hosts a running voice session as a foreground service typed for microphone and media playback,
 * holds a partial wake lock while the session is active, and shows a notification with
 * pause/resume and end actions. onStartCommand checks each intent against ClawAssistant's process
 * token and the controller's current state revision. It then enters the foreground, passes the
 * action to the controller and subscribes its observer once. The observer stops the service on OFF
 * or FAILED, drops the wake lock while PAUSED, takes it back otherwise, and refreshes the
 * notification. onDestroy unsubscribes and ends any session still live.
 */
package com.selviro.claw.assistant;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.selviro.claw.core.R;

import java.util.function.Consumer;

public final class ClawAssistantService extends Service {

    public static final String OPEN = "claw.assistant.OPEN";
    public static final String RESUME = "claw.assistant.RESUME";
    public static final String PAUSE = "claw.assistant.PAUSE";
    public static final String END = "claw.assistant.END";
    /**
     * Also used as the request code of the notification's content PendingIntent.
     */
    public static final int NOTIFICATION_ID = 1129070937;
    private static final String CHANNEL = "claw_assistant";

    private boolean observing;
    private boolean foreground;
    private PowerManager.WakeLock wakeLock;
    private boolean keepingAwake;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Each run takes the lock for 60 s and reschedules itself in 30 s, so the lock lapses within a
     * minute once the chain stops. A failed acquire fails the session and stops the service.
     */
    private final Runnable renewWakeLock = new Runnable() {
        @Override
        public void run() {
            if (!keepingAwake) {
                return;
            }
            try {
                wakeLock.acquire(60_000L);
                main.postDelayed(this, 30_000L);
            } catch (RuntimeException e) {
                releaseWakeLock();
                ClawAssistant.controller().fail(getString(
                        R.string.claw_assistant_start_failed
                ));
                stopSelf();
            }
        }
    };
    private final Consumer<ClawAssistantState> observer = state -> {
        if (state.status == ClawAssistantState.Status.OFF
                || state.status == ClawAssistantState.Status.FAILED) {
            // OFF or FAILED ends the service; any other status keeps it running.
            releaseWakeLock();
            stopSelf();
        } else {
            if (state.status == ClawAssistantState.Status.PAUSED) {
                releaseWakeLock();
            } else if (!keepingAwake) {
                // keepingAwake is set first because renewWakeLock returns at once while it is
                // false.
                keepingAwake = true;
                renewWakeLock.run();
            }
            // The notification is only replaced after startForeground has succeeded.
            if (foreground) {
                ((NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE
                )).notify(NOTIFICATION_ID, notification(state));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        "claw:voice-conversation"
                );
        // Not reference-counted, so repeated acquires from the renewal chain need just one
        // release.
        wakeLock.setReferenceCounted(false);
        NotificationChannel channel = new NotificationChannel(
                CHANNEL,
                getString(R.string.claw_assistant_title),
                NotificationManager.IMPORTANCE_LOW
        );
        // Low importance plus no channel sound keeps status updates quiet.
        channel.setSound(null, null);
        ((NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE
        )).createNotificationChannel(channel);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ClawAssistantController target =
                ClawAssistant.controller();
        // A null intent, a missing controller, or neither background mode nor an owning dialog
        // means there is nothing to host.
        if (!ClawAssistant.serviceEnabled() || target == null
                || intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        // Intents without a token skip this check. With a token, both the process token and the
        // revision must match. For example, a Pause button built at revision 5 does nothing once
        // the state is at revision 6.
        if (intent.hasExtra("token")
                && (!ClawAssistant.token().equals(
                intent.getStringExtra("token")
        )
                || intent.getLongExtra("revision", -1)
                != target.state().revision)) {
            // A service already in the foreground keeps running; one that never reached it stops.
            if (!foreground) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        // END is handled before entering the foreground; ClawAssistant.end() also stops this
        // service.
        if (END.equals(action)) {
            ClawAssistant.end();
            return START_NOT_STICKY;
        }
        if (!OPEN.equals(action) && !RESUME.equals(action)
                && !PAUSE.equals(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            // The two-type overload exists from Android Q on; older versions start without types.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(
                        NOTIFICATION_ID,
                        notification(target.state()),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                                | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                );
            } else {
                startForeground(
                        NOTIFICATION_ID,
                        notification(target.state())
                );
            }
            foreground = true;
        } catch (RuntimeException e) {
            target.fail(getString(R.string.claw_assistant_start_failed));
            stopSelf();
            return START_NOT_STICKY;
        }
        if (PAUSE.equals(action)) {
            target.pause();
        } else if (RESUME.equals(action)) {
            target.connect(true);
        } else if (target.state().status == ClawAssistantState.Status.OFF
                || target.state().status == ClawAssistantState.Status.FAILED) {
            target.connect(true);
        }
        // The first start subscribes, which delivers the current state at once. Later starts push
        // the state by hand to refresh the notification and wake lock.
        if (!observing) {
            observing = true;
            ClawAssistant.observe(observer);
        } else {
            observer.accept(target.state());
        }
        return START_NOT_STICKY;
    }

    private Notification notification(ClawAssistantState state) {
        // FAILED counts as paused here, so the first button offers Resume.
        boolean paused = state.status == ClawAssistantState.Status.PAUSED
                || state.status == ClawAssistantState.Status.FAILED;
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL)
                        .setSmallIcon(R.drawable.ic_claw_assistant_notification)
                        .setContentTitle(
                                getString(R.string.claw_assistant_title)
                        )
                        .setContentText(
                                ClawAssistant.statusText(this, state)
                        )
                        .setOngoing(true)
                        .setSilent(true)
                        .setShowWhen(false)
                        .setForegroundServiceBehavior(
                                NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE
                        )
                        .addAction(
                                0,
                                getString(paused
                                        ? R.string.claw_assistant_resume
                                        : R.string.claw_assistant_pause),
                                control(
                                        paused ? RESUME : PAUSE,
                                        1,
                                        state.revision
                                )
                        )
                        .addAction(
                                0,
                                getString(R.string.claw_assistant_end),
                                control(END, 2, state.revision)
                        );
        // entry() returns a copy, so adding flags here does not touch the stored intent.
        Intent target = ClawAssistant.entry();
        if (target != null) {
            builder.setContentIntent(PendingIntent.getActivity(
                    this,
                    NOTIFICATION_ID,
                    target.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    ),
                    PendingIntent.FLAG_IMMUTABLE
                            | PendingIntent.FLAG_UPDATE_CURRENT
            ));
        }
        return builder.build();
    }

    private PendingIntent control(
            String action,
            int requestCode,
            long revision
    ) {
        // Request codes 1 and 2 keep the two action PendingIntents apart, and FLAG_UPDATE_CURRENT
        // replaces their extras so the revision stays current.
        return PendingIntent.getService(
                this,
                requestCode,
                new Intent(this, ClawAssistantService.class)
                        .setAction(action)
                        .putExtra("revision", revision)
                        .putExtra("token", ClawAssistant.token()),
                PendingIntent.FLAG_IMMUTABLE
                        | PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    private void releaseWakeLock() {
        keepingAwake = false;
        // Cancels the pending renewal as well as releasing, and releases only a lock that is held.
        main.removeCallbacks(renewWakeLock);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        ClawAssistant.removeObserver(observer);
        observing = false;
        foreground = false;
        // A session still not OFF or FAILED when the service dies is ended with end(false).
        ClawAssistantController current = ClawAssistant.controller();
        if (current != null
                && current.state().status != ClawAssistantState.Status.OFF
                && current.state().status
                != ClawAssistantState.Status.FAILED) {
            current.end(false);
        }
        stopForeground(true);
        super.onDestroy();
    }
}
