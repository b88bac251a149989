/*
 * Runs one process-wide business session: it starts the mPaaS platform, authenticates the business
 * SDK, sends JSON RPCs and binary transfers through it, keeps persona state in sync, opens voice
 * sessions and writes diagnostic logs. Mutable static state is changed inside tasks posted to the
 * MAIN handler, and every task and SDK callback compares a captured generation with the current
 * one so that work from a replaced session is dropped. The order is: initializePlatform completes,
 * initialize runs SDK init, and only then is ready set. rpc, the upload and download methods,
 * prewarm and the persona helpers all refuse to work until ready is true. reset() increments the
 * generation, which ends the session and makes its pending callbacks stale.
 */
package com.selviro.claw.elait;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.framework.quinoxless.QuinoxlessPrivacyUtil;
import com.alipay.mobile.framework.service.common.MpaasRpcServiceFactory;
import com.calrira.business.CalriRaBusinessInstance;
import com.calrira.business.ELError;
import com.calrira.business.ELServerResponse;
import com.calrira.business.ELSessionConfig;
import com.calrira.business.rpc.AiWorkServiceClient;
import com.calrira.business.rpc.ELRpcClient;
import com.calrira.business.rpc.request.ApiV1CategoriesListGetReq;
import com.calrira.business.rpc.request.ApiV1MemoriesCategoriesGetReq;
import com.calrira.business.rpc.request.ApiV1MemoriesCreatePostReq;
import com.calrira.business.rpc.request.ApiV1MemoriesDeletePostReq;
import com.calrira.business.rpc.request.ApiV1MemoriesDetailGetReq;
import com.calrira.business.rpc.request.ApiV1MemoriesListCursorGetReq;
import com.calrira.business.rpc.request.ApiV1MemoriesListGetReq;
import com.calrira.business.rpc.request.ApiV1MemoriesUpdatePostReq;
import com.calrira.business.rpc.request.ApiV1NotificationsPushSettingGetReq;
import com.calrira.business.rpc.request.ApiV1NotificationsPushSettingPostReq;
import com.calrira.business.rpc.request.ApiV1OperationLogsMarkReadPostReq;
import com.calrira.business.rpc.request.ApiV1OperationLogsStatsGetReq;
import com.calrira.business.rpc.request.ApiV1PersonaApplyPostReq;
import com.calrira.business.rpc.request.ApiV1PersonaDetailGetReq;
import com.calrira.business.rpc.request.ApiV1PersonaEnumsGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryAudioGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryCompletePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryCreatePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryDeletePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryDetailGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryListGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryRegeneratePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryRenamePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryRetryPostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummarySummaryGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTemplateListGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTodoDeletePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTodoListGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTodoSchedulePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTranscriptionGetReq;
import com.calrira.business.rpc.request.ApiV1RuntimePrewarmPostReq;
import com.calrira.business.rpc.request.ApiV1SkillCategoriesListGetReq;
import com.calrira.business.rpc.request.ApiV1SkillsDetailGetReq;
import com.calrira.business.rpc.request.ApiV1SkillsListGetReq;
import com.calrira.business.rpc.request.ApiV1TasksActionPostReq;
import com.calrira.business.rpc.request.ApiV1TasksCreatePostReq;
import com.calrira.business.rpc.request.ApiV1TasksDeletePostReq;
import com.calrira.business.rpc.request.ApiV1TasksDetailGetReq;
import com.calrira.business.rpc.request.ApiV1TasksListGetReq;
import com.calrira.business.rpc.request.ApiV1TasksOverviewCountGetReq;
import com.calrira.business.rpc.request.ApiV1TasksUpdatePostReq;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mpaas.asr.utils.NettyWebSocketClient;
import com.mpaas.asr.utils.VoiceAgent;
import com.mpaas.core.MP;
import com.mpaas.core.MPInitParam;
import com.selviro.claw.assistant.ClawDeploymentCodes;
import com.selviro.claw.assistant.ClawVoiceSessionSettings;
import com.selviro.claw.category.ClawCategoryLanguage;
import com.selviro.claw.utils.AuthLogRedactor;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.ClawErrorText;
import com.selviro.claw.utils.ContextUtil;
import com.selviro.claw.utils.LogUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Owns the SDK, RPC clients and business-session identity. */
public final class ElaitRuntime {
    /**
     * Immutable session identity. initialize compares it by value to decide whether to reuse the
     * SDK. createSession and the persona waiters compare it by reference.
     */
    public static final class Config {
        public final String tenant, user, device, token, configCode, wsUrl;
        public Config(String tenant, String user, String device, String token,
                      String configCode, String wsUrl) {
            this.tenant = tenant; this.user = user; this.device = device;
            this.token = token; this.configCode = configCode; this.wsUrl = wsUrl;
            // Validation runs after the fields are assigned, but a rejected instance never leaves
            // the constructor. Whitespace-only values count as missing, so a token of "  " throws
            // here. configCode and wsUrl are optional and may be null or blank.
            if (empty(tenant) || empty(user) || empty(device) || empty(token)) {
                throw new IllegalArgumentException("tenantCode, userId, deviceSn and token are required");
            }
        }

        /**
         * Plain equals is safe for the four required fields because the constructor guarantees
         * they are non-null. Objects.equals covers the optional ones, so two null wsUrl values
         * match. The comparison is exact: "abc" and "abc " are different tokens.
         */
        boolean same(Config o) {
            return o != null && tenant.equals(o.tenant) && user.equals(o.user)
                && device.equals(o.device) && token.equals(o.token)
                && Objects.equals(configCode, o.configCode)
                && Objects.equals(wsUrl, o.wsUrl);
        }

        /**
         * Treats null and whitespace-only strings as empty. The outer class has its own copy with
         * the same rule.
         */
        private static boolean empty(String s) {
            return s == null || s.trim().isEmpty();
        }
    }

    /**
     * Completion callbacks. In rpc, success passes the response with a null error and failure
     * passes a null response with an error. BytesResult follows the same split for downloads.
     */
    public interface Result { void complete(boolean ok, String detail); }
    public interface RpcResult { void complete(String responseJson, Throwable error); }
    public interface BytesResult { void complete(byte[] bytes, Throwable error); }

