/*
 * Captures 16 kHz mono 16-bit microphone audio, encodes it to Opus with a MediaCodec encoder, and
 * sends each encoded packet through a NettyWebSocketClient, prefixed with a two-byte big-endian
 * sequence number. startRecording checks that an Opus encoder exists, configures AudioRecord and
 * the codec, sets the volatile isRecording flag, and starts a worker thread that runs recordAudio.
 * The worker loops while the flag is set, feeding PCM chunks into codec input buffers and draining
 * the ready output buffers. stopRecording clears the flag and joins the worker before release
 * frees the recorder and codec, so the worker has exited by the time they are released.
 */
package com.mpaas.asr.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class OpusRecorder {
    private String TAG = "OpusRecorder";
    private static final int SAMPLE_RATE = 16000; // 采样率
    private static final int CHANNELS = 1; // 单声道
    private static final int BUFFER_SIZE = 1024; // 音频缓冲区大小
    private static final String MIME_TYPE = "audio/opus"; // Opus编码器的MIME类型

    private AudioRecord audioRecord;
    private MediaCodec mediaCodec;
    private FileOutputStream outputStream;
    /**
     * Written by the caller's thread and read by the worker loop, so volatile makes a stop visible
     * to the worker.
     */
    private volatile boolean isRecording = false;
    private Thread recordingThread;
    /**
     * Reset to 0 each time recordAudio starts and incremented once per encoded packet; as a short
     * it wraps from 32767 to -32768, which shortToBytes writes as 0x80 0x00.
     */
    private short seq = 0;

    /**
     * Returns false if no Opus encoder is found or setup throws; a null client is allowed, and
     * packets are then encoded but not sent.
     */
    public boolean startRecording(NettyWebSocketClient nettyWebSocketClient) {
        Log.v(TAG, "isOpusEncoderSupported() = " + isOpusEncoderSupported());
        // 检查设备是否支持OPUS格式
        if (!isOpusEncoderSupported()) {
            System.err.println("OPUS encoder not supported on this device!");
            return false;
        }

        try {
            // 初始化AudioRecord
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE * 2);

            // 初始化MediaCodec
            mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, CHANNELS);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 160000); // 设置比特率
            // Matches the 1024-byte read chunk, which is 512 16-bit samples, or 32 ms of audio at
            // 16 kHz.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, BUFFER_SIZE);
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();

            // 设置状态并启动录音线程
            isRecording = true;
            recordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    recordAudio(nettyWebSocketClient);
                }
            });
            recordingThread.start();

            // 启动音频录制
            audioRecord.startRecording();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            // Frees whatever was created before the failure; release skips any field that is still
            // null.
            stopRecording();
            return false;
        }
    }

    private void recordAudio(NettyWebSocketClient nettyWebSocketClient) {
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        byte[] inputBuffer = new byte[BUFFER_SIZE];

        MediaCodec.BufferInfo bufferInfo;
        int read;
        int length = 0;
        int outputBufferIndex;
        int inputBufferIndex;
        byte[] outData;
        byte[] sendBuffer;
        seq = 0; // 序列号初始化
        while (isRecording) {
            try {
                // 读取音频数据
                read = audioRecord.read(inputBuffer, 0, BUFFER_SIZE);
                if (read > 0) {
                    // Waits up to 10 ms (the timeout is in microseconds); if no input buffer frees
                    // up, the chunk just read is not queued.
                    inputBufferIndex = mediaCodec.dequeueInputBuffer(10000);
                    Log.v(TAG, "inputBufferIndex = " + inputBufferIndex);
                    Log.v(TAG, "read = " + read);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer buffer = inputBuffers[inputBufferIndex];
                        buffer.clear();
                        buffer.put(inputBuffer, 0, read);
                        // Presentation time is nanoTime converted to microseconds.
                        mediaCodec.queueInputBuffer(inputBufferIndex, 0, read, System.nanoTime() / 1000, 0);
                    }

                    // 前两个字节为序列号，其后为编码数据
                    sendBuffer = new byte[BUFFER_SIZE + 2];
                    bufferInfo = new MediaCodec.BufferInfo();
                    // Only the first dequeue waits up to 10 ms; the loop below polls with a zero
                    // timeout, so it drains what is ready and stops on any negative status code.
                    outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000);
                    Log.v(TAG, "outputBufferIndex = " + outputBufferIndex);
                    length = 0;
                    while (outputBufferIndex >= 0) {
                        byte[] byteNum = shortToBytes(seq);
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        Log.v(TAG, "outputBufferIndex bufferInfo.size = " + bufferInfo.size);
                        outData = new byte[bufferInfo.size];
                        outputBuffer.get(outData);
                        // Packet layout: two sequence bytes, then the encoded frame; seq 258 with
                        // a 40-byte frame gives 0x01 0x02 followed by the 40 bytes, a 42-byte
                        // message.
                        sendBuffer = new byte[byteNum.length + outData.length];
                        Log.v(TAG, "outputBufferIndex outData.length = " + outData.length);
                        length += outData.length;
                        System.arraycopy(byteNum, 0, sendBuffer, 0, byteNum.length);
                        System.arraycopy(outData, 0, sendBuffer, byteNum.length, outData.length);
                        Log.v(TAG, "sendBuffer.length = " + sendBuffer.length);
                        Log.v(TAG, "seq = " + seq);
                        // seq still advances when the client is null or disconnected, so the
                        // receiver sees a jump in numbering after a reconnect.
                        if(nettyWebSocketClient !=null && nettyWebSocketClient.isConnected())
                            nettyWebSocketClient.sendBinary(sendBuffer);

                        outputBuffer.clear();
                        // Returns the buffer to the codec before the next dequeue so it can be
                        // refilled.
                        mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                        outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                        seq++;
                    }
                    Log.v(TAG, "length = " + length);
                }
            } catch (Exception e) {
                // Any exception ends the worker, but isRecording stays true; stopRecording is
                // still needed to free the recorder and codec.
                e.printStackTrace();
                break;
            }
        }
    }


    public void stopRecording() {
        isRecording = false;
        try {
            // Blocks until the worker exits; if the wait is interrupted, release still runs.
            if (recordingThread != null) recordingThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        release();
    }

    private void release() {
        if (audioRecord != null) {
            // Stops capture only when in the recording state, then frees the native recorder.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans every codec on the device and returns true at the first encoder whose supported types
     * include audio/opus, compared case-insensitively.
     */
    private boolean isOpusEncoderSupported() {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        for (MediaCodecInfo codecInfo : codecList.getCodecInfos()) {
            if (codecInfo.isEncoder()) {
                for (String type : codecInfo.getSupportedTypes()) {
                    Log.v(TAG, "TYPE = " + type);
                    if (MIME_TYPE.equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 手动将 short 转换为 byte[]，只需两个字节
    private static byte[] shortToBytes(short value) {
        return new byte[]{
                (byte) (value >> 8),  // 高位字节
                (byte) (value)        // 低位字节
        };
    }
}
