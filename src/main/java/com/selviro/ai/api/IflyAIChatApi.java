/*
 * Builds and caches a Retrofit service for the chat endpoint, whose POST requests are signed with
 * HMAC-SHA256. create() assembles the client once: the signing interceptor runs first, then a
 * BASIC logging interceptor, so the logs show the signed URL. For each POST, the interceptor
 * hashes the body into a digest and signs a four-line text of host, date, request line and digest
 * with the API secret. It then appends the Base64 authorization, date, host and digest as query
 * parameters. Requests of any other method pass through unsigned.
 */
package com.selviro.ai.api;

import android.util.Base64;

import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.constant.Key;
import com.selviro.ai.util.LogUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 讯飞AI对话API创建类，支持HMAC-SHA256签名认证
 *
 */
public class IflyAIChatApi {

    private static final String TAG = "IflyAIChatApi";

    private static final String BASE_URL = "https://ase-api-gp.xf-yun.com";

    /**
     * Used as the path in the signed request line for every POST, whatever path the request itself
     * targets.
     */
    private static final String URL_PATH = "/v1/private/s56f331b2";

    // 域名
    private static final String HOST = "ase-api-gp.xf-yun.com";

    /**
     * Set by the first create() call; later calls return this instance.
     */
    private static IflyAIChatService iflyAIChatService;

    public static IflyAIChatService create() {
        if (iflyAIChatService == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
                LogUtil.debug(TAG, message);
            });
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // Interceptors run in the order they are added, so logging sees the request only after
            // signing; each timeout is 60 seconds.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .dns(new IPv4PreferDns())
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new SignatureInterceptor())
                    .addInterceptor(logging)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerConfig.resolve(BASE_URL))
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            iflyAIChatService = retrofit.create(IflyAIChatService.class);
        }
        return iflyAIChatService;
    }

    /**
     * HMAC-SHA256签名拦截器
     */
    private static class SignatureInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();

            // 只对POST请求进行签名
            if (!"POST".equals(originalRequest.method())) {
                // Any method other than POST is forwarded as is, with no key lookup and no
                // signature.
                return chain.proceed(originalRequest);
            }

            // Every failure inside this block lands in the catch below, including an IOException
            // thrown by chain.proceed.
            try {
                String apiKey = Key.getIflyApiKey(true);
                String apiSecret = Key.getIflyApiSecret(true);

                // 获取请求body内容用于计算digest
                String data = "";
                if (originalRequest.body() != null) {
                    Buffer buffer = new Buffer();
                    // The body is serialized into a buffer and decoded as UTF-8; with no body,
                    // data stays empty and the digest covers zero bytes.
                    originalRequest.body().writeTo(buffer);
                    data = buffer.readUtf8();
                }

                // 生成签名参数
                String algorithm = "hmac-sha256";
                // Names the signed lines in the same order they appear in signatureOrigin: host,
                // date, request line, digest.
                String headers = "host date request-line digest";

                // 生成RFC1123格式的时间戳
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                // Locale.US and GMT fix English day and month names and the zone, giving the form
                // Www, dd Mmm yyyy HH:mm:ss GMT; the same string is signed and then sent as the
                // date parameter.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Calendar cd = Calendar.getInstance();
                String date = sdf.format(cd.getTime());

                // 计算digest
                String digest = calculateDigest(data);

                // 构造signature_origin
                String signatureOrigin = String.format(
                        "host: %s\ndate: %s\n%s %s HTTP/1.1\ndigest: %s",
                        HOST, date, originalRequest.method(), URL_PATH, digest
                );

                // 计算HMAC-SHA256签名
                String signature = calculateHmacSha256(signatureOrigin, apiSecret);

                // 构造authorization_origin
                String authorizationOrigin = String.format(
                        "api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"",
                        apiKey, algorithm, headers, signature
                );

                // Base64编码authorization_origin
                String authorization = Base64.encodeToString(
                        authorizationOrigin.getBytes(StandardCharsets.UTF_8),
                        Base64.NO_WRAP
                );

                // 添加查询参数
                HttpUrl newUrl = originalRequest.url().newBuilder()
                        .addQueryParameter("authorization", authorization)
                        .addQueryParameter("date", date)
                        .addQueryParameter("host", HOST)
                        .addQueryParameter("digest", digest)
                        .build();

                // 构建新请求
                Request newRequest = originalRequest.newBuilder()
                        .url(newUrl)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Accept", "application/json")
                        .build();

                // The four auth parameters are appended after any existing query and
                // percent-encoded by addQueryParameter; JSON Content-Type and Accept headers are
                // added.
                return chain.proceed(newRequest);
            } catch (Exception e) {
                // Only the exception message is logged, not the stack trace.
                LogUtil.error(TAG, "SignatureInterceptor error: " + e.getMessage());
                // 将错误交给调用方处理，不再发送未签名的请求
                if (e instanceof IOException) {
                    // An IOException is rethrown unchanged; any other exception, such as
                    // NoSuchAlgorithmException or an invalid key, is wrapped so that intercept
                    // keeps its IOException signature and no unsigned request is sent.
                    throw (IOException) e;
                }
                throw new IOException("SignatureInterceptor error", e);
            }
        }

        /**
         * 计算请求体的SHA-256哈希值
         */
        private String calculateDigest(String content) throws NoSuchAlgorithmException {
            // The content is hashed as UTF-8 bytes, so the digest matches the readUtf8 text taken
            // from the body.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(content.getBytes(StandardCharsets.UTF_8));
            // SHA-256 gives 32 bytes, which Base64 without line breaks turns into 44 characters
            // ending in one =, so the result is SHA-256= followed by those 44.
            return "SHA-256=" + Base64.encodeToString(hash, Base64.NO_WRAP);
        }

        /**
         * 使用HMAC-SHA256计算签名
         */
        private String calculateHmacSha256(String content, String secret) throws Exception {
            // The secret's UTF-8 bytes serve as the HMAC key.
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(
                    secret.getBytes(StandardCharsets.UTF_8),
                    "HmacSHA256"
            );
            mac.init(secretKey);
            // The 32-byte MAC becomes 44 Base64 characters without wrapping; that string is the
            // signature value inside authorizationOrigin.
            byte[] hash = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        }
    }
}
