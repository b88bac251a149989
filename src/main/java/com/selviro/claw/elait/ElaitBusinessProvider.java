/*
 * Implements the business provider mostly by delegating to ElaitRuntime, and adds per-instance
 * session preparation. ensureSession queues Result callbacks on the main thread, runs one
 * credential exchange and runtime initialization at a time, and completes every queued waiter
 * together. A generation counter, raised by close, makes callbacks from an earlier session drop
 * out or fail. The provider also tracks its voice and speech sessions: opening a voice session
 * closes the earlier ones, and a speech session cannot open while another session is still open.
 */
package com.selviro.claw.elait;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selviro.claw.api.ClawPluginService;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessOptions;
import com.selviro.claw.business.ClawBusinessProvider;
import com.selviro.claw.business.ClawBusinessVoiceSession;
import com.selviro.claw.business.ClawRecordingSummaryService;
import com.selviro.claw.business.ClawScheduleService;
import com.selviro.claw.business.ClawTimerService;
import com.selviro.claw.data.request.ElagentTokenRequest;
import com.selviro.claw.data.response.ElagentTokenData;
import com.selviro.claw.manager.AuthManager;
import com.selviro.claw.manager.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Object-scoped, generation-checked Alibaba Realtime business provider. */
public final class ElaitBusinessProvider implements ClawBusinessProvider {

    /**
     * All ensureSession state changes are posted to this handler so that waiters and preparing are
     * mutated on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Results waiting on the in-flight preparation; complete empties the list.
     */
    private final List<Result> waiters = new ArrayList<>();
    private final List<ClawBusinessVoiceSession> voices = new ArrayList<>();
    /**
     * Only close increments this; callbacks compare a captured copy to detect that the session was
     * replaced.
     */
    private long generation;
    /**
     * True from the first queued waiter until complete runs; later ensureSession calls only join
     * waiters.
     */
    private boolean preparing;
    /**
     * Holds EMPTY until configure is called; preparation reads deviceSn and the config fields from
     * it.
     */
    private ClawBusinessOptions options = ClawBusinessOptions.EMPTY;
    private ElaitVoiceSession speech;

    @Override
    public void configure(ClawBusinessOptions options) {
        this.options = options;
        ElaitRuntime.setDiagnostics(options.diagnostics);
    }

    @Override
    public void initializePlatform(Application context, Result result) {
        ElaitRuntime.initializePlatform(context, result::complete);
    }

    @Override
    public void ensureSession(Context context, Result result) {
        // The generation is read on the caller's thread, so a close between this call and the
        // posted task fails the request.
        long requestGeneration = generation;
        main.post(() -> {
            if (requestGeneration != generation) {
                result.complete(false, "Business session changed");
                return;
            }
            // The waiter is added before the preparing check, so each caller is completed by the
            // in-flight preparation even when it does not start one.
            waiters.add(result);
            if (preparing) {
                return;
            }
            preparing = true;
            long currentGeneration = generation;
            ClawAuthManager auth = ClawAuthManager.getInstance();
            if (!auth.getElagentAuth().isEnabled()) {
                // complete clears preparing and notifies every queued waiter with this failure.
                complete(false, "Enable elagent-token authentication for Alibaba");
                return;
            }
            // The device id is sent only if it has the form of six colon-separated hex pairs,
            // case-insensitive: "0a:1B:2c:3D:4e:5F" passes, while "0a1b2c3d4e5f" becomes null.
            String mac = AuthManager.getInstance().getDeviceId();
            ElagentTokenRequest request = new ElagentTokenRequest(options.deviceSn,
                    context.getPackageName(), SettingsManager.getInstance().getDeviceName(),
                    mac != null && mac.matches("(?i)[0-9a-f]{2}(:[0-9a-f]{2}){5}") ? mac : null);
            auth.getElagentAuth().ensureSessionWithCode(request, (ok, code) -> {
                // A stale exchange is dropped silently, because close already failed its waiters
                // with "Business session changed".
                if (currentGeneration != generation) {
                    return;
                }
                if (!ok) {
                    complete(false, "Alibaba credential exchange failed, code=" + code);
                    return;
                }
                ElagentTokenData session = auth.getElagentAuth().getValidSession();
                if (session == null) {
                    complete(false, "Alibaba token is unavailable");
                    return;
                }
                // An empty signed user id ends preparation with a failure instead of building a
                // config.
                String user = auth.getSignedUserId();
                if (user.isEmpty()) {
                    complete(false, "Signed user_id is unavailable; refresh the host signature");
                    return;
                }
                try {
                    ElaitRuntime.Config config = resolveConfig(options, user, session);
                    // Resolved ids are published before runtime initialization finishes, so they
                    // stay set even if initialize reports failure.
                    ClawBusinessManager.setResolvedUserId(user);
                    ClawBusinessManager.setResolvedDeviceSn(config.device);
                    ClawBusinessManager.setResolvedTenantCode(config.tenant);
                    ElaitRuntime.initialize((Application) context.getApplicationContext(), config,
                            (initialized, detail) -> {
                                // An initialization result from an earlier generation is ignored.
                                if (currentGeneration == generation) {
                                    complete(initialized, detail);
                                }
                            });
                } catch (RuntimeException | LinkageError e) {
                    // LinkageError is caught too, so a missing or incompatible SDK class fails
                    // preparation instead of crashing the callback.
                    complete(false, e.toString());
                }
            });
        });
    }

