/*
 * A single POST call with a raw Gson JsonObject in and out, so callers build and parse the JSON
 * themselves.
 */
package com.selviro.ai.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 讯飞图片生成接口
 */
public interface IflyAIDrawService {

    @POST("/v2.1/tti")
    Call<JsonObject> draw(@Body JsonObject request);
}
