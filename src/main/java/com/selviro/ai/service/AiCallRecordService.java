/*
 * A bound foreground service that owns one AudioRecordUtil, forwards its start, data, end and
 * decibel callbacks to a single OnAudioServiceListener, and keeps a muted flag that is shown in
 * its notification. onCreate creates the notification channel before calling startForeground,
 * because the notification is posted on CHANNEL_ID. The notification's mute and finish buttons
 * send ACTION_MUTE and ACTION_STOP intents back to onStartCommand, while bound clients use
 * muteRecording and unMuteRecording. Each mute change rebuilds the notification through a repeated
 * startForeground call and reports the recording and muted state to the listener. Within this
 * class, isMuted only changes the notification label and the listener reports; it is not passed to
 * AudioRecordUtil.
 */
package com.selviro.ai.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.selviro.ai.R;
import com.selviro.ai.ui.AIChatCallActivity;
import com.selviro.ai.util.AudioRecordUtil;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;

public class AiCallRecordService extends Service {

    /**
     * The same tag string AudioRecordService uses, so log lines from both services share one tag.
     */
    private static final String TAG = "AudioRecordService";
    /**
     * The same channel id AudioRecordService registers, so both services post to one channel.
     */
    private static final String CHANNEL_ID = "AudioRecordChannel";
    /**
     * Every startForeground call here uses this id, so each call replaces the notification already
     * shown instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    // 动作常量
    private static final String ACTION_MUTE = "com.selviro.ai.service.ACTION_MUTE";

    /**
     * Has the same value as AudioRecordService.ACTION_STOP, but the intents built below are
     * explicit, so each one reaches only this class.
     */
    private static final String ACTION_STOP = "com.selviro.ai.service.ACTION_STOP";

    // 绑定器
    private final IBinder binder = new LocalBinder();

    // 音频录制相关
    private AudioRecordUtil audioRecordUtil;
    /**
     * Holds at most one listener; each callback checks it for null at the moment it fires, so
     * events that arrive while no listener is set are dropped.
     */
    private OnAudioServiceListener audioServiceListener;

    // 录音状态
    private boolean isMuted = false;

    /**
     * Lets clients bound in the same process get this instance and call startRecording, the mute
     * methods and the setters directly.
     */
    public class LocalBinder extends Binder {
        public AiCallRecordService getService() {
            return AiCallRecordService.this;
        }
    }

    /**
     * Each recording-state change is delivered together with the muted flag current at that
     * moment.
     */
    public interface OnAudioServiceListener {
        void onAudioData(byte[] audioData, int readCount);

        void onServiceStateChanged(boolean isRecording, boolean isMuted);

        void onDecibelReport(double decibel);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        createNotificationChannel();


        // 初始化音频录制工具
        audioRecordUtil = new AudioRecordUtil();
        // The callbacks read audioServiceListener when they fire rather than when they are
        // registered, so a listener set after onCreate still receives every event.
        audioRecordUtil.setOnRecordListener(new AudioRecordUtil.OnRecordListener() {
            @Override
            public void isStart() {
                if (audioServiceListener != null) {
                    audioServiceListener.onServiceStateChanged(true, isMuted);
                }
            }

            @Override
            public void readByte(byte[] audioData, int readCount) {
                if (audioServiceListener != null) {
                    audioServiceListener.onAudioData(audioData, readCount);
                }
            }

            @Override
            public void isEnd() {
                if (audioServiceListener != null) {
                    audioServiceListener.onServiceStateChanged(false, isMuted);
                }
            }

            @Override
            public void onDecibelReport(double decibel) {
                if (audioServiceListener != null) {
                    audioServiceListener.onDecibelReport(decibel);
                }
            }
        });

         // 创建通知
        try {
            // On Android 11 and later the microphone service type is declared; any failure is only
            // logged, and the service keeps running without foreground status.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(NOTIFICATION_ID, createNotification(),ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(NOTIFICATION_ID, createNotification());
            }
        } catch (Exception e) {
            LogUtil.error(TAG,"startForeground exception: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start intent with no action, or with an unknown action, falls through and changes
        // nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_MUTE.equals(action)) {
                // 切换静音状态
                toggleMute();
            } else if (ACTION_STOP.equals(action)) {
                // 停止服务
                stopService();
            }
        }
        // If the process is killed, the system does not recreate the service afterwards.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // audioRecordUtil is always assigned in onCreate, so it is stopped here without a null
        // check and whether or not it is recording, unlike stopRecording().
        super.onDestroy();

        // 停止录音
        audioRecordUtil.stopRecord();

