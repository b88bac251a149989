package com.selviro.ai.api;

import com.google.gson.JsonObject;
import com.selviro.ai.data.response.ActivityListResponse;
import com.selviro.ai.data.response.AuthDeviceInfo;
import com.selviro.ai.data.response.BannerListResponse;
import com.selviro.ai.data.response.ChargeListResponse;
import com.selviro.ai.data.response.CommonResponse;
import com.selviro.ai.data.response.FeedbackListResponse;
import com.selviro.ai.data.response.FreeTrialChargeResponse;
import com.selviro.ai.data.response.LoginResponse;
import com.selviro.ai.data.response.MusicListResponse;
import com.selviro.ai.data.response.OrderInfo;
import com.selviro.ai.data.response.PayDataInfo;
import com.selviro.ai.data.response.ProductCateListResponse;
import com.selviro.ai.data.response.ProductInfoListResponse;
import com.selviro.ai.data.response.ProductInfoResponse;
import com.selviro.ai.data.response.QuestionListResponse;
import com.selviro.ai.data.response.SetInfo;
import com.selviro.ai.data.response.TextReviewData;
import com.selviro.ai.data.response.UploadFileResponse;
import com.selviro.ai.data.response.UploadImageResponse;
import com.selviro.ai.data.response.UserInfoResponse;
import com.selviro.ai.data.response.VideoListResponse;

import java.util.List;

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
 * 接口
 *
 */
public interface OriginalSoundService {

    /**
     * 发送短信验证
     *
     * @param areaCode         手机区号
     * @param userName         用户名
     * @param vcodeType        类型 1：注册，2：修改邮箱/手机号，3：重置密码，4：验证码登录
     * @param lang             语言
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/sendVerify")
    Call<CommonResponse<JsonObject>> sendVerifyCode(
            @Field("areaCode") String areaCode,
            @Field("userName") String userName,
            @Field("vcodeType") String vcodeType,
            @Field("lang") String lang
    );

    /**
     * 账号注册
     *
     * @param areaCode         手机区号
     * @param userName         用户名
     * @param vcode            验证码
     * @param password         密码
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/register")
    Call<CommonResponse<JsonObject>> registerUser(
            @Field("areaCode") String areaCode,
            @Field("userName") String userName,
            @Field("vcode") String vcode,
            @Field("password") String password
    );

    /**
     * 账号登录
     *
     * @param loginType    登录类型 1：用户名+密码登陆，2：手机号+验证码登陆
     * @param areaCode         手机区号
     * @param userName         用户名
     * @param password         密码
     * @return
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
     * 账号登录
     *
     * @param loginType    登录类型 1：用户名+密码登陆，2：手机号+验证码登陆
     * @param areaCode         手机区号
     * @param userName         用户名
     * @param vcode            验证码
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/login")
    Call<LoginResponse> loginByVcode(
            @Field("loginType") String loginType,
            @Field("areaCode") String areaCode,
            @Field("userName") String userName,
            @Field("vcode") String vcode
    );

    /**
     * 第三方登录
     *
     * @param openId           第三方openId
     * @param fromType         第三方类型 1:google, 2:apple, 3:facebook
     * @param nickName         昵称
     * @param iconUrl          头像地址
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/thirdLogin")
    Call<LoginResponse> thirdLogin(
            @Field("openId") String openId,
            @Field("fromType") String fromType,
            @Field("nickName") String nickName,
            @Field("iconUrl") String iconUrl
    );

    /**
     * 退出登录
     *
     *
     * @return
     */
    @POST("/index.php/home/user/logout")
    Call<CommonResponse<JsonObject>> logout();

    /**
     * 注销账号
     *
     * @return
     */
    @POST("/index.php/home/user/logoff")
    Call<CommonResponse<JsonObject>> deleteUser();

