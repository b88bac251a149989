/*
 * Routes business work either to the VOLCANO path or to a provider that is loaded by reflection
 * for ALIBABA. A single generation counter is pinned by every asynchronous path and rechecked
 * later, so results from a superseded configuration are failed or dropped. configure picks the
 * backend on the main thread. invalidate bumps the generation, resets caches, closes the provider
 * and fails pending work. route wraps a ClawPluginService so selected methods return
 * generation-checked RoutedCall objects. The rpc, upload and download helpers hop to the main
 * looper and call ensureSession before they reach the provider. All shared state is static:
 * backend, options, provider, load error, resolved ids, and the sets of in-flight calls and RPC
 * callbacks.
 */
package com.selviro.claw.business;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selviro.claw.api.ClawPluginService;
import com.selviro.claw.assistant.ClawAssistant;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.home.ClawHomeMessages;
import com.selviro.claw.home.ClawHomeStatsManager;
import com.selviro.claw.manager.ClawPluginChatWsClient;
import com.selviro.claw.timer.ClawTimerReminders;
import com.selviro.claw.utils.ContextUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import okhttp3.Request;

import okio.Timeout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ClawBusinessManager {
    /**
     * Deferred work in this class runs on the main looper through this handler, including the
     * failures posted by invalidate, RoutedCall.cancel and FailedCall.enqueue.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Starts as VOLCANO, so until configure selects ALIBABA no provider is loaded and the
     * ALIBABA-only helpers report unavailable.
     */
    private static volatile ClawBusinessBackend backend = ClawBusinessBackend.VOLCANO;
    /**
     * Written only by configure, which refuses to run off the main thread.
     */
    private static ClawBusinessOptions options = ClawBusinessOptions.EMPTY;
    /**
     * Null on VOLCANO, after a failed reflective load, and between the reset in configure and a
     * successful load. Readers copy it to a local first, so a concurrent switch cannot null it in
     * the middle of a call.
     */
    private static volatile ClawBusinessProvider provider;
    /**
     * Cause of the last failed provider load, attached to each exception built by unavailable().
     * Reset to null on each reconfiguration.
     */
    private static volatile Throwable loadingError;
    /**
     * Incremented only by invalidate. Each async operation captures this value and treats any
     * later difference as a session change.
     */
    private static volatile long generation;
    /**
     * Application whose lifecycle callbacks are registered, so a repeated call with the same
     * Application registers nothing more.
     */
    private static Application foregroundApplication;
    /**
     * RoutedCall instances that are enqueued but not yet finished, kept so invalidate can cancel
     * them.
     */
    private static final Set<RoutedCall<?>> calls =
            Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * RPC callbacks still waiting for a reply. invalidate fails every callback still in this set
     * and clears it; the reply path completes a callback only if it can still remove it.
     */
    private static final Set<ClawBusinessProvider.RpcResult> rpcCalls =
            Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Ids learned at runtime. invalidate resets them to empty, and the setters map null to empty.
     */
    private static volatile String resolvedUserId = "";
    private static volatile String resolvedDeviceSn = "";
    private static volatile String resolvedTenantCode = "";

    private ClawBusinessManager() {
    }

    public static ClawBusinessBackend getBackend() {
        return backend;
    }

    public static long getGeneration() {
        return generation;
    }

    public static boolean isAlibaba() {
        return backend == ClawBusinessBackend.ALIBABA;
    }

    public static ClawBusinessOptions getOptions() {
        return options;
    }

    /**
     * Throws instead of returning null when the backend is not ALIBABA or no provider is loaded.
     */
    static ClawScheduleService scheduleProvider() {
        if (!isAlibaba() || provider == null) {
            throw new IllegalStateException("云端日程不可用");
        }
        return provider.schedules();
    }

    static ClawBusinessProvider taskProvider() {
        if (!isAlibaba() || provider == null) {
            throw new IllegalStateException("云端任务不可用");
        }
        return provider;
    }

    /**
     * Must run on the main thread, and a null options value becomes EMPTY. It returns early only
     * when the backend is the same, the options are equal by value, and the backend is either
     * VOLCANO or already has a loaded provider. As a result, an ALIBABA load that failed is
     * retried on the next identical call.
     */
    public static void configure(ClawBusinessBackend selected, ClawBusinessOptions selectedOptions) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Switch business backend on the main thread");
        }
        if (selected == null) {
            throw new IllegalArgumentException("Business backend is required");
        }
        if (selectedOptions == null) {
            selectedOptions = ClawBusinessOptions.EMPTY;
        }
        if (selected == backend
                && selectedOptions.equals(options)
                && (selected == ClawBusinessBackend.VOLCANO || provider != null)) {
            return;
        }
        // Runs while provider still points at the old instance, so that instance is the one closed
        // and its pending calls are failed.
        invalidate();
        backend = selected;
        options = selectedOptions;
        provider = null;
        loadingError = null;
        if (selected != ClawBusinessBackend.ALIBABA) {
            return;
        }
        try {
            // Loaded by name, so a build without this class lands in the catch below with
            // loadingError set. Any reflective, linkage or runtime failure, including one thrown
            // by provider.configure, leaves provider null.
            Class<?> clazz = Class.forName("com.selviro.claw.elait.ElaitBusinessProvider");
            provider = (ClawBusinessProvider) clazz.getDeclaredConstructor().newInstance();
            provider.configure(options);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            loadingError = exception;
            provider = null;
        }
    }

    /**
     * Goes through configure, so a changed serial invalidates the current generation and, on
     * ALIBABA, reloads the provider. A serial unchanged after trimming is a no-op once a provider
     * is loaded.
     */
    public static void setDeviceSn(String deviceSn) {
        configure(backend, options.withDeviceSn(deviceSn));
    }

    /**
     * On VOLCANO this reports success at once without using app. On ALIBABA with no provider it
     * reports the unavailable message.
     */
    public static void initializePlatform(Application app, ClawBusinessProvider.Result callback) {
        if (!isAlibaba()) {
            callback.complete(true, "Volcano");
            return;
        }
        ClawBusinessProvider current = provider;
        if (current == null) {
            callback.complete(false, unavailable().getMessage());
            return;
        }
        current.initializePlatform(app, callback);
    }

    /**
     * Pins both this class's generation and the auth manager's generation before starting. If
     * either changes before the result arrives, the caller gets a failure with "Business session
     * changed", even if login succeeded. On VOLCANO a failure message carries the auth code; for
     * example, code 401 yields "Login unavailable, code=401".
     */
    public static void ensureSession(ClawBusinessProvider.Result callback) {
        long pinned = generation;
        long authGeneration = ClawAuthManager.getInstance().getGeneration();
        if (!isAlibaba()) {
            ClawAuthManager.getInstance().ensureSessionWithCode((success, code) -> {
                if (pinned != generation
                        || authGeneration != ClawAuthManager.getInstance().getGeneration()) {
                    callback.complete(false, "Business session changed");
                    return;
                }
                callback.complete(success,
                        success ? "Volcano ready" : "Login unavailable, code=" + code);
            });
            return;
        }
        ClawBusinessProvider current = provider;
        Context appContext = ContextUtil.getAppContext();
        // ALIBABA also needs an application context from ContextUtil; without one, no session is
        // attempted.
        if (current == null || appContext == null) {
            callback.complete(false, unavailable().getMessage());
            return;
        }
        current.ensureSession(appContext, (success, message) -> {
            if (pinned != generation
                    || authGeneration != ClawAuthManager.getInstance().getGeneration()) {
                callback.complete(false, "Business session changed");
                return;
            }
            callback.complete(success, message);
        });
    }

    /**
     * Treats VOLCANO and a missing provider as already synced, so callers on that path complete
     * immediately.
     */
    public static void awaitPersonaSync(ClawBusinessProvider.Result callback) {
        ClawBusinessProvider current = provider;
        if (!isAlibaba() || current == null) {
            callback.complete(true, "Persona ready");
            return;
        }
        current.awaitPersonaSync(callback);
    }

    public static void observeRuntimeForeground(Context context) {
        Context appContext = context.getApplicationContext();
        if (!(appContext instanceof Application)) {
            return;
        }
        Application application = (Application) appContext;
        // The non-Application check runs on the calling thread, but registration always happens on
        // the main thread; other threads repost the whole call there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> observeRuntimeForeground(context));
            return;
        }
        if (foregroundApplication == application) {
            return;
        }
        foregroundApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Count of started activities; moving from 0 to 1 triggers prewarmRuntime. For
            // example: start A (0→1, prewarm), start B (1→2), stop A (2→1), stop B (1→0), then
            // start A again (0→1, prewarm again).
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                if (started++ == 0) prewarmRuntime();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at zero because an activity started before registration can still report
                // a stop.
                started = Math.max(0, started - 1);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
        // An Activity caller may already be started before these callbacks existed, so its start
        // would not be counted; prewarm once now instead.
        if (context instanceof Activity) {
            prewarmRuntime();
        }
    }

    /**
     * Does nothing on VOLCANO. Captures both generations now and rechecks them on the main thread.
     * It then requires a provider, an app context, an account and an enabled getElagentAuth()
     * before ensuring a session. Only a successful session leads to provider.prewarmRuntime.
     */
    public static void prewarmRuntime() {
        if (!isAlibaba()) return;
        ClawAuthManager authManager = ClawAuthManager.getInstance();
        long expectedGeneration = generation;
        long expectedAuthGeneration = authManager.getGeneration();
        MAIN.post(() -> {
            ClawBusinessProvider current = provider;
            Context appContext = ContextUtil.getAppContext();
            if (expectedGeneration != generation
                    || !authManager.isCurrent(expectedAuthGeneration)
                    || current == null
                    || appContext == null
                    || !authManager.hasAccount()
                    || !authManager.getElagentAuth().isEnabled()) {
                return;
            }
            ensureSession((success, message) -> {
                if (success) current.prewarmRuntime(appContext);
            });
        });
    }

    /**
     * The result always arrives through callback and is never thrown. Because the flow starts
     * inside a main-looper post, even stale or unavailable failures are delivered asynchronously.
     */
    public static void rpc(String operation, String json, ClawBusinessProvider.RpcResult callback) {
        long pinned = generation;
        MAIN.post(() -> {
            if (pinned != generation) {
                callback.complete(null, new ClawBusinessException("Business session changed"));
                return;
            }
            ClawBusinessProvider current = provider;
            if (!isAlibaba() || current == null) {
                callback.complete(null, unavailable());
                return;
            }
            // Registering here lets invalidate fail this callback while ensureSession or the
            // provider is still working.
            rpcCalls.add(callback);
            ensureSession((success, message) -> {
                // If invalidate already ran, it has queued the failure and cleared the set, so
                // this path stays silent to avoid a second completion.
                if (pinned != generation || !rpcCalls.contains(callback)) return;
                if (!success) {
                    rpcCalls.remove(callback);
                    callback.complete(null, new ClawBusinessException(message));
                    return;
                }
                current.rpc(operation, json, (reply, throwable) -> {
                    // remove returns true only for the first caller, so a provider that replies
                    // twice still completes the caller once.
                    if (pinned == generation && rpcCalls.remove(callback)) {
                        callback.complete(reply, throwable);
                    }
                });
            });
        });
    }

    /**
     * Same pinning, registration and single-completion rules as rpc, with jobId, partNumber and
     * data handed straight to the provider.
     */
    public static void uploadRecordingSummaryPart(String jobId, int partNumber, byte[] data,
            ClawBusinessProvider.RpcResult callback) {
        long pinned = generation;
        MAIN.post(() -> {
            if (pinned != generation) {
                callback.complete(null, new ClawBusinessException("Business session changed"));
                return;
            }
            ClawBusinessProvider current = provider;
            if (!isAlibaba() || current == null) {
                callback.complete(null, unavailable());
                return;
            }
            rpcCalls.add(callback);
            ensureSession((success, message) -> {
                if (pinned != generation || !rpcCalls.contains(callback)) return;
                if (!success) {
                    rpcCalls.remove(callback);
                    callback.complete(null, new ClawBusinessException(message));
                    return;
                }
                current.uploadRecordingSummaryPart(jobId, partNumber, data, (reply, throwable) -> {
                    if (pinned == generation && rpcCalls.remove(callback)) {
                        callback.complete(reply, throwable);
                    }
                });
            });
        });
    }

    /**
     * Unlike rpc, this callback is not registered in rpcCalls, so invalidate does not notify it.
     * Once the generation changes after the first check, the later stages return without calling
     * back.
     */
    public static void downloadRecordingContent(String url,
            ClawBusinessProvider.BytesResult callback) {
        long pinned = generation;
        MAIN.post(() -> {
            if (pinned != generation || !isAlibaba() || provider == null) {
                callback.complete(null, pinned != generation
                        ? new ClawBusinessException("Business session changed")
                        : unavailable());
                return;
            }
            ClawBusinessProvider current = provider;
            ensureSession((success, message) -> {
                if (pinned != generation) return;
                if (!success) {
                    callback.complete(null, new ClawBusinessException(message));
                    return;
                }
                current.downloadRecordingContent(url, (bytes, throwable) -> {
                    if (pinned == generation) callback.complete(bytes, throwable);
                });
            });
        });
    }

    /**
     * Synchronous: throws IllegalStateException carrying the unavailable message when the backend
     * is not ALIBABA or no provider is loaded.
     */
    public static ClawBusinessVoiceSession createVoiceSession(Context context,
            Consumer<String> events) {
        if (!isAlibaba() || provider == null) {
            throw new IllegalStateException(unavailable().getMessage());
        }
        return provider.createVoiceSession(context, events);
    }

    public static ClawBusinessVoiceSession createSpeechSession(Context context) {
        if (!isAlibaba() || provider == null) {
            throw new IllegalStateException("SDK notification speech unavailable");
        }
        return provider.createSpeechSession(context);
    }

    /**
     * Leaves the backend and provider fields untouched; configure resets them right after calling
     * this.
     */
    public static void invalidate() {
        generation++;
        resolvedUserId = "";
        resolvedDeviceSn = "";
        resolvedTenantCode = "";
        ClawHomeStatsManager.invalidate();
        ClawHomeMessages.invalidate();
        ClawAssistant.invalidate();
        ClawBusinessSchedules.invalidate();
        ClawBusinessRecordingSummary.invalidate();
        ClawTimerReminders.invalidate();
        ClawBusinessProvider current = provider;
        if (current != null) current.close();
        // Iterates over copies because finishing and completing change the sets. Each
        // RoutedCall.cancel posts its own failure to the main looper.
        for (RoutedCall<?> call : new ArrayList<>(calls)) call.cancel();
        for (ClawBusinessProvider.RpcResult callback : new ArrayList<>(rpcCalls)) {
            // Posted rather than called inline, so these failures run after invalidate returns.
            MAIN.post(() -> callback.complete(null, new ClawBusinessException("Business session changed")));
        }
        rpcCalls.clear();
        ClawPluginChatWsClient.getInstance().disconnect();
    }

    /**
     * The cause is loadingError, which is null unless a provider load failed.
     */
    private static ClawBusinessException unavailable() {
        return new ClawBusinessException(isAlibaba()
                ? "Alibaba plugin/SDK or environment is unavailable"
                : "SDK RPC is not available on the Volcano channel", loadingError);
    }

    /**
     * Returns a dynamic proxy over volcano, and only the eight listed method names are routed. On
     * ALIBABA those go to the service the provider builds around volcano, or yield a FailedCall
     * when no provider is loaded. Every other method, and routed methods on VOLCANO, call volcano
     * directly.
     */
    public static ClawPluginService route(ClawPluginService volcano) {
        return (ClawPluginService) Proxy.newProxyInstance(
                ClawPluginService.class.getClassLoader(),
                new Class[]{ClawPluginService.class},
                (proxy, method, args) -> {
                    ClawPluginService target = volcano;
                    String name = method.getName();
                    boolean routed = name.equals("getMemberConfig")
                            || name.equals("getConfigCategories")
                            || name.equals("saveMemberConfig")
                            || name.equals("getScheduleCategories")
                            || name.equals("getScheduleHome")
                            || name.equals("createWsQueue")
                            || name.equals("getWsQueue")
                            || name.equals("deleteWsQueue");
                    if (routed && isAlibaba()) {
                        if (provider == null) return new FailedCall<>(unavailable());
                        target = provider.service(volcano);
                    }
                    try {
                        Object result = method.invoke(target, args);
                        // On both backends, a routed method's Call is wrapped in RoutedCall tagged
                        // with the generation at creation. A call created before a switch and
                        // enqueued after it therefore fails instead of reaching the new session.
                        return routed && result instanceof Call
                                ? new RoutedCall<>((Call<?>) result, generation)
                                : result;
                    } catch (InvocationTargetException exception) {
                        // Unwraps the reflective wrapper so callers see the exception the target
                        // method threw.
                        throw exception.getCause();
                    }
                });
    }

    public static void setResolvedUserId(String value) {
        resolvedUserId = value == null ? "" : value;
    }

    public static String getResolvedUserId() {
        return resolvedUserId;
    }

    public static void setResolvedDeviceSn(String value) {
        resolvedDeviceSn = value == null ? "" : value;
    }

    public static String getResolvedDeviceSn() {
        return resolvedDeviceSn;
    }

    public static void setResolvedTenantCode(String value) {
        resolvedTenantCode = value == null ? "" : value;
    }

    /**
     * An empty resolved code, for example right after invalidate, falls back to the configured
     * tenantCode.
     */
    public static String getResolvedTenantCode() {
        return resolvedTenantCode.isEmpty() ? options.tenantCode : resolvedTenantCode;
    }

    /**
     * Single-use wrapper around a Retrofit Call that delivers at most one callback. It turns any
     * outcome into a failure when its revision no longer matches generation or it was canceled.
     */
    private static final class RoutedCall<T> implements Call<T> {
        final Call<T> delegate;
        final long revision;
        private final AtomicBoolean enqueued = new AtomicBoolean();
        private volatile boolean canceled;
        /**
         * Set before the stale check in enqueue so cancel() still has a callback to post the
         * failure to.
         */
        volatile Callback<T> callback;
        /**
         * Flipped once by finish, so a delegate reply and a posted cancel cannot both report.
         */
        final AtomicBoolean completed = new AtomicBoolean();

        RoutedCall(Call<?> delegate, long revision) {
            // Unchecked cast, because the proxy only sees the raw Call type.
            this.delegate = (Call<T>) delegate;
            this.revision = revision;
        }

        @Override
        public void enqueue(Callback<T> callback) {
            // Shares its one-shot flag with execute, so each RoutedCall runs once; use clone for
            // another attempt.
            if (!enqueued.compareAndSet(false, true)) {
                throw new IllegalStateException("Already executed");
            }
            this.callback = callback;
            // A call from an older generation is canceled at once, which posts the failure instead
            // of starting the request.
            if (revision != generation) {
                cancel();
                return;
            }
            // Tracked only from here until finish, so invalidate can cancel it.
            calls.add(this);
            Runnable start = () -> {
                if (completed.get() || canceled || revision != generation) {
                    cancel();
                    return;
                }
                delegate.enqueue(new Callback<T>() {
                    @Override
                    public void onResponse(Call<T> call, Response<T> response) {
                        finish(response, null);
                    }

                    @Override
                    public void onFailure(Call<T> call, Throwable throwable) {
                        finish(null, throwable);
                    }
                });
            };
            // On ALIBABA the session is ensured before the request is sent. A failed session, or a
            // generation change while waiting, finishes with the session message as the failure.
            if (isAlibaba()) {
                ensureSession((success, message) -> {
                    if (completed.get()) return;
                    if (!success || revision != generation) {
                        finish(null, new ClawBusinessException(message));
                        return;
                    }
                    start.run();
                });
            } else {
                start.run();
            }
        }

        private void finish(Response<T> response, Throwable throwable) {
            if (!completed.compareAndSet(false, true)) return;
            calls.remove(this);
            // Even a successful response becomes a failure if the generation moved or the call was
            // canceled in the meantime.
            if (revision != generation || canceled || delegate.isCanceled()) {
                throwable = new ClawBusinessException("Business session changed or canceled");
            }
            if (throwable != null) callback.onFailure(this, throwable);
            else callback.onResponse(this, response);
        }

        @Override
        public Response<T> execute() throws IOException {
            // Synchronous path: it skips the session check and is not tracked in calls, so
            // invalidate cannot cancel it. Instead, generation is compared before and after the
            // blocking request.
            if (!enqueued.compareAndSet(false, true)) {
                throw new IllegalStateException("Already executed");
            }
            if (revision != generation) {
                throw new ClawBusinessException("Business session changed");
            }
            Response<T> response = delegate.execute();
            if (revision != generation) {
                throw new ClawBusinessException("Business session changed");
            }
            return response;
        }

        @Override
        public void cancel() {
            // Repeated calls post more finish tasks, but the completed flag lets only the first
            // report.
            canceled = true;
            delegate.cancel();
            if (callback != null) {
                MAIN.post(() -> finish(null,
                        new ClawBusinessException("Business session changed or canceled")));
            }
        }

        @Override public boolean isExecuted() {
            return enqueued.get() || delegate.isExecuted();
        }
        @Override public boolean isCanceled() {
            // Also reports canceled once the generation has moved on, even if nothing canceled it
            // explicitly.
            return canceled || delegate.isCanceled() || revision != generation;
        }
        @Override public Call<T> clone() {
            // A clone keeps the original revision, so cloning a stale call yields a call that also
            // fails.
            return new RoutedCall<>(delegate.clone(), revision);
        }
        @Override public Request request() {
            return delegate.request();
        }

        @Override
        public Timeout timeout() {
            return delegate.timeout();
        }
    }

    /**
     * A Call that never performs a request: enqueue posts the stored error to onFailure on the
     * main looper, and execute throws it wrapped in ClawBusinessException. route returns one when
     * ALIBABA is selected but no provider is loaded.
     */
    public static final class FailedCall<T> implements Call<T> {
        private final Throwable error;
        private boolean executed;
        private boolean canceled;

        public FailedCall(Throwable error) {
            this.error = error;
        }

        @Override
        public void enqueue(Callback<T> callback) {
            // One-shot like other Calls, so a second enqueue throws.
            if (executed) throw new IllegalStateException("Already executed");
            executed = true;
            MAIN.post(() -> callback.onFailure(this, error));
        }

        @Override public Response<T> execute() throws IOException {
            throw new ClawBusinessException(error.getMessage(), error);
        }

        @Override public void cancel() {
            canceled = true;
        }

        @Override public boolean isCanceled() {
            return canceled;
        }

        @Override public boolean isExecuted() {
            return executed;
        }

        @Override public Call<T> clone() {
            return new FailedCall<>(error);
        }

        @Override public Request request() {
            return new Request.Builder().url("https://localhost/").build();
        }

        @Override
        public Timeout timeout() {
            // No I/O happens, so there is no timeout to apply.
            return Timeout.NONE;
        }
    }
}
