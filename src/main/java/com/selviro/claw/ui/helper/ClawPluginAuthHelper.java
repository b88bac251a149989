/*
 * Recovers from missing or expired plugin login tokens. Each entry point checks or clears the
 * token held by LoginManager and calls ClawPluginLoginHelper.loginForRequest. On success it runs
 * the caller's request or retry callback. On failure, hostTemporarilyUnavailable either shows a
 * toast when the host manages login without requiring it, or lets redirectLogin open the login
 * screen with a copy of the current activity's intent.
 */
package com.selviro.claw.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.data.response.ResponseCode;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.utils.ClawErrorText;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.StringUtil;

import java.util.function.Consumer;

/**
 * clawPlugin 认证辅助类。
 * <p>
 * 当接口返回认证失败时，先清空 clawPlugin token 并原地重新登录：
 * 登录成功后执行回调（可用于接口重试）；
 * 登录失败且宿主并非暂时不可用时，带上当前页面的 Intent 跳转到登录页。
 */
public final class ClawPluginAuthHelper {

    private ClawPluginAuthHelper() {
    }

    /**
     * 若为登录态失效错误码则处理并返回 true。
     */
    public static boolean handleAuthExpired(Context context, int code, String logTag) {
        return handleAuthExpired(context, code, logTag, null);
    }

    /**
     * @param onLoginSuccess 原地完成 clawPlugin 登录后执行（可用于接口重试）
     */
    public static boolean handleAuthExpired(Context context, int code, String logTag, Runnable onLoginSuccess) {
        return handleAuthExpired(context, code, logTag, onLoginSuccess, null);
    }

    public static boolean handleAuthExpired(Context context, int code, String logTag, Runnable onLoginSuccess,
            Runnable onLoginFailure) {
        // Non-auth codes are left to the caller; true means the error was taken over and the
        // outcome arrives asynchronously.
        if (!ResponseCode.isAuthExpired(code)) {
            return false;
        }

        LogUtil.warn(logTag, "auth expired, refresh clawPlugin login, code=" + code);
        // The login intent is built before the token is cleared and the login starts, so it
        // carries the page as it is now.
        Intent currentPageIntent = createCurrentActivityIntent(context);
        Intent loginIntent = FeatureClaw.getInstance().createClawLoginIntent(context, currentPageIntent);
        // Emptying the stored token makes later runWithPluginLoginResult calls see no token and
        // log in first.
        LoginManager.getInstance().setClawPluginToken("");
        ClawPluginLoginHelper.loginForRequest((success, message) -> {
            if (success) {
                if (onLoginSuccess != null) {
                    onLoginSuccess.run();
                }
                return;
            }
            // The failure callback runs even when a redirect follows, so callers can reset state
            // before the activity is finished.
            if (onLoginFailure != null) {
                onLoginFailure.run();
            }
            if (!hostTemporarilyUnavailable(context, message)) {
                redirectLogin(context, loginIntent);
            }
        });

        return true;
    }

    public static void runWithPluginLogin(String logTag, Runnable request, Runnable loginFailed) {
        runWithPluginLogin(null, logTag, request, loginFailed);
    }

    public static void runWithPluginLogin(Context context, String logTag, Runnable request, Runnable loginFailed) {
        runWithPluginLoginResult(context, logTag, request,
                loginFailed == null ? null : (String message) -> loginFailed.run());
    }

    public static void runWithPluginLoginResult(Context context,
                                                String logTag,
                                                Runnable request,
                                                Consumer<String> loginFailed) {
        // Runs the request at once only when a token is present and the business check is false;
        // when the check is true a login is always attempted first.
        if (!ClawBusinessManager.isAlibaba()
                && !StringUtil.isNullOrEmpty(LoginManager.getInstance().getClawPluginToken())) {
            if (request != null) {
                request.run();
            }
            return;
        }
        LogUtil.warn(logTag, "clawPlugin token empty, try login before protected request");
        ClawPluginLoginHelper.loginForRequest((success, message) -> {
            if (success) {
                if (request != null) {
                    request.run();
                }
            } else {
                LogUtil.warn(logTag, "clawPlugin login unavailable, redirect login");
                // For a temporarily unavailable host the toast has already been shown, and the
                // caller's failure callback gets the message without a redirect.
                if (hostTemporarilyUnavailable(context, message)) {
                    if (loginFailed != null) {
                        loginFailed.accept(message);
                    }
                    return;
                }
                // Without a context no login screen can be started, so the failure callback is the
                // only signal.
                if (context != null) {
                    redirectLogin(context,
                            FeatureClaw.getInstance().createClawLoginIntent(context,
                                    createCurrentActivityIntent(context)));
                } else if (loginFailed != null) {
                    loginFailed.accept(message);
                }
            }
        });
    }

    public static boolean retryOnceAfterUnexpectedEnd(String logTag,
                                                      Throwable throwable,
                                                      Runnable request) {
        return retryOnceAfterUnexpectedEnd(null, logTag, throwable, request);
    }

    public static boolean retryOnceAfterUnexpectedEnd(Context context,
                                                      String logTag,
                                                      Throwable throwable,
                                                      Runnable request) {
        return retryOnceAfterUnexpectedEnd(context, logTag, throwable, request, null);
    }

    public static boolean retryOnceAfterUnexpectedEnd(Context context,
                                                      String logTag,
                                                      Throwable throwable,
                                                      Runnable request,
                                                      Runnable loginFailed) {
        // A null throwable gives an empty message and a null message becomes "null", so neither
        // triggers a retry.
        String message = throwable == null ? "" : String.valueOf(throwable.getMessage());
        if (!message.contains("unexpected end of stream")) {
            return false;
        }
        ClawAuthManager auth = ClawAuthManager.getInstance();
        // With no account there is no login to refresh, so the error stays with the caller.
        if (!auth.hasAccount()) {
            return false;
        }
        LogUtil.warn(logTag, "protected request stream closed, refresh clawPlugin login once");
        // Clearing the token makes runWithPluginLogin log in before it re-runs request.
        LoginManager.getInstance().setClawPluginToken("");
        runWithPluginLogin(context, logTag, request, loginFailed);
        return true;
    }

    private static boolean hostTemporarilyUnavailable(Context context, String message) {
        ClawAuthManager auth = ClawAuthManager.getInstance();
        // Host-managed accounts that need no host login count as temporarily unavailable: a long
        // toast shows the code taken from the failure message, and no redirect happens.
        if (auth.isHostManaged() && !auth.isHostLoginRequired()) {
            if (context != null) {
                Toast.makeText(context, ClawErrorText.withCode(context,
                                context.getString(R.string.claw_auth_unavailable),
                                ClawErrorText.displayCodeFromDetail(message)),
                        Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return false;
    }

    private static Intent createCurrentActivityIntent(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Copies the current activity's intent so the login screen can return to this page;
            // non-activity contexts give null.
            return new Intent(activity.getIntent());
        }
        return null;
    }

    private static void redirectLogin(Context context, Intent loginIntent) {
        // CLEAR_TOP clears activities above an existing login screen in the task; a non-activity
        // context also needs NEW_TASK, and an activity caller is finished.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(loginIntent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
