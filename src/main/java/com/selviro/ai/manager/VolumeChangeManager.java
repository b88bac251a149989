/*
 * Raises or lowers the music stream volume through the system audio service, passing the caller's
 * direction and flags straight through.
 */
package com.selviro.ai.manager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * 媒体音量调节
 */
public class VolumeChangeManager {

    private final AudioManager audioManager;

    /**
     * The service is fetched from the application context, and the activity itself is not stored.
     */
    public VolumeChangeManager(Activity activity) {
        audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * @param direction AudioManager.ADJUST_RAISE / ADJUST_LOWER
     * @param flags     AudioManager.FLAG_SHOW_UI 等
     */
    public void adjustVolume(int direction, int flags) {
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, flags);
        }
    }
}
