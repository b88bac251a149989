/*
 * Runs the account flows (verification codes, registration, password login, password reset and
 * third-party login) as asynchronous Retrofit calls on a service created once per instance. Every
 * password argument is replaced by an HMAC-SHA1 of it under the service key read in the
 * constructor before it is sent. Both login paths write the token and user info into the
 * LoginManager singleton when the response is a success with data. The password path then runs the
 * Claw plugin login and hands control to a runnable instead of the caller's callback, while the
 * third-party path prewarms the Claw runtime and still reports to the callback.
 */
package com.selviro.claw.viewmodel;

import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.selviro.claw.api.OriginalSoundApi;
import com.selviro.claw.api.OriginalSoundService;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.constant.Key;
import com.selviro.claw.data.response.CommonResponse;
import com.selviro.claw.data.response.LoginData;
import com.selviro.claw.data.response.LoginResponse;
import com.selviro.claw.data.response.ResponseCode;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.ui.helper.ClawPluginLoginHelper;
import com.selviro.claw.utils.SecretUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户业务ViewModel
 * 处理用户注册、登录、密码重置等业务
 */
public class UserViewModel extends ViewModel {
    
    private static final String TAG = "UserViewModel";
    private final OriginalSoundService originalSoundService;
    /**
     * HMAC key read once here and reused for every password hash this instance makes.
     */
    private final String key;

    public UserViewModel() {
        this.originalSoundService = OriginalSoundApi.create();
        this.key = Key.getServiceKey();
    }

    /**
     * 发送验证码
     * @param account 用户账号
     * @param areaCode 区号
     * @param purpose 用途
     * @param product 产品标识
     * @param callback 回调结果
     */
    public void sendVerifyCode(String account,
                               String areaCode,
                               String purpose,
                               String product,
                               Callback<CommonResponse<JsonObject>> callback) {
        // Every plus sign in the account is removed, while areaCode is passed as given; for
        // example "+12345" is sent as "12345".
        String accountWithoutPlus = account.replace("+", "");

        // The caller's callback is enqueued directly, so it receives both the HTTP response and
        // any network failure unchanged.
        Call<CommonResponse<JsonObject>> call = originalSoundService.sendVerifyCode(accountWithoutPlus, areaCode, purpose, product);
        call.enqueue(callback);
    }

