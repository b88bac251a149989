/*
 * Converts text requests into raw 16 kHz 16-bit PCM audio by sending each one over a signed
 * websocket to a remote synthesis service, and passes the returned audio chunks to the registered
 * listeners. startTTS adds a request to a queue on a one-thread executor. processNextTTS takes the
 * next request only when none is active. playTTS then opens a socket whose listener sends a single
 * request frame on open and passes every reply to handleJsonMsg. The isTtsActive flag and the
 * webSocket field are shared between the executor and the socket callback threads. Each way a
 * request ends (an error code, the final status, a socket failure or a setup exception) clears the
 * flag, notifies the end and pulls the next request. stopTTS cancels the current socket and
 * empties the queue.
 */
package com.selviro.ai.model;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selviro.ai.constant.Key;
import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.data.TTSRequest;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class TTSModelImplIfApi implements TTSModel {

    private final OkHttpClient client = new OkHttpClient();
    private WebSocket webSocket;
    /**
     * The single worker thread runs queue additions and stop work in the order they were
     * submitted, so a stop submitted after a start is handled after that start.
     */
    private final ScheduledExecutorService singleThreadExecutor = Executors.newScheduledThreadPool(1);
    /**
     * This is a concurrent queue because it is polled from socket callback threads through
     * processNextTTS while the executor adds to it.
     */
    private final Queue<TTSRequest> ttsQueue = new ConcurrentLinkedQueue<>();
    /**
     * Set from the start of playTTS until one of the end paths clears it; it is volatile because
     * isTTSing and the callback threads read it from other threads.
     */
    private volatile boolean isTtsActive;
    /**
     * The copy-on-write set lets the notify loops iterate a snapshot while listeners are added or
     * removed, and adding the same listener twice has no effect.
     */
    private final Set<TTSCallbackListener> listeners = new CopyOnWriteArraySet<>();
    private static final String BASE_URL =  "https://tts-api-sg.xf-yun.com/v2/tts";
    private static final String HOST =  "tts-api-sg.xf-yun.com";
    private static final String TAG = "TTSModelImplIfApi";
    private final String baseUrl;
    private final boolean isOversea;

    public TTSModelImplIfApi() {
        this(BASE_URL, true);
    }

    /**
     * @param baseUrl   合成服务地址
     * @param isOversea 使用海外或国内的讯飞密钥
     */
    protected TTSModelImplIfApi(String baseUrl, boolean isOversea) {
        // The resolved address is used both as the socket URL and as the source of the signed host
        // and path in getAuthUrl.
        this.baseUrl = ServerConfig.resolve(baseUrl);
        this.isOversea = isOversea;
    }

    @Override
    public void onClean() {
        // The stop task is queued before shutdown, and shutdown still runs tasks that were already
        // submitted, so the socket cancel still takes place.
        stopTTS();
        if (singleThreadExecutor != null){
            singleThreadExecutor.shutdown();
        }
        ttsQueue.clear();
        listeners.clear();
    }

    @Override
    public synchronized void startTTS(TTSRequest ttsRequest) {
        if (ttsRequest == null) {
            return;
        }

        // Adding and trying to start on the executor keeps the requests in order; while one is
        // active, the new request waits until an end path calls processNextTTS.
        singleThreadExecutor.execute(() -> {
            ttsQueue.add(ttsRequest);
            processNextTTS();
        });
    }

    @Override
    public void startTTSNoQueue(TTSRequest ttsRequest) {
        // Plays at once on the caller's thread without checking isTtsActive or the queue, and
        // stores its socket in the shared webSocket field.
        if (ttsRequest != null) {
            playTTS(ttsRequest);
        }
    }

    @Override
    public boolean isTTSing() {
        return isTtsActive;
    }

    @Override
    public void stopTTS() {
        if (singleThreadExecutor != null && !singleThreadExecutor.isShutdown()) {
            singleThreadExecutor.execute(() -> {
                // Nulling the field makes any later failure callback from the cancelled socket
                // fail the identity check in onFailure and return early.
                if (webSocket != null) {
                    webSocket.cancel();
                    webSocket = null;
                }
                isTtsActive = false;
                ttsQueue.clear();
                // Listeners receive the class tag here, not the tag of the interrupted request.
                notifyPlayEnd(TAG);
            });
        }
    }

    @Override
    public void addListener(TTSCallbackListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(TTSCallbackListener listener) {
        listeners.remove(listener);
    }

    /**
     * Because the lock is held while playTTS sets isTtsActive, two end paths that race into this
     * method start only one request.
     */
    private synchronized void processNextTTS() {
        if (isTtsActive || ttsQueue.isEmpty()) {
            return;
        }

        TTSRequest request = ttsQueue.poll();
        if (request != null) {
            playTTS(request);
        }
    }

    private void playTTS(TTSRequest request) {
        // With empty text the method skips straight to the next request, so a run of empty
        // requests is drained recursively without start or end notifications.
        if (TextUtils.isEmpty(request.getText())) {
            isTtsActive = false;
            processNextTTS();
            return;
        }

        // Set before the socket opens, so that calls to processNextTTS in the meantime return
        // without starting another request.
        isTtsActive = true;
        notifyPlayStart(request.getTag());

        try {
            // The signed URL is built for each request because the signature includes the current
            // date.
            String authUrl = getAuthUrl(baseUrl, Key.getIflyApiKey(isOversea),Key.getIflyApiSecret(isOversea));
            Request okhttpRequest = new Request.Builder()
                    .url(authUrl)
                    .build();

            webSocket = client.newWebSocket(okhttpRequest, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    LogUtil.debug(TAG ,"WebSocket onOpen");

                    // The whole text goes in one frame as soon as the connection is open.
                    sendTtsRequest(webSocket, request);
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    handleJsonMsg(text, request.getTag());
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    LogUtil.error(TAG , "WebSocket failure: " + t.getMessage());
                    synchronized (TTSModelImplIfApi.this) {
                        // A socket that is no longer the current one has already been ended.
                        if (webSocket != TTSModelImplIfApi.this.webSocket) {
                            return;
                        }
                    }
                    // The end path for a connection that failed: clear the flag, notify the end
                    // and continue with the queue.
                    isTtsActive = false;
                    notifyPlayEnd(request.getTag());
                    processNextTTS();
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    LogUtil.debug(TAG ,"WebSocket onClosing: " + reason);
                    // Replies to a server-initiated close with normal code 1000 so the close
                    // handshake completes.
                    webSocket.close(1000, null);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    LogUtil.debug(TAG ,"WebSocket onClosed: " + reason);
                }
            });

        } catch (Exception e) {
            // A signing or URL error ends the request before any socket exists and moves on to the
            // next one.
            LogUtil.error(TAG ,"playTTS error: " + e.getMessage());
            isTtsActive = false;
            notifyPlayEnd(request.getTag());
            processNextTTS();
        }
    }

    private void sendTtsRequest(WebSocket webSocket, TTSRequest request) {
        LogUtil.debug(TAG ,"sendTtsRequest request = " + request);

        int speed = request.getSpeed();

        // For example, speed 50 sends no speed field at all; 30 becomes 50, 70 becomes 60, and any
        // other value such as 40 becomes 53.
        boolean isSpeed = 50 != speed;

        // map the app speed setting to the service's speed value
        if (speed == 30) {
            speed = 50;
        } else if (speed == 70) {
            speed = 60;
        } else {
            speed = 53;
        }

        JsonObject requestJsonObject = new JsonObject();

        JsonObject common = new JsonObject();
        common.addProperty("app_id", Key.getIflyAppId(isOversea));
        requestJsonObject.add("common", common);

        JsonObject business = new JsonObject();
        // Raw, headerless PCM at the rate declared in auf.
        business.addProperty("aue", "raw");
        business.addProperty("auf", "audio/L16;rate=16000");
        business.addProperty("vcn", request.getSpokenMan());
        if (isSpeed) {
            business.addProperty("speed", speed);
        }
        business.addProperty("pitch", 50);
        business.addProperty("volume", 50);
        business.addProperty("tte", "UTF8");

        requestJsonObject.add("business", business);

        JsonObject data = new JsonObject();
        // Status 2 marks this frame as the first and only frame for the whole text.
        data.addProperty("status", 2);
        // NO_WRAP keeps line breaks out of the JSON string value.
        String base64Text = Base64.encodeToString(request.getText().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        data.addProperty("text", base64Text);
        requestJsonObject.add("data", data);

        webSocket.send(GsonUtil.toJson(requestJsonObject));
    }

    private void handleJsonMsg(String text, String tag) {
        try {
            JsonObject response = GsonUtil.fromJson(text, JsonObject.class);
            // A reply without a numeric code throws here and is only logged by the catch below.
            int code = response.get("code").getAsInt();

            if (code != 0) {
                LogUtil.error(TAG, "TTS Error code: " + code + ", message: " + response.get("message").getAsString());
                // This closes whichever socket is currently stored in the field.
                if (webSocket != null) {
                    webSocket.close(1000, "error");
                }
                isTtsActive = false;
                notifyPlayEnd(tag);
                processNextTTS();
                return;
            }

            JsonObject data = response.getAsJsonObject("data");
            if (data != null) {
                if (data.has("audio")) {
                    JsonElement audioElement = data.get("audio");
                    if (!audioElement.isJsonNull()) {
                        // Each decoded chunk goes to the listeners in the order the replies
                        // arrive.
                        byte[] audioData = Base64.decode(audioElement.getAsString(), Base64.DEFAULT);
                        notifyPlay(tag, audioData);
                    }
                }


                // Status 2 marks the final reply; when status is missing, an exception is thrown
                // and only logged, and the flag stays unchanged.
                if (data.get("status").getAsInt() == 2) {
                    if (webSocket != null) {
                        webSocket.close(1000, "finished");
                    }
                    isTtsActive = false;
                    notifyPlayEnd(tag);
                    processNextTTS();
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG ,"handleJsonMsg error: " + e.getMessage());
        }
    }

    private String getAuthUrl(String hostUrl, String apiKey, String apiSecret) throws Exception {
        URL url = new URL(hostUrl);
        // The US locale keeps day and month names unlocalized; the same date string is both signed
        // and sent as a query parameter.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(Calendar.getInstance().getTime());

        String host = url.getHost();
        // The three signed lines are joined with newlines in the same order as the declared
        // headers "host date request-line".
        String signatureOrigin = "host: " + host + "\n" +
                "date: " + date + "\n" +
                "GET " + url.getPath() + " HTTP/1.1";

        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec spec = new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        mac.init(spec);

        String signature = Base64.encodeToString(
                mac.doFinal(signatureOrigin.getBytes(StandardCharsets.UTF_8)),
                Base64.NO_WRAP
        );

        // Produces text like api_key="K", algorithm="hmac-sha256", headers="host date
        // request-line", signature="S", which is then base64 encoded as a whole.
        String authUrl = String.format(
                "api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"",
                apiKey, "hmac-sha256", "host date request-line", signature
        );

        String authUrlBase64 = Base64.encodeToString(authUrl.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        HttpUrl parsedUrl = HttpUrl.parse(hostUrl);
        if (parsedUrl == null) {
            // Reached when HttpUrl does not accept the address as an http or https URL.
            throw new Exception("Invalid base URL");
        }

        // HttpUrl percent-encodes the query values, including the base64 characters '+', '/' and
        // '=' and the spaces and commas in the date.
        return parsedUrl.newBuilder()
                .addQueryParameter("authorization", authUrlBase64)
                .addQueryParameter("date", date)
                .addQueryParameter("host", host)
                .build()
                .toString();
    }

    /**
     * Exceptions thrown by listeners are not caught here; they reach the caller, for example the
     * catch in playTTS or handleJsonMsg.
     */
    private synchronized void notifyPlayStart(String tag) {
        LogUtil.debug(TAG, "notifyPlayStart tag = " + tag);
        if (listeners.isEmpty()) {
            return;
        }
        for (TTSCallbackListener listener : listeners) {
            listener.onPlayStart(tag);
        }
    }

    private synchronized void notifyPlayEnd(String tag) {
        LogUtil.debug(TAG, "notifyPlayEnd tag = " + tag);
        if (listeners.isEmpty()) {
            return;
        }
        for (TTSCallbackListener listener : listeners) {
            listener.onPlayEnd(tag);
        }
    }

    /**
     * A null chunk is skipped, as is the whole call when there are no listeners.
     */
    private synchronized void notifyPlay(String tag, byte[] data) {
        if (listeners.isEmpty() || data == null) {
            return;
        }
        for (TTSCallbackListener listener : listeners) {
            listener.onPlay(tag, data);
        }
    }
}
