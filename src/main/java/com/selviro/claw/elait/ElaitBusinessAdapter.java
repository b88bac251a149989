/*
 * Wraps a plugin service in a dynamic proxy so that some of its methods are served by SDK RPCs
 * through ElaitRuntime instead of by the wrapped service. Five operations return a call that has
 * already failed. Three persona operations return SdkCall objects whose Work starts RPCs and
 * reports through a Completion. Every other method is forwarded to the wrapped service by
 * reflection. SdkCall starts its work on the main looper, delivers at most one callback, and wraps
 * a successful value in a CommonResponse. The persona paths compare ElaitRuntime.config() by
 * identity after their asynchronous work, so a result from a replaced session is reported as an
 * error.
 */
package com.selviro.claw.elait;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selviro.claw.api.ClawPluginService;
import com.selviro.claw.business.ClawBusinessException;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.data.response.ClawConfigCategory;
import com.selviro.claw.data.response.CommonResponse;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;

import okio.Timeout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Maps SDK RPC methods onto the Retrofit-shaped business service. */
public final class ElaitBusinessAdapter {
    /**
     * Shared main-looper handler; every SdkCall.enqueue posts here, so each Work.start begins on
     * the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Single Gson instance used to deserialize category lists and to turn the saveMemberConfig
     * argument into a JSON tree.
     */
    private static final Gson GSON = new Gson();

    private ElaitBusinessAdapter() {
    }

