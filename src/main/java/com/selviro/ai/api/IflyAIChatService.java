/*
 * Retrofit declaration of one POST chat call, sending an IflyAIChatRequest body and reading an
 * IflyAIChatResponse.
 */
package com.selviro.ai.api;

import com.selviro.ai.data.request.IflyAIChatRequest;
import com.selviro.ai.data.response.IflyAIChatResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 讯飞私有对话接口
 */
public interface IflyAIChatService {

    @POST("/v1/private/s56f331b2")
    Call<IflyAIChatResponse> chat(@Body IflyAIChatRequest request);
}
