/*
 * Translates one piece of text by posting a signed JSON request to a machine-translation endpoint
 * and handing the decoded result to the caller's callback. translate builds the body and
 * getAuthUrl signs the endpoint with HMAC-SHA256 over host, date and request line. OkHttp then
 * sends it asynchronously, and the reply's Base64 text is decoded to JSON whose trans_result.dst
 * becomes the TranslateData. toItsLang turns app language codes into the endpoint's codes. A
 * volatile cleaned flag, set by onClean, blocks new requests and drops callbacks from requests
 * already in flight, and subclasses pick the endpoint and key set through the protected
 * constructor.
 */
package com.selviro.ai.model;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.selviro.ai.constant.Key;
import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.data.TranslateData;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文本翻译：讯飞机器翻译接口（国内节点、国内密钥）。
 * 请求文本 Base64 后放在 payload.input_data.text，结果为 payload.result.text（Base64 的 JSON，
 * trans_result.dst 为译文）。
 */
public class MTModelImplIf implements MTModel {

    private static final String TAG = "MTModelImplIf";
    private static final String BASE_URL = "https://itrans.xf-yun.com/v1/its";

    /**
     * One client per instance; connect and read both time out after 15 seconds, and a timeout ends
     * in a null result.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final String baseUrl;
    /**
     * Selects the key set passed to Key for app id, API key and secret: false for this class, true
     * in the oversea subclass.
     */
    private final boolean isOversea;
    /**
     * Volatile because onClean can run on a different thread from the OkHttp callbacks that read
     * it.
     */
    private volatile boolean cleaned;

    public MTModelImplIf() {
        this(BASE_URL, false);
    }

    /**
     * Lets a subclass swap in its own endpoint and key set while reusing the whole request and
     * parsing flow.
     */
    protected MTModelImplIf(String baseUrl, boolean isOversea) {
        this.baseUrl = baseUrl;
        this.isOversea = isOversea;
    }

