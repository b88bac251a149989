/*
 * Foreground service that takes speech requests from ClawNotificationSpeech, drops duplicates and
 * stale ones, and plays at most one at a time through ClawSdkSpeechPlayer. Lifecycle callbacks and
 * all handler posts run on the main thread, so the queue, generation counter and wake lock need no
 * locking. tick() is the central loop: it stops the current item if it became invalid, prunes the
 * queue, stops the service when nothing is left, starts the next item when the device is not busy,
 * and polls again every 500 ms. The static PRESENTATION tracks callers' final callbacks by item
 * id, and each path that rejects, finishes or stops an item releases that id.
 */
package com.selviro.claw.speech;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.selviro.claw.assistant.ClawAssistant;
import com.selviro.claw.assistant.ClawAssistantState;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.core.R;
import com.selviro.claw.utils.LogUtil;

import java.util.Map;

public final class ClawNotificationSpeechService extends Service {
    private static final String CHANNEL = "claw_notification_speech";
    private static final int NOTIFICATION = 0x434C5350;
    /**
     * Set in onCreate and cleared in onDestroy, so static recheck() reaches the live instance or
     * does nothing.
     */
    private static ClawNotificationSpeechService active;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Adapts the presentation timer to the main handler: it schedules the runnable and returns a
     * canceller that removes that exact runnable.
     */
    private static final ClawSpeechPresentation PRESENTATION =
            new ClawSpeechPresentation((delay, runnable) -> {
                MAIN.postDelayed(runnable, delay);
                return () -> MAIN.removeCallbacks(runnable);
            });

    static void recheck() {
        MAIN.post(() -> {
            ClawNotificationSpeechService service = active;
            if (service != null) service.tick();
        });
    }

    static void awaitPresentation(String id, Runnable callback) {
        MAIN.post(() -> PRESENTATION.await(id, callback));
    }

    static void releasePresentation(String id) {
        MAIN.post(() -> PRESENTATION.release(id));
    }

    private final ClawSpeechQueue queue = new ClawSpeechQueue();
    private final Runnable poll = this::tick;
    private ClawSdkSpeechPlayer player;
    private AudioManager audio;
    private PowerManager.WakeLock wakeLock;
    private boolean destroyed;
    /**
     * Passing the latest start id to stopSelfResult keeps the service alive if a newer start
     * arrived meanwhile.
     */
    private int lastStart;
    /**
     * Goes up on every speak and every stop. Pending session creation compares it to detect that
     * its item was preempted.
     */
    private long playbackGeneration;
    private long speakingAt;

    @Override
    public void onCreate() {
        super.onCreate();
        active = this;
        audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        player = new ClawSdkSpeechPlayer(this::createSdkSession, MAIN::post);
        String name = getString(R.string.claw_speech_channel);
        NotificationChannel channel =
                new NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .createNotificationChannel(channel);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStart = startId;
        try {
            // The service must call startForeground after startForegroundService, so it does so on
            // every start before anything else. If that fails, fail() stops the service.
            Notification note = new NotificationCompat.Builder(this, CHANNEL)
                    .setSmallIcon(R.drawable.ic_claw_assistant_notification)
                    .setContentTitle(getString(R.string.claw_speech_channel))
                    .setContentText(getString(R.string.claw_speech_active))
                    .setOngoing(true)
                    .setSilent(true)
                    .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION, note,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else startForeground(NOTIFICATION, note);
        } catch (RuntimeException error) {
            fail("Foreground playback unavailable");
            return START_NOT_STICKY;
        }
        if (intent != null) {
            String transport =
                    intent.getStringExtra("id");
            String scope =
                    intent.getStringExtra("scope");
            String text = intent.getStringExtra("text");
            // Incomplete requests still release their presentation, so a waiting onFinal is not
            // left pending.
            if (transport == null || scope == null || text == null
                    || text.isEmpty()) {
                if (transport != null) {
                    PRESENTATION.release(transport);
                }
            } else {
                ClawSpeechQueue.Item item = new ClawSpeechQueue.Item(
                        transport, scope,
                        intent.getStringExtra("source"), intent.getStringExtra("task"),
                        text, intent.getLongExtra("expires", 0L),
                        intent.getLongExtra("occurrence", 0L),
                        intent.getLongExtra("account", -1L),
                        intent.getLongExtra("business", -1L),
                        intent.getLongExtra("revision", -1L),
                        intent.getStringExtra("definition"),
                        intent.getLongExtra("conversation", -1L));
                // The checks run in this order so that expired or disallowed items never write a
                // dedupe record.
                if (item.expiresAt <= System.currentTimeMillis() || !allowed(item)
                        || !claim(transport) || !queue.add(item)) {
                    PRESENTATION.release(transport);
                } else {
                    LogUtil.info("ClawNotificationSpeech",
                            "event=enqueued source=" + item.source
                                    + " occurrence_lag_ms=" + Math.max(0L,
                                    System.currentTimeMillis() - item.occurrence));
                }
            }
        }
        // Runs even after a rejection, so an empty queue stops the service.
        tick();
        return START_NOT_STICKY;
    }

