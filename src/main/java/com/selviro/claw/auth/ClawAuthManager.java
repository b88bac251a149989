/*
 * Keeps one shared instance that turns a host login, or a legacy user token, into a plugin token
 * plus a persisted signed user id. ensureSessionWithCode first checks that an account exists and
 * whether a cached signed identity is still valid. If not, it queues the caller's callback and
 * starts one attempt: a login-sign call, then exchange posts that sign for a token, then finish
 * stores the token and a SignedIdentity record and calls back every queued caller. A generation
 * counter, bumped by invalidate, tags each attempt so that late replies from a cancelled attempt
 * are dropped. Most methods synchronize on the instance, and lifecycle events can be mirrored to
 * an optional diagnostic listener.
 */
package com.selviro.claw.auth;

import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ClawAuthManager {
    private static final ClawAuthManager INSTANCE = new ClawAuthManager();
    private static final String TAG="ClawAuth";
    /**
     * Callers waiting on the running attempt. finish calls each one once with (success, code),
     * while invalidate clears the list without calling any of them.
     */
    private final List<BiConsumer<Boolean, Integer>> callbacks = new ArrayList<>();
    private ClawElagentAuthManager elagentAuth;
    /**
     * Captured when an attempt starts and compared through isCurrent on every reply, so only
     * replies from the latest generation can change state.
     */
    private long generation;
    /**
     * True from the start of a sign request until finish runs. While it is set, new callers join
     * the queue instead of starting a second request.
     */
    private boolean authenticating;
    /**
     * Kept only so that invalidate can cancel the in-flight request. finish and the sign reply
     * reset it to null.
     */
    private Call<?> signCall;
    private Call<?> exchangeCall;
    /**
     * Once set, it can only be set again to the same value, because configureHost throws on a
     * different id.
     */
    private String hostId;
    private ClawHostAuthProvider provider;
    private static final String ACCOUNT_KEY = "claw_host_account";
    /**
     * Holds the JSON form of SignedIdentity. It is removed whenever the account changes, the
     * session is cleared or the plugin token is rejected.
     */
    private static final String SIGNED_IDENTITY_KEY = "claw_signed_identity_v1";
    /**
     * Set when there is no account, or when the sign reply is HTTP 401 or an auth-expired error
     * code. It is reset to false each time a new attempt starts.
     */
    private boolean hostLoginRequired;
    private Runnable sessionInvalidationListener;
    private Consumer<String> diagnosticListener;
    private boolean diagnosticCredentials;

    public synchronized void setSessionInvalidationListener(Runnable listener) { sessionInvalidationListener = listener; }

    public synchronized boolean isHostLoginRequired() { return hostLoginRequired; }

    ClawAuthManager() {}

    public static ClawAuthManager getInstance() { return INSTANCE; }

    /** Receives metadata-only lifecycle events for diagnostic recording. */
    public synchronized void setDiagnosticListener(Consumer<String> listener) {
        setDiagnosticListener(listener, false);
    }

    /** Receives lifecycle events; credentials are only included when explicitly requested. */
    public synchronized void setDiagnosticListener(Consumer<String> listener, boolean includeCredentials) {
        diagnosticListener = listener;
        // Credentials can only be included while a listener exists, so clearing the listener also
        // turns the flag off.
        diagnosticCredentials = listener != null && includeCredentials;
    }

    /**
     * Each event is prefixed with the current generation. A listener that throws is ignored, so
     * diagnostics cannot break the auth flow.
     */
    synchronized void diagnostic(String event) {
        Consumer<String> listener = diagnosticListener;
        if (listener != null) {
            try { listener.accept("authGeneration=" + generation + " " + event); }
            catch (RuntimeException ignored) { }
        }
    }

    private void info(String event) {
        com.selviro.claw.utils.LogUtil.info(TAG, event);
        diagnostic(event);
    }

    synchronized void bodyDiagnostic(String stage, Object body) {
        // When the API logger is disabled, this returns before anything is sent, including to the
        // listener.
        if (!com.selviro.claw.utils.ClawApiLogger.isEnabled()) return;
        com.selviro.claw.utils.ClawApiLogger.log("Auth " + stage, "body="
                + com.selviro.claw.utils.AuthLogRedactor.json(com.selviro.claw.utils.GsonUtil.toJson(body)));
        Consumer<String> listener = diagnosticListener;
        if (listener == null) return;
        try {
            // Credentials are redacted unless the listener asked for them.
            String json = com.selviro.claw.utils.GsonUtil.toJson(body);
            if (!diagnosticCredentials) json = com.selviro.claw.utils.AuthLogRedactor.json(json);
            // Splits the text into 1000-character pages by rounding up. For 2500 characters,
            // (2500+999)/1000 = 3 pages: 0-1000, 1000-2000 and 2000-2500. An empty string still
            // gives one empty page.
            int pages = Math.max(1, (json.length() + 999) / 1000);
            for (int i = 0; i < pages; i++) {
                diagnostic("stage=" + stage + " body[" + (i + 1) + "/" + pages + "]="
                        + json.substring(i * 1000, Math.min((i + 1) * 1000, json.length())));
            }
        } catch (RuntimeException ignored) { diagnostic("stage=" + stage + " body=unavailable"); }
    }

    public synchronized ClawElagentAuthManager getElagentAuth() {
        // Created lazily on first use and shared afterwards. invalidate forwards to it only once
        // it exists.
        if (elagentAuth == null) elagentAuth = new ClawElagentAuthManager(this);
        return elagentAuth;
    }

    /** Switches long-term auth storage to this immutable host id. */
    public synchronized void configureHost(String id, ClawHostAuthProvider authProvider) {
        // The id may contain only ASCII letters, digits, underscore and hyphen: "host_1" passes,
        // while "host.1" or "" throws.
        if (id == null || !id.matches("[a-zA-Z0-9_-]+") || authProvider == null)
            throw new IllegalArgumentException("Host id and auth provider are required");
        // Calling again with the same id is allowed and replaces the provider.
        if (hostId != null && !hostId.equals(id)) throw new IllegalStateException("Cannot change the host of an initialized SDK");
        hostId = id;
        provider = authProvider;
    }

    public synchronized boolean isHostManaged() { return hostId != null; }

    public synchronized String getPreferencesName(String legacyName) {
        // In host mode the name is derived from the id, so host "abc" uses
        // "shared_preferences_claw_abc". Otherwise the caller's legacy name is returned unchanged.
        return isHostManaged() ? "shared_preferences_claw_" + hostId : legacyName;
    }

    /** Sets the host identity; a changed account purges the stored auth. */
    public synchronized void setHostUser(com.selviro.claw.data.response.UserInfo user) {
        if (!isHostManaged()) throw new IllegalStateException("Host auth is not configured");
        // A missing user or an empty uid is treated as a sign-out rather than an error.
        if (user == null || empty(user.getUid())) {
            clearHostSession();
            return;
        }
        // The account key pairs host and uid, for example "abc:42". A value different from the
        // stored one drops the signed identity and logs out before the new user is stored.
        String account = hostId + ":" + user.getUid();
        String previous = SpUtil.getInstance().getString(ACCOUNT_KEY, "");
        if (!account.equals(previous)) {
            SpUtil.getInstance().remove(SIGNED_IDENTITY_KEY);
            LoginManager.getInstance().logout();
        }
        SpUtil.getInstance().putString(ACCOUNT_KEY, account);
        // In host mode the user token is kept empty; hasAccount relies on the login flag and the
        // uid instead.
        LoginManager.getInstance().setUserToken("");
        LoginManager.getInstance().setUserInfo(user);
        LoginManager.getInstance().setLogin(true);
    }

    /** Clears the current host session; no token is fetched here. */
    public synchronized void clearHostSession() {
        LoginManager.getInstance().logout();
        SpUtil.getInstance().remove(ACCOUNT_KEY);
        SpUtil.getInstance().remove(SIGNED_IDENTITY_KEY);
    }

    public synchronized void invalidate() {
        // The generation is bumped before anything else, so any network reply arriving afterwards
        // fails isCurrent and is ignored. Queued callbacks are discarded without being called.
        generation++;
        if (sessionInvalidationListener != null) sessionInvalidationListener.run();
        if (elagentAuth != null) elagentAuth.invalidate();
        authenticating = false;
        callbacks.clear();
        if (signCall != null) signCall.cancel();
        if (exchangeCall != null) exchangeCall.cancel();
        signCall = null;
        exchangeCall = null;
    }

    public synchronized long getGeneration() { return generation; }

    public synchronized boolean isCurrent(long value) { return generation == value; }

    /**
     * Legacy mode counts as having an account when a user token exists. Host mode needs the login
     * flag and a non-empty uid.
     */
    public synchronized boolean hasAccount() {
        if (!isHostManaged()) return !empty(LoginManager.getInstance().getUserToken());
        com.selviro.claw.data.response.UserInfo user = LoginManager.getInstance()
                .getUserInfo();
        return LoginManager.getInstance().isLogin()
                && user != null && !empty(user.getUid());
    }

    /** Returns the signed user id while it still matches the current account, issuer and token. */
    public synchronized String getSignedUserId() {
        String token = LoginManager.getInstance().getClawPluginToken();
        if (!hasAccount() || empty(token)) return "";
        try {
            SignedIdentity identity = com.selviro.claw.utils.GsonUtil.fromJson(
                    SpUtil.getInstance().getString(SIGNED_IDENTITY_KEY, ""),
                    SignedIdentity.class);
            // The cached id is valid only if four things still match: the owner, the API base URL,
            // the SHA-256 of the current plugin token, and a non-empty user id. Any mismatch or
            // parse error yields "".
            if (identity == null || empty(identity.userId)
                    || !identityOwner().equals(identity.owner)
                    || !java.util.Objects.equals(com.selviro.claw.api.ClawPluginApi.getBaseUrl(), identity.issuer)
                    || !fingerprint(token).equals(identity.tokenFingerprint)) return "";
            return identity.userId;
        } catch (RuntimeException ignored) { return ""; }
    }

    private String identityOwner() {
        // Legacy identities are tied to a fingerprint of the user token, while host identities are
        // tied to "hostId:uid". Either way, a change of user invalidates the cache.
        if (!isHostManaged()) return "legacy:" + fingerprint(LoginManager.getInstance().getUserToken());
        com.selviro.claw.data.response.UserInfo user = LoginManager.getInstance().getUserInfo();
        return hostId + ":" + (user == null ? "" : user.getUid());
    }

    /** Matches either the host uid or the signed user id. */
    public synchronized boolean matchesCurrentUserId(String userId) {
        if (empty(userId) || !hasAccount()) return false;
        com.selviro.claw.data.response.UserInfo user = LoginManager.getInstance()
                .getUserInfo();
        return (user != null && userId.equals(user.getUid())) || userId.equals(getSignedUserId());
    }

    private static String fingerprint(String value) {
        try {
            // A null value hashes as the empty string. The result is always 64 lowercase hex
            // characters.
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest((value == null ? "" : value).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Masking with 0xff prints negative bytes as two digits, so -1 becomes "ff".
            for (byte b : digest) hex.append(String.format(java.util.Locale.ROOT, "%02x", b & 0xff));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException error) {
            throw new IllegalStateException(error);
        }
    }

    /** Creates a fresh login-sign call from the host provider or the legacy API. */
    public synchronized Call<com.selviro.claw.data.response.CommonResponse<com.selviro.claw.data.response.ThirdLoginSignData>> createLoginSignCall() {
        // Fails fast without an account, so ensureSessionWithCode checks hasAccount first to avoid
        // reaching this throw.
        if (!hasAccount())
            throw new IllegalStateException("Host login required");
        Call<com.selviro.claw.data.response.CommonResponse<com.selviro.claw.data.response.ThirdLoginSignData>> call =
                isHostManaged() ? provider
                        .createLoginSignCall() : com.selviro.claw.api.OriginalSoundApi.create()
                        .getLoginSign(1);
        // An already executed call cannot be enqueued again, so the provider must hand out a new
        // call each time.
        if (call == null || call.isExecuted())
            throw new IllegalStateException("Auth provider must return a fresh call");
        return call;
    }

    /** Clears only a rejected plugin token, then exchanges the current host identity again. */
    public synchronized void refreshSession(String rejectedToken, long expectedGeneration, LoginCallback callback) {
        // When the generation is stale, the callback gets false at once and no state is touched.
        if (!isCurrent(expectedGeneration)) { callback.onComplete(false); return; }
        // The token is cleared only if the rejected one is still stored. If a newer token already
        // replaced it, the cached identity stays and ensureSession can answer from the cache.
        if (!empty(rejectedToken) && rejectedToken.equals(LoginManager.getInstance()
                .getClawPluginToken())) {
            SpUtil.getInstance().remove(SIGNED_IDENTITY_KEY);
            LoginManager.getInstance().setClawPluginToken("");
            info("stage=session result=refresh_rejected_token");
        }
        ensureSession(callback);
    }

    public void ensureSession(LoginCallback callback) { ensureSessionWithCode((ok, code) -> callback.onComplete(ok)); }

    /**
     * The codes reported are: -5 with no account, 0 on success or cache hit, an HTTP or body error
     * code, -2 when a reply held no usable token, or the ClawErrorText code of a thrown error.
     */
    public synchronized void ensureSessionWithCode(BiConsumer<Boolean, Integer> callback) {
        if (!hasAccount()) {
            hostLoginRequired = true;
            info("stage=session result=host_login_required");
            callback.accept(false, -5);
            return;
        }
        // A non-empty result here means the token and identity still match, so no network call is
        // made.
        if (!empty(getSignedUserId())) {
            info("stage=session result=cached_token request_sign=false");
            callback.accept(true, 0);
            return;
        }
        if (!empty(LoginManager.getInstance().getClawPluginToken())) {
            info("stage=session result=refresh_missing_signed_identity");
        }
        // The callback is queued before the authenticating check, so a caller that joins a running
        // attempt is served by that attempt's finish.
        callbacks.add(callback);
        if (authenticating) { info("stage=session result=joined_pending_login"); return; }
        authenticating = true;
        hostLoginRequired = false;
        // This generation is captured once and carried through both requests. After invalidate,
        // every later step sees a stale value.
        long value = generation;
        try {
            Call<com.selviro.claw.data.response.CommonResponse<com.selviro.claw.data.response.ThirdLoginSignData>> call =
                    createLoginSignCall();
            signCall = call;
            info("stage=host_sign result=start");
            call.enqueue(new Callback<com.selviro.claw.data.response.CommonResponse<com.selviro.claw.data.response.ThirdLoginSignData>>() {
                @Override
                public void onResponse(Call<com.selviro.claw.data.response.CommonResponse<com.selviro.claw.data.response.ThirdLoginSignData>> call,
                                       Response<com.selviro.claw.data.response.CommonResponse<com.selviro.claw.data.response.ThirdLoginSignData>> response) {
                    com.selviro.claw.data.response.CommonResponse<com.selviro.claw.data.response.ThirdLoginSignData> body = response.body();
                    synchronized (ClawAuthManager.this) {
                        // A reply from an invalidated attempt returns without resetting any field,
                        // because invalidate already reset them.
                        if (!isCurrent(value)) return;
                        signCall = null;
                        info("stage=host_sign http=" + response.code()
                                + " code=" + (body == null ? "none" : body.getErrorCode())
                                + " fieldsValid=" + (body != null && validSign(body.getData()))
                        );
                        if (!response.isSuccessful() || body == null || !com.selviro.claw.data.response.ResponseCode.isSuccess(body.getErrorCode())
                                || !validSign(body.getData())) {
                            // Only a 401 or an auth-expired body code marks the host login as
                            // required; other failures leave it false.
                            hostLoginRequired = response.code() == 401 || (body != null
                                    && com.selviro.claw.data.response.ResponseCode.isAuthExpired(
                                            body.getErrorCode()));
                            finish(value, null, "", responseErrorCode(response, body));
                        } else try {
                            // exchange runs while this monitor is still held. Because Java
                            // monitors are reentrant, its own synchronized entry does not block.
                            exchange(value, body.getData());
                        } catch (RuntimeException error) {
                            logFailure(value, "token_exchange", error);
                            finish(value, null, "", com.selviro.claw.utils.ClawErrorText.code(error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<com.selviro.claw.data.response.CommonResponse<com.selviro.claw.data.response.ThirdLoginSignData>> call,
                                      Throwable t) {
                    // This path takes no lock itself, but logFailure and finish both synchronize
                    // and recheck the generation.
                    logFailure(value, "host_sign", t);
                    finish(value, null, "", com.selviro.claw.utils.ClawErrorText.code(t));
                }
            });
        } catch (RuntimeException error) {
            // A call that fails before it is enqueued still goes through finish, so every queued
            // caller, including this one, receives the failure.
            logFailure(value, "host_sign", error);
            finish(value, null, "", com.selviro.claw.utils.ClawErrorText.code(error));
        }
    }

    private synchronized void exchange(long value, com.selviro.claw.data.response.ThirdLoginSignData sign) {
        if (!isCurrent(value)) return;
        com.selviro.claw.data.request.ClawPluginThirdLoginRequest request =
                new com.selviro.claw.data.request.ClawPluginThirdLoginRequest(sign);
        Call<com.selviro.claw.data.response.CommonResponse<com.google.gson.JsonElement>> call =
                com.selviro.claw.api.ClawPluginApi.create().thirdPartyLogin(request);
        long startedAt = System.nanoTime();
        // The URL is built only when a listener exists. Clearing the username, password, query and
        // fragment keeps any embedded credentials out of the event.
        if (diagnosticListener != null) try {
            // Diagnose the real endpoint while keeping OkHttp's userinfo fields empty.
            diagnostic("stage=token_exchange method=POST url=" + okhttp3.HttpUrl
                    .get(com.selviro.claw.api.ClawPluginApi.getBaseUrl())
                    .resolve("/api/v1/member/third-party-login").newBuilder()
                    .username("").password("").query(null).fragment(null).build());
        } catch (RuntimeException ignored) { diagnostic("stage=token_exchange url=unavailable"); }
        bodyDiagnostic("token_exchange_request", request);
        exchangeCall = call;
        info("stage=token_exchange result=start");
        call.enqueue(new Callback<com.selviro.claw.data.response.CommonResponse<com.google.gson.JsonElement>>() {
            @Override
            public void onResponse(Call<com.selviro.claw.data.response.CommonResponse<com.google.gson.JsonElement>> call,
                                   Response<com.selviro.claw.data.response.CommonResponse<com.google.gson.JsonElement>> response) {
                // This reply handler does not hold the monitor for its whole body; each guarded
                // step checks the generation separately.
                if (!isCurrent(value)) return;
                com.selviro.claw.data.response.CommonResponse<com.google.gson.JsonElement> body = response.body();
                info("stage=token_exchange http=" + response.code()
                        + " code=" + (body == null ? "none" : body.getErrorCode())
                        + " elapsedMs=" + java.util.concurrent.TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedAt)
                );
                if (body != null) bodyDiagnostic("token_exchange_response", body);
                else if (response.errorBody() != null && diagnosticListener != null) try {
                    // peek reads ahead without consuming the error body, so the response body
                    // remains readable by other code.
                    String raw = response.errorBody().source().peek().readUtf8();
                    if (!diagnosticCredentials) raw = com.selviro.claw.utils.AuthLogRedactor.json(raw);
                    // Emit the error body in pages of 1000 characters.
                    int pages = Math.max(1, (raw.length() + 999) / 1000);
                    for (int i = 0; i < pages; i++) {
                        diagnostic("stage=token_exchange_response errorBody[" + (i + 1) + "/"
                                + pages + "]=" + raw.substring(i * 1000, Math.min((i + 1) * 1000, raw.length())));
                    }
                } catch (java.io.IOException ignored) { diagnostic("stage=token_exchange_response errorBody=unavailable"); }
                // The token stays null unless the HTTP status and body code both succeed and the
                // data is a JSON object. A parse error also leaves it null, which makes finish
                // report failure.
                String token = null;
                if (response.isSuccessful() && body != null && com.selviro.claw.data.response.ResponseCode
                        .isSuccess(body.getErrorCode()) && body.getData() != null
                        && body.getData().isJsonObject()) {
                    try {
                        com.selviro.claw.data.response.LoginData data = com.selviro.claw.utils.GsonUtil
                                .fromJson(com.selviro.claw.utils.GsonUtil.toJson(body.getData()),
                                        com.selviro.claw.data.response.LoginData.class);
                        token = data == null ? null : data.getToken();
                    } catch (RuntimeException ignored) { }
                }
                // The signed user id comes from the sign data, not from the exchange reply. When
                // the token is missing on an otherwise successful reply, the code falls through to
                // -2.
                finish(value, token, sign.getUserId(), responseErrorCode(response, body));
            }

            @Override
            public void onFailure(Call<com.selviro.claw.data.response.CommonResponse<com.google.gson.JsonElement>> call, Throwable t) {
                logFailure(value, "token_exchange", t);
                finish(value, null, "", com.selviro.claw.utils.ClawErrorText.code(t));
            }
        });
    }


    /**
     * Picks the most specific failure code. For example, HTTP 500 returns 500; HTTP 200 with a
     * failing body code returns that code; HTTP 200 with a successful or missing body returns -2.
     */
    static int responseErrorCode(Response<?> response, com.selviro.claw.data.response.CommonResponse<?> body) {
        if (!response.isSuccessful()) return response.code();
        if (body != null && !com.selviro.claw.data.response.ResponseCode.isSuccess(body.getErrorCode())) return body.getErrorCode();
        return -2;
    }

    private synchronized void finish(long value, String token, String signedUserId, int failureCode) {
        // Runs at most once per attempt. A stale generation, or a second call after authenticating
        // was cleared, does nothing.
        if (!isCurrent(value) || !authenticating) return;
        // Success needs both a token and a signed user id; either one empty counts as failure.
        boolean success = !empty(token) && !empty(signedUserId);
        info("stage=session result=" + (success ? "success" : "failed"));
        if (success) {
            SignedIdentity identity = new SignedIdentity();
            identity.owner = identityOwner();
            identity.issuer = com.selviro.claw.api.ClawPluginApi.getBaseUrl();
            identity.tokenFingerprint = fingerprint(token);
            identity.userId = signedUserId;
            // The identity is written before the token, and both are written before any callback
            // runs, so a callback's getSignedUserId call sees the new session.
            SpUtil.getInstance().putString(SIGNED_IDENTITY_KEY,
                    com.selviro.claw.utils.GsonUtil.toJson(identity));
            LoginManager.getInstance().setClawPluginToken(token);
            info("stage=session signed_user_id=" + signedUserId
                    + " source=host_sign.user_id");
        }
        authenticating = false;
        signCall = null;
        exchangeCall = null;
        // The list is copied and cleared first, so a callback that calls ensureSession again
        // starts a fresh queue instead of changing the list being looped over.
        List<BiConsumer<Boolean, Integer>> pending = new ArrayList<>(callbacks);
        callbacks.clear();
        for (BiConsumer<Boolean, Integer> item : pending) {
            // If a callback calls invalidate, the remaining callers are skipped rather than told
            // about an attempt that is now stale.
            if (!isCurrent(value)) break;
            item.accept(success, success ? 0 : failureCode);
        }
    }

    private synchronized void logFailure(long value, String stage, Throwable error) {
        if (!isCurrent(value)) return;
        // Only the exception's class name is recorded, never its message.
        String message = "stage=" + stage + " failure=" + error.getClass().getSimpleName();
        com.selviro.claw.utils.LogUtil.warn(TAG, message);
        diagnostic(message);
    }

    private static boolean validSign(com.selviro.claw.data.response.ThirdLoginSignData data) {
        // All five sign fields must be non-empty; one empty field sends the attempt to failure
        // instead of the exchange.
        return data != null && !empty(data.getPublicKey()) && !empty(data.getUserId())
                && !empty(data.getTimestamp()) && !empty(data.getNonce()) && !empty(data.getSign());
    }

    private static boolean empty(String value) { return value == null || value.isEmpty(); }

    /**
     * Persisted as JSON under SIGNED_IDENTITY_KEY. getSignedUserId trusts userId only while the
     * other three fields match the current state.
     */
    private static final class SignedIdentity {
        String owner;
        String issuer;
        String tokenFingerprint;
        String userId;
    }

    /**
     * Receives only the success flag; ensureSession drops the code that ensureSessionWithCode
     * reports.
     */
    public interface LoginCallback { void onComplete(boolean success); }
}
