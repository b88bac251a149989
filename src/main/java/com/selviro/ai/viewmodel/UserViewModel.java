/*
 * Sends account requests through OriginalSoundService and enqueues each Retrofit call
 * asynchronously. Before sending, passwords are hashed and area codes lose their plus signs.
 * Sign-up, verification, reset and login hand back the raw Retrofit response. Profile edits,
 * upload and review use IDataCallBack, whose adapters turn any HTTP failure, missing body or
 * nonzero error code into onFail. The three login paths pass through saveLogin, so LoginManager
 * holds the token and user before the caller runs. Logout clears local state without waiting for
 * the server.
 */
package com.selviro.ai.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.selviro.ai.api.OriginalSoundApi;
import com.selviro.ai.api.OriginalSoundService;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.response.CommonResponse;
import com.selviro.ai.data.response.LoginResponse;
import com.selviro.ai.data.response.TextReviewData;
import com.selviro.ai.data.response.UploadImageResponse;
import com.selviro.ai.data.response.UserInfo;
import com.selviro.ai.data.response.UserInfoResponse;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SecretUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户业务ViewModel：register, login, verification codes, password reset and the profile of the
 * account server. Passwords leave the app only as HMAC-SHA1 with the service key.
 */
public class UserViewModel extends ViewModel {

    private static final String TAG = "UserViewModel";
    /**
     * One service per ViewModel instance. uploadPic builds a separate file-upload service for each
     * call instead.
     */
    private final OriginalSoundService originalSoundService = OriginalSoundApi.create();

    /**
     * A request that ends without a usable result calls onFail.
     */
    public interface IDataCallBack<T> {
        void onSuccess(T data);

        void onFail();
    }

    /**
     * An HMAC is deterministic, so equal plain texts give equal digests; password and surePassword
     * in resetPassword still match after hashing.
     */
    private static String encryptPassword(String password) {
        return SecretUtil.genHmacSha1(password, Key.getServiceKey());
    }

    private static String withoutPlus(String areaCode) {
        // Removes every plus sign, not only a leading one. For example, "+86" becomes "86", and
        // null becomes "" instead of throwing.
        return areaCode == null ? "" : areaCode.replace("+", "");
    }

    /**
     * Uses a raw Retrofit callback, so the caller must check the HTTP status and the error code
     * itself.
     */
    public void sendVerifyCode(String areaCode, String userName, String vcodeType, String lang, Callback<CommonResponse<JsonObject>> callback) {
        originalSoundService.sendVerifyCode(withoutPlus(areaCode), userName, vcodeType, lang).enqueue(callback);
    }

    /**
     * Only the hashed password is sent. The verification code goes through unchanged.
     */
    public void registerUser(String areaCode, String userName, String vcode, String password, Callback<CommonResponse<JsonObject>> callback) {
        originalSoundService.registerUser(withoutPlus(areaCode), userName, vcode, encryptPassword(password)).enqueue(callback);
    }

    public void resetPassword(String areaCode, String userName, String vcode, String password, String surePassword, Callback<CommonResponse<JsonObject>> callback) {
        originalSoundService.resetPassword(withoutPlus(areaCode), userName, vcode, encryptPassword(password), encryptPassword(surePassword)).enqueue(callback);
    }

    /**
     * Password login (loginType "1"); a success is stored in LoginManager before the callback.
     */
    public void login(String areaCode, String userName, String password, Callback<LoginResponse> callback) {
        originalSoundService.login("1", withoutPlus(areaCode), userName, encryptPassword(password)).enqueue(saveLogin(callback));
    }

    /**
     * Verification code login (loginType "2"); a success is stored in LoginManager before the
     * callback.
     */
    public void loginByVcode(String areaCode, String userName, String vcode, Callback<LoginResponse> callback) {
        originalSoundService.loginByVcode("2", withoutPlus(areaCode), userName, vcode).enqueue(saveLogin(callback));
    }

    /**
     * The third-party identity fields are sent as given, and a successful answer is stored through
     * saveLogin like the other logins.
     */
    public void thirdLogin(String openId, String fromType, String nickName, String iconUrl, Callback<LoginResponse> callback) {
        originalSoundService.thirdLogin(openId, fromType, nickName, iconUrl).enqueue(saveLogin(callback));
    }

