// Stand-in for the Bluetrum audio codec library (com.bluetrum.abaudiotool, no registry serves it).
// A plain codec in place of the native one: a frame of 16-bit samples becomes as many bytes as the
// encoder's bit rate allows for the frame (each byte the mu-law of the mean of its group of samples);
// decoding expands each byte back over its group. Lossy, but both ends agree and the frame sizes match.
package com.bluetrum.abaudiotool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class AudioTool {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    /** id -> bytes per second of an encoder; decoders map to 0. */
    private static final Map<Long, Long> CODECS = new ConcurrentHashMap<>();
    private static final Map<Long, Integer> SAMPLE_RATES = new ConcurrentHashMap<>();

    private AudioTool() {
    }

    public static long createEncoder(int sampleRate, int channels, long bitRate, int application) {
        long id = NEXT_ID.getAndIncrement();
        CODECS.put(id, Math.max(1, bitRate / 8));
        SAMPLE_RATES.put(id, sampleRate);
        return id;
    }

    public static long createDecoder(int sampleRate, int channels) {
        long id = NEXT_ID.getAndIncrement();
        CODECS.put(id, 0L);
        SAMPLE_RATES.put(id, sampleRate);
        return id;
    }

    public static void destroyEncoder(long id) {
        CODECS.remove(id);
        SAMPLE_RATES.remove(id);
    }

    public static void destroyDecoder(long id) {
        destroyEncoder(id);
    }

    /** Encodes frameSize samples into out; returns the byte count, or -1 for an unknown encoder. */
    public static int encode(long id, short[] pcm, int frameSize, byte[] out) {
        Long bytesPerSecond = CODECS.get(id);
        if (bytesPerSecond == null || bytesPerSecond == 0) return -1;
        int samples = Math.min(frameSize, pcm.length);
        int length = (int) Math.min(out.length, Math.max(1, bytesPerSecond * samples / SAMPLE_RATES.get(id)));
        for (int i = 0; i < length; i++) {
            int from = i * samples / length, to = Math.max(from + 1, (i + 1) * samples / length);
            long sum = 0;
            for (int s = from; s < to; s++) sum += pcm[s];
            out[i] = linearToMuLaw((int) (sum / (to - from)));
        }
        return length;
    }

    /** Decodes length bytes into frameSize samples of out; returns the sample count, or -1. */
    public static int decode(long id, byte[] data, int length, short[] out, int frameSize, boolean fec) {
        if (!CODECS.containsKey(id) || length <= 0) return -1;
        int samples = Math.min(frameSize, out.length);
        for (int s = 0; s < samples; s++) out[s] = (short) muLawToLinear(data[Math.min(length - 1, s * length / samples)]);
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