    /**
     * 修改用户邮箱
     *
     * @param areaCode         手机区号
     * @param userName         用户名
     * @param vcode            验证码
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editAccount")
    Call<CommonResponse<JsonObject>> editEmail(
            @Field("areaCode") String areaCode,
            @Field("userName") String userName,
            @Field("vcode") String vcode
    );

    /**
     * 修改用户手机号
     *
     * @param areaCode         手机区号
     * @param userName         用户名
     * @param vcode            验证码
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editAccount")
    Call<CommonResponse<JsonObject>> editPhone(
            @Field("areaCode") String areaCode,
            @Field("userName") String userName,
            @Field("vcode") String vcode
    );

    /**
     * 重置密码
     *
     * @param areaCode         手机区号
     * @param userName         用户名
     * @param vcode            验证码
     * @param password         密码
     * @param surePassword     确认密码
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/account/forgetPwd")
    Call<CommonResponse<JsonObject>> resetPassword(
            @Field("areaCode") String areaCode,
            @Field("userName") String userName,
            @Field("vcode") String vcode,
            @Field("password") String password,
            @Field("surePassword") String surePassword
    );

    /**
     * 修改密码
     *
     * @param oldPassword       旧密码
     * @param newPassword       新密码
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editPassword")
    Call<CommonResponse<JsonObject>> editPassword(
            @Field("oldPassword") String oldPassword,
            @Field("newPassword") String newPassword
    );

    /**
     * 获取用户个人信息
     *
     * @param uid        用户uid
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/getOtherinfo")
    Call<UserInfoResponse> getUserInfo(
            @Field("uid") String uid
    );

    /**
     * 修改用户昵称
     *
     * @param nickName       昵称
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editUserinfo")
    Call<CommonResponse<JsonObject>> editNickname(
            @Field("nickName") String nickName
    );

    /**
     * 修改用户性别
     *
     * @param sex       性别:1:男，2：女
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editUserinfo")
    Call<CommonResponse<JsonObject>> editUserGender(
            @Field("sex") String sex
    );

    /**
     * 修改用户生日
     *
     * @param birth        生日，格式2022-01-01
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editUserinfo")
    Call<CommonResponse<JsonObject>> editUserBirth(
            @Field("birth") String birth
    );

    /**
     * 修改用户地址
     *
     * @param location         地址信息
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editUserinfo")
    Call<CommonResponse<JsonObject>> editUserLocation(
            @Field("location") String location
    );

    /**
     * 修改用户头像
     *
     * @param iconUrl        头像地址
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/user/editUserinfo")
    Call<CommonResponse<JsonObject>> editAvatar(
            @Field("iconUrl") String iconUrl
    );

    /**
     * 同步授权设备列表
     *
     * @return
     */
    @POST("/index.php/home/system/getDeviceList")
    Call<CommonResponse<List<AuthDeviceInfo>>> getAuthDeviceList();

    /**
     * 获取系统设置信息
     *
     * @return
     */
    @POST("/index.php/home/system/getSetInfo")
    Call<CommonResponse<SetInfo>> getSetInfo();

    /**
     * 获取banner列表
     *
     * @return
     */
    @POST("/index.php/home/common/goodsBannerList")
    Call<BannerListResponse> getBannerList();

    /**
     * 获取活动列表
     *
     * @return
     */
    @POST("/index.php/home/common/activeList")
    Call<ActivityListResponse> getActivityList();

    /**
     * 获取视频列表
     *
     * @param pageIndex      当前页（取决于上次API返回的datastring下的pageIndex值，传进来+1）
     * @param pageSize       每页条数（可自定义，一般设置为10，图片使用页数大交互更友好）
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/common/videoList")
    Call<VideoListResponse> getVideoList(
            @Field("pageIndex") String pageIndex,
            @Field("pageSize") String pageSize
    );

    /**
     * 获取常见问题列表
     *
     * @param pageIndex      当前页（取决于上次API返回的datastring下的pageIndex值，传进来+1）
     * @param pageSize       每页条数（可自定义，一般设置为10，图片使用页数大交互更友好）
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/common/questionList")
    Call<QuestionListResponse> getQuestionList(
            @Field("pageIndex") String pageIndex,
            @Field("pageSize") String pageSize
    );

    /**
     * 获取类型列表
     *
     * @return
     */
    @POST("/index.php/home/Product/getCate")
    Call<ProductCateListResponse> getProductCateList();

    /**
     * 获取产品列表
     *
     * @param cateId      类型id
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/Product/getProductList")
    Call<ProductInfoListResponse> getProductList(
            @Field("cateId") String cateId
    );

    /**
     * 获取所有产品列表
     *
     * @return
     */
    @POST("/index.php/home/Product/getProductList")
    Call<ProductInfoListResponse> getAllProductList();

    /**
     * 获取产品详情
     *
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/Product/getProductInfo")
    Call<ProductInfoResponse> getProductInfo(
            @Field("pid") String pid
    );

    /**
     * 发送反馈
     *
     * @param image            图片
     * @param type             类型 1：文字  2：语音 3：图片 4：视频 5：压缩文件
     * @param pid              产品id
     * @param content          反馈内容
     * @param contact          联系方式
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/feedback/feedback")
    Call<CommonResponse<JsonObject>> submitFeedback(
            @Field("image") String image,
            @Field("type") String type,
            @Field("pid") String pid,
            @Field("content") String content,
            @Field("contact") String contact
    );

    /**
     * 发送反馈id
     *
     * @param image            图片
     * @param type             类型 1：文字  2：语音 3：图片 4：视频 5：压缩文件
     * @param pid              产品id
     * @param content          反馈内容
     * @param contact          联系方式
     * @param onlineDocs       文件列表
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/feedback/feedback")
    Call<CommonResponse<JsonObject>> submitFeedback(
            @Field("image") String image,
            @Field("type") String type,
            @Field("pid") String pid,
            @Field("content") String content,
            @Field("contact") String contact,
            @Field("online_docs") List<String> onlineDocs
    );

    /**
     * 获取反馈列表
     *
     * @return
     */
    @POST("/index.php/home/system/myFeedbackList")
    Call<FeedbackListResponse> getMyFeedbackList();

