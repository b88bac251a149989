/*
 * Captures the audio other apps play back through a MediaProjection and hands raw 16 kHz mono
 * 16-bit PCM chunks to one listener. A start intent must carry the projection result code and
 * data. onStartCommand then goes foreground, creates the projection, builds the AudioRecord and
 * starts a single reader thread, in that order, and isInitialized turns later starts into no-ops.
 * A bound client obtains the service through LocalBinder and registers the listener; chunks read
 * while no listener is set are dropped. onDestroy ends the reader loop, releases the recorder and
 * stops the projection.
 */
package com.selviro.ai.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.selviro.ai.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SystemAudioRecordService extends Service {
    private static final String CHANNEL_ID = "ysai_system_audio_capture_channel";
    private static final int NOTIFICATION_ID = 1025;
    /**
     * At 16000 samples per second, mono and 16-bit, one second of audio is 32000 bytes.
     */
    private static final int SAMPLE_RATE = 16000;

    private MediaProjection mediaProjection;
    private AudioRecord audioRecord;
    private ExecutorService executorService;
    /**
     * Both flags are written on the main thread and isRecording is read by the reader thread, so
     * they are volatile.
     */
    private volatile boolean isRecording = false;
    private volatile boolean isInitialized = false;
    private final IBinder binder = new LocalBinder();

    private int resultCode;
    private Intent resultData;
    /**
     * Volatile so a listener set from the main thread is seen by the reader thread; null means
     * read chunks are discarded.
     */
    private volatile OnSystemAudioDataListener listener;

    public class LocalBinder extends Binder {
        public SystemAudioRecordService getService() {
            return SystemAudioRecordService.this;
        }
    }

    public interface OnSystemAudioDataListener {
        /**
         * Called on the reader thread with the same buffer every time; only the first length bytes
         * are valid, and they are overwritten by the next read.
         */
        void onAudioData(byte[] buffer, int length);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        // A single-thread executor, so one reader loop runs at a time.
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing result code reads as 0 and is treated as no permission. An intent that is
            // null keeps the values from an earlier start.
            resultCode = intent.getIntExtra("result_code", 0);
            resultData = intent.getParcelableExtra("result_data");
        }
        
        if (resultCode == 0 || resultData == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Repeated start intents after a successful start do nothing, so the projection and
        // recorder are created only once.
        if (isInitialized) {
            return START_NOT_STICKY;
        }
        isInitialized = true;
        try {
            // startForeground comes first because recent Android versions require a running
            // media-projection foreground service before getMediaProjection is called.
            startForegroundNotification();
            initMediaProjection();
            initAudioRecord();
            startRecordingThread();
        } catch (SecurityException e) {
            isInitialized = false;
            Log.e("SystemAudioRecordService", "Media projection permission is no longer valid", e);
            stopSelf(startId);
        } catch (RuntimeException e) {
            isInitialized = false;
            Log.e("SystemAudioRecordService", "onStartCommand error: " + e.getMessage(), e);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Clearing isRecording lets the reader loop exit at its next check; stop can throw if
        // recording never began, so that error is ignored before release.
        isRecording = false;
        isInitialized = false;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception ignored) {}
            audioRecord.release();
            audioRecord = null;
        }
        if (executorService != null) {
            // shutdown does not interrupt the reader; the loop ends through the flag or the
            // IllegalStateException a read throws after release.
            executorService.shutdown();
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        super.onDestroy();
    }

    private void initMediaProjection() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(resultCode, resultData);
    }

    private void createNotificationChannel() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            // Low importance with no sound, so the ongoing capture notification stays silent.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.ysai_videot_audio_service_title), NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.setDescription(getString(R.string.ysai_videot_audio_service_tips));
            manager.createNotificationChannel(channel);
        }
    }

    private void startForegroundNotification() {
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.ysai_videot_audio_notice_title))
                .setContentText(getString(R.string.ysai_videot_audio_notice_tips))
                .setSmallIcon(R.drawable.ic_videot_notice_tubiao)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        // From Android 14 the media-projection service type is passed explicitly to
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void initAudioRecord() {
        try {
            // 只采集媒体、游戏和未知用途的播放音频
            AudioPlaybackCaptureConfiguration config = null;
            // Playback capture exists only from Android Q; below it both config and audioRecord
            // stay null, and startRecordingThread then stops the service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                config = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                        .build();
            }

            int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            // The recorder's internal buffer is twice the minimum size, while the reader reads one
            // minimum-size chunk at a time.
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, channelConfig, audioFormat);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                audioRecord = new AudioRecord.Builder()
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(audioFormat)
                                .setSampleRate(SAMPLE_RATE)
                                .setChannelMask(channelConfig)
                                .build())
                        .setBufferSizeInBytes(bufferSize * 2)
                        .setAudioPlaybackCaptureConfig(config)
                        .build();
            }
        } catch (Exception e) {
            Log.e("SystemAudioRecordService", "initAudioRecord error: " + e.getMessage(), e);
        }
    }

    private void startRecordingThread() {
        // Without a recorder the projection is stopped at once and the flag cleared, so a later
        // start intent can try again.
        if (audioRecord == null) {
            isInitialized = false;
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
            stopSelf();
            return;
        }
        isRecording = true;
        audioRecord.startRecording();
        // The loop uses this local copy, so onDestroy setting the field to null does not affect
        // it.
        final AudioRecord recordRef = audioRecord;
        executorService.execute(() -> {
            // The same minimum size as initAudioRecord. If it were 1280 bytes, each read would
            // return up to 640 samples, about 40 ms of audio.
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            byte[] buffer = new byte[bufferSize];
            while (isRecording) {
                int read;
                try {
                    read = recordRef.read(buffer, 0, bufferSize);
                } catch (IllegalStateException e) {
                    // A read on a recorder that has been stopped or released throws, which ends
                    // the loop.
                    break;
                }
                // Checked again after the blocking read so no chunk is delivered once recording
                // has been turned off.
                if (!isRecording) {
                    break;
                }
                if (read > 0) {
                    OnSystemAudioDataListener l = listener;
                    if (l != null) {
                        l.onAudioData(buffer, read);
                    }
                } else if (read < 0) {
                    break;
                }
            }
        });
    }

    /**
     * May be called from any thread and at any time; passing null stops delivery without stopping
     * the capture.
     */
    public void setOnSystemAudioDataListener(OnSystemAudioDataListener listener) {
        this.listener = listener;
    }
}
