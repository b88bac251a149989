package com.selviro.claw.api;

import com.google.gson.JsonObject;
import com.selviro.claw.data.response.CommonResponse;
import com.selviro.claw.data.response.LoginResponse;
import com.selviro.claw.data.response.ThirdLoginSignData;
import com.selviro.claw.data.response.UserInfoResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface OriginalSoundService {

    /**
     * 登录
     * @param loginType 登录方式
     * @param username
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/login")
    Call<LoginResponse> login(@Field("loginType") String loginType, @Field("areaCode") String areaCode, @Field("userName") String username, @Field("password") String password);

    /**
     * 验证码登录
     * @param loginType 方式
     * @param areaCode 地区
     * @param username
     * @param vcode 验证码
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/login")
    Call<LoginResponse> loginByVcode(@Field("loginType") String loginType, @Field("areaCode") String areaCode, @Field("userName") String username, @Field("vcode") String vcode);


    /**
     * 注销登录
     * @return
     */
    @POST("/index.php/home/user/logout")
    Call<CommonResponse<JsonObject>> logout();

    /**
     * 获取用户信息
     *  @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/getOtherinfo")
    Call<UserInfoResponse> getUserInfo(@Field("uid") String uid);

    /**
     * 修改头像
     * @param url
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editUserinfo")
    Call<CommonResponse<JsonObject>> editAvatar(@Field("iconUrl") String url);

    /**
     * 修改昵称
     * @param nickname
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editUserinfo")
    Call<CommonResponse<JsonObject>> editNickname(@Field("nickName") String nickname);

    /**
     * 修改出生年月
     * @param birth
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editUserinfo")
    Call<CommonResponse<JsonObject>> editUserBirth(@Field("birth") String birth);

    /**
     * 修改位置
     * @param location
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editUserinfo")
    Call<CommonResponse<JsonObject>> editUserLocation(@Field("location") String location);

    /**
     * 修改性别
     * @param gender
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editUserinfo")
    Call<CommonResponse<JsonObject>> editUserGender(@Field("sex") String gender);

    /**
     * 修改密码
     * @param oldPwd
     * @param pwd
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editPassword")
    Call<CommonResponse<JsonObject>> editPassword(@Field("oldPassword") String oldPwd, @Field("newPassword") String pwd);


    /**
     * 修改邮箱
     * @param areaCode
     * @param email
     * @param vcode
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editAccount")
    Call<CommonResponse<JsonObject>> editEmail(@Field("areaCode") String areaCode, @Field("userName") String email, @Field("vcode") String vcode);


    /**
     * 修改手机
     * @param areaCode
     * @param phone
     * @param vcode
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editAccount")
    Call<CommonResponse<JsonObject>> editPhone(@Field("areaCode") String areaCode, @Field("userName") String phone, @Field("vcode") String vcode);



    /**
     * 获取验证码
     * @param areaCode 地区
     * @param userName 账号或者手机号
     * @param vcodeType 验证码类型
     * @param lang
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/sendVerify")
    Call<CommonResponse<JsonObject>> sendVerifyCode(@Field("areaCode") String areaCode, @Field("userName") String userName, @Field("vcodeType") String vcodeType, @Field("lang") String lang);


    /**
     * 注册
     * @param areaCode
     * @param userName
     * @param vcode
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/register")
    Call<CommonResponse<JsonObject>> registerUser(@Field("areaCode") String areaCode, @Field("userName") String userName, @Field("vcode") String vcode, @Field("password") String password);

    /**
     * 重置密码
     * @param areaCode 地区
     * @param userName 手机或者邮箱
     * @param vcode 验证码
     * @param password 第一次输入的密码
     * @param surePassword 确认输入的密码
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/forgetPwd")
    Call<CommonResponse<JsonObject>> resetPassword(@Field("areaCode") String areaCode, @Field("userName") String userName, @Field("vcode") String vcode, @Field("password") String password, @Field("surePassword") String surePassword);

    /**
     * 注销账户
     * @return
     */
    @POST("/index.php/home/user/logoff")
    Call<CommonResponse<JsonObject>> deleteUser();


    /**
     * 意见反馈
     * @param image      反馈图片
     * @param type      反馈类型
     * @param pid      反馈产品id
     * @param content     反馈内容
     * @param contact    反馈联系方式
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/feedback/feedback")
    Call<CommonResponse<JsonObject>> submitFeedback(
            @Field("image")      String image,
            @Field("type")       String type,
            @Field("pid")        String pid,
            @Field("content")    String content,
            @Field("contact")    String contact
    );

    /**
     * 意见反馈 (附带 online_docs)
     */
    @FormUrlEncoded
    @POST("/index.php/home/feedback/feedback")
    Call<CommonResponse<JsonObject>> submitFeedback(
            @Field("image")      String image,
            @Field("type")       String type,
            @Field("pid")        String pid,
            @Field("content")    String content,
            @Field("contact")    String contact,
            @Field("online_docs") List<String> log_files
    );



    /**
     * 第三方登录
     * @param openId
     * @param fromType 来源类型
     * @param nickName
     * @param iconUrl 头像地址
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/thirdLogin")
    Call<LoginResponse> thirdLogin(@Field("openId") String openId, @Field("fromType") String fromType, @Field("nickName") String nickName, @Field("iconUrl") String iconUrl);


    /**
     * 获取第三方登录签名
     * @param type 登录类型
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/third/getLoginSign")
    Call<CommonResponse<ThirdLoginSignData>> getLoginSign(@Field("type") int type);


    /**
     * 试用激活
     */
    @FormUrlEncoded
    @POST("/index.php/home/trial/userTrialActivationV2")
    Call<CommonResponse<List<Object>>> userTrialActivation(
            @Field("uid") String uid,
            @Field("chargeId") String chargeId,
            @Field("packageName") String packageName,              // 包名
            @Field("bid") String bid,
            @Field("pid") String pid,                              // product id
            @Field("mac") String mac,                              // 设备地址
            @Field("deviceName") String deviceName,                // 设备名称
            @Field("osType") String osType,                        // 手机系统
            @Field("dev_cid") String dev_cid,
            @Field("dev_bid") String dev_bid,
            @Field("dev_pid") String dev_pid
    );

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
