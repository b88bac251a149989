/*
 * Keeps the signed-in user's token and profile in memory, backed by storage through SpUtil, plus a
 * login flag that is never stored. init loads the token and profile from storage, hands the
 * profile to UserDeviceUsageManager, then asks the server for a fresh profile. A good reply sets
 * the flag and overwrites the stored profile. Getters reload from storage while the cached field
 * is null, and setters write through to storage, so memory and storage stay in step.
 */
package com.selviro.ai.manager;

import androidx.annotation.NonNull;

import com.selviro.ai.api.OriginalSoundApi;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.response.UserInfo;
import com.selviro.ai.data.response.UserInfoResponse;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginManager {

    private static final String TAG = "LoginManager";
    private boolean isLogin;
    private UserInfo userInfo;
    private String userToken;

    private LoginManager() {
    }

    /**
     * The nested holder class is initialized on the first getInstance call, which gives one lazily
     * created instance without explicit locking.
     */
    private static final class SingleTon {
        public static final LoginManager instance = new LoginManager();
    }

    public static LoginManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * Token and profile must be loaded before getUserInfoFromNet, which returns early if either is
     * missing.
     */
    public void init() {
        // 初始化用户token
        userToken = getUserTokenFromSp();
        // 初始化用户信息
        userInfo = getUserInfoFromSp();
        UserDeviceUsageManager.getInstance().setUserInfo(userInfo);
        getUserInfoFromNet();
    }

    /**
     * The flag is memory only, so it is false in each new process until a network refresh succeeds
     * or setLogin is called.
     */
    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }


    public String getUserToken() {
        // After logout the field holds "" rather than null, so storage is not read again here.
        if (userToken == null) {
            userToken = getUserTokenFromSp();
        }
        return userToken;
    }


    public void setUserToken(String userToken) {
        // Null is ignored, so null can never clear the token; logout clears it by storing ""
        // instead.
        if (userToken == null) return;
        this.userToken = userToken;
        SpUtil.getInstance().putString(SpConstant.USER_TOKEN, userToken);
    }

    private String getUserTokenFromSp() {
        return SpUtil.getInstance().getString(SpConstant.USER_TOKEN, "");
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = getUserInfoFromSp();
        }
        return userInfo;
    }

    private UserInfo getUserInfoFromSp() {
        return GsonUtil.fromJson(SpUtil.getInstance().getString(SpConstant.USER_INFO, ""), UserInfo.class);
    }

    public void setUserInfo(UserInfo userInfo) {
        // Null is ignored, so a reply without a profile keeps the stored one. Forwarding to
        // UserDeviceUsageManager matches what init does with the stored profile.
        if (userInfo == null) return;
        this.userInfo = userInfo;
        SpUtil.getInstance().putString(SpConstant.USER_INFO, GsonUtil.toJson(userInfo));
        UserDeviceUsageManager.getInstance().setUserInfo(userInfo);
    }

    /**
     * Clears the flag and the stored token but leaves the stored profile in place.
     */
    public void logout() {
        setLogin(false);
        setUserToken("");
    }

    private void getUserInfoFromNet() {
        // The uid comes from the cached profile, so a user with no stored profile never gets a
        // refresh here.
        if (userInfo == null || StringUtil.isNullOrEmpty(userToken)) {
            return;
        }
        String uid = userInfo.getUid();
        if (StringUtil.isNullOrEmpty(uid)) {
            return;
        }
        // The request is asynchronous; init returns before either callback runs.
        OriginalSoundApi.create().getUserInfo(uid).enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserInfoResponse> call, @NonNull Response<UserInfoResponse> response) {
                LogUtil.info(TAG, "getUserInfoFromNet response = " + response);
                // A non-successful HTTP status leaves the login flag unchanged; only onFailure
                // resets it to false.
                if (response.isSuccessful()) {
                    UserInfoResponse userInfoResponse = response.body();
                    if (userInfoResponse == null) {
                        LogUtil.error(TAG, "getUserInfoFromNet error");
                        return;
                    } else {
                        LogUtil.info(TAG, "getUserInfoFromNet info  " + userInfoResponse);
                    }
                    // Only error code 0 marks the session logged in; any other code changes
                    // nothing.
                    if (userInfoResponse.getErrorCode() == 0) {
                        setLogin(true);
                        setUserInfo(userInfoResponse.getData().getUserInfo());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserInfoResponse> call, @NonNull Throwable t) {
                LogUtil.error(TAG, "getUserInfoFromNet error");
                setLogin(false);
            }
        });

    }
}
