package com.selviro.elephantnose.api;

import com.selviro.elephantnose.data.CommonResponse;
import com.selviro.elephantnose.data.LoginResponse;
import com.selviro.elephantnose.data.ProductInfoResponse;
import com.selviro.elephantnose.data.UploadFileResponse;
import com.selviro.elephantnose.data.UserInfoResponse;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Endpoints of the vendor's account and product server. Requests after login carry the session
 * token (see ElephantNoseApi).
 */
public interface ElephantNoseService {

    /**
     * type: 1 register, 2 reset password, 3 change phone or email.
     */
    @FormUrlEncoded
    @POST("user/sendVerifyCode")
    Call<CommonResponse> sendVerifyCode(@Field("countryCode") String countryCode, @Field("userId") String userId,
                                        @Field("type") String type, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("user/register")
    Call<CommonResponse> registerUser(@Field("countryCode") String countryCode, @Field("userId") String userId,
                                      @Field("verifyCode") String verifyCode, @Field("password") String password);

    @FormUrlEncoded
    @POST("user/login")
    Call<LoginResponse> login(@Field("type") String type, @Field("countryCode") String countryCode,
                              @Field("userId") String userId, @Field("password") String password);

    @POST("user/logout")
    Call<CommonResponse> logout();

    @FormUrlEncoded
    @POST("user/resetPassword")
    Call<CommonResponse> resetPassword(@Field("countryCode") String countryCode, @Field("userId") String userId,
                                       @Field("verifyCode") String verifyCode, @Field("password") String password,
                                       @Field("confirmPassword") String confirmPassword);

    @GET("user/info")
    Call<UserInfoResponse> getUserInfo(@Query("uid") String uid);

    @Multipart
    @POST("file/upload")
    Call<UploadFileResponse> uploadPic(@Part MultipartBody.Part image);

    @FormUrlEncoded
    @POST("user/editAvatar")
    Call<CommonResponse> editAvatar(@Field("iconUrl") String iconUrl);

    @FormUrlEncoded
    @POST("user/editNickname")
    Call<CommonResponse> editNickname(@Field("nickName") String nickName);

    @POST("user/delete")
    Call<CommonResponse> deleteUser();

    @FormUrlEncoded
    @POST("user/editPassword")
    Call<CommonResponse> editPassword(@Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

    @FormUrlEncoded
    @POST("user/editPhone")
    Call<CommonResponse> editPhone(@Field("countryCode") String countryCode, @Field("phone") String phone,
                                   @Field("verifyCode") String verifyCode);

    @FormUrlEncoded
    @POST("user/editEmail")
    Call<CommonResponse> editEmail(@Field("countryCode") String countryCode, @Field("email") String email,
                                   @Field("verifyCode") String verifyCode);

    @GET("product/info")
    Call<ProductInfoResponse> getProductInfo(@Query("pid") String pid);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