    /**
     * Keeps a 24-hour dedupe record per id and refuses an id whose record has not expired. Each
     * call removes expired records and keeps at most 256 live ones by evicting the one expiring
     * soonest; with 256 live, one goes and the new one brings the count back to 256. commit()
     * writes synchronously, so a failed write returns false.
     */
    private boolean claim(String notification) {
        SharedPreferences preferences =
                ClawNotificationSpeech.preferences(this);
        String key = "delivered:" + notification;
        long now = System.currentTimeMillis();
        if (preferences.getLong(key, 0L) > now) return false;
        SharedPreferences.Editor edit = preferences.edit();
        int count = 0;
        String oldest = null;
        long oldestTime = Long.MAX_VALUE;
        for (Map.Entry<?, ?> entry : preferences.getAll().entrySet()) {
            if (!(entry.getKey() instanceof String name)
                    || !name.startsWith("delivered:")
                    || !(entry.getValue() instanceof Long expires)) continue;
            if (expires <= now) {
                edit.remove(name);
                continue;
            }
            count++;
            if (expires < oldestTime) {
                oldest = name;
                oldestTime = expires;
            }
        }
        if (count >= 256 && oldest != null) edit.remove(oldest);
        return edit.putLong(key, now + 24L * 60L * 60_000L).commit();
    }

    /**
     * The player calls this to obtain a session. If the backend check fails, it completes with an
     * error at once.
     */
    private void createSdkSession(ClawSdkSpeechPlayer.Result result) {
        if (!ClawBusinessManager.isAlibaba()) {
            result.complete(null, new IllegalStateException(
                    "SDK notification speech unavailable on this backend"));
            return;
        }
        // Captured before the asynchronous wait so a stop or a newer speak in between makes the
        // result invalid.
        long generation = playbackGeneration;
        long started = SystemClock.elapsedRealtime();
        ClawBusinessManager.ensureSession((ready, failure) -> MAIN.post(() -> {
            LogUtil.info("ClawNotificationSpeech",
                    "event=business_session_ready ready=" + ready
                            + " elapsed_ms=" + (SystemClock.elapsedRealtime() - started));
            // Rechecks everything after the wait, because the item may have expired, been
            // disallowed or been preempted while the session was being prepared.
            boolean valid = !destroyed && generation == playbackGeneration
                    && queue.current() != null && allowed(queue.current())
                    && queue.current().expiresAt > System.currentTimeMillis() && !busy();
            if (!valid || !ready) {
                result.complete(null,
                        new IllegalStateException("SDK speech unavailable or preempted"));
                return;
            }
            try {
                result.complete(ClawBusinessManager.createSpeechSession(getApplicationContext()),
                        null);
            } catch (RuntimeException | LinkageError error) {
                result.complete(null, error);
            }
        }));
    }