    /**
     * 注册用户
     * @param account 用户账号
     * @param areaCode 区号
     * @param verifyCode 验证码
     * @param password 密码
     * @param callback 回调结果
     */
    public void registerUser(String account,
                           String areaCode,
                           String verifyCode,
                           String password,
                           Callback<CommonResponse<JsonObject>> callback) {
        String accountWithoutPlus = account.replace("+", "");
        // 密码需要HMAC加密
        String encryptedPassword = SecretUtil.genHmacSha1(password, key);
        Call<CommonResponse<JsonObject>> call = originalSoundService.registerUser(accountWithoutPlus, areaCode, verifyCode, encryptedPassword);
        // The wrapper only forwards both outcomes unchanged, so the caller sees the same results
        // as if callback had been enqueued directly.
        call.enqueue(new Callback<CommonResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<CommonResponse<JsonObject>> call, Response<CommonResponse<JsonObject>> response) {
                callback.onResponse(call,response);
            }

            @Override
            public void onFailure(Call<CommonResponse<JsonObject>> call, Throwable t) {
                callback.onFailure(call,t);
            }
        });
    }

    /**
     * 用户登录
     * 
     * @param account 用户账号
     * @param areaCode 区号
     * @param password 密码
     * @param callback 回调结果
     */
    public void login(String account,
                      String areaCode,
                      String accountType,
                      String password,
                      Callback<LoginResponse> callback,
                      Runnable afterPluginLogin) {
        // Unlike the other methods, here the plus is stripped from the area code and the account
        // is sent as given; for example areaCode "+1" goes out as "1".
        String areaCodeWithoutPlus = areaCode.replace("+", "");
        // 密码需要HMAC加密
        String encryptedPassword = SecretUtil.genHmacSha1(password, key);
        Call<LoginResponse> call = originalSoundService.login(account, areaCodeWithoutPlus, accountType, encryptedPassword);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // 登录成功时保存用户信息
                if (response.isSuccessful()) {
                    // When the HTTP call succeeded and the body carries a success code with data,
                    // the session is stored and the plugin login starts; the early return means
                    // callback.onResponse is not called on this path, and afterPluginLogin is the
                    // only signal the caller gets.
                    if (saveLoginResponse(response.body())) {
                        syncClawPluginLogin(afterPluginLogin);
                        return;
                    }
                }
                // Reached for HTTP errors and for bodies without a success code or data, so the
                // caller must inspect the response itself.
                callback.onResponse(call, response);
            }
            
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Stores the login in LoginManager and reports whether it did. It returns false for a null
     * body, a non-success error code or missing data, leaving LoginManager untouched in those
     * cases. On success it also sets the plugin token to empty, dropping any earlier value just
     * before syncClawPluginLogin runs.
     */
    private boolean saveLoginResponse(LoginResponse response) {
        if (response == null || !ResponseCode.isSuccess(response.getErrorCode())) {
            return false;
        }
        LoginData loginData = response.getData();
        if (loginData == null) {
            return false;
        }
        LoginManager.getInstance().setLogin(true);
        LoginManager.getInstance().setUserToken(loginData.getToken());
        LoginManager.getInstance().setUserInfo(loginData.getUserInfo());
        LoginManager.getInstance().setClawPluginToken("");
        return true;
    }

    private void syncClawPluginLogin(Runnable afterPluginLogin) {
        // The plugin login result is ignored, so afterPluginLogin runs whether that login succeeds
        // or not.
        ClawPluginLoginHelper.login(result -> runAfterLogin(afterPluginLogin));
    }

    private void runAfterLogin(Runnable afterPluginLogin) {
        // afterPluginLogin may be null, in which case a successful password login ends with no
        // call back to the caller at all.
        if (afterPluginLogin != null) {
            afterPluginLogin.run();
        }
    }

    /**
     * 重置密码
     * @param account 用户账号
     * @param areaCode 区号
     * @param verifyCode 验证码
     * @param oldPassword 旧密码（明文）
     * @param newPassword 新密码（明文）
     * @param callback 回调结果
     */
    public void resetPassword(String account,
                            String areaCode,
                            String verifyCode,
                            String oldPassword,
                            String newPassword,
                            Callback<CommonResponse<JsonObject>> callback) {
        // Returns before any work, so a null callback means no reset request is made.
        if (callback == null) {
            return;
        }

        // 移除账号中的+号
        String accountWithoutPlus = account.replace("+", "");
        // 密码需要HMAC加密
        String encryptedOldPassword = SecretUtil.genHmacSha1(oldPassword, key);
        String encryptedNewPassword = SecretUtil.genHmacSha1(newPassword, key);
        
        // 创建Call对象并执行请求
        Call<CommonResponse<JsonObject>> call = originalSoundService.resetPassword(accountWithoutPlus, areaCode, verifyCode, encryptedOldPassword, encryptedNewPassword);
        call.enqueue(callback);
    }

    /**
     * 第三方登录
     * @param account 用户账号
     * @param accountType 账号类型
     * @param region 区域
     * @param openID 第三方平台用户唯一标识
     * @param callback 回调结果
     */
    public void thirdLogin(String account, 
                          String accountType, 
                          String region, 
                          String openID, 
                          Callback<LoginResponse> callback) {
        // No password is involved; account, type, region and openID go out unchanged, with no plus
        // stripping.
        Call<LoginResponse> call = originalSoundService.thirdLogin(account, accountType, region, openID);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // 登录成功时保存用户信息
                if (response.isSuccessful()) {
                    LoginResponse loginResponse = response.body();
                    // The error code is compared with == against ResponseCode.SUCCESS, where the
                    // password login uses ResponseCode.isSuccess. Unlike saveLoginResponse, this
                    // path leaves the plugin token as it was and runs no plugin login.
                    if (loginResponse != null && 
                        loginResponse.getErrorCode() == ResponseCode.SUCCESS && 
                        loginResponse.getData() != null) {
                        // 保存用户信息到LoginManager
                        LoginManager.getInstance().setLogin(true);
                        LoginManager.getInstance().setUserToken(loginResponse.getData().getToken());
                        LoginManager.getInstance().setUserInfo(loginResponse.getData().getUserInfo());

                        // The runtime is prewarmed only after a login has been stored.
                        ClawBusinessManager.prewarmRuntime();
                    }

                }
                // The callback is called on every response, after any state has been saved, so
                // code in onResponse can already read the new LoginManager values.
                callback.onResponse(call, response);
            }
            
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callback.onFailure(call,t);
            }
        });
    }
}
