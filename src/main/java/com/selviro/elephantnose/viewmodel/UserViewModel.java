/*
 * Wraps the app's account endpoints (verification codes, register, login, logout, profile reads
 * and edits, account deletion) around one ElephantNoseService, and turns each asynchronous reply
 * into a call on the caller's callback. Country codes are sent without '+', and every password
 * goes through SecretUtil.genHmacSha1 with the same fixed key before it leaves the device. Session
 * state lives in the LoginManager singleton, not here: login and getUserInfo write the login flag
 * and cached UserInfo, logout clears it, and getUserInfo and editNickname depend on the cached
 * UserInfo that a successful login leaves behind. The agreement checkbox state is kept separately
 * in SpUtil.
 */
package com.selviro.elephantnose.viewmodel;

import androidx.lifecycle.ViewModel;

import com.selviro.elephantnose.api.ElephantNoseApi;
import com.selviro.elephantnose.api.ElephantNoseService;
import com.selviro.elephantnose.data.CommonResponse;
import com.selviro.elephantnose.data.LoginResponse;
import com.selviro.elephantnose.data.UploadFileResponse;
import com.selviro.elephantnose.data.UserInfo;
import com.selviro.elephantnose.data.UserInfoResponse;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.SecretUtil;
import com.selviro.lib.util.SpUtil;
import com.selviro.lib.util.StringUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no user data of its own; every method either forwards to the service or reads and writes
 * the LoginManager and SpUtil singletons, so several instances share the same session.
 */
public class UserViewModel extends ViewModel {
    private final static String TAG = "UserViewModel";
    /**
     * Built once in the constructor and reused for every request this instance makes.
     */
    private final ElephantNoseService elephantNoseService;

    public UserViewModel() {
        elephantNoseService = ElephantNoseApi.create();
    }


    /**
     * Hands the caller's callback straight to enqueue, so the caller gets the raw Retrofit
     * response; type and lang are sent unchanged.
     */
    public void sendVerifyCode(String countryCode, String phone, String type,
                               String lang, Callback<CommonResponse> callback) {

        // Removes every '+', so "+86" is sent as "86"; a null countryCode throws
        // NullPointerException here, before any request is made, and the same holds in each method
        // that does this.
        countryCode = countryCode.replace("+", "");

        elephantNoseService.sendVerifyCode(countryCode, phone, type, lang).enqueue(callback);
    }

