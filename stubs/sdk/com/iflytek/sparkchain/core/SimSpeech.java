// Part of the stand-in for the iFly SparkChain/AIKit SDKs (vendor AARs with native engines, not
// served): how the stand-in engines "hear" and "speak". Stand-in speech is 16-bit little-endian
// mono PCM that carries its text in held tones, so a lossy codec that keeps a slowly varying signal
// keeps the words: a 60 ms start tone (a VAD may clip its onset), a start symbol, four symbols of
// UTF-8 length, then two per byte (high, low nibble); each symbol is a level held 2 ms, its sign
// alternating. A stand-in recognizer rounds each sample to the nearest level and reads a symbol
// from each run of at least half a symbol, passing over gaps of silence; any other audio (silence,
// noise) holds no words.
package com.iflytek.sparkchain.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class SimSpeech {

    private static final int SYMBOL = 32;
    private static final int START_TONE = 960;
    private static final int LEVEL_BASE = 1000;
    private static final int LEVEL_STEP = 900;
    /** Levels 0..15 carry a nibble, level 16 marks the start. */
    private static final int START = 16;

    private SimSpeech() {
    }

    /**
     * Text as stand-in speech PCM, with 20 ms of silence on each side.
     */
    public static byte[] encode(String text) {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        hold(out, 0, 320);
        hold(out, LEVEL_BASE + START * LEVEL_STEP, START_TONE);
        hold(out, -(LEVEL_BASE + START * LEVEL_STEP), SYMBOL);
        int[] nibbles = new int[4 + utf8.length * 2];
        for (int k = 0; k < 4; k++) {
            nibbles[k] = (utf8.length >> (12 - 4 * k)) & 0x0F;
        }
        for (int k = 0; k < utf8.length; k++) {
            nibbles[4 + 2 * k] = (utf8[k] >> 4) & 0x0F;
            nibbles[5 + 2 * k] = utf8[k] & 0x0F;
        }
        for (int k = 0; k < nibbles.length; k++) {
            int level = LEVEL_BASE + nibbles[k] * LEVEL_STEP;
            hold(out, k % 2 == 0 ? level : -level, SYMBOL);
        }
        hold(out, 0, 320);
        return out.toByteArray();
    }

    private static void hold(ByteArrayOutputStream out, int s, int samples) {
        for (int i = 0; i < samples; i++) {
            out.write(s & 0xFF);
            out.write((s >> 8) & 0xFF);
        }
    }

    /**
     * Streaming decoder: feed PCM chunks of any size; each complete utterance comes back once.
     */
    public static final class Decoder {
        private int oddByte = -1;
        /** The quantised value of the current run (0 silence, else ±(level + 1)) and its length. */
        private int runSymbol;
        private int runLength;
        private static final int WAITING = -2, ARMED = -1;
        /** WAITING for the start tone, ARMED after it, else the count of nibbles read. */
        private int read = WAITING;
        private int[] nibbles = new int[4];
        private int lastSymbol;

        /**
         * @return the texts completed by this chunk (usually zero or one)
         */
        public synchronized java.util.List<String> feed(byte[] pcm, int offset, int length) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            if (pcm == null || length <= 0) {
                return texts;
            }
            int i = offset;
            int end = offset + length;
            if (oddByte >= 0) {
                sample((short) (oddByte | (pcm[i++] << 8)), texts);
                oddByte = -1;
            }
            for (; i + 1 < end; i += 2) {
                sample((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)), texts);
            }
            if (i < end) {
                oddByte = pcm[i] & 0xFF;
            }
            return texts;
        }

        public java.util.List<String> feed(byte[] pcm) {
            return feed(pcm, 0, pcm == null ? 0 : pcm.length);
        }

        private void sample(short s, java.util.List<String> texts) {
            int magnitude = Math.abs(s);
            int symbol = 0;
            if (magnitude >= LEVEL_BASE / 2) {
                int level = Math.min(START, Math.max(0, Math.round((magnitude - LEVEL_BASE) / (float) LEVEL_STEP)));
                symbol = s < 0 ? -(level + 1) : level + 1;
            }
            if (symbol == runSymbol) {
                runLength++;
                return;
            }
            // A run shorter than half a symbol is the blur between two symbols.
            if (runLength >= SYMBOL / 2) {
                symbol(runSymbol, texts);
            }
            runSymbol = symbol;
            runLength = 1;
        }

        private void symbol(int symbol, java.util.List<String> texts) {
            // A gap of silence (a player running short) carries nothing, nor does the symbol it cut
            // in two, heard again after it: neighbouring symbols always differ in sign.
            if (symbol == 0 || symbol == lastSymbol) {
                return;
            }
            lastSymbol = symbol;
            if (symbol == START + 1) {
                read = ARMED;
                return;
            }
            if (read == ARMED) {
                read = symbol == -(START + 1) ? 0 : WAITING;
                nibbles = new int[4];
                return;
            }
            // Nibble symbols alternate in sign, the first one positive.
            if (read < 0) {
                return;
            }
            if (Math.abs(symbol) > START || (symbol > 0) != (read % 2 == 0)) {
                read = WAITING;
                return;
            }
            nibbles[read++] = Math.abs(symbol) - 1;
            if (read == 4) {
                nibbles = java.util.Arrays.copyOf(nibbles, 4 + 2 * (nibbles[0] << 12 | nibbles[1] << 8 | nibbles[2] << 4 | nibbles[3]));
            }
            if (read == nibbles.length) {
                byte[] utf8 = new byte[(read - 4) / 2];
                for (int k = 0; k < utf8.length; k++) {
                    utf8[k] = (byte) (nibbles[4 + 2 * k] << 4 | nibbles[5 + 2 * k]);
                }
                texts.add(new String(utf8, StandardCharsets.UTF_8));
                read = WAITING;
            }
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
