/*
 * Builds on first use, and then reuses, the Retrofit client for the licensing calls declared in
 * CommonService. Each request first gets lang, timestamp and sign headers, then passes BODY-level
 * logging, then reaches RetryInterceptor(3, 500, 8000); OkHttp's own connection retry is turned
 * off. getLang chooses the language value that is both sent and signed.
 */
package com.selviro.ai.api;

import android.text.TextUtils;

import com.selviro.ai.constant.Key;
import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.SecretUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 授权服务 API 客户端
 */
public class CommonApi {

    private static final String TAG = "CommonApi";

    private static final String BASE_URL = "https://ai-service.example";

    private static CommonService commonService;


    public static CommonService create() {
        // Once built, the service is returned as is, with its header and retry setup fixed.
        if (commonService != null) return commonService;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LogUtil.info(TAG, message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // 带签名、语言、时间戳等通用请求头
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // Timestamp and language are computed per request, so each request is signed
                    // over fresh values.
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    String lang = getLang();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("timestamp", timestamp);
                    map.put("lang", lang);
                    // The signature is computed from a map of exactly the two header values plus
                    // the license secret. Adding a header here does not add it to the signature.
                    String sign = SecretUtil.genSignature(map, Key.getLicenseApiSecret());
                    Request request = chain.request().newBuilder()
                            .addHeader("lang", lang)
                            .addHeader("timestamp", timestamp)
                            .addHeader("sign", sign)
                            .build();
                    return chain.proceed(request);
                })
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
        commonService = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(ServerConfig.resolve(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CommonService.class);
        return commonService;
    }

    /**
     * 中文环境返回 "zh"，其余返回 "en"
     */
    public static String getLang() {
        // The user's language setting wins; the system preferred locale is used only when the
        // setting is null or has an empty language.
        Locale lang = MultiLanguageUtil.getLanguageSetting();
        if (lang == null || TextUtils.isEmpty(lang.getLanguage())) {
            lang = MultiLanguageUtil.getSysPreferredLocale();
        }
        // Only the language part is compared, so zh_TW gives "zh" while ja or fr give "en".
        return Locale.CHINESE.getLanguage().equals(lang.getLanguage()) ? "zh" : "en";
    }
}
