/*
 * Holds the signed-in user's token and profile, caching them in memory and persisting them through
 * SpUtil, and checks the stored session against the server. init loads the cached values and
 * starts restoreSession without waiting for its result. restoreSession fetches the profile by uid
 * and classifies the outcome as VALID, LOGIN_REQUIRED or UNAVAILABLE; setLogin and setUserInfo
 * push changes to ClawBridge. The login flag lives only in memory, so after process start it stays
 * false until a restore succeeds or setLogin(true) is called.
 */
package com.selviro.elephantnose.manager;

import com.selviro.elephantnose.api.ElephantNoseApi;
import com.selviro.elephantnose.data.UserInfo;
import com.selviro.elephantnose.data.UserInfoResponse;
import com.selviro.elephantnose.helper.ClawBridge;
import com.selviro.elephantnose.push.PushManager;
import com.selviro.lib.util.GsonUtil;
import com.selviro.lib.util.SpUtil;

import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginManager {
    private static final String TAG = "LoginManager";

    private static final String SESSION_PREFIX = "preEngine".equals("prodEngine")
            ? "preEngine:" : "";
    private static final String TOKEN_KEY = SESSION_PREFIX + "user_token";
    private static final String USER_KEY = SESSION_PREFIX + "user_info";
    /**
     * Not persisted; starts false on every process start.
     */
    private boolean isLogin;
    private String userToken;
    private UserInfo userInfo;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return SingleTon.instance;
    }

    public void init() {
        userToken = getUserTokenFromSp();
        userInfo = getUserInfoFromSp();
        getUserInfoFromNet();
    }

    /**
     * is login
     */
    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        // The session is synced on every false call, even when already logged out, while the auth
        // log entry is written only on an actual change.
        boolean changed = isLogin != login;
        this.isLogin = login;

        if (!login) {
            ClawBridge.syncSession();
        }

        if (changed) {
            ClawBridge.logAuthState(login ? "host_login_success" : "host_session_cleared");
        }
    }

    public String getUserToken() {
        // Reloads from preferences whenever the cached token is null.
        if (userToken == null) {
            userToken = getUserTokenFromSp();
        }
        return userToken;
    }

    public void setUserToken(String userToken) {
        // Null is ignored, so logout clears the token by writing an empty string instead.
        if (userToken == null) {
            return;
        }
        this.userToken = userToken;
        SpUtil.getInstance().putString(TOKEN_KEY, userToken);
    }

    private String getUserTokenFromSp() {
        return SpUtil.getInstance().getString(TOKEN_KEY, "");
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = getUserInfoFromSp();
        }
        return userInfo;
    }

    private UserInfo getUserInfoFromSp() {
        return GsonUtil.fromJson(SpUtil.getInstance().getString(USER_KEY, ""), UserInfo.class);
    }

    public void setUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        this.userInfo = userInfo;
        SpUtil.getInstance().putString(USER_KEY, GsonUtil.toJson(userInfo));
        // Synced only while logged in; restoreSession calls setLogin(true) first so the fresh
        // profile is synced.
        if (isLogin) {
            ClawBridge.syncSession();
        }
    }

    public void logout() {
        // The login flag drops before token and profile are cleared; the stored profile entry is
        // removed, not overwritten.
        setLogin(false);
        setUserToken("");
        userInfo = null;
        SpUtil.getInstance().remove(USER_KEY);
        PushManager.clearNotifications();
    }

    /**
     * Fire-and-forget restore whose result is discarded; its side effects set the login flag and
     * profile.
     */
    private void getUserInfoFromNet() {
        restoreSession(ignored -> {
        });
    }

    public void restoreSession(Consumer<RestoreResult> result) {
        ClawBridge.logAuthState("host_session_restore_start");
        UserInfo currentUser = getUserInfo();
        String requestedToken = getUserToken();
        // A missing profile, uid or token short-circuits to LOGIN_REQUIRED without a network call.
        if (currentUser == null || currentUser.getUid() == null
                || requestedToken == null || requestedToken.isEmpty()) {
            ClawBridge.logAuthState("host_session_restore_login_required");
            result.accept(RestoreResult.LOGIN_REQUIRED);
            return;
        }
        ElephantNoseApi.create().getUserInfo(currentUser.getUid()).enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call,
                                   Response<UserInfoResponse> response) {
                // If the token changed while the request was in flight (logout or another login),
                // the answer is taken from the current login flag instead of this stale response.
                if (!requestedToken.equals(getUserToken())) {
                    result.accept(isLogin ? RestoreResult.VALID : RestoreResult.LOGIN_REQUIRED);
                    return;
                }
                UserInfoResponse body = response.body();
                // A session counts as valid only with a successful HTTP status, a body, error code
                // 0 and a user profile.
                if (response.isSuccessful()
                        && body != null && body.getErrorCode() == 0
                        && body.getData() != null && body.getData().getUserInfo() != null) {
                    setLogin(true);
                    setUserInfo(body.getData().getUserInfo());
                    ClawBridge.logAuthState("host_session_restore_valid");
                    result.accept(RestoreResult.VALID);
                    return;
                }
                // A 401, or a successful response whose body fails the checks above, logs the user
                // out; for example 200 with error code 5 gives LOGIN_REQUIRED, while 500 or 200
                // with no body gives UNAVAILABLE.
                if (response.code() == 401 || (response.isSuccessful() && body != null)) {
                    setLogin(false);
                    result.accept(RestoreResult.LOGIN_REQUIRED);
                    return;
                }
                ClawBridge.logAuthState("host_session_restore_unavailable");
                result.accept(RestoreResult.UNAVAILABLE);
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                // A transport failure keeps the login flag unchanged and reports UNAVAILABLE,
                // unless the token changed meanwhile.
                if (!requestedToken.equals(getUserToken())) {
                    result.accept(isLogin ? RestoreResult.VALID : RestoreResult.LOGIN_REQUIRED);
                } else {
                    ClawBridge.logAuthState("host_session_restore_network_failure");
                    result.accept(RestoreResult.UNAVAILABLE);
                }
            }
        });
    }

    /**
     * Holder class gives lazy, thread-safe creation of the single instance.
     */
    private static final class SingleTon {
        public static final LoginManager instance = new LoginManager();
    }

    /** Distinguishes an auth-domain rejection from app-local or transport failure. */
    public enum RestoreResult {
        VALID,
        LOGIN_REQUIRED,
        /**
         * Returned for network failures and server errors, where retrying later may succeed.
         */
        UNAVAILABLE
    }
}
