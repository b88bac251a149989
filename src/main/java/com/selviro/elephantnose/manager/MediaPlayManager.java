/*
 * Plays the system alarm sound through one MediaPlayer at a time: play stops and releases any
 * current player before it builds a new one, and stop releases the player. Both methods are
 * synchronized on the shared instance, so calls from different threads run one after another.
 */
package com.selviro.elephantnose.manager;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.LogUtil;

import java.io.IOException;

/**
 * Plays the find-me tone on the phone (the alarm sound) for devices that can't ring themselves.
 */
public class MediaPlayManager {
    private static final String TAG = "MediaPlayManager";
    private MediaPlayer mediaPlayer;

    private MediaPlayManager() {
    }

    public static MediaPlayManager getInstance() {
        return SingleTon.instance;
    }

    public synchronized void play(boolean loop) {
        stop();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // Falls back to the default ringtone when no default alarm sound is set.
        if (uri == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(ContextUtil.getAppContext(), uri);
            player.setLooping(loop);
            player.prepare();
            player.start();
            // Stored only after start succeeds, so stop never sees a player that failed to
            // prepare.
            mediaPlayer = player;
        } catch (IOException | RuntimeException e) {
            LogUtil.error(TAG, "play error = " + e.getMessage());
            // A failed player is released here because it was never stored.
            player.release();
        }
    }

    public synchronized void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private static final class SingleTon {
        private static final MediaPlayManager instance = new MediaPlayManager();
    }
}
