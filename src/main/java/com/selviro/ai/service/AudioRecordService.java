/*
 * A bound foreground microphone service that creates its AudioRecordUtil lazily on the first
 * startRecording call and forwards that recorder's events to one OnAudioServiceListener. The
 * notification title, text and tap action start from defaults set in onCreate and can be replaced
 * through setNotificationConfig, which re-posts the notification. When the configured device type
 * is the record card, the recorder uses the voice-communication audio source, and TTSManager is
 * switched to voice communication and given this recorder's session id before recording starts. An
 * ACTION_STOP intent, for example from the notification's finish button, stops the service, and
 * onDestroy stops any recorder that has been created.
 */
package com.selviro.ai.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.util.AudioRecordUtil;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;

public class AudioRecordService extends Service {
    
    /**
     * The same tag as AiCallRecordService, so log lines from both services are mixed under one
     * tag.
     */
    private static final String TAG = "AudioRecordService";
    /**
     * Shares the channel id and the notification id 1 with AiCallRecordService.
     */
    private static final String CHANNEL_ID = "AudioRecordChannel";
    private static final int NOTIFICATION_ID = 1;
    
    // 动作常量
    public static final String ACTION_STOP = "com.selviro.ai.service.ACTION_STOP";
    
    // 绑定器
    private final IBinder binder = new LocalBinder();
    
    // 音频录制相关
    private AudioRecordUtil audioRecordUtil;
    /**
     * Holds at most one listener; it is null-checked inside each callback, so a listener set after
     * recording has started still receives events.
     */
    private OnAudioServiceListener audioServiceListener;
    
    // 通知配置
    private String notificationTitle;
    private String notificationContent;
    /**
     * Stays null until setNotificationConfig supplies one; while it is null, tapping the
     * notification has no content action.
     */
    private PendingIntent contentIntent;
    
    public class LocalBinder extends Binder {
        public AudioRecordService getService() {
            return AudioRecordService.this;
        }
    }
    
    public interface OnAudioServiceListener {
        void onAudioData(byte[] audioData, int readCount);
        void onServiceStateChanged(boolean isRecording);
        void onDecibelReport(double decibel);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Title and text defaults are set here, before the first createNotification call, so the
        // first notification already shows them.
        LogUtil.debug(TAG,"onCreate");

        createNotificationChannel();

        // 初始化默认配置
        notificationTitle = getString(R.string.ysai_recording);
        notificationContent = getString(R.string.ysai_recording_recognition);

        // 创建通知
        try {
            // On Android 11 and later the microphone service type is declared; any failure is only
            // logged.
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
        // ACTION_STOP is the only action handled; any other start intent leaves the service
        // unchanged.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            // 停止服务
            stopService();
        }
        return START_NOT_STICKY;
    }
    
