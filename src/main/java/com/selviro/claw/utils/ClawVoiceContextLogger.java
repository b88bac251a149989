/*
 * Traces voice-context events as one JSON line per record call. Each line carries the provider, a
 * per-instance client session, the current session id, turn, response id and a running sequence
 * number. Text is redacted, then written to the diagnostic log and to logcat in numbered chunks.
 */
package com.selviro.claw.utils;

import android.util.Log;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** Diagnostic trace of voice context events. */
public final class ClawVoiceContextLogger {
    private static final String TAG = "ClawVoiceContext";
    private static final AtomicLong IDS = new AtomicLong();

    private final String provider;
    /**
     * Wall-clock time plus a process-wide counter, so two loggers created in the same millisecond
     * still get different values.
     */
    private final String clientSession =
            System.currentTimeMillis() + "-" + IDS.incrementAndGet();
    /**
     * Volatile because setSessionId is not synchronized while record reads it under the instance
     * lock.
     */
    private volatile String sessionId = "";
    /**
     * Guarded by the synchronized record method; the first event gets 1.
     */
    private long sequence;

    public ClawVoiceContextLogger(String provider) {
        this.provider = provider;
    }

    /** Sets the provider session identifier; null is stored as empty. */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId == null ? "" : sessionId;
    }

    /**
     * Records one context-changing event.  Long payloads are written to
     * logcat in chunks using the shared API-log chunker.
     */
    public synchronized void record(
            long turn, String responseId, String event, String text) {
        try {
            JsonObject object = new JsonObject();
            object.addProperty("provider", provider);
            object.addProperty("clientSession", clientSession);
            object.addProperty(
                    "sessionId",
                    sessionId.isEmpty() ? "[missing]" : sessionId);
            object.addProperty("turn", turn);
            object.addProperty("responseId", responseId == null ? "" : responseId);
            object.addProperty("sequence", ++sequence);
            object.addProperty("event", event);
            object.addProperty(
                    "text", ClawApiLogger.redact(text == null ? "" : text));
            String formatted = object.toString();
            LogUtil.writeDiagnostic("I", TAG, formatted);
            // Each chunk is prefixed with the session, the sequence and its position, such as 2/3,
            // so pieces can be matched up in logcat.
            List<String> chunks = ClawApiLogFormat.chunks(formatted, 2800);
            for (int index = 0; index < chunks.size(); index++) {
                Log.i(TAG, "[clientSession=" + clientSession
                        + " sequence=" + sequence
                        + " " + (index + 1) + "/" + chunks.size() + "] "
                        + chunks.get(index));
            }
        } catch (RuntimeException ignored) {
            // Diagnostic failures are ignored.
        }
    }
}