    public static ClawPluginService wrap(ClawPluginService service) {
        // Dispatch goes by method name only, so overloads with the same name take the same branch.
        return (ClawPluginService) Proxy.newProxyInstance(
                ClawPluginService.class.getClassLoader(),
                new Class<?>[]{ClawPluginService.class},
                (proxy, method, arguments) -> {
                    switch (method.getName()) {
                        case "getWsQueue":
                        case "getScheduleHome":
                        case "getScheduleCategories":
                        case "createWsQueue":
                        case "deleteWsQueue":
                            // These operations get a call that fails at once, without reaching the
                            // wrapped service or the SDK.
                            return new ClawBusinessManager.FailedCall<>(new ClawBusinessException(
                                    "This Volcano operation is not available on Alibaba: " + method.getName()));
                        case "getConfigCategories":
                            // Fetches persona enums, maps them with PersonaMapping.categories and
                            // deserializes the result to a List<ClawConfigCategory>; on an RPC
                            // error the value is null and the error passes through unchanged.
                            return new SdkCall<>("persona.enums", done -> enums((value, error) -> done.done(error == null
                                    ? GSON.fromJson(PersonaMapping.categories(object(value)),
                                    new TypeToken<List<ClawConfigCategory>>() {}.getType()) : null, error)));
                        case "getMemberConfig":
                            return new SdkCall<>("persona.detail", ElaitBusinessAdapter::readMemberConfig);
                        case "saveMemberConfig":
                            // The argument is converted when the proxy method is called, not at
                            // enqueue, so an argument that is not a JSON object throws from the
                            // proxied call itself.
                            JsonObject local = GSON.toJsonTree(arguments[0]).getAsJsonObject();
                            // Saving needs the current enums, so the apply payload is built inside
                            // the enums callback.
                            return new SdkCall<>("persona.apply", done -> enums((value, error) -> {
                                if (error != null) {
                                    done.done(null, error);
                                    return;
                                }
                                try {
                                    // This config reference is captured so it can be compared by
                                    // identity once the update RPC returns.
                                    ElaitRuntime.Config current = ElaitRuntime.config();
                                    if (current == null) {
                                        throw new IllegalStateException("SDK session missing");
                                    }
                                    // Merges the local edits with the fetched enums and the
                                    // session's user and device to form the update payload.
                                    JsonObject apply = PersonaMapping.apply(local, object(value),
                                            current.user, current.device);
                                    ElaitRuntime.rpc("rpcUpdatePersona", apply.toString(), (ignored, applyError) -> {
                                        if (applyError != null) {
                                            done.done(null, applyError);
                                            return;
                                        }
                                        // If the session was reset or replaced during the update,
                                        // the call fails even though the RPC itself reported no
                                        // error.
                                        if (ElaitRuntime.config() != current) {
                                            done.done(null, new IllegalStateException(
                                                    "Account or token changed"));
                                            return;
                                        }
                                        // Persona sync starts only after a successful update on
                                        // the same session; the call then completes with null
                                        // data.
                                        ElaitRuntime.startPersonaSync();
                                        done.done(null, null);
                                    });
                                } catch (RuntimeException e) {
                                    // Mapping failures and a missing session are reported through
                                    // done instead of escaping from the enums callback.
                                    done.done(null, e);
                                }
                            }));
                        default:
                            try {
                                // InvocationTargetException is unwrapped so callers see the
                                // wrapped service's own exception.
                                return method.invoke(service, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }

    /**
     * Gson throws on malformed text, and getAsJsonObject throws IllegalStateException when the
     * top-level value is not an object.
     */
    private static JsonObject object(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static void enums(ElaitRuntime.RpcResult result) {
        ElaitRuntime.fetchPersonaEnums(result);
    }

    /**
     * Runs the detail RPC and the enums RPC in parallel and merges both answers with
     * PersonaMapping.member.
     */
    private static void readMemberConfig(Completion<JsonElement> completion) {
        ElaitRuntime.Config config = ElaitRuntime.config();
        if (config == null) {
            completion.done(null, new IllegalStateException("SDK session missing"));
            return;
        }
        CompletableFuture<String> detailFuture = new CompletableFuture<>();
        CompletableFuture<String> enumsFuture = new CompletableFuture<>();
        // The mapping runs only after both futures have values. An RPC error completes the
        // combined future directly, so the first failure wins. An exception thrown by the mapping
        // arrives wrapped in a CompletionException, while an RPC error arrives unwrapped.
        CompletableFuture<JsonObject> combined = detailFuture.thenCombine(enumsFuture,
                (detail, enumsJson) -> PersonaMapping.member(object(detail), object(enumsJson)));
        // The session identity check runs on both the success path and the error path, so a stale
        // session always ends as "Account or token changed".
        combined.whenComplete((value, error) -> {
            if (ElaitRuntime.config() != config) {
                completion.done(null, new IllegalStateException("Account or token changed"));
                return;
            }
            completion.done(value, error);
        });
        // The payload uses the user and tenant from the captured config, not from whatever config
        // is current when the RPC runs.
        JsonObject payload = new JsonObject();
        payload.addProperty("user_id", config.user);
        payload.addProperty("tenant_code", config.tenant);
        ElaitRuntime.rpc("rpcFetchPersonaDetail", payload.toString(), (value, error) -> {
            if (error == null) {
                detailFuture.complete(value);
            } else {
                combined.completeExceptionally(error);
            }
        });
        enums((value, error) -> {
            if (error == null) {
                enumsFuture.complete(value);
            } else {
                combined.completeExceptionally(error);
            }
        });
    }

    /**
     * A non-null error means failure; otherwise the value is the result and may be null.
     */
    interface Completion<T> {
        void done(T value, Throwable error);
    }

    /**
     * Started once per enqueue on the main thread; it must eventually call the completion, or the
     * callback never fires.
     */
    interface Work<T> {
        void start(Completion<T> completion);
    }

    /**
     * One-shot Call backed by a Work: only enqueue is supported, and clone gives a fresh,
     * unexecuted call that shares the same work.
     */
    static final class SdkCall<T> implements Call<CommonResponse<T>> {
        final String operation;
        final Work<T> work;
        /**
         * executed guards against a second enqueue; cancelled is volatile because cancel may come
         * from any thread.
         */
        final AtomicBoolean executed = new AtomicBoolean();
        volatile boolean cancelled;

        SdkCall(String operation, Work<T> work) {
            this.operation = operation;
            this.work = work;
        }

        @Override
        public void enqueue(Callback<CommonResponse<T>> callback) {
            // Retrofit calls are single-use, so a second enqueue throws instead of starting the
            // work again.
            if (!executed.compareAndSet(false, true)) {
                throw new IllegalStateException("Already executed");
            }
            MAIN.post(() -> {
                // A cancel that lands before the posted task runs means the work is never started.
                if (cancelled) {
                    callback.onFailure(this, new IOException("Canceled"));
                    return;
                }
                // Only the first completion delivers a callback; a later done call, or a throw
                // after done, is ignored.
                AtomicBoolean once = new AtomicBoolean();
                Completion<T> completion = (value, error) -> {
                    if (!once.compareAndSet(false, true)) {
                        return;
                    }
                    // Cancelling after the work has started does not stop it, but its outcome is
                    // replaced by a "Canceled" IOException.
                    if (cancelled) {
                        callback.onFailure(this, new IOException("Canceled"));
                    } else if (error != null) {
                        callback.onFailure(this, error);
                    } else {
                        CommonResponse<T> response = new CommonResponse<>();
                        // Success always carries code 200 and a fixed message; data may be null,
                        // as it is for saveMemberConfig.
                        response.setErrorCode(200);
                        response.setMessage("成功");
                        response.setData(value);
                        // The callback runs on whatever thread invoked the completion, which can
                        // be an RPC callback thread rather than main.
                        callback.onResponse(this, Response.success(response));
                    }
                };
                try {
                    work.start(completion);
                } catch (Throwable e) {
                    // A synchronous throw from start goes through the same once guard, so it is
                    // dropped if the work had already completed.
                    completion.done(null, e);
                }
            });
        }

        @Override
        public Response<CommonResponse<T>> execute() throws IOException {
            // Always throws; callers must use enqueue.
            throw new IOException("SDK RPC supports asynchronous enqueue only");
        }

        @Override
        public boolean isExecuted() {
            // Only enqueue sets this flag, because execute never runs.
            return executed.get();
        }

        @Override
        public void cancel() {
            // Only sets the flag; a running RPC is not interrupted.
            cancelled = true;
        }

        @Override
        public boolean isCanceled() {
            return cancelled;
        }

        @Override
        public Call<CommonResponse<T>> clone() {
            // The clone shares operation and work; neither the executed nor the cancelled state is
            // copied.
            return new SdkCall<>(operation, work);
        }

        @Override
        public Request request() {
            // Builds a synthetic request so callers that inspect request() see the operation name
            // in a header; nothing is sent with it.
            return new Request.Builder()
                    .url("https://mgw.mpaas.cn-hangzhou.aliyuncs.com/mgw.htm")
                    .header("X-Claw-SDK-Operation", operation)
                    .build();
        }

        @Override
        public Timeout timeout() {
            // No timeout is enforced, so a Work that never completes leaves its callback
            // unanswered.
            return Timeout.NONE;
        }
    }
}
