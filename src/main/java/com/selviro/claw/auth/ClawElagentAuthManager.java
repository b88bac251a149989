/*
 * Obtains and caches a short-lived project token on top of the member session held by
 * ClawAuthManager. ensureSessionWithCode first waits for the member session. It then returns a
 * cached token from shared preferences if its owner, member-token fingerprint, request
 * fingerprint, issuer URL and expiry all still match. Otherwise it starts one POST exchange, and
 * callers wait in a queue until finish delivers the result to each of them. State is read and
 * written while holding the monitor of the shared auth object, and each asynchronous continuation
 * checks the auth generation so results from a superseded login are dropped.
 */
package com.selviro.claw.auth;

import android.util.Log;

import com.selviro.claw.api.ClawPluginApi;
import com.selviro.claw.data.request.ElagentTokenRequest;
import com.selviro.claw.data.response.CommonResponse;
import com.selviro.claw.data.response.ElagentTokenData;
import com.selviro.claw.data.response.ResponseCode;
import com.selviro.claw.data.response.UserInfo;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.ClawErrorText;
import com.selviro.claw.utils.GsonUtil;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.SpUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.LongSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Short-lived project token, exchanged lazily after Claw login.
 */
public final class ClawElagentAuthManager {
    private static final String LICENSE_LOG_TAG = "ClawElagentLicense";

    private static final String CACHE_KEY = "claw_elagent_session";
    private static final String DEFAULT_URL = "/api/v1/member/elagent-token";
    /**
     * Tokens expiring within 30 seconds of now count as invalid, so a token about to lapse is not
     * handed out.
     */
    private static final long EXPIRY_MARGIN_SECONDS = 30;

    private final ClawAuthManager auth;
    /**
     * Clock in epoch seconds used by valid; the second constructor accepts any supplier, such as a
     * fixed value.
     */
    private final LongSupplier nowSeconds;
    /**
     * Callers waiting on the single in-flight exchange; finish drains and clears it.
     */
    private final List<BiConsumer<Boolean, Integer>> callbacks = new ArrayList<>();

    private boolean enabled;
    private String endpoint = DEFAULT_URL;
    private ElagentTokenRequest requestContext =
            new ElagentTokenRequest(null, null, null, null);
    /**
     * True from the start of an exchange until finish runs; finish and current do nothing while it
     * is false, which is how late responses after invalidate are discarded.
     */
    private boolean fetching;
    private Call<CommonResponse<ElagentTokenData>> activeCall;
    /**
     * Set from logToken's result so a cached token is logged at most once until invalidate resets
     * it.
     */
    private boolean tokenLogged;

    ClawElagentAuthManager(ClawAuthManager auth) {
        this(auth, () -> System.currentTimeMillis() / 1000L);
    }

    ClawElagentAuthManager(ClawAuthManager auth, LongSupplier nowSeconds) {
        this.auth = auth;
        this.nowSeconds = nowSeconds;
    }

    /**
     * Rejects changes while an exchange runs, because the in-flight call and its cache entry are
     * tied to the current endpoint. A null or blank url falls back to DEFAULT_URL. Any other value
     * must parse with HttpUrl.get, so it must be an absolute URL; a bad value throws before any
     * field changes.
     */
    public void configure(boolean enabled, String url) {
        synchronized (auth) {
            if (fetching) {
                throw new IllegalStateException("Cannot reconfigure an active SDK token exchange");
            }
            String resolved = url == null || url.trim().isEmpty() ? DEFAULT_URL : url.trim();
            if (!DEFAULT_URL.equals(resolved)) {
                okhttp3.HttpUrl.get(resolved);
            }
            this.enabled = enabled;
            this.endpoint = resolved;
        }
    }

    public boolean isEnabled() { synchronized (auth) { return enabled; } }

