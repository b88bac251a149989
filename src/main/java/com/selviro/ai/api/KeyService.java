/*
 * Declares one Retrofit call that posts the secret-key request as form fields and parses the reply
 * into CommonResponse of SecretKeyData.
 */
package com.selviro.ai.api;

import com.selviro.ai.data.response.CommonResponse;
import com.selviro.ai.data.response.SecretKeyData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 密钥服务接口
 */
public interface KeyService {

    /**
     * Each argument becomes a form field under its quoted name; nothing is sent until the returned
     * Call is executed or enqueued.
     */
    @FormUrlEncoded
    @POST("/index.php/home/secretKey/getSecretKey")
    Call<CommonResponse<SecretKeyData>> getSecretKey(@Field("app_id") String appId,
                                                     @Field("key_os_type") int keyOsType,
                                                     @Field("timestamp") long timestamp,
                                                     @Field("access_token") String accessToken,
                                                     @Field("secret_id") String secretId);
}
