/*
 * Encodes a raw PCM file to MPEG audio with the platform MediaCodec encoder and reports success as
 * a boolean. One loop feeds file chunks into input buffers until end of file, then queues an empty
 * end-of-stream buffer, while each pass also drains one output buffer and appends its bytes
 * unchanged to the output file. It returns true once the end-of-stream flag reaches the output
 * side, and false on any IOException or RuntimeException, such as when no encoder can be created.
 */
package com.selviro.ai.util;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 16 位 PCM 文件编码为 MP3（使用系统的 audio/mpeg 编码器；没有编码器的设备返回 false）
 */
public class Mp3Util {

    private static final String TAG = "Mp3Util";
    /**
     * Each dequeue waits at most 10000 µs (10 ms), so the loop keeps alternating between feeding
     * input and draining output.
     */
    private static final long TIMEOUT_US = 10000;

    public static boolean convertAudioFiles(String pcmPath, String mp3Path, int sampleRate, short channelCount) {
        File pcmFile = new File(pcmPath);
        // A missing input returns false before the output file is opened or created.
        if (!pcmFile.exists()) {
            return false;
        }
        MediaCodec codec = null;
        try (FileInputStream in = new FileInputStream(pcmFile);
             FileOutputStream out = new FileOutputStream(mp3Path)) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_MPEG);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] chunk = new byte[4096];
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer inBuffer = codec.getInputBuffer(inIndex);
                        inBuffer.clear();
                        // A read never exceeds the input buffer's free space; read gives -1 at end
                        // of file, which becomes the empty end-of-stream buffer.
                        int read = in.read(chunk, 0, Math.min(chunk.length, inBuffer.remaining()));
                        if (read <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            inBuffer.put(chunk, 0, read);
                            codec.queueInputBuffer(inIndex, 0, read, 0, 0);
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // Negative indices, such as a timeout or a format change, are skipped and the loop
                // tries again.
                if (outIndex >= 0) {
                    ByteBuffer outBuffer = codec.getOutputBuffer(outIndex);
                    byte[] data = new byte[info.size];
                    outBuffer.position(info.offset);
                    outBuffer.get(data);
                    out.write(data);
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // This return passes through finally, so the codec is released on success
                        // as well as on failure; a failed run can leave a partial output file.
                        return true;
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.error(TAG, "convert failed: " + e);
            return false;
        } finally {
            if (codec != null) {
                codec.release();
            }
        }
    }
}