        // 停止前台服务
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder and therefore the same service instance.
        return binder;
    }

    /**
     * 创建通知渠道
     */
    private void createNotificationChannel() {
        // Low importance together with a null sound keeps the ongoing notification silent.
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                getString(R.string.ysai_ai_chat),
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(getString(R.string.ysai_ai_chat_notification));
        //关闭通知栏声音
        channel.setSound(null, null);
        // The manager is null-checked; if it is missing, no channel is created and the later
        // startForeground call can fail into its catch block.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 创建通知
     */
    private Notification createNotification() {
        // 创建打开应用的Intent
        Intent openAppIntent = new Intent(this, AIChatCallActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing call activity to the front instead
        // of stacking a new copy.
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
        // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent.
        PendingIntent openAppPendingIntent = PendingIntent.getActivity(this, 0, openAppIntent,
                PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);

        // 创建静音按钮的Intent
        Intent muteIntent = new Intent(this, AiCallRecordService.class);
        muteIntent.setAction(ACTION_MUTE);
        // The mute and stop PendingIntents both use request code 0 but carry different actions, so
        // the system keeps them apart instead of one overwriting the other.
        PendingIntent mutePendingIntent = PendingIntent.getService(this, 0, muteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);


        // 创建停止按钮的Intent
        Intent stopIntent = new Intent(this, AiCallRecordService.class);
        stopIntent.setAction(ACTION_STOP);
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        // The mute button label is taken from isMuted when the notification is built, so the
        // notification must be rebuilt after every mute change to show the right label.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.ysai_ai_chat))
                .setContentText(getString(R.string.ysai_recording_recognition))
                .setSmallIcon(R.drawable.ai_ic_record)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSound(null)
                .setShowWhen(false)
                .setAutoCancel(false)
                .setContentIntent(openAppPendingIntent)
                .addAction(R.drawable.ai_ic_record, isMuted ? getString(R.string.ysai_cancel_mute) : getString(R.string.ysai_mute), mutePendingIntent)
                .addAction(R.drawable.ai_ic_record, getString(R.string.ysai_finish), stopPendingIntent);
        
        // Android 13+ 设置前台服务行为
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later, asks the system to show the foreground notification at once
            // instead of after its usual short delay.
            builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        }

        return builder.build();
    }

    /**
     * 切换静音状态
     */
    private void toggleMute() {
        // Flips the flag in both directions; one tap of the notification button mutes, and the
        // next tap unmutes.
        isMuted = !isMuted;

        // 更新通知
        try {
            // Calling startForeground again with the same id is how the notification gets redrawn
            // with the new mute label.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(NOTIFICATION_ID, createNotification(),ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(NOTIFICATION_ID, createNotification());
            }
        } catch (Exception e) {
            LogUtil.error(TAG,"startForeground exception: " + e.getMessage());
        }

        // 通知监听器
        if (audioServiceListener != null) {
            // Reports the live recording state alongside the new muted flag.
            audioServiceListener.onServiceStateChanged(isRecording(), isMuted);
        }
    }

    /**
     * 静音录音
     */
    public void muteRecording() {
        LogUtil.debug(TAG,"muteRecording");
        // Does nothing when the service is already muted, so there is no redundant notification
        // update or listener report.
        if (!isMuted) {
            isMuted = true;

            // 更新通知
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startForeground(NOTIFICATION_ID, createNotification(),ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
                } else {
                    startForeground(NOTIFICATION_ID, createNotification());
                }
            } catch (Exception e) {
                LogUtil.error(TAG,"startForeground exception: " + e.getMessage());
            }

            // 通知监听器
            if (audioServiceListener != null) {
                audioServiceListener.onServiceStateChanged(isRecording(), isMuted);
            }
        }
    }

    /**
     * 取消静音录音
     */
    public void unMuteRecording() {
        LogUtil.debug(TAG,"unMuteRecording");
        // Does nothing when the service is not muted, mirroring muteRecording.
        if (isMuted) {
            isMuted = false;

            // 更新通知
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startForeground(NOTIFICATION_ID, createNotification(),ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
                } else {
                    startForeground(NOTIFICATION_ID, createNotification());
                }
            } catch (Exception e) {
                LogUtil.error(TAG,"startForeground exception: " + e.getMessage());
            }

            // 通知监听器
            if (audioServiceListener != null) {
                audioServiceListener.onServiceStateChanged(isRecording(), isMuted);
            }
        }
    }

    /**
     * 停止服务
     */
    private void stopService() {
        // 停止录音
        stopRecording();

        // 停止前台服务
        stopForeground(true);

        // 停止服务
        stopSelf();
    }

    /**
     * 设置音频服务监听器
     */
    public void setOnAudioServiceListener(OnAudioServiceListener listener) {
        // Replaces any previous listener; passing null stops all callbacks.
        this.audioServiceListener = listener;
    }

    /**
     * 开始录音
     */
    public void startRecording() {
        // Does nothing while a recording is already running; otherwise other audio playback is
        // paused before the microphone starts.
        if (audioRecordUtil != null && !audioRecordUtil.isRecording()) {
            // 暂停其他音频播放
            AudioUtil.pauseMusic(ContextUtil.getAppContext());
            // 启动录音
            audioRecordUtil.startRecord();
        }
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        // Only stops a recording that is running, so calling it twice is harmless.
        if (audioRecordUtil != null && audioRecordUtil.isRecording()) {
            audioRecordUtil.stopRecord();
        }
    }

    /**
     * 检查是否正在录音
     */
    public boolean isRecording() {
        // Returns false while audioRecordUtil is null, which is only the case before onCreate has
        // run.
        return audioRecordUtil != null && audioRecordUtil.isRecording();
    }

    /**
     * 检查是否静音
     */
    public boolean isMuted() {
        return isMuted;
    }
}
