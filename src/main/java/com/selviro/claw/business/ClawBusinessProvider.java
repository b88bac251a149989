/*
 * Contract a backend fulfils for ClawBusinessManager: configuration, platform start-up, sessions,
 * RPC, recording transfer, voice sessions and a wrapped ClawPluginService. Results come back
 * through the three callback interfaces, while capability getters throw when unsupported. Optional
 * capabilities have defaults: persona sync reports success and prewarm does nothing. Recording
 * upload and download complete their callback with UnsupportedOperationException, and the
 * schedule, timer, speech and recording-summary getters throw it.
 */
package com.selviro.claw.business;

import android.app.Application;
import android.content.Context;

import com.selviro.claw.api.ClawPluginService;

import java.util.function.Consumer;

public interface ClawBusinessProvider {
    interface Result { void complete(boolean success, String message); }
    interface RpcResult { void complete(String json, Throwable throwable); }
    interface BytesResult { void complete(byte[] bytes, Throwable throwable); }

    void configure(ClawBusinessOptions options);
    void initializePlatform(Application application, Result callback);
    void ensureSession(Context context, Result callback);

    default void awaitPersonaSync(Result callback) {
        callback.complete(true, "Persona ready");
    }
    default void prewarmRuntime(Context context) {}
    ClawPluginService service(ClawPluginService volcano);
    void rpc(String operation, String params, RpcResult callback);
    default void uploadRecordingSummaryPart(String jobId, int partNumber, byte[] data,
            RpcResult callback) {
        callback.complete(null, new UnsupportedOperationException("云端录音分片上传不可用"));
    }
    default void downloadRecordingContent(String url, BytesResult callback) {
        callback.complete(null, new UnsupportedOperationException("云端录音内容下载不可用"));
    }
    default ClawScheduleService schedules() {
        throw new UnsupportedOperationException("云端日程不可用");
    }
    default ClawTimerService timers() {
        throw new UnsupportedOperationException("云端定时任务不可用");
    }
    default ClawBusinessVoiceSession createSpeechSession(Context context) {
        throw new UnsupportedOperationException("SDK notification speech unavailable");
    }
    default ClawRecordingSummaryService recordingSummary() {
        throw new UnsupportedOperationException("云端录音总结不可用");
    }
    ClawBusinessVoiceSession createVoiceSession(Context context, Consumer<String> callback);
    /**
     * ClawBusinessManager.invalidate calls this on the current provider each time the generation
     * advances.
     */
    void close();
}