    /**
     * Every state change is posted here, so the plain static fields below are read and written on
     * the main looper only.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Callers waiting for the single in-flight mPaaS start. finishPlatform drains this list.
     */
    private static final List<Result> PLATFORM_WAITERS = new ArrayList<>();
    private static final Gson GSON = new Gson();
    /** Minimum interval between identical prewarm requests. */
    private static final long PREWARM_MIN_INTERVAL_MS = 10_000L;
    /**
     * These are touched only inside MAIN tasks, so they are not volatile. ready and generation are
     * volatile because isReady, initialize and rpc read them on the caller's thread before
     * posting.
     */
    private static boolean platformStarting, platformReady;
    private static volatile boolean ready;
    /**
     * Session epoch. reset() increments it, and every async path compares the value it captured
     * against it to detect a replaced session.
     */
    private static volatile long generation;
    /**
     * Identity installed by the latest initialize. reset() sets it to null.
     */
    private static Config current;
    /**
     * Gates log() and the prewarm diagnostics path. It does not gate voiceTiming or wsError.
     */
    private static boolean diagnostics;

    /** Last model for which a prewarm request was sent. */
    private static String lastPrewarmModel;
    /** SystemClock.elapsedRealtime() of the last prewarm attempt. */
    private static long lastPrewarmAt;
    /**
     * Persona sync needs three things: a status fetcher (fetchPersonaSyncStatus), a scheduler that
     * delays tasks on MAIN, and an error sink that goes through the diagnostics-gated log.
     */
    private static final ElaitPersonaSync PERSONA_SYNC =
        new ElaitPersonaSync(ElaitRuntime::fetchPersonaSyncStatus,
            (delay, task) -> MAIN.postDelayed(task, delay),
            error -> log("persona_sync failed " + error));
    /** Persona enums, cached for the current language. */
    private static final ElaitPersonaEnumsCache PERSONA_ENUMS =
        new ElaitPersonaEnumsCache(result ->
            rpc("rpcFetchPersonaEnums",
                ElaitReadRequest.withLanguage("rpcFetchPersonaEnums",
                    "{}", ElaitRuntime.personaEnumsLanguage),
                result::complete),
            () -> SystemClock.elapsedRealtime());
    /** Language represented by the live enum cache. */
    private static String personaEnumsLanguage;

    private ElaitRuntime() {}

    public static void setDiagnostics(boolean enabled) { diagnostics = enabled; }

    /**
     * Volatile read, so it can be called from any thread. It turns true only after SDK init
     * succeeds and the token header is synchronized.
     */
    public static boolean isReady() { return ready; }

    /**
     * Returns null before the first initialize and after any reset.
     */
    public static Config config() { return current; }

    /**
     * Always returns the business SDK's shared singleton. This class holds no SDK instance of its
     * own.
     */
    public static CalriRaBusinessInstance sdk() {
        return CalriRaBusinessInstance.Companion.getInstance();
    }