    @Override
    public void onDestroy() {
        LogUtil.debug(TAG,"onDestroy");
        super.onDestroy();
        
        // 停止录音
        if (audioRecordUtil != null) {
            // The recorder stays null until the first startRecording call, hence the null check.
            audioRecordUtil.stopRecord();
        }
        
        // 停止前台服务
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    /**
     * 创建通知渠道
     */
    private void createNotificationChannel() {
        // The channel is named from the recording string, unlike AiCallRecordService, which names
        // the same channel id from its own string.
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                getString(R.string.ysai_recording),
                NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
    
    /**
     * 创建通知
     */
    private Notification createNotification() {
        // 创建停止按钮的Intent
        Intent stopIntent = new Intent(this, AudioRecordService.class);
        stopIntent.setAction(ACTION_STOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every rebuild reuse and refresh the same
        // stop PendingIntent.
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(notificationTitle)
                .setContentText(notificationContent)
                .setSmallIcon(R.drawable.ai_ic_record)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSound(null)
                .setShowWhen(false)
                .setAutoCancel(false)
                .addAction(R.drawable.ai_ic_record, getString(R.string.ysai_finish), stopPendingIntent);

        // The content intent is only attached when one has been configured.
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        
        // Android 13+ 设置前台服务行为
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        }
        
        return builder.build();
    }

    /**
     * 获取录音Session ID
     */
    public int getAudioSessionId() {
        // Returns 0 until a recorder exists; startRecording only calls this after creating one, so
        // there it returns the recorder's real id.
        if (audioRecordUtil != null) {
            return audioRecordUtil.getSessionId();
        }
        return 0;
    }
    
    /**
     * 设置通知配置
     */
    public void setNotificationConfig(String title, String content, PendingIntent contentIntent) {
        // A null contentIntent clears the tap action at the next rebuild.
        this.notificationTitle = title;
        this.notificationContent = content;
        this.contentIntent = contentIntent;

        // 更新通知
        try {
            // Re-posts under the same id so the new title, text and tap action replace the current
            // notification immediately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(NOTIFICATION_ID, createNotification(),ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(NOTIFICATION_ID, createNotification());
            }
        } catch (Exception e) {
            LogUtil.error(TAG,"startForeground exception: " + e.getMessage());
        }
    }
    
    /**
     * 停止服务
     */
    public void stopService() {
        // 停止前台服务
        stopForeground(true);
        
        // 停止服务
        stopSelf();
    }
    
    /**
     * 设置音频服务监听器
     */
    public void setOnAudioServiceListener(OnAudioServiceListener listener) {
        // Replaces any earlier listener; null disables callbacks.
        this.audioServiceListener = listener;
    }
    
    /**
     * 开始录音
     */
    public synchronized void startRecording() {
        // Synchronized so that two concurrent callers cannot both find the recorder null and
        // create two; once created, the recorder is kept for the life of the service.
        if (audioRecordUtil == null) {
            // 初始化音频录制工具
            audioRecordUtil = new AudioRecordUtil();

            // The source is chosen before create() is called; other device types keep
            // AudioRecordUtil's default source.
            if (SettingsManager.getInstance().getDeviceType() == Constant.DEVICE_TYPE_RECORD_CARD) {
                audioRecordUtil.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            }

            audioRecordUtil.create();

            // The listener is attached once, only when the recorder is first created, and forwards
            // events to whichever listener is set when they fire.
            audioRecordUtil.setOnRecordListener(new AudioRecordUtil.OnRecordListener() {
                @Override
                public void isStart() {
                    if (audioServiceListener != null) {
                        audioServiceListener.onServiceStateChanged(true);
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
                        audioServiceListener.onServiceStateChanged(false);
                    }
                }

                @Override
                public void onDecibelReport(double decibel) {
                    if (audioServiceListener != null) {
                        audioServiceListener.onDecibelReport(decibel);
                    }
                }
            });
        }
        
        // A call made while a recording is already running changes nothing.
        if (!audioRecordUtil.isRecording()) {
            // 暂停其他音频播放
            AudioUtil.pauseMusic(ContextUtil.getAppContext());
            // For the record card, TTS is switched to voice communication and handed this
            // recorder's session id before recording starts.
            if (SettingsManager.getInstance().getDeviceType() == Constant.DEVICE_TYPE_RECORD_CARD) {
                TTSManager.getInstance().setVoiceCommunication(true);
                TTSManager.getInstance().setSessionId(getAudioSessionId());
            }

            // 启动录音
            audioRecordUtil.startRecord();
        }
    }
    
    /**
     * 停止录音
     */
    public void stopRecording() {
        // Only stops a running recording, so repeated calls are harmless.
        if (audioRecordUtil != null && audioRecordUtil.isRecording()) {
            audioRecordUtil.stopRecord();
        }
    }
    
    /**
     * 检查是否正在录音
     */
    public boolean isRecording() {
        // False until the first startRecording call creates the recorder.
        return audioRecordUtil != null && audioRecordUtil.isRecording();
    }
}