    /**
     * Wraps the caller's callback so that a successful login is stored in LoginManager before the
     * caller sees the response.
     */
    private Callback<LoginResponse> saveLogin(Callback<LoginResponse> callback) {
        return new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                LoginResponse loginResponse = response.body();
                // All four conditions must hold before anything is stored. When any one fails,
                // nothing is stored, but the caller still receives the response.
                if (response.isSuccessful() && loginResponse != null && loginResponse.getErrorCode() == 0 && loginResponse.getData() != null) {
                    LoginManager.getInstance().setUserToken(loginResponse.getData().getToken());
                    LoginManager.getInstance().setUserInfo(loginResponse.getData().getUserInfo());
                    // Marked as logged in only after the token and the user info are set.
                    LoginManager.getInstance().setLogin(true);
                }
                // Called on every response, successful or not, so the caller must still check the
                // error code.
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                // Transport failures store nothing and go straight to the caller.
                callback.onFailure(call, t);
            }
        };
    }

    /**
     * Refreshes the logged-in user's info from the server and stores it.
     */
    public void getUserInfo(IDataCallBack<UserInfo> callBack) {
        // The uid comes from the locally stored user. With no stored user, onFail runs and no
        // request is sent.
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo == null) {
            callBack.onFail();
            return;
        }
        originalSoundService.getUserInfo(userInfo.getUid()).enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserInfoResponse> call, @NonNull Response<UserInfoResponse> response) {
                UserInfoResponse body = response.body();
                if (response.isSuccessful() && body != null && body.getErrorCode() == 0 && body.getData() != null) {
                    // The fresh info is stored before the caller receives it, so later reads from
                    // LoginManager match.
                    LoginManager.getInstance().setUserInfo(body.getData().getUserInfo());
                    callBack.onSuccess(body.getData().getUserInfo());
                } else {
                    callBack.onFail();
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserInfoResponse> call, @NonNull Throwable t) {
                callBack.onFail();
            }
        });
    }

    /**
     * Logs out on the server (result ignored) and locally.
     */
    public void logout() {
        // The outcome is only logged, and neither the caller nor local state depends on it.
        originalSoundService.logout().enqueue(new Callback<CommonResponse<JsonObject>>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse<JsonObject>> call, @NonNull Response<CommonResponse<JsonObject>> response) {
                LogUtil.info(TAG, "logout response = " + response.code());
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse<JsonObject>> call, @NonNull Throwable t) {
                LogUtil.error(TAG, "logout error = " + t);
            }
        });
        // Runs immediately after enqueueing, without waiting for the server request to finish.
        LoginManager.getInstance().logout();
    }

    /**
     * Changes the account's email after a verification code was sent to the new address.
     */
    public void editEmail(String email, String vcode, IDataCallBack<Boolean> callBack) {
        originalSoundService.editEmail("", email, vcode).enqueue(commonCallback(callBack));
    }

    /**
     * Changes the account's phone number after a verification code was sent to it.
     */
    public void editPhone(String areaCode, String phone, String vcode, IDataCallBack<Boolean> callBack) {
        originalSoundService.editPhone(withoutPlus(areaCode), phone, vcode).enqueue(commonCallback(callBack));
    }

    /**
     * A successful deletion reports true through commonCallback, but LoginManager is left
     * unchanged here.
     */
    public void deleteUser(IDataCallBack<Boolean> callBack) {
        originalSoundService.deleteUser().enqueue(commonCallback(callBack));
    }

    public void editNickname(String nickName, IDataCallBack<Boolean> callBack) {
        originalSoundService.editNickname(nickName).enqueue(commonCallback(callBack));
    }

    public void editAvatar(String iconUrl, IDataCallBack<Boolean> callBack) {
        originalSoundService.editAvatar(iconUrl).enqueue(commonCallback(callBack));
    }

    /**
     * Uploads the image file; success hands on its URL.
     */
    public void uploadPic(String path, IDataCallBack<String> callBack) {
        File file = new File(path);
        RequestBody body = RequestBody.create(file, MediaType.parse("image/*"));
        MultipartBody.Part part = MultipartBody.Part.createFormData("img", file.getName(), body);
        OriginalSoundApi.createForFileUpload().uploadPic(part).enqueue(new Callback<UploadImageResponse>() {
            @Override
            public void onResponse(@NonNull Call<UploadImageResponse> call, @NonNull Response<UploadImageResponse> response) {
                UploadImageResponse uploadImageResponse = response.body();
                if (response.isSuccessful() && uploadImageResponse != null && uploadImageResponse.getErrorCode() == 0
                        && uploadImageResponse.getData() != null) {
                    // Passes on the path taken from the response data.
                    callBack.onSuccess(uploadImageResponse.getData().getPath());
                } else {
                    callBack.onFail();
                }
            }

            @Override
            public void onFailure(@NonNull Call<UploadImageResponse> call, @NonNull Throwable t) {
                callBack.onFail();
            }
        });
    }

    /**
     * Content review of a text: true when it passes. A review the server cannot answer counts as
     * failed.
     */
    public void textReview(String text, IDataCallBack<Boolean> callBack) {
        originalSoundService.textReview(text).enqueue(new Callback<CommonResponse<TextReviewData>>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse<TextReviewData>> call, @NonNull Response<CommonResponse<TextReviewData>> response) {
                CommonResponse<TextReviewData> body = response.body();
                if (response.isSuccessful() && body != null && body.getErrorCode() == 0 && body.getData() != null) {
                    // onSuccess carries the review verdict, so false means the text was reviewed
                    // and rejected, not that the request failed.
                    callBack.onSuccess(body.getData().isThrough());
                } else {
                    callBack.onFail();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse<TextReviewData>> call, @NonNull Throwable t) {
                callBack.onFail();
            }
        });
    }

    /**
     * Success means a 2xx status, a body, and error code 0. The data part is ignored, so onSuccess
     * always receives true, and failures carry no reason.
     */
    private Callback<CommonResponse<JsonObject>> commonCallback(IDataCallBack<Boolean> callBack) {
        return new Callback<CommonResponse<JsonObject>>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse<JsonObject>> call, @NonNull Response<CommonResponse<JsonObject>> response) {
                CommonResponse<JsonObject> body = response.body();
                if (response.isSuccessful() && body != null && body.getErrorCode() == 0) {
                    callBack.onSuccess(true);
                } else {
                    callBack.onFail();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse<JsonObject>> call, @NonNull Throwable t) {
                callBack.onFail();
            }
        };
    }
}
