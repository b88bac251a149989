/*
 * Declares the Retrofit calls for the plugin member API: registration and login, push-device
 * binding, member config and schedules, an Elagent token fetch, and a ws-queue resource that is
 * created, polled by ticket and deleted. Some endpoints exist both with and without an
 * Authorization parameter; the parameterless ones rely on the client to add the header.
 */
package com.selviro.claw.api;

import com.google.gson.JsonElement;
import com.selviro.claw.data.request.ClawPluginConfigRequest;
import com.selviro.claw.data.request.ClawPluginLoginRequest;
import com.selviro.claw.data.request.ClawPluginPushDeviceRequest;
import com.selviro.claw.data.request.ClawPluginRegisterRequest;
import com.selviro.claw.data.request.ClawPluginThirdLoginRequest;
import com.selviro.claw.data.request.ClawWsQueueReleaseRequest;
import com.selviro.claw.data.request.ElagentTokenRequest;
import com.selviro.claw.data.response.ClawConfigCategory;
import com.selviro.claw.data.response.ClawWsQueueData;
import com.selviro.claw.data.response.CommonResponse;
import com.selviro.claw.data.response.ElagentTokenData;
import com.selviro.claw.data.response.LoginResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** Claw plugin member endpoints. */
public interface ClawPluginService {

    /**
     * Register and login answer with LoginResponse directly rather than a CommonResponse wrapper.
     */
    @POST("/api/v1/member/register")
    Call<LoginResponse> register(@Body ClawPluginRegisterRequest request);

    @POST("/api/v1/member/login")
    Call<LoginResponse> login(@Body ClawPluginLoginRequest request);

    @POST("/api/v1/member/third-party-login")
    Call<CommonResponse<JsonElement>> thirdPartyLogin(
            @Body ClawPluginThirdLoginRequest request);

    /**
     * Passing the token here sets Authorization explicitly, which ClawPluginApi's interceptor
     * leaves untouched; the no-argument overload below depends on that interceptor instead.
     */
    @GET("/api/v1/member/push-device")
    Call<CommonResponse<JsonElement>> getPushDevice(
            @Header("Authorization") String token);

    @GET("/api/v1/member/push-device")
    Call<CommonResponse<JsonElement>> getPushDevice();

    @PUT("/api/v1/member/push-device")
    Call<CommonResponse<JsonElement>> updatePushDevice(
            @Header("Authorization") String token,
            @Body ClawPluginPushDeviceRequest request);

    @PUT("/api/v1/member/push-device")
    Call<CommonResponse<JsonElement>> updatePushDevice(
            @Body ClawPluginPushDeviceRequest request);

    @GET("/api/v1/member/config")
    Call<CommonResponse<JsonElement>> getMemberConfig();

    @PUT("/api/v1/member/config")
    Call<CommonResponse<Object>> saveMemberConfig(
            @Body ClawPluginConfigRequest request);

    @GET("/api/v1/member/schedules/categories")
    Call<CommonResponse<List<ClawConfigCategory>>> getScheduleCategories();

    @GET("/api/v1/member/schedules/home")
    Call<CommonResponse<JsonElement>> getScheduleHome();

    @GET("/api/v1/member/config/categories")
    Call<CommonResponse<List<ClawConfigCategory>>> getConfigCategories();

    @POST
    Call<CommonResponse<ElagentTokenData>> getElagentToken(
            @Url String path, @Header("Authorization") String apiKey,
            @Body ElagentTokenRequest request);

    /**
     * Sends a request object with every field null; Gson's default settings leave null fields out
     * of the JSON body.
     */
    default Call<CommonResponse<ElagentTokenData>> getElagentToken(
            String path, String apiKey) {
        return getElagentToken(path, apiKey,
                new ElagentTokenRequest(null, null, null, null));
    }

    @POST("/api/v1/member/ws-queue")
    Call<CommonResponse<ClawWsQueueData>> createWsQueue();

    @GET("/api/v1/member/ws-queue")
    Call<CommonResponse<ClawWsQueueData>> getWsQueue(
            @Query("ticket") String ticket);

    @HTTP(method = "DELETE", path = "/api/v1/member/ws-queue",
            hasBody = true)
    Call<CommonResponse<JsonElement>> deleteWsQueue(
            @Body ClawWsQueueReleaseRequest request);
}