    /**
     * Multi-model values are used only when session.isHuafu(), and each one wins over options
     * unless it is null or blank. For example, a model tenant of "  " falls back to
     * options.tenantCode. The token always comes from the session and configCode always comes from
     * options.
     */
    static ElaitRuntime.Config resolveConfig(ClawBusinessOptions options, String user,
            ElagentTokenData session) {
        ElagentTokenData.MultiModel model = session.isHuafu() ? session.getMultiModel() : null;
        return new ElaitRuntime.Config(
                value(model == null ? null : model.getTenantCode(), options.tenantCode), user,
                value(model == null ? null : model.getDevcieSn(), options.deviceSn),
                session.getToken(), options.configCode,
                value(model == null ? null : model.getWsUrl(), options.wsUrl));
    }

    /**
     * A whitespace-only primary counts as missing; the primary is returned untrimmed, and the
     * fallback may itself be null.
     */
    private static String value(String primary, String fallback) {
        return primary == null || primary.trim().isEmpty() ? fallback : primary;
    }

    /**
     * Waiters are snapshotted and cleared before notification, so preparing is false and the list
     * is empty when any waiter runs; a new ensureSession then starts a fresh preparation.
     */
    private void complete(boolean ready, String detail) {
        preparing = false;
        List<Result> pending = new ArrayList<>(waiters);
        waiters.clear();
        for (Result waiter : pending) {
            waiter.complete(ready, detail);
        }
    }

    @Override
    public com.selviro.claw.api.ClawPluginService service(ClawPluginService volcano) {
        // Each call builds a new proxy around the given service.
        return ElaitBusinessAdapter.wrap(volcano);
    }

    @Override
    public ClawScheduleService schedules() {
        // A new service object is returned on every call; this provider keeps no reference to it.
        return new ElaitScheduleService();
    }

    @Override
    public ClawTimerService timers() {
        return new ElaitTimerService();
    }

    @Override
    public void rpc(String method, String payloadJson, RpcResult result) {
        ElaitRuntime.rpc(method, payloadJson, result::complete);
    }

    @Override
    public void prewarmRuntime(Context context) {
        ElaitRuntime.prewarmRuntime(context);
    }

    @Override
    public void awaitPersonaSync(Result result) {
        ElaitRuntime.awaitPersonaSync(result::complete);
    }

    @Override
    public void uploadRecordingSummaryPart(String jobId, int partNumber, byte[] data,
            RpcResult result) {
        ElaitRuntime.uploadRecordingSummaryPart(jobId, partNumber, data, result::complete);
    }

    @Override
    public void downloadRecordingContent(String url, BytesResult result) {
        ElaitRuntime.downloadRecordingContent(url, result::complete);
    }

    @Override
    public ClawBusinessVoiceSession createVoiceSession(Context context, Consumer<String> listener) {
        // A new voice session first closes the speech session and every tracked voice session, so
        // only the newest session remains tracked.
        if (speech != null) {
            speech.close();
            speech = null;
        }
        for (ClawBusinessVoiceSession voice : new ArrayList<>(voices)) {
            voice.close();
        }
        voices.clear();
        ElaitVoiceSession voice = new ElaitVoiceSession(context, listener);
        voices.add(voice);
        return voice;
    }

    @Override
    public ClawBusinessVoiceSession createSpeechSession(Context context) {
        // A speech session is refused while any tracked voice session is still open; closed
        // sessions stay in voices but do not block it.
        for (ClawBusinessVoiceSession voice : voices) {
            if (voice instanceof ElaitVoiceSession && !((ElaitVoiceSession) voice).isClosed()) {
                throw new IllegalStateException("Voice session is in use");
            }
        }
        if (speech != null && !speech.isClosed()) {
            throw new IllegalStateException("Speech session is in use");
        }
        // Replaces the field; a previous speech session that was already closed is dropped without
        // another close.
        speech = new ElaitVoiceSession(context, null, true);
        return speech;
    }

    @Override
    public ClawRecordingSummaryService recordingSummary() {
        return new ElaitRecordingSummaryService();
    }

    @Override
    public void close() {
        // Incrementing generation first makes in-flight preparation callbacks ignore their
        // results.
        generation++;
        if (speech != null) {
            speech.close();
            speech = null;
        }
        for (ClawBusinessVoiceSession voice : new ArrayList<>(voices)) {
            voice.close();
        }
        voices.clear();
        // The runtime is reset only after all tracked sessions have been closed.
        ElaitRuntime.reset();
        // Fails every pending waiter and clears preparing, so the next ensureSession starts from
        // scratch.
        complete(false, "Business session changed");
    }
}
