/*
 * Builds a Retrofit client for the usage service once per process and caches it. Every request
 * first passes a host enable check and gets signed timestamp and optional token headers, then goes
 * through logging, then through retries on I/O failure. getLang maps the app's chosen or system
 * language to a two-letter code.
 */
package com.selviro.claw.api;

import android.text.TextUtils;

import com.selviro.claw.constant.Key;
import com.selviro.claw.manager.UsageReportingConfig;
import com.selviro.claw.manager.UserDeviceUsageManager;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.MultiLanguageUtil;
import com.selviro.claw.utils.SecretUtil;
import com.selviro.claw.utils.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UsageReportApi {

    private static final String TAG = "UsageReportApi";

    public static final String BASE_URL = "https://usage.example";


    /**
     * Set on the first create() call. Later calls return this same instance, so changes that would
     * affect construction have no effect after that.
     */
    private static UsageReportService service;

    public static UsageReportService create() {
        if (service == null) {
            Interceptor logging = ClawApiLogger.interceptor(TAG);

            Interceptor headerInterceptor = chain -> {
                // The check runs on each request, not when the client is built, so turning
                // reporting off also blocks calls made through a service that already exists.
                // Callers see the IOException as a network failure.
                if (!UsageReportingConfig.isEnabled()) {
                    throw new IOException("Usage reporting is disabled by host");
                }
                String token = UserDeviceUsageManager.getInstance().getToken();
                String timestamp = String.valueOf(System.currentTimeMillis());
                // The signature covers only the timestamp and, when present, the token. It does
                // not cover the request path or body.
                HashMap<String, String> params = new HashMap<>();
                params.put("timestamp", timestamp);
                if (!StringUtil.isNullOrEmpty(token)) {
                    params.put("token", token);
                }
                String signKey = Key.getUsagePayApiKey();
                if (signKey == null || signKey.trim().isEmpty()) {
                    throw new IOException("Usage signing key is unavailable");
                }
                String sign = SecretUtil.genSignature(params, signKey);
                Request.Builder builder = chain.request().newBuilder()
                        .addHeader("timestamp", timestamp)
                        .addHeader("sign", sign);
                // The token header is added only when the token was also put into the signed
                // params, so the headers always match what was signed.
                if (!StringUtil.isNullOrEmpty(token)) {
                    builder.addHeader("token", token);
                }
                // This interceptor is added before the retry one, so each retry resends this
                // already-signed request with its original timestamp instead of signing again. A
                // disabled-reporting or missing-key failure is thrown before the retry step and is
                // never retried.
                return chain.proceed(builder.build());
            };

            // OkHttp 客户端封装
            OkHttpClient client = new OkHttpClient.Builder()
                    .dns(new IPv4PreferDns())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(headerInterceptor) // 自定义Header拦截
                    .addInterceptor(logging)            // 日志拦截器
                    .addInterceptor(new RetryInterceptor(3, 500, 8000)) // 最多重试 3 次
                    .retryOnConnectionFailure(false)
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                    .build();

            // Retrofit 封装
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // The client keeps no idle connections and turns off OkHttp's own connection retry.
            // Each call therefore opens a new connection, and RetryInterceptor alone decides
            // retries, up to four sends.
            service = retrofit.create(UsageReportService.class);
        }
        return service;
    }


    /**
     * Returns "zh" when the effective language is Chinese and "en" for any other language. It uses
     * the app's language setting unless that language is empty, in which case it uses the system
     * preferred locale; for example, an empty setting with a French system locale gives "en".
     */
    public static String getLang() {
        Locale settingLocale = MultiLanguageUtil.getLanguageSetting();
        Locale locale;
        if (TextUtils.isEmpty(settingLocale.getLanguage())) {
            Locale sysLocale = MultiLanguageUtil.getSysPreferredLocale();
            locale = sysLocale;
        } else {
            locale = settingLocale;
        }
        if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            return "zh";
        } else {
            return "en";
        }
    }
}
