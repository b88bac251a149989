// Stand-in for the SparkChain audio codec library (part of the vendor bundle, not served). The
// stand-in engines take PCM as it is, so "encoding" passes the frames through unchanged, buffered
// to whole 20 ms frames like the real encoder; finish() flushes nothing further.
package com.sparkchain.audio;

import java.io.ByteArrayOutputStream;

public class AudioEncoder {

    private final int frameBytes;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean finished;

    public AudioEncoder(AudioFormat format, int sampleRate, int quality) {
        // 20 ms of 16-bit mono PCM
        this.frameBytes = sampleRate / 50 * 2;
    }

    /**
     * @param last true flushes a trailing partial frame too
     */
    public synchronized byte[] encode(byte[] pcm, boolean last) {
        if (finished || pcm == null) {
            return new byte[0];
        }
        pending.write(pcm, 0, pcm.length);
        byte[] all = pending.toByteArray();
        int whole = last ? all.length : all.length - all.length % frameBytes;
        pending.reset();
        pending.write(all, whole, all.length - whole);
        byte[] out = new byte[whole];
        System.arraycopy(all, 0, out, 0, whole);
        return out;
    }

    public synchronized void finish() {
        finished = true;
        pending.reset();
    }
}
