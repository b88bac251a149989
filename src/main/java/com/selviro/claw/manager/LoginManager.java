/*
 * Keeps the signed-in user's state in memory and mirrors it to SpUtil storage: the user token, a
 * separate ClawPlugin token and the UserInfo object. init reloads the stored token and user info,
 * passes the info to UserDeviceUsageManager and then asks the server for fresh user info. That
 * server refresh is the only place in this class that sets the login flag to true. Token setters
 * cascade into connection state: a changed user token invalidates ClawAuthManager and clears the
 * plugin token, and an empty plugin token disconnects ClawPluginChatWsClient.
 */
package com.selviro.claw.manager;

import androidx.annotation.NonNull;

import com.selviro.claw.api.OriginalSoundApi;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.constant.SpConstant;
import com.selviro.claw.data.response.ResponseCode;
import com.selviro.claw.data.response.UserInfo;
import com.selviro.claw.data.response.UserInfoResponse;
import com.selviro.claw.utils.GsonUtil;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.SpUtil;
import com.selviro.claw.utils.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginManager {

    private static final String TAG = "LoginManager";

    private UserInfo userInfo;
    /**
     * Starts false and is not persisted; after a restart it becomes true only when
     * getUserInfoFromNet succeeds or a caller uses setLogin.
     */
    private boolean isLogin;

    private String userToken;

    private String clawPluginToken;

    private static final class SingleTon {
        public static final LoginManager instance = new LoginManager();
    }

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return LoginManager.SingleTon.instance;
    }

    /**
     * Prepare login-related cached data and refresh user info if needed.
     */
    public void init() {
        // Loaded before getUserInfoFromNet runs, because that request needs both userToken and
        // userInfo and records the token it was sent with.
        userToken = getUserTokenFromSp();
        userInfo = getUserInfoFromSp();
        UserDeviceUsageManager.getInstance().setUserInfo(userInfo);
        getUserInfoFromNet();
    }

    /**
     * Whether the current user is logged in.
     */
    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        this.isLogin = login;
    }

    /**
     * Read the current user token, restoring it from storage if unavailable.
     */
    public String getUserToken() {
        if (userToken == null) {
            userToken = getUserTokenFromSp();
        }
        return userToken;
    }

    /**
     * Read the current ClawPlugin token, restoring it from storage if unavailable.
     */
    public String getClawPluginToken() {
        if (clawPluginToken == null) {
            clawPluginToken = getClawPluginTokenFromSp();
        }
        return clawPluginToken;
    }

    /**
     * Null is ignored, but an empty string is stored and also disconnects the plugin chat socket;
     * setUserToken and logout clear the token this way.
     */
    public void setClawPluginToken(String clawPluginToken) {
        if (clawPluginToken != null) {
            this.clawPluginToken = clawPluginToken;
            SpUtil.getInstance().putString(SpConstant.CLAW_PLUGIN_TOKEN, clawPluginToken);
            if (StringUtil.isNullOrEmpty(clawPluginToken)) {
                ClawPluginChatWsClient.getInstance().disconnect();
            }
        }
    }

    /**
     * The comparison reads the old token, so it must happen before the field is overwritten.
     * Re-setting the same token keeps the ClawPlugin token, while a different one invalidates auth
     * and clears the plugin token.
     */
    public void setUserToken(String userToken) {
        if (userToken == null) return;
        if (!StringUtil.isEqual(getUserToken(), userToken)) {
            ClawAuthManager.getInstance().invalidate();
            setClawPluginToken("");
        }
        this.userToken = userToken;
        SpUtil.getInstance().putString(SpConstant.USER_TOKEN, userToken);
    }

    private String getUserTokenFromSp() {
        return SpUtil.getInstance().getString(SpConstant.USER_TOKEN, "");
    }

    private String getClawPluginTokenFromSp() {
        return SpUtil.getInstance().getString(SpConstant.CLAW_PLUGIN_TOKEN, "");
    }

    /**
     * Read cached user info when memory data is empty.
     */
    public UserInfo getUserInfo() {
        if (this.userInfo == null) {
            userInfo = getUserInfoFromSp();
        }
        return userInfo;
    }

    private UserInfo getUserInfoFromSp() {
        return GsonUtil.fromJson(SpUtil.getInstance().getString(SpConstant.USER_INFO, ""), UserInfo.class);
    }

    /**
     * Updates memory, storage and UserDeviceUsageManager together; passing null also removes the
     * stored payment_user_account entry.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        SpUtil.getInstance().putString(SpConstant.USER_INFO, GsonUtil.toJson(userInfo));
        UserDeviceUsageManager.getInstance().setUserInfo(userInfo);
        if (userInfo == null) {
            SpUtil.getInstance().remove("payment_user_account");
        }
    }

    /**
     * Clear local user login information.
     */
    public void logout() {
        // setUserToken("") clears the plugin token only when the old token was non-empty, so the
        // final explicit call covers the case where the stored token was already empty.
        ClawAuthManager.getInstance().invalidate();
        setUserInfo(null);
        setLogin(false);
        setUserToken("");
        setClawPluginToken("");
    }

    /**
     * Returns early when ClawAuthManager reports host-managed auth, or when there is no cached
     * user, token or uid, so a fresh install makes no request here.
     */
    private void getUserInfoFromNet() {
        if (ClawAuthManager.getInstance().isHostManaged()) {
            return;
        }
        if (userInfo == null || userToken == null) {
            return;
        }

        String uid = userInfo.getUid();
        // Captured so the callback can detect a token change while the request was in flight; a
        // response for a token replaced by logout or another login is dropped.
        final String requestToken = userToken;
        if (StringUtil.isNullOrEmpty(uid)) {
            return;
        }

        OriginalSoundApi.create().getUserInfo(uid).enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserInfoResponse> call,
                                   @NonNull Response<UserInfoResponse> response) {
                if (response.isSuccessful()) {
                    UserInfoResponse userInfoResponse = response.body();
                    if (userInfoResponse == null) {
                        LogUtil.error(TAG, "getUserInfoFromNet error");
                        return;
                    }
                    if (userInfoResponse.getErrorCode() == ResponseCode.SUCCESS
                            && StringUtil.isEqual(requestToken, userToken)) {
                        // Only a success code with an unchanged token marks the user logged in; an
                        // HTTP error or another error code leaves the flag as it was.
                        setLogin(true);
                        setUserInfo(userInfoResponse.getData().getUserInfo());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserInfoResponse> call, @NonNull Throwable t) {
                LogUtil.error(TAG, "getUserInfoFromNet error");
                // A network failure, unlike an error response, forces the logged-out state.
                setLogin(false);
            }
        });
    }
}
