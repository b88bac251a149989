/*
 * Declares one POST to /process; every argument, including the history text, travels as a URL
 * query parameter, and the reply is parsed into DeepSeekResponse.
 */
package com.selviro.ai.api;

import com.selviro.ai.data.response.DeepSeekResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DeepSeekService {

    @POST("/process")
    Call<DeepSeekResponse> process(
            @Query("history") String history,
            @Query("user_persona") String userPersona,
            @Query("persona_sort") int personaSort,
            @Query("user_ratio") int userRatio
    );
}
