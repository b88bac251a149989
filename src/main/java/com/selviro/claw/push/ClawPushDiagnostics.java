/*
 * Writes push diagnostics to logcat and to the LogUtil diagnostic file only while enabled, which
 * stays off until setEnabled(true). Long JSON goes whole to the file but is split into numbered
 * logcat records.
 */
package com.selviro.claw.push;

import android.util.Log;

import com.selviro.claw.utils.GsonUtil;
import com.selviro.claw.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** Process-local push diagnostics; disabled by default. */
public final class ClawPushDiagnostics {
    private static final String TAG = "ClawPush";
    private static final String TAG_JSON = "ClawPushJson";
    /**
     * Volatile so a toggle from any thread is seen by later log calls.
     */
    private static volatile boolean enabled;
    private static final AtomicLong JSON_IDS = new AtomicLong();
    private ClawPushDiagnostics() {}
    public static void setEnabled(boolean value) { enabled = value; }
    public static boolean isEnabled() { return enabled; }
    public static void log(String stage, String message) {
        if (enabled) {
            Log.i(TAG, "[" + stage + "] " + message);
            LogUtil.writeDiagnostic("I", TAG, "[" + stage + "] " + message);
        }
    }
    public static void logObject(String stage, Object value) {
        if (!enabled) return;
        try {
            logJson(stage, GsonUtil.toJson(value));
        } catch (RuntimeException e) {
            // Diagnostics are best-effort; a serialization failure is only logged.
            log(stage, "JSON serialization failed: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Writes the full JSON to the diagnostic log and splits it into
     * indexed logcat records.
     */
    public static void logJson(String stage, String value) {
        if (!enabled) return;
        // A null value is logged as the text null.
        String json = String.valueOf(value);
        LogUtil.writeDiagnostic("I", TAG_JSON, "[" + stage + "] " + json);
        int size = 1000;
        List<String> chunks = new ArrayList<>();
        for (int start = 0; start < json.length(); ) {
            int end = Math.min(start + size, json.length());
            // With 2500 characters the records are 1000, 1000 and 500; if the 1000th character is
            // a high surrogate, that chunk stops at 999 and the next one starts with the pair.
            if (end < json.length() && Character.isHighSurrogate(json.charAt(end - 1))) {
                end--; // Never divide a surrogate pair.
            }
            chunks.add(json.substring(start, end));
            start = end;
        }
        // An empty string still produces one json[1/1] record.
        if (chunks.isEmpty()) chunks.add("");
        // One id per call ties its chunks together when logcat interleaves other output.
        long id = JSON_IDS.incrementAndGet();
        for (int i = 0; i < chunks.size(); i++) {
            Log.i(TAG_JSON, "[" + stage + "] #" + id + " json["
                    + (i + 1) + "/" + chunks.size() + "]=" + chunks.get(i));
        }
    }
}
