/*
 * Controls other apps' playback through the system AudioManager. It sends media key pairs for
 * play, pause, next and previous, makes other players yield through audio focus requests, and
 * checks for an active call. The static block builds one shared transient focus request; stopMusic
 * takes it and resumeMusic gives it back. The focus change listener ignores every change.
 */
package com.selviro.ai.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;


public class AudioUtil {

    /**
     * A transient gain with media usage, shared so that resumeMusic abandons the same request
     * stopMusic made.
     */
    private static final AudioFocusRequest audioFocusRequest;
    private static final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = focusChange -> {
    };
    
    static {
        audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(new AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_MEDIA)
                                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                            .build())
                .setOnAudioFocusChangeListener(audioFocusChangeListener)
                .build();
    }
    
    
    /**
     * 冻结其他app播放
     *
     * @param context
     */
    public static void pauseMusic(Context context, AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Uses the older stream-based focus call with a full gain and the caller's listener. This
        // request is separate from the shared one that resumeMusic abandons.
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
    
    /**
     * 播放
     *
     * @param context
     */
    public static void playMusic(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY);
        // Sent as a down event and then an up event, like one press of a headset button.
        audioManager.dispatchMediaKeyEvent(keyEventDown);
        audioManager.dispatchMediaKeyEvent(keyEventUp);
    }
    
    /**
     * 暂停
     *
     * @param context
     */
    public static void pauseMusic(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // When nothing is playing, no key is sent to any player.
        if (!audioManager.isMusicActive()) {
            return;
        }
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE);
        audioManager.dispatchMediaKeyEvent(keyEventDown);
        audioManager.dispatchMediaKeyEvent(keyEventUp);
    }
    
    /**
     * 下一首
     *
     * @param context
     */
    public static void nextMusic(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        audioManager.dispatchMediaKeyEvent(keyEventDown);
        audioManager.dispatchMediaKeyEvent(keyEventUp);
    }
    
    /**
     * 上一首
     *
     * @param context
     */
    public static void previousMusic(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        audioManager.dispatchMediaKeyEvent(keyEventDown);
        audioManager.dispatchMediaKeyEvent(keyEventUp);
    }
    
    public static void resumeMusic(Context context) {
        if (context == null){
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Gives back the focus taken in stopMusic, so the other player may resume; a null context
        // is ignored.
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }
    
    /**
     * 结束
     *
     * @param context
     */
    public static void stopMusic(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (!audioManager.isMusicActive()) {
            return;
        }
        // The bundled silence clip plays while the shared transient focus is held, and the system
        // takes focus away from the other player.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, com.selviro.ai.R.raw.ai_silence);
        mediaPlayer.setLooping(false);
        audioManager.requestAudioFocus(audioFocusRequest);
        // 启动播放器
        mediaPlayer.start();
        // 设置播放完成监听器，释放资源
        mediaPlayer.setOnCompletionListener(mp -> {
            mp.stop();
            mp.release();
        });
    }
    
    /**
     * 检查设备是否有活跃的通话
     *
     * @param context
     * @return
     */
    public static boolean isCalling(Context context) {
        if (context == null) {
            return false;
        }
        final AudioManager audManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audManager.getMode();
        // Both communication mode and an ongoing phone call count; a ringing phone does not.
        return mode == AudioManager.MODE_IN_COMMUNICATION || mode == AudioManager.MODE_IN_CALL;
    }
}
