package com.selviro.elephantnose.api;

import com.selviro.claw.data.response.ThirdLoginSignData;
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
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 用户系统与产品接口（厂商服务器）
 */
public interface ElephantNoseService {

    /**
     * 发送验证码
     *
     * @param vcodeType 1 注册，2 找回密码，3 修改手机号或邮箱
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/sendVerify")
    Call<CommonResponse> sendVerifyCode(
            @Field("areaCode") String areaCode,
            @Field("userName") String userName,
            @Field("vcodeType") String vcodeType,
            @Field("lang") String lang
    );

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/register")
    Call<CommonResponse> registerUser(
            @Field("areaCode") String areaCode,
            @Field("userName") String userName,
            @Field("vcode") String vcode,
            @Field("password") String password
    );

    /**
     * 登录
     *
     * @param loginType 1 密码登录
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/login")
    Call<LoginResponse> login(
            @Field("loginType") String loginType,
            @Field("areaCode") String areaCode,
            @Field("userName") String userName,
            @Field("password") String password
    );

    /**
     * 退出登录
     */
    @POST("/index.php/home/user/logout")
    Call<CommonResponse> logout();

    /**
     * 找回密码
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/forgetPwd")
    Call<CommonResponse> resetPassword(
            @Field("areaCode") String areaCode,
            @Field("userName") String userName,
            @Field("vcode") String vcode,
            @Field("password") String password,
            @Field("surePassword") String surePassword
    );

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/getOtherinfo")
    Call<UserInfoResponse> getUserInfo(
            @Field("uid") String uid
    );

    /**
     * 上传图片
     */
    @Multipart
    @POST("/index.php/home/system/picUpload")
    Call<UploadFileResponse> uploadPic(
            @Part MultipartBody.Part img
    );

    /**
     * 修改头像
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editUserinfo")
    Call<CommonResponse> editAvatar(
            @Field("iconUrl") String iconUrl
    );

    /**
     * 修改昵称
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editUserinfo")
    Call<CommonResponse> editNickname(
            @Field("nickName") String nickName
    );

    /**
     * 注销账号
     */
    @POST("/index.php/home/user/logoff")
    Call<CommonResponse> deleteUser();

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editPassword")
    Call<CommonResponse> editPassword(
            @Field("oldPassword") String oldPassword,
            @Field("newPassword") String newPassword
    );

    /**
     * 修改手机号
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editAccount")
    Call<CommonResponse> editPhone(
            @Field("areaCode") String areaCode,
            @Field("userName") String userName,
            @Field("vcode") String vcode
    );

    /**
     * 修改邮箱
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editAccount")
    Call<CommonResponse> editEmail(
            @Field("areaCode") String areaCode,
            @Field("userName") String userName,
            @Field("vcode") String vcode
    );

    /**
     * 获取产品详情（最新固件）
     */
    @FormUrlEncoded
    @POST("/index.php/home/Product/getProductInfo")
    Call<ProductInfoResponse> getProductInfo(
            @Field("pid") String pid
    );

    /**
     * 获取第三方登录签名（Claw 助手以此换取其会话）
     *
     * @param type 登录类型
     */
    @FormUrlEncoded
    @POST("/index.php/home/third/getLoginSign")
    Call<com.selviro.claw.data.response.CommonResponse<ThirdLoginSignData>> getLoginSign(@Field("type") int type);

    /**
     * 下载文件
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
