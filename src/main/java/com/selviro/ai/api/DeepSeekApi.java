/*
 * Builds and caches a Retrofit service for the processing endpoint. The shared builder's
 * interceptor forwards each request unchanged, and a BASIC logging interceptor reports request and
 * response lines through LogUtil.info. create() assembles the client only while the cached service
 * is null, and afterwards returns that same instance.
 */
package com.selviro.ai.api;

import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.util.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * deekseek接口服务创建能力
 *
 */
public class DeepSeekApi {

    public static final String TAG = "DeepSeekApi";

    private static final String BASE_URL = "http://api.example";

    /**
     * Rebuilds the request with no changes and passes it on, so requests reach the server exactly
     * as Retrofit built them.
     */
    private static final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient()
            .newBuilder()
            .addInterceptor(chain -> {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .build();
                return chain.proceed(request);
            });

    private static DeepSeekService deepSeekService;

    public static DeepSeekService create() {
        if (deepSeekService == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
                LogUtil.info(TAG, message);
            });
            // BASIC logs only the method, URL, status and size, not headers or bodies.
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient okHttpClient = okHttpClientBuilder
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();

            // The base URL is passed through ServerConfig.resolve before Retrofit uses it.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(ServerConfig.resolve(BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            deepSeekService = retrofit.create(DeepSeekService.class);
        }
        return deepSeekService;
    }
}
