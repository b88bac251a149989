// Stand-in for the WebRTC voice-activity-detection JNI binding (com.selviro.claw.webrtc.NativeVad); its
// native library can't be had. A plain short-term energy detector behind the same calls: a 10/20/30 ms
// frame at 8/16/32/48 kHz is speech when its RMS level exceeds a threshold set by the mode (0..3, higher
// mode = stricter).
package com.selviro.claw.webrtc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeVad {
    private static final double[] MODE_THRESHOLDS = {300, 450, 650, 900};
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    /** handle → mode; -1 until nativeInit */
    private static final Map<Long, Integer> INSTANCES = new ConcurrentHashMap<>();

    private NativeVad() {}

    public static long nativeCreate() {
        long handle = NEXT_HANDLE.getAndIncrement();
        INSTANCES.put(handle, -1);
        return handle;
    }

    public static int nativeInit(long handle) {
        if (!INSTANCES.containsKey(handle)) return -1;
        INSTANCES.put(handle, 0);
        return 0;
    }

    public static int nativeSetMode(long handle, int mode) {
        Integer current = INSTANCES.get(handle);
        if (current == null || current < 0 || mode < 0 || mode > 3) return -1;
        INSTANCES.put(handle, mode);
        return 0;
    }

    /** 1 speech, 0 silence, -1 for an unknown handle or an unsupported rate/frame length. */
    public static int nativeProcess(long handle, int sampleRate, short[] frame, int length) {
        Integer mode = INSTANCES.get(handle);
        if (mode == null || mode < 0 || frame == null || length > frame.length) return -1;
        if (sampleRate != 8000 && sampleRate != 16000 && sampleRate != 32000 && sampleRate != 48000) return -1;
        int perTenMs = sampleRate / 100;
        if (length != perTenMs && length != 2 * perTenMs && length != 3 * perTenMs) return -1;
        double sum = 0;
        for (int i = 0; i < length; i++) sum += (double) frame[i] * frame[i];
        return Math.sqrt(sum / length) > MODE_THRESHOLDS[mode] ? 1 : 0;
    }

    public static void nativeFree(long handle) {
        INSTANCES.remove(handle);
    }
}
