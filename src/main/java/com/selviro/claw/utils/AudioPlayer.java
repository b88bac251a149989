/*
 * Wraps a streaming AudioTrack that plays PCM, by default as 16 kHz mono 16-bit. startPlayer must
 * succeed before play: it builds the track and sets mIsPlayStarted, which play checks and
 * stopPlayer clears before stopping and releasing the track. The voice-communication flag and
 * session id from the setters only take effect at the next no-argument startPlayer call. The
 * methods that start, stop or write are synchronized on the instance.
 */
package com.selviro.claw.utils;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    private final static int DEFAULT_STREAM_TYPE = AudioManager.STREAM_MUSIC;

    private final static int DEFAULT_SAMPLE_RATE = 16000;

    private final static int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    private final static int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private final static int DEFAULT_PLAY_MODE = AudioTrack.MODE_STREAM;

    private int mMinBufferSize;
    private AudioTrack mAudioTrack;

    private boolean isVoiceCommunication = false;
    /**
     * Passed to the track builder; a caller can set it to share an audio session, for example with
     * a recorder.
     */
    private int mSessionId = 0; // 音频会话 ID
    private boolean mIsPlayStarted = false;

    public AudioPlayer() {
        mMinBufferSize = 0;
    }

    /**
     * 启动播放器
     */
    public boolean startPlayer() {
        return startPlayer(isVoiceCommunication, mSessionId, DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT);
    }

    /**
     * If the player is already started, this returns true without applying the new parameters;
     * call stopPlayer first to change them.
     */
    public synchronized boolean startPlayer(boolean isVoiceCommunication, int sessionId, int sampleRateInHz, int channelConfig, int audioFormat) {

        if (mIsPlayStarted) {
            LogUtil.error(TAG, "Player already started !");
            return true;
        }

        // If getMinBufferSize rejects the new parameters but an earlier start had succeeded, the
        // earlier size is reused and the track is still built with the new parameters. Without an
        // earlier size, this fails.
        int lastBufferSize = mMinBufferSize;

        mMinBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

        if (mMinBufferSize == AudioTrack.ERROR_BAD_VALUE || mMinBufferSize == AudioTrack.ERROR) {
            LogUtil.error(TAG, "Invalid parameter !");
            if (lastBufferSize > 0) {
                mMinBufferSize = lastBufferSize;
            } else {
                return false;
            }
        }

        LogUtil.debug(TAG, "getMinBufferSize = " + mMinBufferSize + " bytes !");

        // The track buffer is twice the reported minimum; for example, a minimum of 1280 bytes
        // gives a 2560-byte buffer.
        mAudioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(isVoiceCommunication ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(audioFormat)
                        .setSampleRate(sampleRateInHz)
                        .setChannelMask(channelConfig)
                        .build())
                .setSessionId(sessionId)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .setBufferSizeInBytes(mMinBufferSize * 2)
                .build();
        // The method returns false with mIsPlayStarted still false, so a later startPlayer call
        // tries again.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            LogUtil.error(TAG, "AudioTrack initialize fail !");
            return false;
        }
        mIsPlayStarted = true;
        LogUtil.debug(TAG, "Start audio player success !");
        return true;
    }

    public int getMinBufferSize() {
        return mMinBufferSize;
    }

    /**
     * 停止播放器
     */
    public synchronized void stopPlayer() {
        // Returns early if the player was never started, so a second stop does nothing.
        if (mIsPlayStarted) {
            LogUtil.debug(TAG, "Stop audio player !");
            mIsPlayStarted = false;
        } else {
            return;
        }
        if (mAudioTrack != null) {
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                mAudioTrack.stop();
            }
            // The field keeps the released track, but the cleared flag makes play refuse it until
            // startPlayer builds a new one.
            mAudioTrack.release();
            LogUtil.debug(TAG, "Stop audio player success !");
        }
    }

    /**
     * 播放PCM数据（阻塞式）
     */
    public synchronized boolean play(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        if (!mIsPlayStarted) {
            LogUtil.error(TAG, "Player not started !");
            return false;
        }
        if (mAudioTrack == null) {
            LogUtil.error(TAG, "AudioTrack is null !");
            return false;
        }
        try {
            //AudioTrack write will block until all data has been written to the audio sink.
            mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
            // play is called after every write. The first call starts output with data already
            // queued, and later calls find the track already playing.
            mAudioTrack.play();
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "play exception " + e.getMessage());
            return false;
        }
        return true;
    }

    public void setVoiceCommunication(boolean voiceCommunication) {
        isVoiceCommunication = voiceCommunication;
    }

    public void setSessionId(int sessionId) {
        mSessionId = sessionId;
    }
}
