package com.selviro.claw.api;

import com.selviro.claw.data.response.AIRolesCate;
import com.selviro.claw.data.response.CommonResponse;
import com.selviro.claw.data.response.LicenseResponse;
import com.selviro.claw.data.response.UserInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 通用服务 API 接口
 */
public interface CommonService {

    /**
     * 获取所有 AI 角色列表
     */
    @POST("/web.php/cosplay/getAllRoles")
    Call<CommonResponse<List<AIRolesCate>>> getAllRoles();

    /**
     * 用户登录
     */
    @FormUrlEncoded
    @POST("/web.php/login/defaultLogin")
    Call<CommonResponse<UserInfo>> login(@Field("phone") String phone,
                                          @Field("code") String code,
                                          @Field("loginTime") String loginTime,
                                          @Field("loginSign") String loginSign);

    /**
     * 绑定 License
     */
    @FormUrlEncoded
    @POST("/web.php/tranplugV2/bindLicense")
    Call<LicenseResponse> bindLicense(@Field("license") String license,
                                       @Field("bid") String bid,
                                       @Field("pid") String pid,
                                       @Field("mac") String mac,
                                       @Field("dev_cid") String devCid,
                                       @Field("dev_bid") String devBid,
                                       @Field("dev_pid") String devPid,
                                       @Field("device_name") String deviceName);

    /**
     * 切换 License
     */
    @FormUrlEncoded
    @POST("/web.php/tranplugV2/switchLicense")
    Call<LicenseResponse> switchLicense(@Field("license") String license,
                                         @Field("bid") String bid,
                                         @Field("pid") String pid,
                                         @Field("mac") String mac,
                                         @Field("dev_cid") String devCid,
                                         @Field("dev_bid") String devBid,
                                         @Field("dev_pid") String devPid,
                                         @Field("device_name") String deviceName);

    /**
     * 检查 Mac 地址激活状态
     */
    @FormUrlEncoded
    @POST("/web.php/tranplugV2/checkMacActivation")
    Call<LicenseResponse> checkMacActivation(@Field("mac") String mac,
                                              @Field("dev_cid") String devCid,
                                              @Field("dev_bid") String devBid,
                                              @Field("dev_pid") String devPid);
}
