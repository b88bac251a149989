/*
 * Sends the plugin-config requests (categories, schedule categories, member config, save) through
 * one private request path that checks the session, enqueues the call, validates the response and
 * maps its data before calling back. Account and business generations are read once at
 * construction, and isCurrent compares them with the live values, so a change in either turns new
 * and in-flight requests into SESSION failures. Enqueued calls are kept in pending until their
 * response arrives, which lets close cancel them and lets accept drop late or duplicate callbacks.
 * After close, requests and callbacks end without calling the callback at all.
 */
package com.selviro.claw.profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selviro.claw.api.ClawPluginApi;
import com.selviro.claw.api.ClawPluginService;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessException;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.data.request.ClawPluginConfigRequest;
import com.selviro.claw.data.response.ClawConfigCategory;
import com.selviro.claw.data.response.ClawMemberConfig;
import com.selviro.claw.data.response.CommonResponse;
import com.selviro.claw.data.response.ResponseCode;
import com.selviro.claw.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Scopes every platform-plugin-config callback to the account/business generation captured when
 * the repository instance was created.
 */
public final class ClawProfileRepository implements AutoCloseable {

    public enum FailureKind {
        HTTP,
        BUSINESS,
        TRANSPORT,
        INVALID_RESPONSE,
        SESSION,
        AUTH_UNAVAILABLE
    }

    public static final class Failure extends Exception {

        /**
         * Kind of failure, checked by allowsLocalFallback and by callers.
         */
        public final FailureKind kind;

        /**
         * As built in this class: the HTTP status for HTTP, the server error code for BUSINESS,
         * and 0 for the other kinds.
         */
        public final int code;

        public Failure(FailureKind kind, int code, @NonNull String message, @Nullable Throwable cause) {
            super(message, cause);
            this.kind = kind;
            this.code = code;
        }

        public boolean isAuthExpired() {
            return ResponseCode.isAuthExpired(code);
        }

        /**
         * True for HTTP 500 to 599, for transport failures whose cause is not a
         * ClawBusinessException, and for AUTH_UNAVAILABLE; for example, HTTP 503 allows fallback,
         * HTTP 404 does not, and BUSINESS, INVALID_RESPONSE and SESSION never do.
         */
        public boolean allowsLocalFallback() {
            return (kind == FailureKind.HTTP && code >= 500 && code <= 599)
                    || (kind == FailureKind.TRANSPORT && !(getCause() instanceof ClawBusinessException))
                    || kind == FailureKind.AUTH_UNAVAILABLE;
        }
    }

    public interface Callback<T> {

        /**
         * Receives either a result with a null failure or a null result with a failure; a
         * successful save passes null for both.
         */
        void complete(@Nullable T result, @Nullable Failure failure);
    }

    /**
     * Called inside each request's factory, so a service that cannot be created surfaces as a
     * TRANSPORT failure.
     */
    private final Supplier<ClawPluginService> service;

    private final LongSupplier accountGeneration;

    private final LongSupplier businessGeneration;

    /**
     * Generation snapshots taken at construction; the repository stays current only while the live
     * values equal these.
     */
    private final long account;

    private final long business;

    /**
     * Calls enqueued and not yet answered; accept removes each on its first callback, and close
     * cancels and clears them.
     */
    private final Set<Call<?>> pending = new HashSet<>();

    private boolean closed;

    public ClawProfileRepository(@NonNull Supplier<ClawPluginService> service,
                                 @NonNull LongSupplier accountGeneration,
                                 @NonNull LongSupplier businessGeneration) {
        this.service = service;
        this.accountGeneration = accountGeneration;
        this.businessGeneration = businessGeneration;
        this.account = accountGeneration.getAsLong();
        this.business = businessGeneration.getAsLong();
    }

    public ClawProfileRepository() {
        this(ClawPluginApi::create,
                () -> ClawAuthManager.getInstance().getGeneration(),
                ClawBusinessManager::getGeneration);
    }

    public boolean isCurrent() {
        return !closed
                && account == accountGeneration.getAsLong()
                && business == businessGeneration.getAsLong();
    }

    public void categories(Callback<List<ClawConfigCategory>> callback) {
        // A null list from the server becomes an empty list, so success always delivers a non-null
        // list.
        request(() -> service.get().getConfigCategories(), list -> list == null ? new ArrayList<>() : list, callback);
    }

    public void scheduleCategories(Callback<List<ClawConfigCategory>> callback) {
        request(() -> service.get().getScheduleCategories(), list -> list == null ? new ArrayList<>() : list, callback);
    }

