/*
 * Runs a business session check and reports the outcome, optionally after syncing the push device.
 * Account and business generations captured before the async call guard each callback: a business
 * change reports failure, and an account change drops the result silently.
 */
package com.selviro.claw.ui.helper;

import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessProvider;

/**
 * 插件内的 clawPlugin 登录辅助类。
 * <p>
 * 当业务接口返回认证失败，或项目侧检测到当前缺少 clawPlugin token 时，
 * 统一通过这里完成重新登录，再由上游继续执行原请求。
 */
public final class ClawPluginLoginHelper {

    private ClawPluginLoginHelper() {
    }

    public interface LoginCallback {
        void onComplete(boolean success);
    }

    public static void login(LoginCallback callback) {
        // Public logins wait for the push-device sync before completing; loginForRequest starts
        // the sync but completes at once.
        login(callback == null ? null : (success, ignored) -> callback.onComplete(success), true);
    }

    static void loginForRequest(ClawBusinessProvider.Result callback) {
        login(callback, false);
    }

    private static void login(ClawBusinessProvider.Result callback, boolean syncPushDevice) {
        ClawAuthManager auth = ClawAuthManager.getInstance();
        long accountGeneration = auth.getGeneration();
        long businessGeneration = ClawBusinessManager.getGeneration();
        ClawBusinessManager.ensureSession((sessionOk, sessionMessage) -> {
            if (businessGeneration != ClawBusinessManager.getGeneration()) {
                if (callback != null) callback.complete(false, "Business session changed");
                return;
            }
            // For a stale account the callback is never invoked.
            if (!auth.isCurrent(accountGeneration)) {
                return;
            }
            if (sessionOk) {
                Runnable complete = () -> {
                    if (!auth.isCurrent(accountGeneration)) return;
                    // Rechecked because the push sync may finish after a business switch.
                    boolean sameBusiness = businessGeneration == ClawBusinessManager.getGeneration();
                    if (callback != null) {
                        callback.complete(sameBusiness,
                                sameBusiness ? sessionMessage : "Business session changed");
                    }
                };
                if (syncPushDevice) {
                    ClawPluginPushDeviceHelper.sync(complete);
                } else {
                    // Request logins do not wait for the sync, so the protected request runs again
                    // without that delay.
                    ClawPluginPushDeviceHelper.sync(null);
                    complete.run();
                }
                return;
            }
            if (callback != null) {
                callback.complete(false, sessionMessage);
            }
        });
    }
}
