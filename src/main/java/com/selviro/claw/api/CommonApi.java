/*
 * Builds and caches the CommonService client for the fixed ai-service base URL. Every request
 * first passes through an interceptor that adds lang, timestamp and a sign header computed over
 * those two values with the license API secret. After that it passes through logging and retry.
 */
package com.selviro.claw.api;

import android.text.TextUtils;

import com.selviro.claw.constant.Key;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.MultiLanguageUtil;
import com.selviro.claw.utils.SecretUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 通用 API 客户端
 */
public class CommonApi {
    private static final String TAG = "CommonApi";
    private static CommonService commonService;

    // 构造 OkHttpClient（带签名、语言、时间戳等通用请求头）
    private static final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder()
            .addInterceptor(chain -> {
                // One timestamp, in milliseconds, feeds both the signature map and the header, so
                // the server sees the exact values that were signed.
                String timestamp = String.valueOf(System.currentTimeMillis());
                String lang = getLang();
                HashMap<String, String> map = new HashMap<>();
                map.put("timestamp", timestamp);
                map.put("lang", lang);
                String sign = SecretUtil.genSignature(map, Key.getLicenseApiSecret());// 将 map 中的参数和密钥生成签名
                Request request = chain.request();
                // addHeader appends, so a header of the same name already on the request is kept
                // alongside these.
                Request.Builder builder = request.newBuilder()
                        .addHeader("lang", lang)
                        .addHeader("timestamp", timestamp)
                        .addHeader("sign", sign);
                request = builder.build();
                return chain.proceed(request);
            });

    public static synchronized CommonService create() {
        // Cached after the first call, under the class lock.
        if(commonService != null) return commonService;
        // 构建带超时和拦截器的 OkHttpClient
        Interceptor loggingInterceptor = ClawApiLogger.interceptor(TAG);
        // This configures the shared static builder itself; after the first successful call the
        // cached service is returned above and the builder is not touched again.
        OkHttpClient okHttpClient = okHttpClientBuilder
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
        // 创建retrofit并配置okHttp
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl("https://ai-service.example")
                .addConverterFactory(GsonConverterFactory.create());
        commonService = builder.build().create(CommonService.class);
        return commonService;
    }

    /**
     * Uses the in-app language setting, falling back to the system locale when it has no language.
     * Only Chinese maps to "zh"; any other language, e.g. "fr", yields "en", and zh-TW also gives
     * "zh" because only the language part is compared.
     */
    public static String getLang() {
        Locale lang = MultiLanguageUtil.getLanguageSetting();
        if (TextUtils.isEmpty(lang.getLanguage())) {
            lang = MultiLanguageUtil.getSysPreferredLocale();
        }
        return Locale.CHINESE.getLanguage().equals(lang.getLanguage()) ? "zh" : "en";
    }
}
