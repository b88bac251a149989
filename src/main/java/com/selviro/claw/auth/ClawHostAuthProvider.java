/*
 * Lets the host app supply the Retrofit call that fetches a third-party login signature.
 */
package com.selviro.claw.auth;

import com.selviro.claw.data.response.CommonResponse;
import com.selviro.claw.data.response.ThirdLoginSignData;

import retrofit2.Call;

@FunctionalInterface
public interface ClawHostAuthProvider {
    Call<CommonResponse<ThirdLoginSignData>> createLoginSignCall();
}
