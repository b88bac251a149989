/*
 * Reconciles the server's push-device binding for the signed-in member with the local push
 * registration. sync builds a unit of work, a GET reads the server binding, and a PUT is sent
 * whenever no matching binding is found, including when the GET fails. Static state holds at most
 * one active unit and one queued pending unit: a new sync joins an identical active unit, replaces
 * the pending one, or starts at once. Every network callback re-checks current() before acting,
 * and finish releases the slot, starts the queued unit, then replays callbacks. An unauthorized
 * reply triggers at most one session refresh per unit, after which the unit restarts from the GET
 * with the new token.
 */
package com.selviro.claw.ui.helper;

import com.google.gson.JsonElement;
import com.selviro.claw.FeatureClaw;
import com.selviro.claw.api.ClawPluginApi;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.data.request.ClawPluginPushDeviceRequest;
import com.selviro.claw.data.response.ClawPluginPushDevice;
import com.selviro.claw.data.response.CommonResponse;
import com.selviro.claw.data.response.ResponseCode;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.push.ClawPushDiagnostics;
import com.selviro.claw.push.ClawPushRegistration;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.GsonUtil;
import com.selviro.claw.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the server registration aligned with the current Android provider binding.
 *
 * <p>The member token comes from LoginManager when a sync or token refresh runs.</p>
 */
public final class ClawPluginPushDeviceHelper {

    private static final String TAG = "ClawPushBinding";
    /**
     * Unit whose requests are in flight, or null when idle; only start sets it and only finish
     * clears it.
     */
    private static Pending active;
    /**
     * Latest queued unit; each later sync overwrites it, so at most one unit waits and an
     * overwritten unit never starts.
     */
    private static Pending pending;

    private ClawPluginPushDeviceHelper() {
    }

    /**
     * Runs onComplete right away when the sync is skipped; otherwise it runs when the unit
     * carrying it finishes, as long as the auth generation is still current.
     */
    public static synchronized void sync(Runnable onComplete) {
        // Release an owner that is still refreshing for an outdated auth generation.
        if (active != null && active.refreshing
                && !ClawAuthManager.getInstance().isCurrent(active.generation)) {
            // finish also starts any queued unit, so active may be non-null again after this call.
            finish(active);
        }
        ClawPushRegistration registration = FeatureClaw.getInstance().getPushRegistration();
        String token = LoginManager.getInstance().getClawPluginToken();
        if (registration != null) {
            debugLog("local device_id=" + registration.registrationId
                    + ", provider=" + registration.provider
                    + ", app_id=" + registration.appId
                    + ", platform=android"
                    + ", signed_user_id=" + ClawAuthManager.getInstance().getSignedUserId());
        }
        // onComplete still runs on a skip, so callers waiting on it are not left hanging.
        if (!FeatureClaw.getInstance().isPushBindingEnabled()
                || registration == null
                || token == null
                || token.isEmpty()) {
            debugLog("sync skipped: enabled=" + FeatureClaw.getInstance().isPushBindingEnabled()
                    + ", registrationPresent=" + (registration != null)
                    + ", loginTokenPresent=" + (token != null && !token.isEmpty()));
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        // The generation is captured now; later checks compare against it, so a login change makes
        // this unit stale.
        Pending work = new Pending(registration, token,
                ClawAuthManager.getInstance().getGeneration());
        // Join an identical in-flight request instead of starting another one.
        if (active != null && active.same(work)) {
            if (onComplete != null) {
                active.callbacks.add(onComplete);
            }
            return;
        }
        // A pending item may already hold earlier callbacks. Preserve them when
        // the auth generation is unchanged.
        if (pending != null && pending.generation == work.generation) {
            work.callbacks.addAll(pending.callbacks);
        }
        if (onComplete != null) {
            work.callbacks.add(onComplete);
        }
        // Replacing pending discards the previous waiting unit, but its callbacks were copied over
        // above when generations match.
        if (active != null) {
            pending = work;
        } else {
            start(work);
        }
    }

    /**
     * active is set before the check because current() requires active == work; a stale unit is
     * finished immediately, which hands off to any pending unit.
     */
    private static synchronized void start(Pending work) {
        active = work;
        if (!current(work)) {
            finish(work);
            return;
        }
        debugLog("GET /api/v1/member/push-device base_url=" + ClawPluginApi.getBaseUrl()
                + ", provider=" + work.registration.provider);
        ClawPluginApi.create()
                .getPushDevice("Bearer " + work.token)
                .enqueue(new Callback<CommonResponse<JsonElement>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<JsonElement>> call,
                                           Response<CommonResponse<JsonElement>> response) {
                        // A unit that was superseded, disabled or outlived its generation while
                        // the GET was in flight stops here; finish does nothing if it is no longer
                        // active.
                        if (!current(work)) {
                            finish(work);
                            return;
                        }
                        CommonResponse<JsonElement> body = response.body();
                        debugLog("GET result http=" + response.code()
                                + ", business=" + (body == null ? "empty" : body.getErrorCode()));
                        // When this returns true, the refresh helper has taken over the unit,
                        // either by finishing it or by scheduling a retry.
                        if (refreshIfUnauthorized(work, response)) {
                            return;
                        }

                        ClawPluginPushDevice device = null;
                        // device stays null for HTTP errors, non-success business codes,
                        // non-object data or a parse failure, and each of those leads to a PUT.
                        if (response.isSuccessful()
                                && body != null
                                && ResponseCode.isSuccess(body.getErrorCode())
                                && body.getData() != null
                                && body.getData().isJsonObject()) {
                            try {
                                device = GsonUtil.fromJson(
                                        body.getData().toString(), ClawPluginPushDevice.class);
                            } catch (RuntimeException e) {
                                debugLog("server binding parse failed: " + e.getClass().getSimpleName());
                            }
                        }

                        ClawPushRegistration registration = work.registration;
                        if (device == null) {
                            JsonElement data = body == null ? null : body.getData();
                            String shape = data == null || data.isJsonNull() ? "null"
                                    : data.isJsonObject() ? "object"
                                    : data.isJsonArray() ? "array" : "primitive";
                            debugLog("server binding unavailable; data_shape=" + shape);
                        } else {
                            debugLog("server device_id=" + device.getDeviceId()
                                    + ", provider=" + device.getPushProvider()
                                    + ", app_id=" + device.getAppId()
                                    + ", platform=" + device.getPlatform()
                                    + ", bound=" + device.isBound());
                            debugLog("compare device_id_match="
                                    + registration.registrationId.equals(device.getDeviceId())
                                    + ", platform_match="
                                    + "android".equals(device.getPlatform()));
                        }
                        // Only device id and the "android" platform decide the match; provider,
                        // app_id and bound are logged but not compared. For example, an equal
                        // device id on "android" with a different provider still skips the PUT.
                        boolean matched = device != null
                                && registration.registrationId.equals(device.getDeviceId())
                                && "android".equals(device.getPlatform());
                        if (matched) {
                            debugLog("binding already matches; PUT skipped");
                            finish(work);
                        } else {
                            update(work);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<JsonElement>> call,
                                          Throwable error) {
                        debugLog("GET failed cause=" + error.getClass().getSimpleName());
                        // Still attempt the PUT when the lookup fails.
                        if (current(work)) {
                            update(work);
                        } else {
                            finish(work);
                        }
                    }
                });
    }

