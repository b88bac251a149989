/*
 * Builds two Retrofit OriginalSoundService clients for one base address and keeps each in a static
 * field, so later calls reuse it. Both start from clientBuilder, whose first interceptor adds
 * timestamp, sign, token, lang and packageName headers to each request, followed by a BASIC-level
 * logger. create adds 15-second timeouts and a RetryInterceptor allowing 3 retries.
 * createForFileUpload adds IPv4PreferDns, 30/120/120-second timeouts and 2 retries. The base
 * address goes through ServerConfig.resolve only when a client is first built, so an override must
 * be set before the first create call.
 */
package com.selviro.ai.api;

import android.content.Context;

import com.selviro.ai.constant.Key;
import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SecretUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 用户系统 API 客户端 (OriginalSoundService)
 * 配置签名、超时、拦截器，并注入 Token/Lang/PackageName 等参数
 */
public class OriginalSoundApi {

    private static final String TAG = "OriginalSoundApi";

    private static final String BASE_URL = "https://app-service.example";

    private static OriginalSoundService originalSoundService;
    private static OriginalSoundService fileUploadService;


    /**
     * The header interceptor is added before the logger and before the RetryInterceptor that
     * callers append, so a retried request reuses the same timestamp and sign rather than
     * computing new ones.
     */
    private static OkHttpClient.Builder clientBuilder() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LogUtil.info(TAG, message));
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // Seconds since the epoch; the same value goes into the timestamp header and
                    // into the signed text.
                    long timestamp = System.currentTimeMillis() / 1000L;
                    // Signs the service key followed by the timestamp, passing the service key
                    // again as the second argument.
                    String sign = SecretUtil.genHmacSha1(Key.getServiceKey() + timestamp, Key.getServiceKey());
                    String token = LoginManager.getInstance().getUserToken();
                    // addHeader keeps any same-named header already on the request; a null sign or
                    // token is sent as an empty string instead of being left out.
                    Request request = chain.request().newBuilder()
                            .addHeader("timestamp", String.valueOf(timestamp))
                            .addHeader("sign", sign == null ? "" : sign)
                            .addHeader("token", token == null ? "" : token)
                            .addHeader("lang", CommonApi.getLang())
                            .addHeader("packageName", getPackageName())
                            .build();
                    return chain.proceed(request);
                })
                .addInterceptor(logging)
                .retryOnConnectionFailure(false)
                // 禁用连接池
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS));
    }

    public static OriginalSoundService create() {
        if (originalSoundService != null) return originalSoundService;
        OkHttpClient client = clientBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor(3, 500, 8000))
                .build();
        originalSoundService = new Retrofit.Builder()
                .client(client)
                .baseUrl(ServerConfig.resolve(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(OriginalSoundService.class);
        return originalSoundService;
    }

    /**
     * 文件上传用（更长的超时与重试间隔）
     */
    public static OriginalSoundService createForFileUpload() {
        if (fileUploadService != null) return fileUploadService;
        OkHttpClient client = clientBuilder()
                .dns(new IPv4PreferDns())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor(2, 1000, 10000))
                .build();
        fileUploadService = new Retrofit.Builder()
                .client(client)
                .baseUrl(ServerConfig.resolve(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(OriginalSoundService.class);
        return fileUploadService;
    }

    private static String getPackageName() {
        Context ctx = ContextUtil.getAppContext();
        // Sends an empty packageName header when no application context is available yet.
        return ctx == null ? "" : ctx.getPackageName();
    }
}
