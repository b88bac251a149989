/*
 * Records PCM from the microphone on a single background thread and streams each buffer, with a
 * loudness figure, to an OnRecordListener. startRecord pauses other media, increments recordId and
 * queues a loop that runs while isStart is true and its own id is still current. stopRecord only
 * clears isStart; the loop then stops and releases the AudioRecord and calls isEnd. Capture
 * settings come from the defaults or initAudioRecord and are read when the AudioRecord is created,
 * either by create or by the recording task.
 */
package com.selviro.claw.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioRecordUtil {
    
    private static final String TAG = "AudioRecordUtil";
    /**
     * With a single thread, tasks run in order, so a new recording begins only after the previous
     * loop has released its AudioRecord.
     */
    private ExecutorService singleThreadExecutor;
    // 录制状态
    private volatile boolean isStart;
    // 声音源
    private int audioSource = MediaRecorder.AudioSource.MIC;
    // 采样率
    private int sampleRate = 16000;
    // 声音通道
    private int channel = AudioFormat.CHANNEL_IN_DEFAULT;
    // 采样精度
    private int encodingBit = AudioFormat.ENCODING_PCM_16BIT;
    // 读取的缓存区域大小
    private int bufferSize;
    // 录制对象
    private AudioRecord audioRecord;
    
    private AudioRecordUtil.OnRecordListener onRecordListener;
    
    // 当前录制任务编号
    private volatile int recordId;
    
    public AudioRecordUtil() {
        initAudioRecord();
    }
    
    // 初始化变量
    private void initAudioRecord() {
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        // The loop later uses this number as a count of shorts, both for the buffer size and for
        // each read.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, encodingBit);
    }
    
    // 初始化声音设置
    public void initAudioRecord(int audioSource, int sampleRateInHz, int channelConfig,
                                int audioFormat, int bufferSizeInBytes) {
        // Only affects AudioRecord instances created afterwards; one already built by create keeps
        // its old settings.
        this.audioSource = audioSource;
        this.sampleRate = sampleRateInHz;
        this.channel = channelConfig;
        this.encodingBit = audioFormat;
        this.bufferSize = bufferSizeInBytes;
    }
    
    /**
     * Builds the recorder ahead of time, for example so getSessionId can return a real id before
     * recording starts; startRecord reuses it.
     */
    public void create() {
        if (audioRecord == null) {
            audioRecord = new AudioRecord(audioSource, sampleRate, channel, encodingBit,
                    bufferSize);
        }
    }
    
    // 设置回调
    public void setOnRecordListener(AudioRecordUtil.OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }
    
    // 开始录制
    public synchronized void startRecord() {
        // A start while already recording is ignored.
        if (isStart) {
            return;
        }
        // 暂停音乐播放
        AudioUtil.pauseClaw(ContextUtil.getAppContext());
        isStart = true;
        // The task captures its own id, so a stop followed by a quick restart makes the old loop
        // exit even if isStart is true again.
        final int id = ++recordId;
        singleThreadExecutor.execute(() -> {
            if (audioRecord == null) {
                audioRecord =
                        new AudioRecord(audioSource, sampleRate, channel, encodingBit, bufferSize);
            }
            try {
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                // If starting fails, the recorder is discarded and isStart reset so a later start
                // can retry; the listener gets neither isStart nor isEnd.
                audioRecord.release();
                audioRecord = null;
                isStart = false;
                return;
            }
            int size = bufferSize;
            short[] buffer = new short[size];
            int read;
            double meanSquare;
            double db = 0;
            
            if (onRecordListener != null) {
                onRecordListener.isStart();
            }
            while (isStart && id == recordId) {
                if (audioRecord == null) {
                    break;
                }
                read = audioRecord.read(buffer, 0, bufferSize);
                // Zero or error codes are skipped, and the loop condition is checked again before
                // the next read.
                if (read <= 0) {
                    continue;
                }
                
                // 计算分贝
                long v = 0;
                for (int i = 0; i < read; i++) {
                    // Sums squares in a long. For example, samples 100 and -100 give v = 20000, a
                    // mean square of 10000 and 40 dB. An all-zero buffer gives log10(0), which is
                    // negative infinity.
                    v += buffer[i] * buffer[i];
                }
                meanSquare = (double) v / read;
                db = 10 * Math.log10(meanSquare);
                if (onRecordListener != null) {
                    // The whole buffer is converted, including stale samples past read, so
                    // readSize (read × 2 bytes) tells the listener how many bytes are valid.
                    onRecordListener.readByte(shortArrayToByteArray(buffer), read * 2);
                    onRecordListener.onDecibelReport(db);
                }
            }
            try {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                }
            } catch (IllegalStateException illegalStateException) {
                LogUtil.debug(TAG, "release error");
            }
            // Clearing the field makes the next task create a fresh AudioRecord and makes
            // getSessionId return 0.
            audioRecord = null;
            if (onRecordListener != null) {
                onRecordListener.isEnd();
            }
        });
    }
    
    // 结束录制
    public void stopRecord() {
        isStart = false;
    }
    
    public boolean isRecording() {
        return isStart;
    }
    
    /**
     * Writes the low byte first, the same little-endian layout that AudioDataUtil expects.
     */
    private byte[] shortArrayToByteArray(short[] audioData) {
        if (audioData == null) {
            throw new IllegalArgumentException("shortArray should not be null");
        }
        byte[] byteArray = new byte[audioData.length * 2];
        for (int i = 0; i < audioData.length; i++) {
            short number = audioData[i];
            byteArray[i * 2] = (byte) (number & 0xFF);
            byteArray[i * 2 + 1] = (byte) (number >> 8);
        }
        return byteArray;
    }
    
    // 声音录制回调
    public interface OnRecordListener {
        void isStart();
        
        void readByte(byte[] readAudio, int readSize);
        
        void isEnd();
        
        void onDecibelReport(double decibel);
    }
    
    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }
    
    /**
     * Returns 0 while no AudioRecord exists, for example before create or after a recording ends.
     */
    public int getSessionId() {
        if (null == audioRecord) {
            return 0;
        } else {
            return audioRecord.getAudioSessionId();
        }
    }
}
