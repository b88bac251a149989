/*
 * Retrofit interface for Azure OpenAI chat and image generation, sharing one lazily built client
 * that Holder caches under a class lock. Both calls take api-version as a query parameter, and
 * each request carries an api-key header. Resolution is IPv4-first, timeouts are 60 seconds each
 * way, and BASIC logging goes to LogUtil.debug.
 */
package com.selviro.ai.api;

import com.selviro.ai.constant.Key;
import com.selviro.ai.data.request.ChatCompletionsAzureRequestBody;
import com.selviro.ai.data.request.ImageGenerationAzureRequestBody;
import com.selviro.ai.data.response.ChatGptCompletionsResponse;
import com.selviro.ai.data.response.GptDrawResponse;
import com.selviro.ai.util.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Azure OpenAI 接口（api-key 请求头）
 */
public interface ChatGptAzureApi {

    /**
     * The deployment is fixed in the path, so a different model needs a new method. The
     * api-version is chosen per call.
     */
    @POST("/openai/deployments/gpt-4o-mini/chat/completions")
    Call<ChatGptCompletionsResponse> chatCompletions(@Query("api-version") String apiVersion,
                                                     @Body ChatCompletionsAzureRequestBody body);

    /**
     * Uses the same client, key header and api-version handling as chat, with only the deployment
     * path and body and reply types differing.
     */
    @POST("/openai/deployments/dall-e-3/images/generations")
    Call<GptDrawResponse> imageGeneration(@Query("api-version") String apiVersion,
                                          @Body ImageGenerationAzureRequestBody body);

    static ChatGptAzureApi create() {
        return Holder.get();
    }

    final class Holder {
        private static final String TAG = "ChatGptAzureApi";
        static final String BASE_URL = "https://openai-service.example";
        private static ChatGptAzureApi api;

        /**
         * The class lock ensures concurrent first calls share one build. Later calls only return
         * the cached field.
         */
        static synchronized ChatGptAzureApi get() {
            if (api == null) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LogUtil.debug(TAG, message));
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                                .addHeader("api-key", Key.getChatGptAzureKey())
                                .build()))
                        .dns(new IPv4PreferDns())
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(logging)
                        .build();
                api = new Retrofit.Builder()
                        .client(client)
                        .baseUrl(com.selviro.ai.constant.ServerConfig.resolve(BASE_URL))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(ChatGptAzureApi.class);
            }
            return api;
        }
    }
}
