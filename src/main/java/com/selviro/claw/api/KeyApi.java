/*
 * Builds and caches the KeyService client for the app service host, whose base URL can be changed
 * only until the first create(). The client resolves IPv4 first, logs, retries through
 * RetryInterceptor and keeps no idle connections.
 */
package com.selviro.claw.api;

import com.selviro.claw.utils.ClawApiLogger;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class KeyApi {

    private static final String TAG = "KeyApi";
    private static KeyService keyService;

    /**
     * Base URL of the app service (secret-key endpoint; OriginalSoundApi's account endpoints live
     * on the same server and use it too). It cannot change once the service exists.
     */
    private static String baseUrl = "https://app-service.example";

    public static synchronized void setBaseUrl(String url) {
        String normalized = okhttp3.HttpUrl.get(url).toString();
        if (keyService != null && !normalized.equals(okhttp3.HttpUrl.get(baseUrl).toString())) {
            throw new IllegalStateException("Configure app service URL before the first request");
        }
        baseUrl = normalized;
    }

    public static synchronized String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Synchronized like setBaseUrl, so the URL read for the Retrofit builder cannot change partway
     * through the build.
     */
    public static synchronized KeyService create(){
        // Cached after the first call.
        if (keyService != null) return keyService;
        Interceptor loggingInterceptor = ClawApiLogger.interceptor(TAG);
        // OkHttp's own silent connection retry is turned off, leaving retries to RetryInterceptor;
        // the pool keeps zero idle connections, so connections are not reused.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .dns(new IPv4PreferDns())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new RetryInterceptor(3, 500, 8000))
                .retryOnConnectionFailure(false)
                // 禁用连接池
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                .build();

        Retrofit.Builder builder = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create());

        keyService = builder.build().create(KeyService.class);

        return keyService;
    }
}
