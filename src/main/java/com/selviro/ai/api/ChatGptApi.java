/*
 * Retrofit interface for chat completions. Holder builds its client once under a class lock and
 * caches it, so every create call returns the same instance. Each request gets an Authorization
 * Bearer header. Addresses are resolved with IPv4 first, connect, read and write timeouts are 60
 * seconds each, and BASIC logging goes to LogUtil.debug.
 */
package com.selviro.ai.api;

import com.selviro.ai.data.request.ChatCompletionsRequestBody;
import com.selviro.ai.data.response.ChatGptCompletionsResponse;
import com.selviro.ai.util.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * OpenAI 对话接口（Bearer 密钥取 Azure OpenAI 的密钥）
 */
public interface ChatGptApi {

    @POST("/v1/chat/completions")
    Call<ChatGptCompletionsResponse> chatCompletions(@Body ChatCompletionsRequestBody body);

    static ChatGptApi create() {
        return Holder.get();
    }

    final class Holder {
        private static final String TAG = "ChatGptApi";
        static final String BASE_URL = "https://api.openai.com";
        private static ChatGptApi api;

        /**
         * static synchronized makes concurrent first callers wait for a single build instead of
         * building several clients.
         */
        static synchronized ChatGptApi get() {
            if (api == null) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LogUtil.debug(TAG, message));
                // BASIC level logs only the request and response lines, so the Authorization
                // header added above is not written to the log.
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                                .addHeader("Authorization", "Bearer " + com.selviro.ai.constant.Key.getChatGptAzureKey())
                                .build()))
                        .dns(new IPv4PreferDns())
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(logging)
                        .build();
                // The host used is whatever ServerConfig.resolve returns for BASE_URL.
                api = new Retrofit.Builder()
                        .client(client)
                        .baseUrl(com.selviro.ai.constant.ServerConfig.resolve(BASE_URL))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(ChatGptApi.class);
            }
            return api;
        }
    }
}