    /**
     * Not synchronized; it relies on the current() check and hands every outcome to finish.
     */
    private static void update(Pending work) {
        if (!current(work)) {
            finish(work);
            return;
        }
        ClawPushRegistration registration = work.registration;
        // For a legacy binding, provider and app id are sent as null, so only the device id and
        // platform are written.
        ClawPluginPushDeviceRequest request = new ClawPluginPushDeviceRequest(
                registration.registrationId,
                "android",
                registration.legacyBinding ? null : registration.provider,
                registration.legacyBinding ? null : registration.appId);
        debugLog("PUT /api/v1/member/push-device body=" + GsonUtil.toJson(request));
        ClawPluginApi.create()
                .updatePushDevice("Bearer " + work.token, request)
                .enqueue(new Callback<CommonResponse<JsonElement>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<JsonElement>> call,
                                           Response<CommonResponse<JsonElement>> response) {
                        if (!current(work)) {
                            finish(work);
                            return;
                        }
                        CommonResponse<JsonElement> body = response.body();
                        debugLog("PUT result http=" + response.code()
                                + ", business=" + (body == null ? "empty" : body.getErrorCode()));
                        // retried is shared by the GET and the PUT, so a unit refreshes at most
                        // once across both requests.
                        if (refreshIfUnauthorized(work, response)) {
                            return;
                        }
                        // Rejected and failed PUTs are only logged; no retry follows, and every
                        // path ends in finish.
                        if (response.isSuccessful()
                                && body != null
                                && ResponseCode.isSuccess(body.getErrorCode())) {
                            debugLog("binding succeeded provider=" + registration.provider);
                        } else {
                            Object businessCode = body == null ? "empty" : (Object) body.getErrorCode();
                            LogUtil.warn(TAG, "binding rejected"
                                    + " provider=" + registration.provider
                                    + ", http=" + response.code()
                                    + ", business=" + businessCode);
                        }
                        finish(work);
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<JsonElement>> call,
                                          Throwable error) {
                        debugLog("PUT failed cause=" + error.getClass().getSimpleName());
                        LogUtil.warn(TAG, "binding failed"
                                + " provider=" + registration.provider
                                + ", cause=" + error.getClass().getSimpleName());
                        finish(work);
                    }
                });
    }

    /**
     * Returns true when the caller must stop handling the response. Unauthorized means HTTP 401 or
     * a business code that ResponseCode reports as auth-expired.
     */
    private static boolean refreshIfUnauthorized(Pending work,
                                                 Response<CommonResponse<JsonElement>> response) {
        CommonResponse<JsonElement> body = response.body();
        boolean unauthorized = response.code() == 401
                || (body != null && ResponseCode.isAuthExpired(body.getErrorCode()));
        if (!unauthorized) {
            return false;
        }
        // A second unauthorized reply after one refresh, or a stale unit, ends the unit instead of
        // refreshing again.
        if (!current(work) || work.retried) {
            debugLog("binding authentication rejected; retry stopped");
            finish(work);
            return true;
        }

        work.retried = true;
        // refreshing lets sync release this unit if the auth generation moves on before the
        // refresh answers.
        work.refreshing = true;
        debugLog("binding authentication rejected; refreshing member token retry=1");
        ClawAuthManager.getInstance().refreshSession(
                work.token, work.generation, refreshed -> {
                    // Ignore the result once this work is no longer active.
                    if (active != work) {
                        return;
                    }
                    work.refreshing = false;
                    if (!refreshed
                            || !ClawAuthManager.getInstance().isCurrent(work.generation)) {
                        finish(work);
                        return;
                    }
                    if (!FeatureClaw.getInstance().isPushBindingEnabled()) {
                        finish(work);
                        return;
                    }
                    String token = LoginManager.getInstance().getClawPluginToken();
                    if (token == null || token.isEmpty()) {
                        finish(work);
                        return;
                    }
                    // The refresh succeeded but the unit is stale, for example because the
                    // registration changed. sync(null) queues a fresh unit as pending, since
                    // active is still work, and finish(work) then starts it.
                    if (!current(work)) {
                        sync(null);
                        finish(work);
                    } else {
                        // The new token replaces the old one in place; start repeats the GET with
                        // the same generation, and retried stays true.
                        work.token = token;
                        start(work);
                    }
                });
        return true;
    }

    /**
     * Writes a message to the API logger and to the push diagnostics.
     */
    private static void debugLog(String message) {
        ClawApiLogger.log(TAG, message);
        ClawPushDiagnostics.log(TAG, message);
    }

    /**
     * All four must hold: still the active unit, binding enabled, same auth generation, and same
     * registration.
     */
    private static boolean current(Pending work) {
        return active == work
                && FeatureClaw.getInstance().isPushBindingEnabled()
                && ClawAuthManager.getInstance().isCurrent(work.generation)
                && FeatureClaw.getInstance().isCurrentPushRegistration(work.registration);
    }

    /**
     * Ignores a unit that is no longer active, so repeated calls for the same unit do nothing.
     */
    private static synchronized void finish(Pending completed) {
        if (active != completed) {
            return;
        }
        active = null;
        Pending next = pending;
        pending = null;
        // Start the replacement before replaying callbacks.
        if (next != null) {
            start(next);
        }
        for (Runnable callback : completed.callbacks) {
            // The first time the generation is found stale, the remaining callbacks are skipped.
            if (!ClawAuthManager.getInstance().isCurrent(completed.generation)) {
                break;
            }
            callback.run();
        }
    }

    /**
     * One reconciliation attempt: the registration and token used, the auth generation, one-shot
     * refresh flags, and the callbacks to replay on finish.
     */
    private static final class Pending {
        final ClawPushRegistration registration;
        /**
         * Not final because a successful session refresh swaps in the new member token.
         */
        String token;
        final long generation;
        /**
         * Set once the single allowed refresh has been used.
         */
        boolean retried;
        boolean refreshing;
        final List<Runnable> callbacks = new ArrayList<>();

        Pending(ClawPushRegistration registration,
                String token, long generation) {
            this.registration = registration;
            this.token = token;
            this.generation = generation;
        }

        /**
         * Registration is compared by reference, so an equal but newly built registration counts
         * as different work.
         */
        boolean same(Pending other) {
            return registration == other.registration
                    && generation == other.generation
                    && token.equals(other.token);
        }
    }
}