    private boolean allowed(ClawSpeechQueue.Item item) {
        try {
            return ClawNotificationSpeech.allowed(this, item);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Counts as busy when the assistant is not off, paused or failed, when the audio mode is not
     * normal, or when any recording is active. A missing AudioManager or an exception also counts
     * as busy.
     */
    private boolean busy() {
        ClawAssistantState state = ClawAssistant.state();
        if (state.status != ClawAssistantState.Status.OFF
                && state.status != ClawAssistantState.Status.PAUSED
                && state.status != ClawAssistantState.Status.FAILED) return true;
        try {
            return audio == null || audio.getMode() != AudioManager.MODE_NORMAL
                    || !audio.getActiveRecordingConfigurations().isEmpty();
        } catch (RuntimeException ignored) {
            return true;
        }
    }

    private void tick() {
        // Removing the pending poll first keeps a single loop running, whichever path called
        // tick().
        MAIN.removeCallbacks(poll);
        if (destroyed) return;
        long now = System.currentTimeMillis();
        boolean busy = busy();
        ClawSpeechQueue.Item current = queue.current();
        // The 110-second cap stops playback before the 120-second wake lock timeout runs out.
        if (current != null && (!allowed(current) || current.expiresAt <= now || busy
                || SystemClock.elapsedRealtime() - speakingAt >= 110_000L)) {
            stopCurrent();
        }
        queue.prune(now, this::allowed);
        if (queue.empty()) {
            stopSelfResult(lastStart);
            return;
        }
        if (!busy && queue.current() == null) {
            try {
                ClawSpeechQueue.Item item = queue.next(now, false, this::allowed);
                if (item != null) speak(item);
            } catch (RuntimeException error) {
                fail("Audio playback unavailable");
                return;
            }
        }
        // Polling continues only while the queue is not empty.
        MAIN.postDelayed(poll, 500L);
    }

    private void speak(ClawSpeechQueue.Item item) {
        // The lock is not reference counted and times out after 120 seconds; releaseWakeLock()
        // drops it sooner.
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "claw:notification-speech");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire(120_000L);
        speakingAt = SystemClock.elapsedRealtime();
        LogUtil.info("ClawNotificationSpeech",
                "event=session_start source=" + item.source
                        + " occurrence_lag_ms=" + Math.max(0L,
                        System.currentTimeMillis() - item.occurrence));
        playbackGeneration++;
        // The second callback releases the presentation, and the third finishes the item through
        // complete().
        player.play(item.text, () -> PRESENTATION.release(item.id),
                error -> complete(item.id, error));
    }

    private void complete(String id, String error) {
        MAIN.post(() -> {
            // Ignores late callbacks for an item that is no longer current, for example after
            // stopCurrent().
            if (destroyed || queue.current() == null || !queue.current().id.equals(id)) return;
            if (error != null) LogUtil.warn("ClawNotificationSpeech", error);
            PRESENTATION.release(id);
            queue.finish(id);
            releaseWakeLock();
            tick();
        });
    }

    private void stopCurrent() {
        // Bumping the generation first makes any session creation still in progress reject its
        // result.
        playbackGeneration++;
        ClawSpeechQueue.Item item = queue.current();
        if (item != null) {
            PRESENTATION.release(item.id);
            queue.finish(item.id);
        }
        if (player != null) player.cancel();
        releaseWakeLock();
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        wakeLock = null;
    }

    private void fail(String reason) {
        LogUtil.warn("ClawNotificationSpeech", reason);
        stopCurrent();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (active == this) active = null;
        MAIN.removeCallbacks(poll);
        stopCurrent();
        // Releases every remaining presentation so no caller's final callback stays pending after
        // the service ends.
        PRESENTATION.releaseAll();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