    /** Initializes mPaaS before any vendor SDK; concurrent callers share one attempt. */
    public static void initializePlatform(Application application, Result result) {
        // The check and the enqueue run together on MAIN, so concurrent callers either get the
        // cached success or join the one running attempt.
        MAIN.post(() -> {
            // Once the platform is ready, later callers complete at once and are not queued.
            if (platformReady) { result.complete(true, "mPaaS ready"); return; }
            PLATFORM_WAITERS.add(result);
            // An attempt is already in progress, so this caller only waits in PLATFORM_WAITERS.
            if (platformStarting) return;
            platformStarting = true;
            log("mpaas_init start");
            try {
                // The mPaaS completion callback may arrive on another thread, so it is posted back
                // to MAIN before it touches the waiter state.
                MP.init(application, MPInitParam.obtain().setCallback(
                    () -> MAIN.post(() -> finishPlatform(true, "mPaaS ready"))));
                QuinoxlessPrivacyUtil.sendPrivacyAgreedBroadcast(application);
                // On API 28 and above, a process whose name differs from the package name is a
                // secondary process. There the attempt is reported as successful at once, without
                // waiting for the init callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        && !application.getPackageName().equals(Application.getProcessName())) {
                    finishPlatform(true, "mPaaS subprocess setup");
                    return;
                }
                // Thirty-second timeout. If the init callback already ran, platformStarting is
                // false and this does nothing. If the timeout fires first, waiters get a failure,
                // and a later callback calls finishPlatform(true) with an empty waiter list, which
                // still sets platformReady.
                MAIN.postDelayed(() -> {
                    if (platformStarting) finishPlatform(false, "mPaaS initialization timed out");
                }, 30_000L);
            } catch (Throwable error) {
                // A synchronous throw fails every current waiter. platformReady stays false, so
                // the next call starts a fresh attempt.
                finishPlatform(false, error.toString());
            }
        });
    }

    private static void finishPlatform(boolean ok, String detail) {
        // Copying and then clearing before notifying means each queued waiter is completed once
        // for this attempt. It also means a waiter that touches the list cannot disturb the loop.
        platformStarting = false; platformReady = ok;
        List<Result> waiters = new ArrayList<>(PLATFORM_WAITERS); PLATFORM_WAITERS.clear();
        log("mpaas_init success=" + ok + " detail=" + detail);
        for (Result waiter : waiters) waiter.complete(ok, detail);
    }

    /** Authenticates. The SDK remains deliberately manual-connect. */
    public static void initialize(Application application, Config config,
                                  Result result) {
        // Captured on the caller's thread. A reset that runs between this call and the posted task
        // makes the request fail with "Business session changed".
        long expected = generation;
        MAIN.post(() -> {
            if (expected != generation) {
                result.complete(false, "Business session changed"); return;
            }
            // Returns early only when the SDK is ready and the new Config matches the current one
            // field by field. Any difference, even only the token, goes through a full reset and
            // re-init.
            if (ready && config.same(current)) {
                result.complete(true, "SDK cached"); return;
            }
            // reset() increments generation, so token holds the new epoch for this attempt.
            // Callbacks from earlier attempts no longer match it.
            reset();
            long token = generation; current = config;
            ClawDeploymentCodes.updateEndpoint(config.wsUrl);
            initializePlatform(application, (ok, detail) -> {
                // Another reset or initialize ran while the platform was starting. This attempt
                // stops and its result is never completed.
                if (token != generation) return;
                if (!ok) {
                    log("sdk_init tenant2=" + config.tenant + " user=" + config.user
                            + " device=" + config.device + " failed " + detail);
                    result.complete(false, detail);
                    return;
                }
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("context", application);
                params.put("tenantCode", config.tenant);
                params.put("userId", config.user);
                params.put("deviceSn", config.device);
                params.put("token", config.token);
                // SDK init does not open the voice connection. createSession requires the
                // transport to be connected already.
                params.put("autoConnect", false);
                // Optional keys are added only when non-blank, so the SDK receives no empty
                // configCode or wsUrl.
                if (!empty(config.configCode)) {
                    params.put("configCode", config.configCode);
                }
                if (!empty(config.wsUrl)) params.put("wsUrl", config.wsUrl);
                logEndpoints(application, "sdk.init", config);
                log("sdk_init tenant=" + config.tenant + " user=" + config.user
                        + " device=" + config.device
                        + " autoConnect=false");
                try {
                    sdk().init(application, params,
                        (success, error) -> {
                            // Results from a superseded attempt are ignored and do not change
                            // ready.
                            if (token != generation) return Unit.INSTANCE;
                            // Boolean.TRUE.equals treats a null success as failure.
                            ready = Boolean.TRUE.equals(success);
                            if (ready) {
                                try {
                                    // The RPC gateway must carry the new token before anything can
                                    // use it. If setting the header throws, the successful init is
                                    // turned into a failure with ready set to false.
                                    synchronizeRpcToken(config.token);
                                } catch (RuntimeException error2) {
                                    ready = false;
                                    log("sdk_init token_header_sync failed " + error2);
                                    result.complete(false, error2.toString());
                                    return Unit.INSTANCE;
                                }
                                // Prewarm runs only after a successful init with a synchronized
                                // token. Its outcome never feeds back into result.
                                prewarmRuntime(application);
                            }
                            // On failure, the caller gets only a normalized display code. The raw
                            // SDK error goes to the diagnostics log on the next line.
                            String reportedDetail = ready ? "SDK ready"
                                : "SDK initialization failed, code="
                                    + ClawErrorText.displayCode(ElaitRpcFailure.normalize(error));
                            log("sdk_init success=" + ready
                                + " detail=" + (error == null ? reportedDetail : error));
                            result.complete(ready, reportedDetail);
                            return Unit.INSTANCE;
                        });
                } catch (Throwable error) {
                    // A synchronous throw from sdk().init leaves the session not ready, and the
                    // exception text is returned as the detail.
                    ready = false; result.complete(false, error.toString());
                }
            });
        });
    }

    /**
     * Asks the server to pre-warm the runtime for the configured chat model.
     *
     * <p>Fire-and-forget: a prewarm failure is only logged and never changes
     * readiness. {@code device_sn} is the device bound to this business SDK
     * session ({@link #config()}). Repeat prewarms for the same model are
     * coalesced within {@link #PREWARM_MIN_INTERVAL_MS}.</p>
     */
    static void prewarmRuntime(final Context applicationContext) {
        // Captured before posting, so a reset that happens before the task runs skips the prewarm.
        final long expected = generation;
        MAIN.post(() -> {
            // Skips silently when there is no live session. No callback exists to report this to.
            if (expected != generation || !ready || current == null) return;
            try {
                // A null llmChatCode throws NullPointerException at matches below. The catch logs
                // it as a prewarm failure.
                final String modelCode = ClawVoiceSessionSettings
                    .read(applicationContext).llmChatCode;
                // Validate the model code and device SN before sending them.
                if (!modelCode.matches("[0-9]{1,19}")
                        || !current.device.matches("[A-Za-z0-9_.:-]{1,128}")) {
                    // Reached when the model code is not 1–19 ASCII digits ("42" passes, "4a2" or
                    // a 20-digit string fail), or when the device SN is empty, longer than 128
                    // characters, or contains anything other than letters, digits, underscore,
                    // dot, colon or hyphen.
                    log("runtime_prewarm skipped: invalid model code or device SN");
                    return;
                }
                // The monotonic clock keeps the coalescing window unaffected by changes to the
                // wall clock.
                final long now = SystemClock.elapsedRealtime();
                // Example: if model "7" was sent at now=1000 and is requested again at 9000,
                // 9000−1000=8000 is under 10000, so it is skipped; at 11500 it is sent. A
                // different model code is always sent at once.
                if (modelCode.equals(lastPrewarmModel)
                        && now - lastPrewarmAt < PREWARM_MIN_INTERVAL_MS) {
                    return; // identical model, still within the coalesce window.
                }
                ApiV1RuntimePrewarmPostReq request = new ApiV1RuntimePrewarmPostReq();
                request.user_id = current.user;
                request.device_sn = current.device;
                request.llm_chat_code = modelCode;
                request.tenant_code = current.tenant;
                final String token = current.token;
                // The token header is refreshed before each send. The returned context is given to
                // the diagnostic prewarm path.
                RpcInvokeContext rpcContext = synchronizeRpcToken(token);
                // These are recorded before sending, so a send that fails still suppresses repeats
                // for the window. reset() clears only the model, which is enough to let the first
                // prewarm of a new session go through.
                lastPrewarmModel = modelCode;
                lastPrewarmAt = now;
                // With diagnostics and the API logger both on, ElaitPrewarmLog may take over the
                // request. If enqueue returns true, the SDK call below is skipped. The supplier
                // lets it check that the session is still the same.
                if (diagnostics && ClawApiLogger.isEnabled() && ElaitPrewarmLog
                        .enqueue(applicationContext, request, rpcContext, token,
                            () -> expected == generation)) {
                    return;
                }
                log("runtime_prewarm requested");
                // Both callbacks only log, and only while the session that started the prewarm is
                // still current.
                sdk().rpcRuntimePrewarm(request,
                    r -> {
                        if (expected == generation) log("runtime_prewarm accepted");
                        return Unit.INSTANCE;
                    },
                    t -> {
                        if (expected == generation) logPrewarmFailure(t);
                        return Unit.INSTANCE;
                    });
            } catch (RuntimeException| LinkageError error) {
                // Advisory path: never propagate into the readiness flow.
                logPrewarmFailure(error);
            }
        });
    }

    /** Logs a prewarm failure (diagnostics-gated at the {@link #log} sink). */
    private static void logPrewarmFailure(Throwable error) {
        // Every line starts with the simple class name of the failure so the kinds of failure can
        // be told apart.
        String prefix = "runtime_prewarm failed " + error.getClass().getSimpleName();
        // ELError carries structured fields, and they are logged together so one line holds the
        // request id and all the codes.
        if (error instanceof ELError) {
            ELError elError = (ELError) error;
            log(prefix + " code=" + elError.getCode()
                + " http_code=" + elError.getHttpCode()
                + " error_code=" + elError.getErrorCode()
                + " request_id=" + elError.getRequestId()
                + " message=" + elError.getMessage());
            // The server body is logged on a second line, and only when it is non-empty.
            String body = elError.getResponseBody();
            if (body != null && !body.isEmpty()) {
                log("runtime_prewarm response body=" + body);
            }
            return;
        }
        // For ELServerResponse the message is treated as the response body.
        if (error instanceof ELServerResponse) {
            log(prefix + " response body=" + error.getMessage());
            return;
        }
        log(prefix + " message=" + error.getMessage());
    }

    /**
     * generation is incremented first so that any callback running after this point sees itself as
     * stale. The in-memory identity, prewarm memory and persona caches are cleared before the SDK
     * is touched.
     */
    public static void reset() {
        generation++; ready = false; current = null;
        ClawDeploymentCodes.updateEndpoint(null);
        lastPrewarmModel = null;
        PERSONA_ENUMS.clear();
        personaEnumsLanguage = null;
        PERSONA_SYNC.reset();
        // Closes the voice socket. The gateway token header is blanked only when the RPC client
        // reports it is initialized, while the client's own token is cleared regardless. A failure
        // here is only logged, because the session fields above are already cleared.
        try { sdk().closeWSS(); if (ELRpcClient.INSTANCE.isInitialized()) {
            synchronizeRpcToken("");
        } ELRpcClient.INSTANCE.setToken(""); }
        catch (Throwable e) { log("sdk_reset failed " + e); }
    }

    /**
     * Returns the persona enums for the current UI language, served from PERSONA_ENUMS or loaded
     * through rpc.
     */
    static void fetchPersonaEnums(RpcResult result) {
        long expected = generation;
        MAIN.post(() -> {
            if (expected != generation || !ready || current == null) {
                result.complete(null, new IllegalStateException("SDK session missing"));
                return;
            }
            String language = ClawCategoryLanguage.current();
            // A language change empties the cache. The loader lambda reads personaEnumsLanguage
            // when it runs, so setting it before get makes the fetch use the new language.
            if (!language.equals(personaEnumsLanguage)) {
                PERSONA_ENUMS.clear();
                personaEnumsLanguage = language;
            }
            // The cache completes the result, either from the cached value or after an rpc load.
            PERSONA_ENUMS.get(result::complete);
        });
    }

    static void startPersonaSync() {
        PERSONA_SYNC.start();
    }

    /**
     * Captures the identity on the caller's thread. It reports true only if that same instance is
     * still current and ready once sync settles. The detail text is the same whether or not it
     * succeeded.
     */
    static void awaitPersonaSync(Result result) {
        Config config = current;
        MAIN.post(() -> PERSONA_SYNC.awaitCompletion(() ->
            result.complete(config != null && config == current && ready,
                "Persona session changed")));
    }

    /**
     * Identity is checked by reference: an equal-valued Config that initialize did not install is
     * rejected.
     */
    static void awaitPersonaApplied(Config config, Result result) {
        MAIN.post(() -> {
            if (config == null || config != current || !ready) {
                result.complete(false, "SDK session identity missing");
                return;
            }
            // Success needs a sync with no error and an unchanged, ready session at completion. On
            // failure the detail carries a display code.
            PERSONA_SYNC.await(error -> result.complete(error == null
                    && config == current && ready,
                error == null ? "Persona ready"
                    : "Persona synchronization failed, code="
                        + ClawErrorText.displayCode(error)));
        });
    }

    /**
     * PERSONA_SYNC calls this as its status source, and it answers through callback in every
     * branch.
     */
    private static void fetchPersonaSyncStatus(ElaitPersonaSync.Callback callback) {
        Config config = current;
        if (config == null || !ready) {
            callback.complete(null,
                new IllegalStateException("SDK session missing"));
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("user_id", config.user);
        request.addProperty("tenant_code", config.tenant);
        // The request goes through rpc, so it gets the same identity binding, language header,
        // readiness check and stale-session handling as any other call.
        rpc("rpcFetchPersonaDetail", request.toString(), (response, error) -> {
            if (error != null) {
                callback.complete(null, error);
                return;
            }
            try {
                JsonObject object = JsonParser.parseString(response).getAsJsonObject();
                // The response must be a JSON object. A malformed body or a non-object throws, and
                // that becomes an error instead of a status.
                callback.complete(PersonaMapping.text(object, "sync_status"), null);
            } catch (RuntimeException parseError) {
                callback.complete(null, parseError);
            }
        });
    }

    /**
     * Uses whatever identity is current. It throws at once if there is none or the SDK is not
     * ready.
     */
    public static void createSession(ELSessionConfig config, String greeting) {
        createSession(config, greeting, current);
    }

    static void createSession(ELSessionConfig config, String greeting,
                              Config expected) {
        // Reference equality: expected must be the exact Config object installed by initialize.
        if (expected == null || expected != current || !ready) {
            throw new IllegalStateException("SDK session identity missing");
        }
        Context context = ContextUtil.getAppContext();
        logEndpoints(context, "voice.session.create", expected);
        JsonObject request = ElaitSessionRequest.create(expected, config, greeting);
        // event_id from the built request ties the request log and the sent log together.
        String evidenceId = request.get("event_id").getAsString();
        LogUtil.info("ClawElaitSession", "event=session.create.request event_id="
                + evidenceId
                + " config_code=" + request.get("config_code")
                + " skill_id=" + request.get("skill_id")
                + " config=" + request.getAsJsonObject("config"));
        // Reach the SDK's voice transport through Kotlin's synthetic accessor.
        try {
            // Reads the SDK's private voice agent through the static accessor that the Kotlin
            // compiler generates. That accessor takes the SDK instance as its argument, so the
            // receiver passed to invoke is null.
            Object value = sdk().getClass()
                .getMethod("access$getVoiceAgent$p", sdk().getClass()).invoke(null, sdk());
            if (!(value instanceof VoiceAgent)) {
                throw new IllegalStateException("SDK voice transport missing");
            }
            NettyWebSocketClient client = ((VoiceAgent) value).getNettyClient();
            // This method does not connect. The transport must already be connected, otherwise the
            // request is refused.
            if (client == null || !client.isConnected()) {
                throw new IllegalStateException("SDK voice transport disconnected");
            }
            // The session-create request is sent as a raw JSON text frame on the SDK's socket.
            client.sendText(request.toString());
            LogUtil.info("ClawElaitSession", "event=session.create.sent event_id="
                    + evidenceId
                    + " user_id=" + expected.user
                    + " tenant=" + expected.tenant
                    + " config_type=object"
                    + " enable_memory=" + config.getEnableMemory()
                    + " aiwork_card=" + config.getAiworkCard());
        } catch (ReflectiveOperationException error) {
            // Only reflection failures are wrapped. The IllegalStateExceptions thrown above reach
            // the caller unchanged.
            throw new IllegalStateException("Unsupported vendor voice transport version", error);
        }
    }

    /**
     * Logs the voice and RPC endpoints in use for an operation. Manifest meta-data supplies the
     * defaults, and once ready, non-blank values from the live gateway context take their place.
     */
    private static void logEndpoints(Context context, String operation,
                                     Config session) {
        try {
            android.content.pm.ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data bundle both values start empty, which endpointAddress later shows
            // as "[SDK default]".
            String gateway = info.metaData == null ? "" : info.metaData.getString("mobilegw.url", "");
            String workspace = info.metaData == null ? "" : info.metaData.getString("workspaceId", "");
            if (ready) {
                RpcInvokeContext contextValue = MpaasRpcServiceFactory.getInstance()
                    .getRpcInvokeContext(ELRpcClient.INSTANCE.getProxy(AiWorkServiceClient.class));
                if (!empty(contextValue.getGwUrl())) gateway = contextValue.getGwUrl();
                if (!empty(contextValue.getWorkspaceId())) workspace = contextValue.getWorkspaceId();
            }
            LogUtil.info("ClawEndpoints", "operation=" + operation
                    + " ws_url=" + endpointAddress(session.wsUrl)
                    + " rpc_gateway=" + endpointAddress(gateway)
                    + " workspace=" + workspace + " tenant=" + session.tenant);
        } catch (PackageManager.NameNotFoundException | RuntimeException error) {
            // Only the exception's class name is logged, and the calling operation carries on.
            LogUtil.warn("ClawEndpoints", "operation=" + operation
                    + " endpoint_lookup_failed=" + error.getClass().getSimpleName());
        }
    }

    /** Retains only the destination used for routing, omitting URL secrets. */
    static String endpointAddress(String url) {
        // A null or blank URL means the SDK uses its built-in endpoint.
        if (empty(url)) return "[SDK default]";
        try {
            URI uri = URI.create(url);
            // Rejects relative or opaque forms. For example, "host:8080" parses with scheme "host"
            // and no host.
            if (uri.getScheme() == null || uri.getHost() == null) return "[invalid URL]";
            // Rebuilds the URL from scheme, host, port and path only, so user info, query and
            // fragment are dropped. A URL with a token in its query comes back without it. A port
            // of -1 is left out.
            return new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(),
                uri.getPath(), null, null).toString();
        } catch (IllegalArgumentException | URISyntaxException error) {
            // URI.create reports syntax errors as IllegalArgumentException, and the multi-argument
            // constructor throws URISyntaxException.
            return "[invalid URL]";
        }
    }

    /**
     * Writes the token into the invoke context of the gateway proxy for AiWorkServiceClient, which
     * the typed RPCs use. reset passes "" to blank it. Returns the context so callers can inspect
     * it.
     */
    private static RpcInvokeContext synchronizeRpcToken(final String token) {
        Object gatewayProxy = ELRpcClient.INSTANCE.getProxy(AiWorkServiceClient.class);
        RpcInvokeContext context = MpaasRpcServiceFactory.getInstance()
            .getRpcInvokeContext(gatewayProxy);
        ElaitRpcHeaders.replaceToken(context, token);
        log("rpc_token_header synchronized=" + !empty(token));
        return context;
    }

    /**
     * Sets the language both as a client-level header and in the gateway proxy's context. A null
     * language is logged as "cleared".
     */
    private static void synchronizeRpcLanguage(String operation, String language) {
        ELRpcClient.INSTANCE.setHeader("language", language);
        Object gatewayProxy = ELRpcClient.INSTANCE.getProxy(AiWorkServiceClient.class);
        ElaitRpcHeaders.replaceLanguage(MpaasRpcServiceFactory.getInstance()
            .getRpcInvokeContext(gatewayProxy), language);
        log("rpc_language_header=" + (language == null ? "cleared" : language)
            + " operation=" + operation);
    }

    /** Plain JSON-in/JSON-out RPC bridge. */
    public static void rpc(String operation, String json, RpcResult result) {
        // The trace starts on the caller's thread, so queuedMs includes the wait for the main
        // looper.
        ClawApiLogger.Trace trace = ClawApiLogger.begin("RPC", operation);
        // Task-list calls log through ElaitTaskListLog instead of dumping raw bodies into the
        // trace.
        boolean taskList = "rpcFetchTaskList".equals(operation);
        // Push-setting calls still get a "Business session changed" error when their response
        // turns out stale. Other operations are dropped silently.
        boolean pushSetting = "rpcFetchNotificationsPushSetting".equals(operation)
            || "rpcUpdateNotificationsPushSetting".equals(operation);
        // Captured before posting, so a reset while the call is queued cancels it with an error
        // below.
        long operationGeneration = generation;
        MAIN.post(() -> {
            trace.log("dispatch queuedMs=" + trace.elapsedMs());
            // This check runs on dispatch, before any request is built.
            if (operationGeneration != generation) {
                Throwable cancelled = new IllegalStateException("Business session changed");
                logRpcFailure(trace, cancelled, true, taskList);
                result.complete(null, cancelled);
                return;
            }
            if (taskList) ElaitTaskListLog.request(trace, json);
            if (!ready) {
                if (!taskList) trace.log("request body=" + json);
                Throwable error = new IllegalStateException("Alibaba SDK is not ready");
                logRpcFailure(trace, error, false, taskList);
                result.complete(null, error);
                return;
            }
            try {
                String language = ClawCategoryLanguage.current();
                // The current user id is bound into the JSON first, and the language is added to
                // that result. The typed request therefore always carries the session's identity.
                String body = ElaitReadRequest.withLanguage(operation,
                    ElaitRpcIdentity.bind(json, current.user), language);
                // This may be null for some operations, in which case the language header is
                // cleared rather than set.
                String requestLanguage = ElaitReadRequest.languageHeader(operation, body, language);
                if (!taskList) trace.log("request body=" + body);
                Function1<String, Unit> success = response -> {
                    // Staleness is checked when the response arrives, because a reset may have run
                    // while the call was in flight.
                    boolean stale = operationGeneration != generation;
                    if (taskList) ElaitTaskListLog.success(trace, response, stale);
                    else trace.response("success", response, stale);
                    if (!stale) result.complete(response, null);
                    else if (pushSetting) result.complete(null,
                        new IllegalStateException("Business session changed"));
                    return Unit.INSTANCE;
                };
                Function1<Throwable, Unit> failure = error -> {
                    boolean stale = operationGeneration != generation;
                    logRpcFailure(trace, error, stale, taskList);
                    if (!stale) result.complete(null, ElaitRpcFailure.normalize(error));
                    else if (pushSetting) result.complete(null,
                        new IllegalStateException("Business session changed"));
                    return Unit.INSTANCE;
                };
                // Token and language headers are written before every call, since reset or another
                // operation may have changed them on the shared gateway context.
                synchronizeRpcToken(current.token);
                synchronizeRpcLanguage(operation, requestLanguage);
                // Any operation whose name contains "Memory" also logs its effective endpoints.
                if (operation.contains("Memory")) {
                    logEndpoints(ContextUtil.getAppContext(), operation, current);
                }
                if (!taskList) {
                    // The token itself stays out of diagnostics.
                    JsonObject headers = new JsonObject();
                    headers.addProperty("token", "[redacted]");
                    if (requestLanguage != null) headers.addProperty("language", requestLanguage);
                    trace.log("request headers=" + headers);
                }
                // invokeTyped can throw synchronously, either for an unknown operation or when
                // Gson rejects the body. The catch below handles both.
                invokeTyped(operation, body, success, failure);
            } catch (Throwable error) {
                // Unwraps exactly one level, so a wrapped SDK or reflection error is reported by
                // its cause.
                Throwable cause = error.getCause() == null ? error : error.getCause();
                boolean stale = operationGeneration != generation;
                logRpcFailure(trace, cause, stale, taskList);
                // A synchronous failure on a stale session is only logged. Unlike the async paths,
                // push-setting calls get no callback here.
                if (!stale) result.complete(null, ElaitRpcFailure.normalize(cause));
            }
        });
    }

    /**
     * Picks the task-list logger or the generic trace so the two output formats stay separate.
     */
    private static void logRpcFailure(ClawApiLogger.Trace trace, Throwable error,
                                      boolean stale, boolean taskList) {
        if (taskList) ElaitTaskListLog.failure(trace, error, stale);
        else trace.failure(error, stale);
    }

    /** Uploads one binary recording part under the existing tenant/device context. */
    public static void uploadRecordingSummaryPart(String jobId, int partNo, byte[] bytes,
                                                  RpcResult result) {
        // Binary parts cannot go through the JSON bridge, so this method gets its own ready check,
        // token sync and stale handling.
        ClawApiLogger.Trace trace = ClawApiLogger.begin("RPC", "uploadRecordingSummaryPart");
        MAIN.post(() -> {
            if (!ready) {
                Throwable error = new IllegalStateException("Alibaba SDK is not ready");
                trace.failure(error, false); result.complete(null, error); return;
            }
            // Captured at dispatch, after the ready check, rather than on the caller's thread as
            // rpc does.
            long expected = generation;
            try {
                synchronizeRpcToken(current.token);
                // Logs the part number, byte count and job id only, never the payload.
                trace.log("part " + partNo + " bytes=" + bytes.length + " jobId=" + jobId);
                sdk().uploadRecordingSummaryPart(jobId, partNo, bytes,
                    response -> {
                        trace.response("success", response, expected != generation);
                        if (expected == generation) result.complete(response, null);
                        return Unit.INSTANCE;
                    },
                    error -> { trace.failure(error, expected != generation);
                        if (expected == generation) {
                            result.complete(null, ElaitRpcFailure.normalize(error));
                        }
                        return Unit.INSTANCE; });
            } catch (Throwable error) {
                Throwable cause = error.getCause() == null ? error : error.getCause();
                trace.failure(cause, expected != generation);
                if (expected == generation) {
                    result.complete(null, ElaitRpcFailure.normalize(cause));
                }
            }
        });
    }

    /**
     * Fetches recording bytes through the SDK. It uses the same readiness, token and generation
     * handling as the upload.
     */
    public static void downloadRecordingContent(String url, BytesResult result) {
        ClawApiLogger.Trace trace = ClawApiLogger.begin("RPC", "downloadRecordingContent");
        MAIN.post(() -> {
            if (!ready) {
                Throwable error = new IllegalStateException("Alibaba SDK is not ready");
                trace.failure(error, false); result.complete(null, error); return;
            }
            long expected = generation;
            try {
                synchronizeRpcToken(current.token);
                sdk().downloadRecordingContent(url,
                    bytes -> {
                        // A null byte array is logged as 0 bytes and still passed to the caller as
                        // the result.
                        trace.response("success",
                            (bytes == null ? 0 : bytes.length) + " bytes",
                            expected != generation);
                        if (expected == generation) result.complete(bytes, null);
                        return Unit.INSTANCE;
                    },
                    error -> { trace.failure(error, expected != generation);
                        if (expected == generation) {
                            result.complete(null, ElaitRpcFailure.normalize(error));
                        }
                        return Unit.INSTANCE; });
            } catch (Throwable error) {
                Throwable cause = error.getCause() == null ? error : error.getCause();
                trace.failure(cause, expected != generation);
                if (expected == generation) {
                    result.complete(null, ElaitRpcFailure.normalize(cause));
                }
            }
        });
    }

    /**
     * Maps the operation name to one typed SDK method. Gson builds that method's request class
     * from the JSON, ignoring keys it does not know and leaving missing fields at their defaults.
     */
    private static void invokeTyped(String operation, String json,
                                    Function1<String, Unit> success,
                                    Function1<Throwable, Unit> failure) {
        switch (operation) {
            case "rpcFetchTaskDetail":
                sdk().rpcFetchTaskDetail(GSON.fromJson(json, ApiV1TasksDetailGetReq.class),
                    success, failure); break;
            case "rpcFetchTaskList":
                sdk().rpcFetchTaskList(GSON.fromJson(json, ApiV1TasksListGetReq.class),
                    success, failure); break;
            case "rpcFetchTasksOverviewCount":
                sdk().rpcFetchTasksOverviewCount(GSON.fromJson(json, ApiV1TasksOverviewCountGetReq.class),
                    success, failure); break;
            case "rpcCreateTask":
                sdk().rpcCreateTask(GSON.fromJson(json, ApiV1TasksCreatePostReq.class),
                    success, failure); break;
            case "rpcUpdateTask":
                sdk().rpcUpdateTask(GSON.fromJson(json, ApiV1TasksUpdatePostReq.class),
                    success, failure); break;
            case "rpcTaskAction":
                sdk().rpcTaskAction(GSON.fromJson(json, ApiV1TasksActionPostReq.class),
                    success, failure); break;
            case "rpcDeleteTask":
                sdk().rpcDeleteTask(GSON.fromJson(json, ApiV1TasksDeletePostReq.class),
                    success, failure); break;
            case "rpcCreateRecordingSummary":
                sdk().rpcCreateRecordingSummary(GSON.fromJson(json, ApiV1RecordingSummaryCreatePostReq.class),
                    success, failure); break;
            case "uploadRecordingSummaryPart":
                // Raw bytes cannot be carried in the JSON body. rpc's catch reports this throw to
                // the caller as a normalized error.
                throw new IllegalArgumentException(
                    "Use ElaitRuntime.uploadRecordingSummaryPart for binary parts");
            case "rpcCompleteRecordingSummary":
                sdk().rpcCompleteRecordingSummary(GSON.fromJson(json, ApiV1RecordingSummaryCompletePostReq.class),
                    success, failure); break;
            case "rpcFetchRecordingSummary":
                sdk().rpcFetchRecordingSummary(GSON.fromJson(json, ApiV1RecordingSummarySummaryGetReq.class),
                    success, failure); break;
            case "rpcFetchRecordingTranscription":
                sdk().rpcFetchRecordingTranscription(GSON.fromJson(json, ApiV1RecordingSummaryTranscriptionGetReq.class),
                    success, failure); break;
            case "rpcFetchRecordingSummaryList":
                // Written through LogUtil.error for every call, whatever the diagnostics flag.
                LogUtil.error("RecordingSummary-Log", "rpcFetchRecordingSummaryList===>");
                sdk().rpcFetchRecordingSummaryList(GSON.fromJson(json, ApiV1RecordingSummaryListGetReq.class),
                    success, failure); break;
            case "rpcFetchRecordingTemplateList":
                LogUtil.error("RecordingSummary-Log", "rpcFetchRecordingTemplateList===>");
                sdk().rpcFetchRecordingTemplateList(GSON.fromJson(json, ApiV1RecordingSummaryTemplateListGetReq.class),
                    success, failure); break;
            case "rpcFetchRecordingAudio":
                sdk().rpcFetchRecordingAudio(GSON.fromJson(json, ApiV1RecordingSummaryAudioGetReq.class),
                    success, failure); break;
            case "rpcFetchRecordingSummaryDetail":
                sdk().rpcFetchRecordingSummaryDetail(GSON.fromJson(json, ApiV1RecordingSummaryDetailGetReq.class),
                    success, failure); break;
            case "rpcRetryRecordingSummary":
                sdk().rpcRetryRecordingSummary(GSON.fromJson(json, ApiV1RecordingSummaryRetryPostReq.class),
                    success, failure); break;
            case "rpcRegenerateRecordingSummary":
                sdk().rpcRegenerateRecordingSummary(GSON.fromJson(json, ApiV1RecordingSummaryRegeneratePostReq.class),
                    success, failure); break;
            case "rpcRenameRecordingSummary":
                sdk().rpcRenameRecordingSummary(GSON.fromJson(json, ApiV1RecordingSummaryRenamePostReq.class),
                    success, failure); break;
            case "rpcDeleteRecordingSummary":
                sdk().rpcDeleteRecordingSummary(GSON.fromJson(json, ApiV1RecordingSummaryDeletePostReq.class),
                    success, failure); break;
            case "rpcFetchRecordingTodoList":
                sdk().rpcFetchRecordingTodoList(GSON.fromJson(json, ApiV1RecordingSummaryTodoListGetReq.class),
                    success, failure); break;
            case "rpcScheduleRecordingTodo":
                sdk().rpcScheduleRecordingTodo(GSON.fromJson(json, ApiV1RecordingSummaryTodoSchedulePostReq.class),
                    success, failure); break;
            case "rpcDeleteRecordingTodo":
                sdk().rpcDeleteRecordingTodo(GSON.fromJson(json, ApiV1RecordingSummaryTodoDeletePostReq.class),
                    success, failure); break;
            case "rpcFetchSkillList":
                sdk().rpcFetchSkillList(GSON.fromJson(json, ApiV1SkillsListGetReq.class),
                    success, failure); break;
            case "rpcFetchSkillCategories":
                sdk().rpcFetchSkillCategories(GSON.fromJson(json, ApiV1SkillCategoriesListGetReq.class),
                    success, failure); break;
            case "rpcFetchSkillDetail":
                sdk().rpcFetchSkillDetail(GSON.fromJson(json, ApiV1SkillsDetailGetReq.class),
                    success, failure); break;
            case "rpcFetchCategoriesList":
                sdk().rpcFetchCategoriesList(GSON.fromJson(json, ApiV1CategoriesListGetReq.class),
                    success, failure); break;
            case "rpcCreateMemory":
                sdk().rpcCreateMemory(GSON.fromJson(json, ApiV1MemoriesCreatePostReq.class),
                    success, failure); break;
            case "rpcFetchMemoryList":
                sdk().rpcFetchMemoryList(GSON.fromJson(json, ApiV1MemoriesListGetReq.class),
                    success, failure); break;
            case "rpcFetchMemoryListCursor":
                sdk().rpcFetchMemoryListCursor(GSON.fromJson(json, ApiV1MemoriesListCursorGetReq.class),
                    success, failure); break;
            case "rpcFetchMemoryCategories":
                sdk().rpcFetchMemoryCategories(GSON.fromJson(json, ApiV1MemoriesCategoriesGetReq.class),
                    success, failure); break;
            case "rpcFetchMemoryDetail":
                sdk().rpcFetchMemoryDetail(GSON.fromJson(json, ApiV1MemoriesDetailGetReq.class),
                    success, failure); break;
            case "rpcUpdateMemory":
                sdk().rpcUpdateMemory(GSON.fromJson(json, ApiV1MemoriesUpdatePostReq.class),
                    success, failure); break;
            case "rpcDeleteMemory":
                sdk().rpcDeleteMemory(GSON.fromJson(json, ApiV1MemoriesDeletePostReq.class),
                    success, failure); break;
            case "rpcFetchPersonaDetail":
                sdk().rpcFetchPersonaDetail(GSON.fromJson(json, ApiV1PersonaDetailGetReq.class),
                    success, failure); break;
            case "rpcFetchPersonaEnums":
                sdk().rpcFetchPersonaEnums(GSON.fromJson(json, ApiV1PersonaEnumsGetReq.class),
                    success, failure); break;
            case "rpcUpdatePersona":
                sdk().rpcUpdatePersona(GSON.fromJson(json, ApiV1PersonaApplyPostReq.class),
                    success, failure); break;
            case "rpcFetchOperationLogsStats":
                sdk().rpcFetchOperationLogsStats(GSON.fromJson(json, ApiV1OperationLogsStatsGetReq.class),
                    success, failure); break;
            case "rpcMarkOperationLogsRead":
                sdk().rpcMarkOperationLogsRead(GSON.fromJson(json, ApiV1OperationLogsMarkReadPostReq.class),
                    success, failure); break;
            case "rpcFetchNotificationsPushSetting":
                sdk().rpcFetchNotificationsPushSetting(GSON.fromJson(json, ApiV1NotificationsPushSettingGetReq.class),
                    success, failure); break;
            case "rpcUpdateNotificationsPushSetting":
                sdk().rpcUpdateNotificationsPushSetting(GSON.fromJson(json, ApiV1NotificationsPushSettingPostReq.class),
                    success, failure); break;
            // Any name not listed fails synchronously, and rpc delivers that failure through its
            // catch.
            default: throw new IllegalArgumentException("Unknown SDK operation: " + operation);
        }
    }

    public static void log(String message) {
        // Diagnostics are off unless setDiagnostics(true) was called.
        if (!diagnostics) return;
        ClawApiLogger.log("Elait", message);
    }

    /** Logs a voice timing mark against the monotonic clock. */
    static void voiceTiming(String message) {
        // Uses the monotonic clock so the marks can be compared with each other. The diagnostics
        // flag is not checked here.
        ClawApiLogger.log("VoiceTiming",
            "mono_ms=" + SystemClock.elapsedRealtime() + " " + message);
    }

    /** Writes a WebSocket error with the token redacted, split into 1000-character logcat lines. */
    static void wsError(String phase, String message, String detail) {
        // A blank SDK message is replaced so the log line never has an empty detail.
        if (message == null || message.trim().isEmpty()) {
            message = "[SDK supplied no error detail]";
        }
        Config config = current;
        // Messages that look like JSON go through the structured redactor first. A literal replace
        // of the current token is then applied to every message as a second pass.
        String value = message.trim().startsWith("{") ? AuthLogRedactor.json(message,
            config == null ? null : config.token) : message;
        if (config != null && !empty(config.token)) {
            value = value.replace(config.token, "[redacted]");
        }
        String tag = "ClawElaitWs";
        String text = phase + " " + detail + " detail=" + value;
        LogUtil.writeDiagnostic("E", tag, text);
        // Splits the text into 1000-character chunks. A 2500-character text gives the ranges
        // 0–1000, 1000–2000 and 2000–2500, so three logcat lines. The diagnostic file gets the
        // whole text once.
        for (int start = 0; start < text.length(); start += 1_000) {
            Log.e(tag, text.substring(start, Math.min(start + 1_000, text.length())));
        }
    }

    /**
     * Same blank check as Config.empty, used for the optional config values, gateway values and
     * the token.
     */
    private static boolean empty(String value) { return value == null || value.trim().isEmpty(); }
}
