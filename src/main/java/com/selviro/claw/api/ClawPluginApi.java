/*
 * Builds, caches and hands out the single ClawPluginService used for plugin calls. The base URL
 * and an optional service adapter must be set before the first create(); once the service exists
 * both setters reject changes. create() wires an OkHttp client that adds a Bearer token when one
 * is missing, logs and retries. It then wraps the Retrofit proxy with the adapter and
 * ClawBusinessManager.route before caching it. All static state is read and written only inside
 * methods synchronized on the class.
 */
package com.selviro.claw.api;

import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.StringUtil;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit entry for the Claw plugin transport. */
public class ClawPluginApi {
    private static final String TAG = "ClawPluginApi";
    private static ClawPluginService service;
    private static UnaryOperator<ClawPluginService> serviceAdapter;

    /** Sets the plugin base URL; it cannot change once the service exists. */
    public static synchronized void setBaseUrl(String baseUrl) {
        String normalized = HttpUrl.get(baseUrl).toString();
        if (service != null && !normalized.equals(ClawPluginApi.baseUrl)) {
            throw new IllegalStateException(
                    "Configure plugin URL before the first request");
        }
        ClawPluginApi.baseUrl = normalized;
    }

    public static synchronized String getBaseUrl() {
        return baseUrl;
    }

    /** Wrap the service before it is published to callers. */
    public static synchronized void setServiceAdapter(
            UnaryOperator<ClawPluginService> adapter) {
        if (service != null) {
            throw new IllegalStateException(
                    "Configure business transport before the first request");
        }
        serviceAdapter = adapter;
    }

    /**
     * Default base URL until setBaseUrl replaces it.
     */
    private static String baseUrl = "http://10.0.0.108/";

    public static synchronized ClawPluginService create() {
        if (service == null) {
            Interceptor logging = ClawApiLogger.interceptor("ClawPluginApi");
            OkHttpClient client = new OkHttpClient.Builder()
                    .dns(new IPv4PreferDns())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request.Builder builder =
                                chain.request().newBuilder();
                        // The token is read for every request, so a new login takes effect without
                        // rebuilding the client; a request that already carries Authorization,
                        // such as one from the overloads taking an explicit token, keeps its own
                        // value.
                        String token = LoginManager.getInstance()
                                .getClawPluginToken();
                        if (chain.request().header("Authorization") == null
                                && !StringUtil.isNullOrEmpty(token)) {
                            builder.header("Authorization", "Bearer " + token);
                        }
                        return chain.proceed(builder.build());
                    })
                    .addInterceptor(logging)
                    .addInterceptor(new RetryInterceptor(3, 500, 8000))
                    .retryOnConnectionFailure(false)
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                    .build();
            // The raw Retrofit proxy is wrapped by the adapter first, then by
            // ClawBusinessManager.route, and only that outermost object is cached and returned.
            service = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ClawPluginService.class);
            if (serviceAdapter != null) {
                // An adapter that returns null makes create() throw NullPointerException.
                service = Objects.requireNonNull(
                        serviceAdapter.apply(service));
            }
            service = ClawBusinessManager.route(service);
        }
        return service;
    }
}