    public void registerUser(String countryCode, String phone, String verifyCode, String password,
                             Callback<CommonResponse> callback) {

        // The server never receives the plain password; login, resetPassword and editPassword
        // apply the same call with the same key, so values sent at register and later sign-in
        // match.
        String passwordTmp = SecretUtil.genHmacSha1(password, "YOUR_HMAC_KEY");

        countryCode = countryCode.replace("+", "");
        // The wrapper only logs the response; both outcomes go to the caller unchanged and no
        // LoginManager state is touched, so registering does not sign the user in.
        elephantNoseService.registerUser(countryCode, phone, verifyCode, passwordTmp).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                LogUtil.info(TAG, "registerUser response = " + response);
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });

    }

    /**
     * Written under the key that getAgreementState reads, which returns false when nothing has
     * been saved yet.
     */
    public void saveAgreement(boolean isCheckedAgreement) {

        SpUtil.getInstance().putBoolean("is_checked_agreement", isCheckedAgreement);


    }

    public boolean getAgreementState() {
        return SpUtil.getInstance().getBoolean("is_checked_agreement", false);
    }


    /**
     * The session is recorded in LoginManager before the caller hears of the result, so a callback
     * can read the token and UserInfo right away.
     */
    public void login(String countryCode, String phone, String password, Callback<LoginResponse> callback) {


        countryCode = countryCode.replace("+", "");
        String passwordTmp = SecretUtil.genHmacSha1(password, "YOUR_HMAC_KEY");

        // The first argument is always the string "1", produced by String.valueOf(1).
        elephantNoseService.login(String.valueOf(1), countryCode, phone, passwordTmp).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                LogUtil.info(TAG, "login = " + response);

                if (response.isSuccessful()) {

                    LoginResponse commonResponse = response.body();

                    LogUtil.info(TAG, "login data = " + commonResponse);

                    // The session is stored only for an HTTP 2xx reply with a body whose errorCode
                    // is 0; in every other case LoginManager is left as it was, yet the caller
                    // still receives the response and must check the code itself.
                    if (null != commonResponse && commonResponse.getErrorCode() == 0) {
                        LoginManager.getInstance().setLogin(true);
                        // getData() is dereferenced without a check on this path.
                        LoginManager.getInstance().setUserToken(commonResponse.getData().getToken());
                        LoginManager.getInstance().setUserInfo(commonResponse.getData().getUserInfo());

                    }

                }

                // Runs for both success and error replies, after any session update above.
                callback.onResponse(call, response);

            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callback.onFailure(call, t);

            }
        });


    }


    /**
     * The request is fire and forget: its reply is only logged and a transport failure is ignored,
     * so the outcome never reaches any caller.
     */
    public void logout() {

        elephantNoseService.logout().enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                LogUtil.info(TAG, "logout = " + response);

                if (response.isSuccessful()) {

                    CommonResponse commonResponse = response.body();
                    LogUtil.info(TAG, "logout = " + commonResponse);
                }


            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {

            }
        });
        // Runs right after enqueue, without waiting for the server, so the local session is
        // cleared even when the request later fails or never completes.
        LoginManager.getInstance().logout();

    }

    public void resetPassword(String countryCode, String phone, String verifyCode, String password, String confirmPassword,
                              Callback<CommonResponse> callback) {

        // With no callback there is nobody to report to, so no request is sent at all.
        if (null == callback) {
            return;
        }

        countryCode = countryCode.replace("+", "");


        String passwordTmp = SecretUtil.genHmacSha1(password, "YOUR_HMAC_KEY");
        elephantNoseService.resetPassword(countryCode, phone, verifyCode, passwordTmp, passwordTmp).enqueue(callback);

    }

    /**
     * Refreshes the cached profile from the server and keeps LoginManager's login flag in step
     * with the result.
     */
    public void getUserInfo(IDataCallBack<UserInfo> iDataCallBack) {

        if (null == iDataCallBack) {
            return;
        }


        // Requires a stored UserInfo, as set by a successful login. Logged out with no cached
        // user info, it fails without a request.
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo == null) {
            iDataCallBack.onFail();
            return;
        }
        // Uses the uid cached at login, so the refreshed profile is always for the user already
        // signed in.
        String userId = userInfo.getUid();

        LogUtil.info(TAG, "getUserInfo UID = " + userId);

        elephantNoseService.getUserInfo(userId).enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {

                LogUtil.info(TAG, "getUserInfo " + response);

                // Any failure here (non-2xx status, missing body, non-zero errorCode, or onFailure
                // below) sets the login flag to false and calls onFail; only a zero errorCode sets
                // it to true.
                if (response.isSuccessful()) {

                    UserInfoResponse userInfoResponse = response.body();

                    if (null == userInfoResponse) {
                        iDataCallBack.onFail();
                        LoginManager.getInstance().setLogin(false);


                        return;
                    }

                    if (userInfoResponse.getErrorCode() != 0) {
                        iDataCallBack.onFail();
                        LogUtil.info(TAG, "getUserInfo " + userInfoResponse.getMessage());
                        LoginManager.getInstance().setLogin(false);
                        return;
                    }

                    // The caller is notified before LoginManager stores the new UserInfo, so code
                    // inside onSuccess that reads LoginManager still sees the previous profile.
                    iDataCallBack.onSuccess(userInfoResponse.getData().getUserInfo());


                    LoginManager.getInstance().setLogin(true);
                    LoginManager.getInstance().setUserInfo(userInfoResponse.getData().getUserInfo());

                } else {
                    iDataCallBack.onFail();
                    LoginManager.getInstance().setLogin(false);

                }


            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {

                LogUtil.info(TAG, "getUserInfo onFailure" + t);
                LoginManager.getInstance().setLogin(false);
                iDataCallBack.onFail();


            }
        });

    }


    /**
     * Sends one image as a multipart request and reports the server-side path of the stored file.
     */
    public void uploadPic(String filePath, IDataCallBack<String> iDataCallBack) {


        // A null or empty path fails at once without a request; whether the file exists is not
        // checked here.
        if (StringUtil.isNullOrEmpty(filePath)) {
            iDataCallBack.onFail();
            return;
        }


        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part img = MultipartBody.Part.createFormData("image", file.getName(), requestBody);

        elephantNoseService.uploadPic(img).enqueue(new Callback<UploadFileResponse>() {
            @Override
            public void onResponse(Call<UploadFileResponse> call, Response<UploadFileResponse> response) {

                LogUtil.info(TAG, "uploadPic " + response);

                // No explicit status check: Retrofit gives a null body for non-2xx replies, so
                // those land in the onFail branch below.
                UploadFileResponse uploadFileResponse = response.body();

                if (null == uploadFileResponse) {

                    iDataCallBack.onFail();
                    return;

                }

                LogUtil.info(TAG, "uploadPic response " + uploadFileResponse);

                if (uploadFileResponse.getErrorCode() == 0) {
                    // Only the path string from the reply's data is passed on; the rest of the
                    // reply is dropped.
                    iDataCallBack.onSuccess(uploadFileResponse.getData().getPath());
                    return;

                }


                iDataCallBack.onFail();


            }

            @Override
            public void onFailure(Call<UploadFileResponse> call, Throwable t) {

                LogUtil.info(TAG, "editAvatar " + t);
                iDataCallBack.onFail();
            }
        });


    }

    /**
     * Reports true only when the reply's errorCode is 0; unlike editNickname, no cached UserInfo
     * field is updated here.
     */
    public void editAvatar(String url, IDataCallBack<Boolean> iDataCallBack) {


        elephantNoseService.editAvatar(url).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                LogUtil.info(TAG, "editAvatar " + response);

                CommonResponse commonResponse = response.body();

                if (null == commonResponse) {

                    iDataCallBack.onFail();
                    return;

                }

                LogUtil.info(TAG, "editAvatar response " + response);

                if (commonResponse.getErrorCode() == 0) {
                    iDataCallBack.onSuccess(true);
                    return;

                }


                iDataCallBack.onFail();

            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {

                iDataCallBack.onFail();


            }
        });


    }


    /**
     * On success the cached UserInfo is changed in place, so later reads of LoginManager show the
     * new nickname without another getUserInfo round trip.
     */
    public void editNickname(String nickname, IDataCallBack<Boolean> iDataCallBack) {


        elephantNoseService.editNickname(nickname).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                LogUtil.info(TAG, "editNickname " + response);

                CommonResponse commonResponse = response.body();

                if (null == commonResponse) {

                    iDataCallBack.onFail();
                    return;
                }

                if (commonResponse.getErrorCode() == 0) {

                    LogUtil.info(TAG, "editNickname SUCCESS " + commonResponse.getMessage());
                    // Mutates the object LoginManager holds before onSuccess runs, so the callback
                    // already sees the new nickname.
                    LoginManager.getInstance().getUserInfo().setNickName(nickname);
                    iDataCallBack.onSuccess(true);
                    return;

                }

                LogUtil.error(TAG, "editNickname error " + commonResponse.getMessage());
                iDataCallBack.onFail();

            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {

                LogUtil.info(TAG, "editNickname " + t);
                iDataCallBack.onFail();


            }
        });


    }


    /**
     * Only reports the server's answer; the local session is not cleared here, so the caller has
     * to do that after a successful delete.
     */
    public void deleteUser(IDataCallBack<Boolean> iDataCallBack) {

        elephantNoseService.deleteUser().enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                LogUtil.info(TAG, "deleteUser " + response);

                CommonResponse commonResponse = response.body();

                if (null == commonResponse) {
                    iDataCallBack.onFail();

                } else {
                    LogUtil.info(TAG, "deleteUser response " + commonResponse);
                    if (commonResponse.getErrorCode() == 0) {
                        iDataCallBack.onSuccess(true);
                        return;
                    }
                    iDataCallBack.onFail();

                }


            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                LogUtil.info(TAG, "deleteUser " + t);
                iDataCallBack.onFail();


            }
        });


    }


    /**
     * Both passwords get the same transform as at login, so the old one matches what the server
     * stored.
     */
    public void editPassword(String oldPassword, String newPassword, IDataCallBack<CommonResponse> iDataCallBack) {

        String oldTmp = SecretUtil.genHmacSha1(oldPassword, "YOUR_HMAC_KEY");
        String newTmp = SecretUtil.genHmacSha1(newPassword, "YOUR_HMAC_KEY");


        elephantNoseService.editPassword(oldTmp, newTmp).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                LogUtil.info(TAG, "editPassword " + response);

                CommonResponse commonResponse = response.body();

                if (null == commonResponse) {

                    iDataCallBack.onFail();
                    return;

                }

                // Any non-null body counts as success here, including a non-zero errorCode; the
                // caller decides by reading getErrorCode, and onFail means only a missing body or
                // a transport failure.
                iDataCallBack.onSuccess(commonResponse);

                if (commonResponse.getErrorCode() == 0) {

                    LogUtil.info(TAG, "editPassword SUCCESS " + commonResponse.getMessage());
                    return;
                }

                LogUtil.error(TAG, "editPassword error " + commonResponse.getMessage());

            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                LogUtil.info(TAG, "editPassword " + t);
                iDataCallBack.onFail();

            }
        });


    }


    /**
     * Follows the same reporting rule as editPassword: onSuccess gets every parsed body, whatever
     * its errorCode.
     */
    public void editPhone(String countryCode, String phone, String verifyCode, IDataCallBack<CommonResponse> iDataCallBack) {


        countryCode = countryCode.replace("+", "");
        elephantNoseService.editPhone(countryCode, phone, verifyCode).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                LogUtil.info(TAG, "editPhone " + response);

                CommonResponse commonResponse = response.body();

                if (null == commonResponse) {

                    iDataCallBack.onFail();
                    return;

                }

                // Called before the errorCode is checked, so error replies also arrive through
                // onSuccess.
                iDataCallBack.onSuccess(commonResponse);

                if (commonResponse.getErrorCode() == 0) {
                    LogUtil.info(TAG, "editPhone SUCCESS " + commonResponse.getMessage());
                    return;
                }

                LogUtil.error(TAG, "editPhone error " + commonResponse.getMessage());

            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                LogUtil.info(TAG, "editPhone " + t);
                iDataCallBack.onFail();
            }
        });


    }


    /**
     * Strips '+' from the country code even though the contact being changed is an email, and
     * passes every parsed body to onSuccess as editPhone does.
     */
    public void editEmail(String countryCode, String email, String verifyCode, IDataCallBack<CommonResponse> iDataCallBack) {


        countryCode = countryCode.replace("+", "");
        elephantNoseService.editEmail(countryCode, email, verifyCode).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                LogUtil.info(TAG, "editEmail " + response);

                CommonResponse commonResponse = response.body();

                if (null == commonResponse) {

                    iDataCallBack.onFail();
                    return;

                }

                iDataCallBack.onSuccess(commonResponse);

                if (commonResponse.getErrorCode() == 0) {
                    LogUtil.info(TAG, "editEmail SUCCESS " + commonResponse.getMessage());
                    return;
                }

                LogUtil.error(TAG, "editEmail error " + commonResponse.getMessage());

            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                LogUtil.info(TAG, "editEmail " + t);
                iDataCallBack.onFail();
            }
        });


    }


    /**
     * Two-outcome callback used by the profile methods; onFail carries no reason, so callers that
     * need the server's message use the CommonResponse variants, which receive the whole body
     * through onSuccess.
     */
    public interface IDataCallBack<T> {
        void onSuccess(T data);

        void onFail();
    }


}