    /**
     * Returns the stored token only when owner, member-token fingerprint, request fingerprint and
     * issuer all match the present state and the expiry check passes. Unreadable stored JSON is
     * treated as no session.
     */
    public ElagentTokenData getValidSession() {
        synchronized (auth) {
            if (!enabled || !auth.hasAccount()) return null;
            String memberToken = LoginManager.getInstance().getClawPluginToken();
            if (empty(memberToken)) return null;
            try {
                CachedSession session = GsonUtil.fromJson(
                        SpUtil.getInstance().getString(CACHE_KEY, ""), CachedSession.class);
                if (session == null || !owner().equals(session.owner) ||
                        !fingerprint(memberToken).equals(session.memberFingerprint) ||
                        !requestFingerprint().equals(session.requestFingerprint) ||
                        !resolvedUrl().equals(session.issuer) ||
                        !valid(session.data)) {
                    return null;
                }
                return session.data;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    public void ensureSession(ClawAuthManager.LoginCallback callback) {
        synchronized (auth) {
            ensureSession(requestContext, callback);
        }
    }

    public void ensureSession(ElagentTokenRequest request,
                              ClawAuthManager.LoginCallback callback) {
        // Adapts to the code-carrying variant, dropping the error code.
        ensureSessionWithCode(request, (ok, code) -> callback.onComplete(ok));
    }

    public void ensureSessionWithCode(ElagentTokenRequest request,
                                      BiConsumer<Boolean, Integer> callback) {
        if (request == null) {
            throw new IllegalArgumentException("Token request context is required");
        }
        // The user id is stripped so contexts differing only in user id compare equal; fetch adds
        // the signed id just before sending.
        ElagentTokenRequest normalizedRequest = request.withUserId(null);
        // Captured before member login, so if the login is replaced meanwhile the continuation
        // returns without calling back.
        long generation = auth.getGeneration();
        auth.ensureSessionWithCode((ok, code) -> {
            synchronized (auth) {
                if (!auth.isCurrent(generation)) return;
                if (!ok || !enabled) {
                    callback.accept(ok, code);
                    return;
                }
                // A different context, compared by JSON, cancels the in-flight call and fails its
                // waiters with -2 before the new context is adopted. A token for the old context
                // would not match the new request fingerprint. The waiters may end the login,
                // hence the recheck.
                if (!GsonUtil.toJson(normalizedRequest).equals(
                        GsonUtil.toJson(requestContext))) {
                    Call<CommonResponse<ElagentTokenData>> staleCall = activeCall;
                    activeCall = null;
                    if (staleCall != null) staleCall.cancel();
                    requestContext = normalizedRequest;
                    finish(generation, false);
                    if (!auth.isCurrent(generation)) return;
                }
                ElagentTokenData session = getValidSession();
                if (session != null) {
                    info("stage=elagent_token result=cached expire_timestamp=" +
                            session.getExpireTimestamp() + " project_code=" + session.getProjectCode());
                    if (!tokenLogged) logToken(session, "cache");
                    callback.accept(true, 0);
                    return;
                }
                // Each caller needing a fresh token is queued; only the first starts fetch, later
                // ones join it.
                callbacks.add(callback);
                if (fetching) {
                    info("stage=elagent_token result=joined_pending_exchange");
                    return;
                }
                fetching = true;
                fetch(generation, true);
            }
        });
    }

    /**
     * Cancels the call, drops waiters without calling them and deletes the cache entry; the
     * cancelled call's callbacks then return early because activeCall no longer matches.
     */
    void invalidate() {
        synchronized (auth) {
            Call<CommonResponse<ElagentTokenData>> call = activeCall;
            if (call != null) call.cancel();
            activeCall = null;
            fetching = false;
            tokenLogged = false;
            callbacks.clear();
            SpUtil.getInstance().remove(CACHE_KEY);
        }
    }

    /**
     * Must run under the auth lock with fetching set. Each exit ends in finish, directly or from a
     * callback, except the auth-expired path. That path retries once with allowMemberRefresh
     * false, so a second 401 fails instead of looping.
     */
    private void fetch(long generation, boolean allowMemberRefresh) {
        String memberToken = LoginManager.getInstance().getClawPluginToken();
        String requestOwner = owner();
        if (empty(memberToken) || empty(requestOwner)) {
            finish(generation, false);
            return;
        }
        String authorization = "Bearer " + memberToken;
        ElagentTokenRequest tokenRequest =
                requestContext.withUserId(auth.getSignedUserId());
        // Taken before the call so a refresh retry can tell whether the request context changed in
        // between.
        String requestContextSnapshot = requestFingerprint();
        if (empty(tokenRequest.getUserId())) {
            finish(generation, false);
            return;
        }
        long started = System.nanoTime();
        try {
            Call<CommonResponse<ElagentTokenData>> current =
                    ClawPluginApi.create().getElagentToken(
                            endpoint, authorization, tokenRequest);
            activeCall = current;
            info("stage=elagent_token result=start method=POST");
            auth.diagnostic("stage=elagent_token url=" + resolvedUrl());
            auth.bodyDiagnostic("elagent_token_request_headers",
                    Collections.singletonMap("Authorization", authorization));
            auth.bodyDiagnostic("elagent_token_request", tokenRequest);
            if (ClawApiLogger.isEnabled() && tokenRequest.getLicense() != null) {
                Log.i(LICENSE_LOG_TAG, "license=" + tokenRequest.getLicense());
            }
            current.enqueue(new Callback<CommonResponse<ElagentTokenData>>() {
                @Override
                public void onResponse(Call<CommonResponse<ElagentTokenData>> call,
                                       Response<CommonResponse<ElagentTokenData>> response) {
                    synchronized (auth) {
                        // Ignores cancelled or superseded calls and old generations; current also
                        // fails waiters if the user or member token changed since the request.
                        if (activeCall != call ||
                                !current(generation, requestOwner, memberToken)) return;
                        activeCall = null;
                        CommonResponse<ElagentTokenData> body = response.body();
                        info("stage=elagent_token http=" + response.code() +
                                " code=" + (body == null ? "none" : body.getErrorCode()) +
                                " elapsedMs=" + TimeUnit.NANOSECONDS.toMillis(
                                System.nanoTime() - started));
                        if (body != null) {
                            auth.bodyDiagnostic("elagent_token_response", body);
                        }
                        // On the first attempt, a 401 or auth-expired code clears the cache and
                        // member token, then reruns member login. The retry proceeds only if
                        // generation, fetching flag and request fingerprint are unchanged; a
                        // failed refresh passes its code to the waiters.
                        if ((response.code() == 401 ||
                                (body != null && ResponseCode.isAuthExpired(body.getErrorCode())))
                                && allowMemberRefresh) {
                            SpUtil.getInstance().remove(CACHE_KEY);
                            LoginManager.getInstance().setClawPluginToken("");
                            info("stage=elagent_token result=refresh_member_token retry=1");
                            auth.ensureSessionWithCode((refreshed, refreshCode) -> {
                                synchronized (auth) {
                                    if (!auth.isCurrent(generation) || !fetching ||
                                            !requestContextSnapshot.equals(
                                                    requestFingerprint())) return;
                                    if (refreshed) fetch(generation, false);
                                    else finish(generation, false, refreshCode);
                                }
                            });
                            return;
                        }
                        if (response.isSuccessful() && body != null &&
                                ResponseCode.isSuccess(body.getErrorCode()) && valid(body.getData())) {
                            // The entry stores fingerprints instead of the raw member token, plus
                            // owner and issuer, so getValidSession rejects it after a user switch,
                            // token change, new context or endpoint change.
                            CachedSession session = new CachedSession();
                            session.owner = requestOwner;
                            session.memberFingerprint = fingerprint(memberToken);
                            session.requestFingerprint = requestFingerprint();
                            session.issuer = resolvedUrl();
                            session.data = body.getData();
                            SpUtil.getInstance().putString(CACHE_KEY, GsonUtil.toJson(session));
                            info("stage=elagent_token result=success expire_timestamp=" +
                                    session.data.getExpireTimestamp() + " project_code=" +
                                    session.data.getProjectCode());
                            logToken(session.data, "response");
                            finish(generation, true);
                            return;
                        }
                        // Covers HTTP errors, non-success codes, missing fields and tokens already
                        // inside the expiry margin.
                        info("stage=elagent_token result=failed fields_or_expiry_valid=" +
                                (body != null && valid(body.getData())));
                        finish(generation, false, ClawAuthManager.responseErrorCode(response, body));
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse<ElagentTokenData>> call,
                                      Throwable error) {
                    synchronized (auth) {
                        if (activeCall != call || !current(generation, requestOwner, memberToken))
                            return;
                        info("stage=elagent_token failure=" + error.getClass().getSimpleName());
                        finish(generation, false, ClawErrorText.code(error));
                    }
                }
            });
        } catch (RuntimeException e) {
            // Failures while creating or enqueuing the call go through the same finish path.
            info("stage=elagent_token failure=" + e.getClass().getSimpleName());
            finish(generation, false, ClawErrorText.code(e));
        }
    }

    /**
     * Besides generation and fetching, compares the user and member token captured at request
     * time; a mismatch fails all waiters with -2 and returns false.
     */
    private boolean current(long generation, String requestOwner, String memberToken) {
        if (!auth.isCurrent(generation) || !fetching) return false;
        if (requestOwner.equals(owner()) &&
                memberToken.equals(LoginManager.getInstance().getClawPluginToken())) return true;
        finish(generation, false);
        return false;
    }

    private void finish(long generation, boolean ok) {
        // Success reports code 0, failure -2.
        finish(generation, ok, ok ? 0 : -2);
    }

    private void finish(long generation, boolean ok, int code) {
        if (!auth.isCurrent(generation) || !fetching) return;
        fetching = false;
        activeCall = null;
        // Waiters are copied and cleared before being called, so a callback that re-enters this
        // class finds an empty queue.
        List<BiConsumer<Boolean, Integer>> pending = new ArrayList<>(callbacks);
        callbacks.clear();
        for (BiConsumer<Boolean, Integer> pendingCallback : pending) {
            // If a callback ends the current login, the remaining waiters are dropped uncalled.
            if (!auth.isCurrent(generation)) return;
            pendingCallback.accept(ok, code);
        }
    }

    /**
     * With now at 1000, an expiry of 1031 passes and 1030 fails, because of the 30-second margin.
     */
    private boolean valid(ElagentTokenData data) {
        return data != null && !empty(data.getToken()) && !empty(data.getProjectCode()) &&
                data.getExpireTimestamp() > nowSeconds.getAsLong() + EXPIRY_MARGIN_SECONDS;
    }

    private void logToken(ElagentTokenData data, String source) {
        tokenLogged = ClawApiLogger.logUnredactedDebug(
                "Auth elagent_token",
                "source=" + source + " data.token=" + data.getToken());
    }

    /**
     * Joins a relative endpoint such as DEFAULT_URL to the API base URL; an absolute endpoint
     * replaces it. On a parse failure the raw endpoint is used, so the cache issuer stays
     * comparable.
     */
    private String resolvedUrl() {
        try {
            return okhttp3.HttpUrl.get(ClawPluginApi.getBaseUrl())
                    .resolve(endpoint).toString();
        } catch (RuntimeException e) {
            return endpoint;
        }
    }
    /**
     * SHA-256 of the current context's JSON, which carries no user id.
     */
    private String requestFingerprint() {
        return fingerprint(GsonUtil.toJson(requestContext));
    }


    /**
     * Empty when there is no user or uid, which fetch treats as not logged in.
     */
    private String owner() {
        UserInfo user = LoginManager.getInstance().getUserInfo();
        return user == null || user.getUid() == null ? "" : user.getUid();
    }

    private void info(String message) {
        LogUtil.info("ClawElagentAuth", message);
        auth.diagnostic(message);
    }

    /**
     * Lowercase hex SHA-256 of the UTF-8 bytes, always 64 characters; Java platforms must provide
     * SHA-256, so the catch is not expected to run.
     */
    private static String fingerprint(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte part : digest) {
                result.append(String.format(Locale.ROOT, "%02x", part & 0xff));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String value) { return value == null || value.trim().isEmpty(); }

    /**
     * JSON shape of the stored cache entry.
     */
    private static final class CachedSession {
        String owner;
        String memberFingerprint;
        String requestFingerprint;
        String issuer;
        ElagentTokenData data;
    }
}
