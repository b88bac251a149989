/*
 * Builds one Retrofit client for the translation service, creating it on the first create() call
 * and caching it for later calls. Each request first passes through the shared builder's
 * interceptor, which adds the subscription key and region headers. It then passes through a
 * logging interceptor that writes to LogUtil and hides the key header.
 */
package com.selviro.ai.api;

import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.constant.Key;
import com.selviro.ai.util.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Azure翻译服务API创建类
 *
 */
public class AzureTransApi {

    private static final String TAG = "AzureTransApi";

    private static final String BASE_URL = "https://api.cognitive.microsofttranslator.com";

    private static final String HEADER_KEY = "Ocp-Apim-Subscription-Key";

    private static final String HEADER_REGION = "Ocp-Apim-Subscription-Region";

    private static AzureTransService azureTransService;

    /**
     * The key and region are read from Key inside the lambda, so each request carries the values
     * Key returns at send time rather than values captured at class load.
     */
    private static final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient()
            .newBuilder()
            .addInterceptor(chain -> {
                Request original = chain.request();
                // 添加Azure所需的请求头
                Request request = original.newBuilder()
                        .addHeader(HEADER_KEY, Key.getAzureApiKey())
                        .addHeader(HEADER_REGION, Key.getAzureRegion())
                        .build();
                return chain.proceed(request);
            });

    public static AzureTransService create() {
        if (azureTransService == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
                LogUtil.debug(TAG, message);
            });
            // BODY level logs headers and full bodies. This interceptor is added after the header
            // interceptor, so it sees the added key header, which is why that header is redacted
            // below.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            // 日志中隐藏订阅密钥
            logging.redactHeader(HEADER_KEY);

            // The connect, read and write timeouts are each 100 seconds, applied to the builder
            // that already holds the header interceptor.
            OkHttpClient okHttpClient = okHttpClientBuilder
                    .dns(new IPv4PreferDns())
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(ServerConfig.resolve(BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            // The cached service is returned by every later call instead of building a new client.
            azureTransService = retrofit.create(AzureTransService.class);
        }
        return azureTransService;
    }
}
