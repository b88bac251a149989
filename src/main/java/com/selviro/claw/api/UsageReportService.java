/*
 * Retrofit declarations for the usage service. reportUsage posts a JSON body through the Gson
 * converter, while the other methods post form fields that identify an account or a device. The
 * service returned by UsageReportApi.create() sends these calls with its signing headers and retry
 * handling.
 */
package com.selviro.claw.api;

import com.selviro.claw.data.request.UsageReportingRequest;
import com.selviro.claw.data.response.GrantTrialQuotaResponse;
import com.selviro.claw.data.response.UsageInfoResponse;
import com.selviro.claw.data.response.UsageReportingResponse;
import com.selviro.claw.data.response.UserRegisteredResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UsageReportService {

    @POST("/api/report/usageReporting_V1")
    Call<UsageReportingResponse> reportUsage(@Body UsageReportingRequest request);


    @FormUrlEncoded
    @POST("/api/user/isUserRegistered")
    Call<UserRegisteredResponse> isUserRegistered(
            @Field("account") String account
    );

    /**
     * Calls the same endpoint as the one-argument overload and adds a mobile form field.
     */
    @FormUrlEncoded
    @POST("/api/user/isUserRegistered")
    Call<UserRegisteredResponse> isUserRegistered(
            @Field("account") String account,
            @Field("mobile") String mobile
    );

    /**
     * license_expires_at is sent as an int form value, while every other field is sent as a
     * string.
     */
    @FormUrlEncoded
    @POST("/api/user/grantTrialQuota")
    Call<GrantTrialQuotaResponse> grantTrialQuota(
            @Field("is_burned") String is_burned,
            @Field("cid") String cid,
            @Field("bid") String bid,
            @Field("pid") String pid,
            @Field("mac") String mac,
            @Field("license") String license,
            @Field("license_bid") String license_bid,
            @Field("license_pid") String license_pid,
            @Field("device_name") String device_name,
            @Field("license_expires_at") int license_expires_at
    );


    /**
     * Fetches usage for the device identified together by cid, bid, pid and mac.
     */
    @FormUrlEncoded
    @POST("/api/device/getDeviceUsage")
    Call<UsageInfoResponse> getDeviceUsage(
            @Field("cid") String cid,
            @Field("bid") String bid,
            @Field("pid") String pid,
            @Field("mac") String mac
    );


}
