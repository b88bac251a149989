// Stand-in for the JNI binding of the WebRTC voice activity detector (native library not available
// here). Same static entry points; detection is a plain frame-energy test in Java.
package com.selviro.ai.webrtc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class NativeVad {

    /**
     * RMS thresholds per aggressiveness mode 0 (least) to 3 (most aggressive).
     */
    private static final double[] MODE_THRESHOLDS = {300, 500, 800, 1200};

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Integer> modes = new ConcurrentHashMap<>();

    public static long nativeCreate() {
        long handle = nextHandle.getAndIncrement();
        modes.put(handle, 0);
        return handle;
    }

    public static int nativeInit(long handle) {
        return modes.containsKey(handle) ? 0 : -1;
    }

    public static int nativeSetMode(long handle, int mode) {
        if (!modes.containsKey(handle) || mode < 0 || mode > 3) {
            return -1;
        }
        modes.put(handle, mode);
        return 0;
    }

    /**
     * @return 1 speech, 0 silence, -1 bad handle or frame (frames must be 10, 20 or 30 ms)
     */
    public static int nativeProcess(long handle, int sampleRate, short[] frame, int frameLength) {
        Integer mode = modes.get(handle);
        if (mode == null || frame == null || frameLength <= 0 || frameLength > frame.length) {
            return -1;
        }
        int samplesPer10Ms = sampleRate / 100;
        if (samplesPer10Ms <= 0 || frameLength % samplesPer10Ms != 0 || frameLength / samplesPer10Ms > 3) {
            return -1;
        }
        double sum = 0;
        for (int i = 0; i < frameLength; i++) {
            sum += (double) frame[i] * frame[i];
        }
        double rms = Math.sqrt(sum / frameLength);
        return rms >= MODE_THRESHOLDS[mode] ? 1 : 0;
    }

    public static void nativeFree(long handle) {
        modes.remove(handle);
    }
}
