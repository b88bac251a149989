/*
 * Provides two OriginalSoundService clients for the app service host: a regular one, and one with
 * longer timeouts for uploads. Both take their base URL from KeyApi on each call and are rebuilt
 * when it differs from the URL they were built with. They share one interceptor that stamps time,
 * a sign from SecretUtil.genHmacSha1, the user token, language and package name on every request,
 * ahead of logging and retry.
 */
package com.selviro.claw.api;

import android.content.Context;
import android.text.TextUtils;

import com.selviro.claw.constant.Key;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.ContextUtil;
import com.selviro.claw.utils.MultiLanguageUtil;
import com.selviro.claw.utils.SecretUtil;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 用户系统 API 客户端 (OriginalSoundService)
 * 配置签名、超时、拦截器，并注入 Token/Lang/PackageName 等参数
 */
public class OriginalSoundApi {

    private static final String TAG = "OriginalSoundApi";
    private static OriginalSoundService originalSoundService;
    private static OriginalSoundService fileUploadService;
    /**
     * Base URLs the cached services were built with, compared against KeyApi's current URL to
     * decide whether to reuse them.
     */
    private static String originalSoundBaseUrl;
    private static String fileUploadBaseUrl;

    // Header 常量
    private static final String HEADER_SIGN = "sign";
    private static final String HEADER_TIME = "timestamp";
    private static final String HEADER_TOKEN = "token";
    private static final String HEADER_LANG = "lang";
    private static final String HEADER_PACKAGE_NAME = "packageName";

    // 语言常量
    private static final String LANG_ZH = "zh"; // 中文
    private static final String LANG_EN = "en"; // 英文

    private static final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder()
            .addInterceptor(chain -> {
                // The timestamp is in seconds, e.g. 12345 ms gives 12, and the same value is both
                // signed and sent in the header.
                long timestamp = System.currentTimeMillis() / 1000L;
                String publicKey = Key.getServiceKey();
                String signString = publicKey + timestamp;
                // The service key is both the message prefix and the HMAC key, so the sign varies
                // only with the timestamp.
                String sign = SecretUtil.genHmacSha1(signString, Key.getServiceKey());
                // Token, language and package name are read per request, so login or language
                // changes apply without rebuilding the clients.
                String token = LoginManager.getInstance().getUserToken();
                String lang = getLang();
                String packageName = getPackageName();
                Request request = chain.request();
                Request.Builder builder = request.newBuilder()
                        .addHeader(HEADER_TIME, String.valueOf(timestamp))
                        .addHeader(HEADER_SIGN, sign)
                        .addHeader(HEADER_TOKEN, token)
                        .addHeader(HEADER_LANG, lang)
                        .addHeader(HEADER_PACKAGE_NAME, packageName);
                request = builder.build();
                return chain.proceed(request);
            });

    public static OriginalSoundService create() {
        String baseUrl = KeyApi.getBaseUrl();
        // TextUtils.equals treats two nulls as equal, and a URL change in KeyApi makes the next
        // call build and cache a fresh service.
        if (originalSoundService != null && TextUtils.equals(baseUrl, originalSoundBaseUrl)) return originalSoundService;

        // 构造 OkHttpClient（带签名、Token/Lang/PackageName、超时与日志）
        Interceptor loggingInterceptor = ClawApiLogger.interceptor(TAG);
        // build().newBuilder() works on a copy of the shared builder, so the timeouts and
        // interceptors added here stay out of it and are not stacked by later calls.
        OkHttpClient client = okHttpClientBuilder.build()
                .newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new RetryInterceptor(3, 500, 8000))
                .retryOnConnectionFailure(false)
                // 禁用连接池
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                .build();

        // 构建 Retrofit
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create());

        originalSoundService = builder.build().create(OriginalSoundService.class);
        originalSoundBaseUrl = baseUrl;

        return originalSoundService;
    }

    /**
     * 创建用于文件上传的 OriginalSoundService（使用更长的超时与重试间隔）
     * @return 用于文件上传的 OriginalSoundService 实例
     */
    public static OriginalSoundService createForFileUpload() {
        String baseUrl = KeyApi.getBaseUrl();
        if (fileUploadService != null && TextUtils.equals(baseUrl, fileUploadBaseUrl)) return fileUploadService;

        // 构造 OkHttpClient（带签名、Token/Lang/PackageName、超时与日志）
        Interceptor loggingInterceptor = ClawApiLogger.interceptor(TAG);
        // Differs from create() by resolving IPv4 first, allowing 30 s to connect and 120 s to
        // read or write, and passing its own arguments to RetryInterceptor.
        OkHttpClient client = okHttpClientBuilder.build()
                .newBuilder()
                .dns(new IPv4PreferDns())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new RetryInterceptor(2, 1000, 10000)) // 更长的重试延迟
                .retryOnConnectionFailure(false)
                // 禁用连接池
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                .build();

        // 构建 Retrofit
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create());

        fileUploadService = builder.build().create(OriginalSoundService.class);
        fileUploadBaseUrl = baseUrl;

        return fileUploadService;
    }

    /**
     * Same mapping as CommonApi.getLang: only Chinese gives "zh", every other language gives "en".
     */
    public static String getLang() {
        Locale lang = MultiLanguageUtil.getLanguageSetting();
        if (TextUtils.isEmpty(lang.getLanguage())) {
            lang = MultiLanguageUtil.getSysPreferredLocale();
        }
        return Locale.CHINESE.getLanguage().equals(lang.getLanguage()) ? LANG_ZH : LANG_EN;
    }

    /**
     * Yields an empty string when no application context is available yet.
     */
    private static String getPackageName() {
        Context ctx = ContextUtil.getAppContext();
        if (ctx == null) return "";
        return ctx.getPackageName();
    }
}
