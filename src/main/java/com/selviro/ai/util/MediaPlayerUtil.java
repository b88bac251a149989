/*
 * Wraps one MediaPlayer that plays an audio file from a path and forwards its events to a single
 * listener. setDataSource replaces any earlier player and prepares asynchronously; the prepared
 * flag, set only in the prepared callback, gates start, pause, seek and the getters until then.
 * While playing, a self-rescheduling task on a main-thread Handler reports progress as a
 * percentage every second, and pause, stop, completion and release cancel it.
 */
package com.selviro.ai.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * 音频文件播放：准备、播放、暂停、跳转，播放中每秒回调进度（0-100）
 */
public class MediaPlayerUtil {

    private static final String TAG = "MediaPlayerUtil";

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private OnMediaPlayerEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself only while playing, so it ends on its own after a pause.
            // Example: 45000 ms of 180000 ms gives 45000 * 100 / 180000 = 25; the long math keeps
            // positions past about 21.4 million ms from overflowing.
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                if (listener != null && getDuration() > 0) {
                    listener.onProgressUpdate((int) (getCurrentPosition() * 100L / getDuration()));
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public interface OnMediaPlayerEventListener {
        void onPrepared();

        void onCompletion();

        void onStart();

        void onPause();

        void onStop();

        void onError(int what, int extra);

        void onSeekComplete();

        void onProgressUpdate(int progress);
    }

    public void setOnMediaPlayerEventListener(OnMediaPlayerEventListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        // Releasing first frees the previous player and cancels its pending progress task.
        release();
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (listener != null) listener.onPrepared();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            if (listener != null) listener.onCompletion();
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            if (listener != null) listener.onSeekComplete();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            LogUtil.error(TAG, "error what=" + what + " extra=" + extra);
            if (listener != null) listener.onError(what, extra);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            LogUtil.error(TAG, "setDataSource: " + e.getMessage());
            // A failure before preparation is reported through the same onError callback, with
            // MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO as codes.
            if (listener != null) listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void start() {
        if (mediaPlayer == null || !prepared) return;
        mediaPlayer.start();
        if (listener != null) listener.onStart();
        // Removing before posting keeps repeated start calls from running two progress loops.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        if (mediaPlayer == null || !prepared || !mediaPlayer.isPlaying()) return;
        mediaPlayer.pause();
        handler.removeCallbacks(progressTask);
        if (listener != null) listener.onPause();
    }

    public void stop() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer == null || !prepared) return;
        mediaPlayer.stop();
        // A stopped player needs preparing again, which only setDataSource does here, so start and
        // seek are ignored until then.
        prepared = false;
        if (listener != null) listener.onStop();
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int positionMs) {
        if (mediaPlayer == null || !prepared) return;
        mediaPlayer.seekTo(positionMs);
    }

    /**
     * 按百分比（0-100）跳转
     */
    public void seekToPercent(int percent) {
        // Example: duration 180000 ms and 25 give 45000 ms. Before preparation the duration is 0
        // and the seek is ignored; percent is not clamped.
        seekTo((int) (getDuration() * (long) percent / 100));
    }
}
