/*
 * Runs as a foreground service while the recording session is active, keeping one silent ongoing
 * notification that shows elapsed time and paused or recording state and opens the recording
 * summary screen when tapped. start and stop are the entry points; onCreate creates the
 * notification channel, onStartCommand promotes the service to foreground and starts a one-second
 * Handler loop that rebuilds the notification from the session, and onDestroy ends that loop. It
 * only reads session state and never changes it.
 */
package com.selviro.claw.ui.recording_summary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.selviro.claw.R;
import com.selviro.claw.ui.ClawRecordingSummaryActivity;
import com.selviro.claw.utils.DateUtil;

/**
 * 录音期间的前台 Service：显示每秒刷新的计时通知，点通知打开录音总结页。
 */
public final class ClawRecordingForegroundService extends Service {

    private static final String CHANNEL = "claw_recording_summary";
    /**
     * The same id is used for startForeground and every later notify, so each tick replaces the
     * one notification.
     */
    private static final int NOTIFICATION_ID = 1129468721;

    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, ClawRecordingForegroundService.class);
            // Any RuntimeException from the system is swallowed, so the caller gets no signal that
            // the service did not start.
            context.startForegroundService(intent);
        } catch (RuntimeException ignore) {
            // 系统拒绝启动前台服务时忽略
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context,
                ClawRecordingForegroundService.class));
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Gates the tick loop; cleared in onDestroy so a tick already queued does nothing.
     */
    private boolean foreground;

    @Override
    public void onCreate() {
        super.onCreate();
        // Low importance with no sound or badge keeps the per-second updates quiet; the channel is
        // recreated on every onCreate.
        NotificationChannel channel = new NotificationChannel(CHANNEL,
                getString(R.string.ysclaw_records_home_title),
                NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        channel.setShowBadge(false);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) nm.createNotificationChannel(channel);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When no session is active, for example on a sticky restart after recording ended, the
        // service stops without showing a notification.
        if (!ClawRecordingSession.get().isActive()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            // From Android Q the microphone foreground-service type is passed along.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification(),
                        android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(NOTIFICATION_ID, notification());
            }
            foreground = true;
            // Removing before posting stops repeated start commands from running parallel loops.
            main.removeCallbacks(refreshTick);
            main.post(refreshTick);
            return START_STICKY;
        } catch (RuntimeException e) {
            // If startForeground throws, the service stops instead of running without a
            // notification.
            stopSelf();
            return START_NOT_STICKY;
        }
    }

    private final Runnable refreshTick = new Runnable() {
        @Override
        public void run() {
            if (!foreground) return;
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) nm.notify(NOTIFICATION_ID, notification());
            // Reschedules itself every 1000 ms until removed or foreground turns false.
            main.postDelayed(this, 1000);
        }
    };

    private Notification notification() {
        ClawRecordingSession session = ClawRecordingSession.get();
        boolean paused = session.state() == ClawRecordingSession.State.PAUSED;
        String timeText = DateUtil.convertMillisecondsToHHMMSS(session.elapsedMs());
        Intent open = new Intent(this, ClawRecordingSummaryActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across ticks;
        // FLAG_IMMUTABLE keeps the intent unchangeable.
        PendingIntent pending = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_claw_home_record)
                .setContentTitle(getString(paused
                        ? R.string.ysclaw_records_home_paused : R.string.ysclaw_records_home_ing))
                .setContentText(timeText)
                .setOngoing(true)
                .setSilent(true)
                .setShowWhen(false)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .setContentIntent(pending)
                .build();
    }

    @Override
    public void onDestroy() {
        foreground = false;
        main.removeCallbacks(refreshTick);
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; it is only started and stopped.
        return null;
    }
}
