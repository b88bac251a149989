package com.selviro.ai.api;

import com.selviro.ai.data.response.LicensesResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 授权服务 API 接口
 */
public interface CommonService {

    /**
     * 查询设备激活状态
     */
    @FormUrlEncoded
    @POST("/web.php/tranplugV3/checkDeviceActivation")
    Call<LicensesResponse> checkDeviceActivation(@Field("mac") String mac,
                                                 @Field("dev_cid") String devCid,
                                                 @Field("dev_bid") String devBid,
                                                 @Field("dev_pid") String devPid,
                                                 @Field("device_token") String deviceToken);

    /**
     * 绑定 License
     */
    @FormUrlEncoded
    @POST("/web.php/tranplugV3/bindLicense")
    Call<LicensesResponse> bindLicense(@Field("feature_type") String featureType,
                                       @Field("license") String license,
                                       @Field("bid") String bid,
                                       @Field("pid") String pid,
                                       @Field("mac") String mac,
                                       @Field("dev_cid") String devCid,
                                       @Field("dev_bid") String devBid,
                                       @Field("dev_pid") String devPid,
                                       @Field("device_name") String deviceName);

    /**
     * 续期（切换）License
     */
    @FormUrlEncoded
    @POST("/web.php/tranplugV3/extendLicense")
    Call<LicensesResponse> extendLicense(@Field("feature_type") String featureType,
                                         @Field("license") String license,
                                         @Field("bid") String bid,
                                         @Field("pid") String pid,
                                         @Field("mac") String mac,
                                         @Field("dev_cid") String devCid,
                                         @Field("dev_bid") String devBid,
                                         @Field("dev_pid") String devPid);
}
