// Part of the stand-in for the iFly SparkChain/AIKit SDKs (vendor AARs with native engines, not
// served): how the stand-in engines "hear" and "speak". Stand-in speech is 16-bit little-endian
// mono PCM that carries its text: a marker, the UTF-8 length, then one loud sample per byte. A
// stand-in recognizer reads the text back; any other audio (silence, noise) holds no words.
package com.iflytek.sparkchain.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class SimSpeech {

    private static final short[] MARKER = {12345, -12345, 23456, -23456};
    private static final int BYTE_BASE = 2000;
    private static final int BYTE_STEP = 100;

    private SimSpeech() {
    }

    /**
     * Text as stand-in speech PCM, with 20 ms of silence on each side.
     */
    public static byte[] encode(String text) {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeSilence(out, 320);
        for (short s : MARKER) {
            writeSample(out, s);
        }
        writeSample(out, (short) (utf8.length & 0x7FFF));
        for (byte b : utf8) {
            writeSample(out, (short) (BYTE_BASE + (b & 0xFF) * BYTE_STEP));
        }
        writeSilence(out, 320);
        return out.toByteArray();
    }

    private static void writeSample(ByteArrayOutputStream out, short s) {
        out.write(s & 0xFF);
        out.write((s >> 8) & 0xFF);
    }

    private static void writeSilence(ByteArrayOutputStream out, int samples) {
        for (int i = 0; i < samples; i++) {
            writeSample(out, (short) 0);
        }
    }

    /**
     * Streaming decoder: feed PCM chunks of any size; each complete utterance comes back once.
     */
    public static final class Decoder {
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private int oddByte = -1;
        private short[] window = new short[0];

        /**
         * @return the texts completed by this chunk (usually zero or one)
         */
        public synchronized java.util.List<String> feed(byte[] pcm, int offset, int length) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            if (pcm == null || length <= 0) {
                return texts;
            }
            int start = offset;
            int end = offset + length;
            int count = (oddByte >= 0 ? 1 : 0) + length;
            short[] samples = new short[count / 2];
            int si = 0;
            int i = start;
            if (oddByte >= 0 && i < end) {
                samples[si++] = (short) ((oddByte & 0xFF) | (pcm[i++] << 8));
                oddByte = -1;
            }
            for (; i + 1 < end; i += 2) {
                samples[si++] = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            }
            if (i < end) {
                oddByte = pcm[i] & 0xFF;
            }
            short[] merged = new short[window.length + si];
            System.arraycopy(window, 0, merged, 0, window.length);
            System.arraycopy(samples, 0, merged, window.length, si);
            window = merged;
            scan(texts);
            return texts;
        }

        public java.util.List<String> feed(byte[] pcm) {
            return feed(pcm, 0, pcm == null ? 0 : pcm.length);
        }

        private void scan(java.util.List<String> texts) {
            int pos = 0;
            while (true) {
                int m = indexOfMarker(pos);
                if (m < 0) {
                    // Keep a tail long enough to hold a split marker.
                    int keep = Math.min(window.length, MARKER.length - 1);
                    window = java.util.Arrays.copyOfRange(window, window.length - keep, window.length);
                    return;
                }
                int lenIndex = m + MARKER.length;
                if (lenIndex >= window.length) {
                    window = java.util.Arrays.copyOfRange(window, m, window.length);
                    return;
                }
                int len = window[lenIndex];
                if (lenIndex + len >= window.length) {
                    window = java.util.Arrays.copyOfRange(window, m, window.length);
                    return;
                }
                byte[] utf8 = new byte[len];
                boolean valid = true;
                for (int k = 0; k < len; k++) {
                    int v = window[lenIndex + 1 + k] - BYTE_BASE;
                    if (v < 0 || v % BYTE_STEP != 0 || v / BYTE_STEP > 255) {
                        valid = false;
                        break;
                    }
                    utf8[k] = (byte) (v / BYTE_STEP);
                }
                if (valid) {
                    texts.add(new String(utf8, StandardCharsets.UTF_8));
                    pos = lenIndex + 1 + len;
                } else {
                    pos = m + 1;
                }
            }
        }

        private int indexOfMarker(int from) {
            outer:
            for (int i = from; i + MARKER.length <= window.length; i++) {
                for (int k = 0; k < MARKER.length; k++) {
                    if (window[i + k] != MARKER[k]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /**
     * Stand-in machine translation: the source text tagged with the target language.
     */
    public static String translate(String text, String targetLang) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return "[" + targetLang + "] " + text;
    }
}
