// Stand-in for the Bluetrum audio codec library (com.bluetrum.abaudiotool, no registry serves it).
// A plain codec in place of the native one: a frame of frameSize samples per channel (interleaved
// 16-bit PCM) fills the byte buffer it is encoded into, the bytes shared evenly among the channels;
// each byte is the mu-law of the mean of a group of one channel's samples, and decoding expands it
// back over its group of that channel. Channels are never mixed. Lossy, but both ends agree.
package com.bluetrum.abaudiotool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class AudioTool {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    /** id -> channel count, of encoders and of decoders. */
    private static final Map<Long, Integer> ENCODERS = new ConcurrentHashMap<>();
    private static final Map<Long, Integer> DECODERS = new ConcurrentHashMap<>();

    private AudioTool() {
    }

    public static long createEncoder(int sampleRate, int channels, long bitRate, int application) {
        long id = NEXT_ID.getAndIncrement();
        ENCODERS.put(id, Math.max(1, channels));
        return id;
    }

    public static long createDecoder(int sampleRate, int channels) {
        long id = NEXT_ID.getAndIncrement();
        DECODERS.put(id, Math.max(1, channels));
        return id;
    }

    public static void destroyEncoder(long id) {
        ENCODERS.remove(id);
    }

    public static void destroyDecoder(long id) {
        DECODERS.remove(id);
    }

    /** Encodes frameSize samples per channel into out; returns the byte count, or -1. */
    public static int encode(long id, short[] pcm, int frameSize, byte[] out) {
        Integer channels = ENCODERS.get(id);
        if (channels == null) return -1;
        int samples = Math.min(frameSize, pcm.length / channels);
        int groups = Math.min(samples, out.length / channels);
        if (groups <= 0) return -1;
        for (int c = 0; c < channels; c++) {
            for (int g = 0; g < groups; g++) {
                int from = g * samples / groups, to = (g + 1) * samples / groups;
                long sum = 0;
                for (int s = from; s < to; s++) sum += pcm[s * channels + c];
                out[g * channels + c] = linearToMuLaw((int) (sum / (to - from)));
            }
        }
        return groups * channels;
    }

    /** Decodes length bytes into frameSize samples per channel of out; returns that count, or -1. */
    public static int decode(long id, byte[] data, int length, short[] out, int frameSize, boolean fec) {
        Integer channels = DECODERS.get(id);
        if (channels == null) return -1;
        int groups = Math.min(length, data.length) / channels;
        int samples = Math.min(frameSize, out.length / channels);
        if (groups <= 0) return -1;
        for (int s = 0; s < samples; s++) {
            int g = Math.min(groups - 1, s * groups / samples);
            for (int c = 0; c < channels; c++) out[s * channels + c] = (short) muLawToLinear(data[g * channels + c]);
        }
        return samples;
    }

    private static byte linearToMuLaw(int sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(32635, Math.abs(sample)) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
        int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    private static int muLawToLinear(byte value) {
        int u = ~value & 0xFF;
        int magnitude = ((((u & 0x0F) << 3) + 0x84) << ((u >> 4) & 0x07)) - 0x84;
        return (u & 0x80) != 0 ? -magnitude : magnitude;
    }
}
