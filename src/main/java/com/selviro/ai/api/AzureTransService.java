/*
 * Retrofit declaration of the translate call. api-version, from and to travel as query parameters
 * and the texts as a JsonArray body. The reply comes back as a raw JsonArray that the caller
 * reads.
 */
package com.selviro.ai.api;

import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Azure 文本翻译接口：请求体为 [{"Text": "..."}]，返回 [{"translations":[{"text","to"}]}]
 */
public interface AzureTransService {

    @POST("/translate")
    Call<JsonArray> translate(@Query("api-version") String apiVersion,
                              @Query("from") String from,
                              @Query("to") String to,
                              @Body JsonArray body);
}
