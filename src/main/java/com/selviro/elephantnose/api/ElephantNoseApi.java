package com.selviro.elephantnose.api;

import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.lib.util.StringUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service of the vendor server. The base URL is a setting so a run can point
 * it at another server (tests use a loopback stand-in).
 */
public class ElephantNoseApi {
    public static final String DEFAULT_BASE_URL = "https://api.example/";

    private static String baseUrl = DEFAULT_BASE_URL;

    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static ElephantNoseService create() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // The session token of the logged-in user goes with every request.
                    String token = LoginManager.getInstance().getUserToken();
                    Request.Builder builder = chain.request().newBuilder();
                    if (!StringUtil.isNullOrEmpty(token)) {
                        builder.header("token", token);
                    }
                    return chain.proceed(builder.build());
                })
                .addInterceptor(logging)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ElephantNoseService.class);
    }
}
