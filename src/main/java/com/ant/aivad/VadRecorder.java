/*
 * Records 16 kHz mono 16-bit microphone audio with AudioRecord on a background thread and scores
 * it frame by frame with an AntVadEngine, reporting every score and each speech/silence flip
 * through a VadCallback. init must succeed before start, because start uses the engine and the
 * bufferSize that init sets. stop ends the loop by clearing the volatile isRecording flag and
 * frees the AudioRecord, and release also frees the engine. Results are delivered on the
 * "VadRecordThread" thread, not the caller's.
 */
package com.ant.aivad;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * VadRecorder - VAD录音辅助类
 *
 * 封装 AudioRecord + AntVadEngine，提供一站式的 VAD 检测能力。
 *
 * 使用示例：
 * <pre>
 * VadRecorder recorder = new VadRecorder();
 * recorder.init(context);
 * recorder.start(new VadCallback() {
 *     public void onVadResult(float score, boolean isSpeech, long timestamp) {
 *         // 处理VAD结果
 *     }
 *     public void onVadStateChanged(boolean isSpeech, long timestamp) {
 *         // 监听语音状态变化
 *     }
 *     public void onError(int errorCode, String message) {
 *         // 错误处理
 *     }
 * });
 *
 * recorder.stop();
 * recorder.release();
 * </pre>
 */
public class VadRecorder {
    private static final String TAG = "VadRecorder";

    /** VAD引擎实例 */
    private AntVadEngine vadEngine;

    /** 音频录制器 */
    private AudioRecord audioRecord;

    /** 录音线程 */
    private Thread recordThread;

    /** 是否正在录音 */
    private volatile boolean isRecording = false;

    /** 缓冲区大小 */
    private int bufferSize;

    /**
     * 初始化 VAD 录音器
     *
     * @param context Android Context
     * @return true: 初始化成功, false: 初始化失败
     */
    public boolean init(Context context) {
        // 1. 初始化VAD引擎
        vadEngine = new AntVadEngine();
        // On failure this returns before bufferSize is computed, so bufferSize keeps its previous
        // value.
        if (!vadEngine.init(context)) {
            Log.e(TAG, "VadEngine init failed");
            return false;
        }

        // 2. 计算合适的缓冲区大小（必须是字节数，16位=2字节）
        bufferSize = AudioRecord.getMinBufferSize(
                AntVadEngine.SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
        );
        // getMinBufferSize returns bytes, or a negative error code; both a negative code and a
        // small size are raised to 512 bytes, one 256-sample frame of 2-byte samples.
        if (bufferSize < AntVadEngine.FRAME_SIZE * 2) {
            bufferSize = AntVadEngine.FRAME_SIZE * 2;
        }

        Log.i(TAG, "VadRecorder initialized, bufferSize=" + bufferSize);
        return true;
    }

    /**
     * 启动音频录制和VAD检测
     *
     * @param callback VAD回调接口
     */
    public void start(final VadCallback callback) {
        if (isRecording) {
            Log.w(TAG, "Already recording");
            return;
        }

        try {
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    AntVadEngine.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize
            );
        } catch (SecurityException e) {
            // Creating an AudioRecord without the RECORD_AUDIO permission can throw
            // SecurityException; it is reported as -100 on the caller's thread.
            callback.onError(-100, "No RECORD_AUDIO permission: " + e.getMessage());
            return;
        }

        // A recorder that did not reach STATE_INITIALIZED is released at once and reported as
        // -101.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            callback.onError(-101, "AudioRecord initialization failed");
            return;
        }

        // The flag is set before the thread starts, so the loop sees true on its first check.
        isRecording = true;
        audioRecord.startRecording();

        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                processAudioLoop(callback);
            }
        }, "VadRecordThread");
        recordThread.start();

        Log.i(TAG, "Recording started");
    }

    /**
     * 停止录音和VAD检测
     */
    public void stop() {
        // Clearing the flag first lets the loop leave after its current read; join then waits at
        // most 2 seconds.
        isRecording = false;

        if (recordThread != null) {
            try {
                recordThread.join(2000);
            } catch (InterruptedException e) {
                Log.w(TAG, "Interrupted while waiting for record thread");
            }
            recordThread = null;
        }

        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                Log.w(TAG, "Error stopping AudioRecord", e);
            } finally {
                // Release sits in finally, so the native recorder is freed even when stop throws.
                audioRecord.release();
            }
            audioRecord = null;
        }

        Log.i(TAG, "Recording stopped");
    }

    /**
     * 释放所有资源
     */
    public void release() {
        // stop checks both the thread and the recorder for null, so calling release without a
        // recording in progress only frees the engine.
        stop();

        if (vadEngine != null) {
            vadEngine.release();
            vadEngine = null;
        }

        Log.i(TAG, "VadRecorder released");
    }

    /**
     * 检查是否正在录音
     *
     * @return true: 正在录音, false: 未录音
     */
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * 音频处理循环
     */
    private void processAudioLoop(VadCallback callback) {
        short[] audioBuffer = new short[AntVadEngine.FRAME_SIZE];
        long frameIndex = 0;
        // Starts as silence, so the first speech frame fires onVadStateChanged(true) while initial
        // silence fires nothing.
        boolean lastSpeechState = false;

        while (isRecording) {
            // Asks for one full frame of 256 shorts; shorter reads are ignored below.
            int read = audioRecord.read(audioBuffer, 0, AntVadEngine.FRAME_SIZE);

            if (read == AntVadEngine.FRAME_SIZE) {
                // 先计算时间戳（每帧16ms）
                long timestamp = frameIndex * 16L;
                frameIndex++;

                // VAD检测（使用short版本）
                float score = vadEngine.processFrame(audioBuffer);
                // Uses a fixed 0.5 threshold with no confirmation frames, so a single frame flips
                // the state; an error score of -1 counts as silence.
                boolean isSpeech = score > AntVadEngine.DEFAULT_THRESHOLD;

                // 回调VAD结果
                callback.onVadResult(score, isSpeech, timestamp);

                // 状态变化回调
                if (isSpeech != lastSpeechState) {
                    lastSpeechState = isSpeech;
                    callback.onVadStateChanged(isSpeech, timestamp);
                }

            } else if (read < 0) {
                // Negative read results are passed on as the error code and end the loop, but
                // isRecording stays true until stop is called.
                callback.onError(read, "AudioRecord read error: " + read);
                break;
            }
            // 读取到非完整帧时丢弃，继续读取
        }
    }
}