    @Override
    public void translate(String tag, String srcLang, String outLang, String text, IDataCallback<TranslateData> callback) {
        // Empty text, a missing callback or a cleaned instance return at once without any
        // callback, so the caller gets no null result in these cases.
        if (TextUtils.isEmpty(text) || callback == null || cleaned) {
            return;
        }
        try {
            // Body shape: header carries app_id, parameter.its carries the from/to codes, and
            // payload.input_data carries the Base64 text; for example srcLang "en-US" and outLang
            // "zh-TW" give from "en" and to "cht".
            JsonObject header = new JsonObject();
            header.addProperty("app_id", Key.getIflyAppId(isOversea));
            header.addProperty("status", 3);
            JsonObject its = new JsonObject();
            its.addProperty("from", toItsLang(srcLang));
            its.addProperty("to", toItsLang(outLang));
            its.add("result", new JsonObject());
            JsonObject parameter = new JsonObject();
            parameter.add("its", its);
            JsonObject inputData = new JsonObject();
            inputData.addProperty("encoding", "utf8");
            inputData.addProperty("status", 3);
            // Text is taken as UTF-8 bytes and encoded with NO_WRAP so the Base64 has no line
            // breaks inside the JSON string.
            inputData.addProperty("text", Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            JsonObject payload = new JsonObject();
            payload.add("input_data", inputData);
            JsonObject body = new JsonObject();
            body.add("header", header);
            body.add("parameter", parameter);
            body.add("payload", payload);

            // Signed anew on every call because the signature covers the current date; a signing
            // error or a bad URL throws into the catch at the end.
            String url = getAuthUrl(ServerConfig.resolve(baseUrl), Key.getIflyApiKey(isOversea), Key.getIflyApiSecret(isOversea));
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(GsonUtil.toJson(body), MediaType.parse("application/json")))
                    .build();
            // enqueue returns at once; the callbacks run later on an OkHttp worker thread, so the
            // caller's callback is invoked off the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.error(TAG, "translate onFailure: " + e.getMessage());
                    // After onClean a failure is only logged, not reported.
                    if (cleaned) {
                        return;
                    }
                    callback.onResult(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String outText = null;
                    try {
                        String json = response.body() == null ? null : response.body().string();
                        JsonObject result = GsonUtil.fromJson(json, JsonObject.class);
                        // Only header.code 0 counts as success; a missing header or code throws
                        // and is caught below, leaving outText null.
                        if (result != null && result.getAsJsonObject("header").get("code").getAsInt() == 0) {
                            String encoded = result.getAsJsonObject("payload").getAsJsonObject("result").get("text").getAsString();
                            // payload.result.text is Base64 of a JSON document: it is decoded as
                            // UTF-8 and parsed a second time to reach trans_result.dst.
                            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
                            JsonObject transJson = GsonUtil.fromJson(decoded, JsonObject.class);
                            outText = transJson.getAsJsonObject("trans_result").get("dst").getAsString();
                        } else {
                            LogUtil.error(TAG, "translate error: " + json);
                        }
                    } catch (RuntimeException | IOException e) {
                        // Missing or mistyped fields and errors while reading the body end here,
                        // and outText stays null so the callback receives null.
                        LogUtil.error(TAG, "translate parse error: " + e.getMessage());
                    } finally {
                        // Closed in finally so the response is released even when parsing throws.
                        response.close();
                    }
                    // Checked after parsing, so a request that finishes after onClean never
                    // reaches the callback.
                    if (cleaned) {
                        return;
                    }
                    // A null outText is reported as null; otherwise the TranslateData keeps the
                    // tag and both language codes as passed in, not the converted ones.
                    callback.onResult(outText == null ? null : new TranslateData(tag, srcLang, outLang, text, outText));
                }
            });
        } catch (Exception e) {
            LogUtil.error(TAG, "translate error: " + e.getMessage());
            // Errors while building or signing the request are reported synchronously, on the
            // caller's thread, as a null result.
            callback.onResult(null);
        }
    }

    /**
     * 应用语种代码转翻译接口语种：cn→cn，zh-Hant/zh-TW→cht，cn_cantonese→yue，其余取语言部分
     */
    static String toItsLang(String lang) {
        // null becomes an empty string, so the request still carries the from/to fields.
        if (lang == null) {
            return "";
        }
        // Only exact matches hit these cases: "zh-TW" gives "cht", but "zh-TW-x" falls to the
        // default and gives "zh".
        switch (lang) {
            case "zh-Hant":
            case "zh-TW":
                return "cht";
            case "cn_cantonese":
                return "yue";
            case "cn_uyghur":
                return "uy";
            case "cn_tibetan":
                return "ti";
            default:
                // Keeps the part before the first dash, so "en-US" gives "en" and "cn" stays "cn";
                // a dash at index 0 keeps the whole string.
                int dash = lang.indexOf('-');
                return dash > 0 ? lang.substring(0, dash) : lang;
        }
    }

    /**
     * Builds the signed URL by adding three query parameters: authorization (Base64 of the
     * api_key/algorithm/headers/signature string), date and host.
     */
    private static String getAuthUrl(String requestUrl, String apiKey, String apiSecret) throws Exception {
        URL url = new URL(requestUrl);
        // RFC 1123 style date in GMT with Locale.US, so day and month names stay English whatever
        // the device locale; the same string is signed and sent as the date parameter.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        // The signed text is exactly three lines joined by \n: host, date, and the POST request
        // line with the URL path; headers="host date request-line" below names them in the same
        // order.
        String signatureOrigin = "host: " + url.getHost() + "\n" +
                "date: " + date + "\n" +
                "POST " + url.getPath() + " HTTP/1.1";
        Mac mac = Mac.getInstance("HmacSHA256");
        // The API secret is the HMAC key, and the 32-byte digest is Base64-encoded without
        // wrapping.
        mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = Base64.encodeToString(mac.doFinal(signatureOrigin.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String authorization = String.format("api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"",
                apiKey, "hmac-sha256", "host date request-line", signature);
        // HttpUrl.parse returns null for input it cannot parse; that is turned into an exception,
        // which translate's catch reports as a null result.
        HttpUrl parsed = HttpUrl.parse(requestUrl);
        if (parsed == null) {
            throw new IllegalArgumentException("Invalid url " + requestUrl);
        }
        return parsed.newBuilder()
                .addQueryParameter("authorization", Base64.encodeToString(authorization.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .addQueryParameter("date", date)
                .addQueryParameter("host", url.getHost())
                .build()
                .toString();
    }

    @Override
    public void onClean() {
        // Only sets the flag: requests already sent still complete, but their results are dropped.
        cleaned = true;
    }
}
