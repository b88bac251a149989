/*
 * Builds a Retrofit KeyService client on the first call and returns it afterwards. Unlike
 * CommonApi, it adds no signing or language headers. Requests go through BASIC logging and then
 * RetryInterceptor(3, 500, 8000), with IPv4-first resolution, 15-second timeouts, OkHttp's own
 * connection retry off and no idle connections kept in the pool.
 */
package com.selviro.ai.api;

import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.util.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 密钥服务客户端
 */
public class KeyApi {

    private static final String TAG = "KeyApi";

    private static final String BASE_URL = "https://app-service.example";

    private static KeyService keyService;


    public static KeyService create() {
        // Once built, the cached service is returned, so later changes to the server setting do
        // not affect it.
        if (keyService != null) return keyService;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LogUtil.info(TAG, message));
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .dns(new IPv4PreferDns())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .addInterceptor(new RetryInterceptor(3, 500, 8000))
                .retryOnConnectionFailure(false)
                // 禁用连接池
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                .build();
        keyService = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(ServerConfig.resolve(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(KeyService.class);
        return keyService;
    }
}
