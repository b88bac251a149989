/*
 * Retrofit interface for the usage and account endpoints: reporting usage, checking whether an
 * account is registered, granting trial quota, and reading device or user usage. Only reportUsage
 * sends a body object. The others send form fields, except getUserUsage, which sends none.
 */
package com.selviro.ai.api;

import com.selviro.ai.data.request.UsageReportingRequest;
import com.selviro.ai.data.response.GrantTrialQuotaResponse;
import com.selviro.ai.data.response.UsageInfoResponse;
import com.selviro.ai.data.response.UsageReportingResponse;
import com.selviro.ai.data.response.UserRegisteredResponse;
import com.selviro.ai.data.response.UserUsageResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 用量服务接口（经 UsageReportApi 加签名与 token 请求头）
 */
public interface UsageReportService {

    /**
     * The request object is serialized by whatever converter the building Retrofit instance
     * registers; it is not form-encoded.
     */
    @POST("/api/report/usageReporting_V1")
    Call<UsageReportingResponse> reportUsage(@Body UsageReportingRequest request);

    @FormUrlEncoded
    @POST("/api/user/isUserRegistered")
    Call<UserRegisteredResponse> isUserRegistered(@Field("account") String account);

    /**
     * Uses the same path as the one-argument overload and adds a mobile field beside account.
     */
    @FormUrlEncoded
    @POST("/api/user/isUserRegistered")
    Call<UserRegisteredResponse> isUserRegistered(@Field("account") String account,
                                                  @Field("mobile") String mobile);

    /**
     * Every field is text except license_expires_at, which Retrofit writes as the int's decimal
     * form; a null String argument is left out of the form body.
     */
    @FormUrlEncoded
    @POST("/api/user/grantTrialQuota")
    Call<GrantTrialQuotaResponse> grantTrialQuota(@Field("is_burned") String isBurned,
                                                  @Field("cid") String cid,
                                                  @Field("bid") String bid,
                                                  @Field("pid") String pid,
                                                  @Field("mac") String mac,
                                                  @Field("license") String license,
                                                  @Field("license_bid") String licenseBid,
                                                  @Field("license_pid") String licensePid,
                                                  @Field("device_name") String deviceName,
                                                  @Field("license_expires_at") int licenseExpiresAt);

    @FormUrlEncoded
    @POST("/api/device/getDeviceUsage")
    Call<UsageInfoResponse> getDeviceUsage(@Field("cid") String cid,
                                           @Field("bid") String bid,
                                           @Field("pid") String pid,
                                           @Field("mac") String mac);

    /**
     * Carries no parameters of its own, so the call relies on what the client's interceptors add.
     */
    @POST("/api/user/getUserUsage")
    Call<UserUsageResponse> getUserUsage();
}
