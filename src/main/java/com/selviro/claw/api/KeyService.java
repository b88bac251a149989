/*
 * Declares the single form-encoded call that fetches secret key data from the app service.
 */
package com.selviro.claw.api;

import com.selviro.claw.data.response.CommonResponse;
import com.selviro.claw.data.response.SecretKeyData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface KeyService {
    /**
     * The int and long fields are written as decimal text in the form body, and the reply is
     * parsed into a CommonResponse holding SecretKeyData.
     */
    @FormUrlEncoded
    @POST("/index.php/home/secretKey/getSecretKey")
    Call<CommonResponse<SecretKeyData>> getSecretKey(@Field("app_id") String appId,
                                                     @Field("key_os_type") int keyOsType,
                                                     @Field("timestamp") long timestamp,
                                                     @Field("access_token") String access_token,
                                                     @Field("secret_id") String secret_id);

}
