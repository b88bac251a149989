/*
 * Builds and caches one Retrofit service for the usage-report server and maps the app's language
 * setting to the code that server expects. Every request goes through three interceptors in order:
 * one that signs it with the current time and, when present, the user token, then a retry
 * interceptor, then BASIC logging. getLang does not depend on create and reads the locale again on
 * each call.
 */
package com.selviro.ai.api;

import android.text.TextUtils;

import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.constant.Key;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.SecretUtil;
import com.selviro.ai.util.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UsageReportApi {
    public static final String BASE_URL = "https://usage-report.example";

    private static final String TAG = "UsageReportApi";

    /**
     * Set by the first create() call; later calls return this same instance without building a new
     * client.
     */
    private static UsageReportService service;

    public static UsageReportService create() {
        if (service == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LogUtil.info(TAG, s));
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient client = new OkHttpClient.Builder()
                    .dns(new IPv4PreferDns())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        // The signed map and the headers are built from the same values in one
                        // pass, so the timestamp and token that are sent are exactly the ones the
                        // signature covers. A null or empty token is left out of both.
                        String token = UserDeviceUsageManager.getInstance().getToken();
                        String timeMillis = String.valueOf(System.currentTimeMillis());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("timestamp", timeMillis);
                        if (!StringUtil.isNullOrEmpty(token)) {
                            map.put("token", token);
                        }
                        String sign = SecretUtil.genSignature(map, Key.getUsagePayApiKey());

                        Request.Builder newBuilder = chain.request().newBuilder()
                                .addHeader("timestamp", timeMillis)
                                .addHeader("sign", sign);
                        if (!StringUtil.isNullOrEmpty(token)) {
                            newBuilder.addHeader("token", token);
                        }
                        return chain.proceed(newBuilder.build());
                    })
                    .addInterceptor(new RetryInterceptor(3, 500L, 8000L))
                    .retryOnConnectionFailure(false)
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                    .addInterceptor(loggingInterceptor)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(ServerConfig.resolve(BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retrofit.create(UsageReportService.class);
        }
        return service;
    }

    /**
     * Returns "zh" when the effective language is Chinese, whatever the region, and "en" for every
     * other language. An empty app language falls back to the system preferred locale, so with no
     * app setting and a Japanese system locale the result is "en".
     */
    public static String getLang() {
        Locale languageSetting = MultiLanguageUtil.getLanguageSetting();
        Locale finalLang;

        if (TextUtils.isEmpty(languageSetting.getLanguage())) {
            finalLang = MultiLanguageUtil.getSysPreferredLocale();
        } else {
            finalLang = languageSetting;
        }

        if (Locale.CHINESE.getLanguage().equals(finalLang.getLanguage())) {
            return "zh";
        } else {
            return "en";
        }
    }
}