    /**
     * 根据license-保密码获取免费下载音乐,及测评服务的激活信息
     *
     * @param uid              用户id
     * @param license          激活码
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/trial/isUserEligibleForTrial")
    Call<FreeTrialChargeResponse> isUserEligibleForTrial(
            @Field("uid") String uid,
            @Field("license") String license
    );

    /**
     * 根据license-保密码获取免费下载音乐
     *
     * @param uid              用户id
     * @param chargeId         测试的chargeid，用于区分号码
     * @param packageName      测试的用户套餐名称
     * @param bid              测试的用户套餐id
     * @param pid              测试的用户产品id
     * @param mac              用户设备的Mac
     * @param deviceName       用户设备名称
     * @param osType           用户设备类型
     * @param dev_cid          用户发送音频设备的chargeid
     * @param dev_bid          用户发送音频设备的bid
     * @param dev_pid          用户发送音频设备的pid
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/trial/userTrialActivationV2")
    Call<CommonResponse<List<Object>>> userTrialActivation(
            @Field("uid") String uid,
            @Field("chargeId") String chargeId,
            @Field("packageName") String packageName,
            @Field("bid") String bid,
            @Field("pid") String pid,
            @Field("mac") String mac,
            @Field("deviceName") String deviceName,
            @Field("osType") String osType,
            @Field("dev_cid") String dev_cid,
            @Field("dev_bid") String dev_bid,
            @Field("dev_pid") String dev_pid
    );

    /**
     * 获取音乐列表
     *
     * @return
     */
    @POST("/index.php/home/common/getMusicList")
    Call<MusicListResponse> getMusicList();

    /**
     * 获取音乐列表
     *
     * @param indexId      会员状态，0-表示免费用户，或者没有传 1-表示会员
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/common/getMusicList")
    Call<MusicListResponse> getMusicList(
            @Field("indexId") String indexId
    );

    /**
     * 上传文件
     *
     * @param file   文件
     * @return
     */
    @Multipart
    @POST("/index.php/home/feedback/fileUpload")
    Call<UploadFileResponse> uploadFile(
            @Part MultipartBody.Part file
    );

    /**
     * 上传图片
     *
     * @param img   文件
     * @return
     */
    @Multipart
    @POST("/index.php/home/system/picUpload")
    Call<UploadImageResponse> uploadPic(
            @Part MultipartBody.Part img
    );

    /**
     * 下载文件
     *
     * @param fileUrl 文件下载地址
     * @return
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * 获取计费列表
     *
     * @param bid        套餐id
     * @param pid        产品id
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/order/getChargeList")
    Call<ChargeListResponse> getChargeList(
            @Field("bid") String bid,
            @Field("pid") String pid
    );

    /**
     * 获取订单支付
     *
     * @param chargeId     计费id
     * @param payType      支付方式
     * @param bid          套餐id
     * @param pid          产品id
     * @param mac          设备mac
     * @param deviceName   设备名称
     * @param osType      设备类型
     * @param dev_cid      用户发送音频设备的chargeid
     * @param dev_bid      用户发送音频设备的bid
     * @param dev_pid      用户发送音频设备的pid
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/order/getChargePayDataV2")
    Call<CommonResponse<PayDataInfo>> getPayData(
            @Field("chargeId") String chargeId,
            @Field("payType") String payType,
            @Field("bid") String bid,
            @Field("pid") String pid,
            @Field("mac") String mac,
            @Field("deviceName") String deviceName,
            @Field("osType") String osType,
            @Field("dev_cid") String dev_cid,
            @Field("dev_bid") String dev_bid,
            @Field("dev_pid") String dev_pid
    );

    /**
     * 获取订单信息
     *
     * @param orderId      订单id
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/order/getOrderInfo")
    Call<CommonResponse<OrderInfo>> getOrderInfo(
            @Field("orderId") String orderId
    );

    /**
     * 文本内容审核
     *
     * @param text            文本
     * @return
     */
    @FormUrlEncoded
    @POST("/index.php/home/test/TextReview")
    Call<CommonResponse<TextReviewData>> textReview(
            @Field("text") String text
    );
}
