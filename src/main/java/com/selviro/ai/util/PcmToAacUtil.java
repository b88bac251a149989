/*
 * Encodes a 16-bit PCM file into an AAC-LC stream that plays as a .aac file, returning true on
 * success. File chunks go to a MediaCodec encoder with presentation times derived from the byte
 * count, and each encoded frame drained from the output is written after a 7-byte ADTS header
 * built from the same sample rate and channel count. The loop ends when the end-of-stream flag
 * comes out, and the codec is stopped and released in every case.
 */
package com.selviro.ai.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 16 位 PCM 文件编码为 AAC（ADTS 帧，可直接播放的 .aac 文件）
 */
public class PcmToAacUtil {

    private static final String TAG = "PcmToAacUtil";
    private static final int BIT_RATE = 64000;
    private static final long TIMEOUT_US = 10000;

    public static boolean convertAudioFiles(String pcmPath, String aacPath, int sampleRate, int channelCount) {
        File pcmFile = new File(pcmPath);
        // An empty file is rejected and logged just like a missing one.
        if (!pcmFile.exists() || pcmFile.length() == 0) {
            LogUtil.error(TAG, "pcm file missing: " + pcmPath);
            return false;
        }
        File parent = new File(aacPath).getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, opening the output
            // throws and the method returns false.
            parent.mkdirs();
        }
        MediaCodec codec = null;
        try (FileInputStream in = new FileInputStream(pcmFile);
             FileOutputStream out = new FileOutputStream(aacPath)) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            // Input chunks are 4096 bytes, well under this limit.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] chunk = new byte[4096];
            boolean inputDone = false;
            boolean outputDone = false;
            long presentationUs = 0;
            // Two bytes per 16-bit sample, so 16000 Hz mono gives 32000 bytes per second.
            int bytesPerSecond = sampleRate * channelCount * 2;
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer inBuffer = codec.getInputBuffer(inIndex);
                        inBuffer.clear();
                        int read = in.read(chunk, 0, Math.min(chunk.length, inBuffer.remaining()));
                        if (read <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            inBuffer.put(chunk, 0, read);
                            codec.queueInputBuffer(inIndex, 0, read, presentationUs, 0);
                            // With those values a 4096-byte chunk advances the time by 1000000 *
                            // 4096 / 32000 = 128000 µs; the long multiply avoids overflow and the
                            // division truncates.
                            presentationUs += 1000000L * read / bytesPerSecond;
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    // Codec-config and empty buffers get no header and are not written, but are
                    // still released and checked for end of stream below.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer outBuffer = codec.getOutputBuffer(outIndex);
                        byte[] frame = new byte[info.size + 7];
                        addAdtsHeader(frame, frame.length, sampleRate, channelCount);
                        outBuffer.position(info.offset);
                        outBuffer.get(frame, 7, info.size);
                        out.write(frame);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            LogUtil.error(TAG, "convert failed: " + e);
            return false;
        } finally {
            if (codec != null) {
                try {
                    // stop throws if the codec never started, for example when configure failed;
                    // ignoring it lets release still run.
                    codec.stop();
                } catch (RuntimeException ignored) {
                }
                codec.release();
            }
        }
    }

    /**
     * ADTS 头（7 字节，无 CRC），AAC LC
     */
    private static void addAdtsHeader(byte[] packet, int packetLen, int sampleRate, int channelCount) {
        int profile = 2; // AAC LC
        int freqIdx = getFrequencyIndex(sampleRate);
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (channelCount >> 2));
        // The frame length spans bytes 3 to 5: for 400 bytes, 400 >> 11 = 0, (400 & 0x7FF) >> 3 =
        // 50 and (400 & 7) << 5 = 0, so lengths must stay below 8192.
        packet[3] = (byte) (((channelCount & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /**
     * The index is the rate's position in this table; an unlisted rate gets 8, the position of
     * 16000.
     */
    private static int getFrequencyIndex(int sampleRate) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == sampleRate) {
                return i;
            }
        }
        return 8; // 16000
    }
}