    public void member(Callback<ClawMemberConfig> callback) {
        request(() -> service.get().getMemberConfig(), data -> {
            // A missing or non-object payload throws, which request turns into an INVALID_RESPONSE
            // failure carrying this exception.
            if (data == null || !data.isJsonObject()) {
                throw new IllegalArgumentException("成员配置格式无效");
            }
            return GsonUtil.fromJson(data.toString(), ClawMemberConfig.class);
        }, callback);
    }

    public void save(@NonNull ClawPluginConfigRequest request, Callback<Void> callback) {
        // Builds the call from a copy of the caller's request, including the voice, not from the
        // caller's object itself.
        ClawPluginConfigRequest snapshot = new ClawPluginConfigRequest(
                request.getName(),
                request.getColor(),
                request.getPersonality(),
                request.getIcon(),
                request.getClawName(),
                request.getWayOfSpeaking());
        snapshot.setVoice(request.getVoice());
        // The save response data is ignored; success is reported as a null result with a null
        // failure.
        request(() -> service.get().saveMemberConfig(snapshot), data -> null, callback);
    }

    private <S, T> void request(Supplier<Call<CommonResponse<S>>> factory,
                                Function<S, T> map,
                                Callback<T> callback) {
        // A closed repository drops the request without calling the callback.
        if (closed) {
            return;
        }
        // Stale generations fail at once with SESSION, before any call is made.
        if (!isCurrent()) {
            callback.complete(null, sessionFailure());
            return;
        }
        Call<CommonResponse<S>> call;
        try {
            // Exceptions from building the call are reported as TRANSPORT failures.
            call = factory.get();
        } catch (RuntimeException e) {
            callback.complete(null, transportFailure(e));
            return;
        }
        // Registered before enqueue so that accept can find and remove it when the response
        // arrives.
        pending.add(call);
        call.enqueue(new retrofit2.Callback<CommonResponse<S>>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse<S>> source,
                                   @NonNull Response<CommonResponse<S>> response) {
                if (!accept(source, callback)) {
                    return;
                }
                CommonResponse<S> body = response.body();
                // Checks run in order: HTTP status, then empty body, then the business error code,
                // then mapping; the first problem found decides the failure kind.
                if (!response.isSuccessful()) {
                    callback.complete(null, new Failure(
                            FailureKind.HTTP,
                            response.code(),
                            "配置请求失败",
                            null));
                    return;
                }
                if (body == null) {
                    callback.complete(null, new Failure(
                            FailureKind.INVALID_RESPONSE,
                            0,
                            "配置响应为空",
                            null));
                    return;
                }
                if (!ResponseCode.isSuccess(body.getErrorCode())) {
                    callback.complete(null, new Failure(
                            FailureKind.BUSINESS,
                            body.getErrorCode(),
                            body.getMessage(),
                            null));
                    return;
                }
                T value;
                try {
                    // Only RuntimeExceptions from mapping are caught and reported as
                    // INVALID_RESPONSE with the exception as cause.
                    value = map.apply(body.getData());
                } catch (RuntimeException e) {
                    callback.complete(null, new Failure(
                            FailureKind.INVALID_RESPONSE,
                            0,
                            "配置响应格式无效",
                            e));
                    return;
                }
                callback.complete(value, null);
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse<S>> source,
                                  @NonNull Throwable throwable) {
                if (accept(source, callback)) {
                    callback.complete(null, transportFailure(throwable));
                }
            }
        });
    }

    private <T> boolean accept(Call<?> source, Callback<T> callback) {
        // A call not in pending has already been answered or was cleared by close; such callbacks,
        // and those after close or cancel, are dropped silently.
        if (!pending.remove(source) || closed || source.isCanceled()) {
            return false;
        }
        // A generation change while the call was in flight turns even a good response into a
        // SESSION failure.
        if (!isCurrent()) {
            callback.complete(null, sessionFailure());
            return false;
        }
        return true;
    }

    private static Failure sessionFailure() {
        return new Failure(FailureKind.SESSION, 0, "账号或业务通道已变更，请重新进入", null);
    }

    public static Failure transportFailure(Throwable throwable) {
        return new Failure(FailureKind.TRANSPORT, 0, "配置服务暂不可用", throwable);
    }

    @Override
    public void close() {
        // Set first, so any callback arriving after this point is rejected by accept.
        closed = true;
        // Iterates a copy so that cancelling does not modify the set being looped over.
        for (Call<?> call : new ArrayList<>(pending)) {
            call.cancel();
        }
        pending.clear();
    }
}
