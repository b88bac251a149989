/*
 * Streams microphone PCM to a speech-recognition service over a WebSocket and turns its JSON
 * replies into ASRData callbacks. startASR signs the URL with getAuthUrl, opens the socket and
 * starts recording on a single-thread executor. Each recorded chunk is queued back onto that
 * executor as a sendAudioData call, so buffering, framing and pacing run one at a time.
 * sendAudioData carries a byte remainder between calls, cuts it into 1280-byte frames, and sends
 * the first through sendFirstFrame and the rest through sendRawAudio. stopASR flushes the
 * remainder as the last frame and closes the socket shortly after on the main thread.
 */
package com.selviro.ai.model;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.ASRData;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.util.AudioRecordUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class ASRModelImplIfApi implements ASRModel {
    private static final String TAG = "ASRModelImplIfApi";
    private static final String BASE_URL = "wss://ist-api-sg.xf-yun.com/v2/ist";
    private static final String HOST = "ist-api-sg.xf-yun.com";

    // 讯飞数据传输频率常量
    private static final int FRAME_SIZE = 1280;        // 每帧数据大小 bytes
    /**
     * sendRawAudio sleeps so that consecutive continue and last frames leave at least this many
     * milliseconds apart.
     */
    private static final int FRAME_INTERVAL = 40;      // 发送间隔 ms（建议为40ms，请勿更改）

    /**
     * One client is shared by every session of this instance.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Assigned on the executor thread for each session; stopASR's delayed main-thread task clears
     * it only if no newer session has replaced it.
     */
    private WebSocket webSocket;

    /**
     * Decides whether the next frame must carry the common and business settings; reset by every
     * startASR.
     */
    private volatile boolean isFirstFrameSent = false;
    /**
     * Set by onOpen; until then sendAudioData keeps all audio in leftoverData instead of sending.
     */
    private volatile boolean isWebSocketOpen = false;

    /**
     * Zero at session start makes the first paced send skip the sleep, since now minus zero is far
     * above FRAME_INTERVAL.
     */
    private long lastFrameSendTime = 0;

    private ExecutorService executorService;
    private final AudioRecordUtil audioRecordUtil = new AudioRecordUtil();
    private volatile boolean isASRRunning;
    private volatile boolean isRecording;
    /**
     * Bumped by each startASR; socket callbacks compare their captured value to it so a late
     * failure or close of an old socket cannot tear down a newer session.
     */
    private volatile int sessionId;
    private String currentLanguage;

    private IDataCallback<ASRData> asrTextListener;
    private IDataCallback<ErrorMsg> errorListener;

    /**
     * Values for data.status in every frame sent to the service.
     */
    public static final int STATUS_FIRST_FRAME = 0;    //第一帧音频status = 0
    public static final int STATUS_CONTINUE_FRAME = 1; //中间帧音频status = 1
    public static final int STATUS_LAST_FRAME = 2;     //最后一帧音频status = 2

    /**
     * Prepended to the next chunk by sendAudioData and flushed as the last frame by stopASR.
     */
    private byte[] leftoverData; // 剩余未发送的音频数据

    public ASRModelImplIfApi() {
        // A single thread serializes connection setup, every sendAudioData call and the stop
        // sequence.
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onClean() {
        // stopASR only queues its task; shutdown still runs already queued tasks, so the final
        // flush and close are not lost.
        stopASR();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        // Results arriving after this are dropped by the null checks in notifyASRData and
        // notifyError.
        asrTextListener = null;
        errorListener = null;
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void startASR() {
        // A null language makes sendFirstFrame fall back to getCandidateLanguages.
        startASR(null);
    }

    @Override
    public void startASR(String lang) {
        // A call while a session runs is ignored, including its language.
        if (isASRRunning) {
            LogUtil.debug(TAG, "ASR is already running");
            return;
        }

        this.currentLanguage = lang;
        isASRRunning = true;
        // Captured so the socket listener below can tell whether its session is still the current
        // one.
        final int session = ++sessionId;
        // Per-session state is reset here, before any task of this session can run on the
        // executor.
        isFirstFrameSent = false;
        isWebSocketOpen = false;
        leftoverData = null;
        lastFrameSendTime = 0;

        LogUtil.debug(TAG, "Starting ASR");

        executorService.execute(() -> {
            try {
                // Any exception here, such as an unparsable URL, lands in the catch below and is
                // reported with code 1.
                String authUrl = getAuthUrl(
                        ServerConfig.resolve(BASE_URL),
                        Key.getIflyApiKey(true),
                        Key.getIflyApiSecret(true)
                );

                Request request = new Request.Builder().url(authUrl).build();
                // newWebSocket returns before the connection opens, so recording starts first and
                // early audio is buffered in leftoverData.
                webSocket = client.newWebSocket(request, new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket ws, Response response) {
                        LogUtil.debug(TAG, "WebSocket onOpen");
                        // Buffered audio goes out on the next sendAudioData call, when the next
                        // recorded chunk arrives.
                        isWebSocketOpen = true;
                    }

                    @Override
                    public void onMessage(WebSocket ws, String text) {
                        LogUtil.debug(TAG, "WebSocket onMessage: " + text);
                        handleJsonMsg(text);
                    }

                    @Override
                    public void onFailure(WebSocket ws, Throwable t, Response response) {
                        LogUtil.error(TAG, "WebSocket failure: " + t.getMessage());
                        if (session != sessionId) return;
                        // When isASRRunning is already false, stopASR has already stopped the
                        // recorder.
                        if (isASRRunning) {
                            audioRecordUtil.stopRecord();
                            isRecording = false;
                        }
                        isASRRunning = false;
                        isWebSocketOpen = false;
                        // Socket failures are reported with error code 6.
                        notifyError(new ErrorMsg(TAG, 6, t.getMessage()));
                    }

                    @Override
                    public void onClosing(WebSocket ws, int code, String reason) {
                        LogUtil.debug(TAG, "WebSocket onClosing: " + reason);
                        // Answers the server's close with normal closure 1000 so the handshake
                        // completes and onClosed follows.
                        ws.close(1000, null);
                    }

                    @Override
                    public void onClosed(WebSocket ws, int code, String reason) {
                        LogUtil.debug(TAG, "WebSocket onClosed: " + reason);
                        if (session != sessionId) return;
                        if (isASRRunning) {
                            audioRecordUtil.stopRecord();
                            isRecording = false;
                        }
                        isASRRunning = false;
                        isWebSocketOpen = false;
                    }
                });

                // Runs on the executor thread, after the socket request has been issued.
                startRecording();

            } catch (Exception e) {
                LogUtil.error(TAG, "Error starting ASR: " + e.getMessage());
                // Cleared so a later startASR is not blocked by the running check.
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, 1, "Failed to start ASR: " + e.getMessage()));
            }
        });
    }

    private void startRecording() {
        audioRecordUtil.setOnRecordListener(new AudioRecordUtil.OnRecordListener() {
            @Override
            public void isStart() {
                isRecording = true;
                LogUtil.debug(TAG, "Audio recording started");
            }

            @Override
            public void isEnd() {
                isRecording = false;
                LogUtil.debug(TAG, "Audio recording ended");
            }

            @Override
            public void readByte(byte[] data, int size) {
                if (isASRRunning && data != null && size > 0) {
                    // The task runs later on the executor, so the bytes are copied as they are at
                    // this call.
                    final byte[] pcmData = new byte[size];
                    System.arraycopy(data, 0, pcmData, 0, size);
                    try {
                        // After onClean has shut the executor down, chunks are rejected and
                        // dropped here.
                        executorService.execute(() -> {
                            // Every recorded chunk is passed as a continue frame; sendAudioData
                            // itself picks the first frame.
                            sendAudioData(pcmData, pcmData.length, STATUS_CONTINUE_FRAME);
                        });
                    } catch (RejectedExecutionException ignored) {
                    }
                }
            }

            @Override
            public void onDecibelReport(double db) {
            }
        });
        audioRecordUtil.startRecord();
    }

    /**
     * 发送第一帧
     *
     * @param ws
     * @param firstFrameData 音频数据
     */
    private void sendFirstFrame(WebSocket ws, byte[] firstFrameData, int dataLength) {
        // Returning here leaves isFirstFrameSent false, so the next full frame tries again.
        if (ws == null) {
            return;
        }

        // Only the first frame carries common and business; later frames hold just the data
        // object.
        JsonObject root = new JsonObject();
        JsonObject common = new JsonObject();
        common.addProperty("app_id", Key.getIflyAppId(true));
        root.add("common", common);

        JsonObject business = new JsonObject();
        business.addProperty("aue", "raw");
        business.addProperty("language", "msft");
        business.addProperty("domain", "ist_mul_msft");
        business.addProperty("accent", "mandarin");

        // A language given to startASR wins over the candidate list.
        String finalLang = TextUtils.isEmpty(currentLanguage)
                ? getCandidateLanguages()
                : currentLanguage;
        business.addProperty("language_name", finalLang);

        business.addProperty("dwa", "wpgs");
        business.addProperty("eos", 3000000);
        business.addProperty("rate", "16000");
        root.add("business", business);

        JsonObject data = new JsonObject();
        data.addProperty("status", STATUS_FIRST_FRAME);
        // With no audio the first frame still goes out, carrying an empty audio string.
        if (firstFrameData != null && dataLength > 0) {
            String encodeToString = Base64.encodeToString(firstFrameData, 0, dataLength, Base64.NO_WRAP);
            data.addProperty("audio", encodeToString);
        } else {
            data.addProperty("audio", "");
        }
        root.add("data", data);

        String json = GsonUtil.toJson(root);
        LogUtil.debug(TAG, "sendFirstFrame: " + json);
        ws.send(json);

        // Set after sending, so later frames go through sendRawAudio; the first frame neither
        // waits nor updates lastFrameSendTime.
        isFirstFrameSent = true;
    }

    /**
     * Builds a comma-separated list of four fixed tags, plus the system locale as language-COUNTRY
     * when it is not already listed. For example, a French-France locale yields
     * "zh-CN,en-US,ja-JP,ko-KR,fr-FR".
     */
    private String getCandidateLanguages() {
        List<String> list = new ArrayList<>();
        list.add("zh-CN");
        list.add("en-US");
        list.add("ja-JP");
        list.add("ko-KR");

        // If the locale lookup throws, only the four fixed tags are used.
        try {
            Locale sysLocale = MultiLanguageUtil.getSysPreferredLocale();
            if (sysLocale != null) {
                String lang = sysLocale.getLanguage();
                String country = sysLocale.getCountry();
                String combo = lang + (TextUtils.isEmpty(country) ? "" : "-" + country.toUpperCase());

                // A locale without a country gives a bare tag such as "fr"; it has no hyphen and
                // is skipped.
                if (!list.contains(combo) && combo.contains("-")) {
                    list.add(combo);
                }
            }
        } catch (Exception e) {
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Always invoked on the executor; the lock additionally keeps leftoverData and the first-frame
     * flag consistent.
     */
    private synchronized void sendAudioData(byte[] newAudioData, int actualLength, int status) {
        // Audio arriving after stop, or before the socket is assigned, is discarded without
        // touching leftoverData.
        if (webSocket == null || !isASRRunning) {
            return;
        }

        byte[] mergedData;
        // Bytes left over from earlier calls go in front of the new chunk.
        if (leftoverData != null && leftoverData.length > 0) {
            mergedData = new byte[leftoverData.length + actualLength];
            System.arraycopy(leftoverData, 0, mergedData, 0, leftoverData.length);
            System.arraycopy(newAudioData, 0, mergedData, leftoverData.length, actualLength);
        } else {
            mergedData = new byte[actualLength];
            System.arraycopy(newAudioData, 0, mergedData, 0, actualLength);
        }

        // Before onOpen nothing is sent; the buffer keeps growing with each chunk until the socket
        // opens.
        if (!isWebSocketOpen) {
            leftoverData = mergedData;
            return;
        }

        if (status == STATUS_LAST_FRAME) {
            // If no first frame has gone out yet, up to 1280 bytes are sent as the first frame and
            // everything else as one last frame. For example, 3000 merged bytes become a 1280-byte
            // first frame and a 1720-byte last frame.
            if (!isFirstFrameSent) {
                int firstFrameSize = Math.min(mergedData.length, FRAME_SIZE);
                sendFirstFrame(webSocket, mergedData, firstFrameSize);

                if (mergedData.length > firstFrameSize) {
                    int remainingSize = mergedData.length - firstFrameSize;
                    byte[] remainingData = new byte[remainingSize];
                    System.arraycopy(mergedData, firstFrameSize, remainingData, 0, remainingSize);
                    sendRawAudio(remainingData, remainingData.length, STATUS_LAST_FRAME);
                } else {
                    // An empty last frame is still sent, so the service always receives status 2.
                    sendRawAudio(new byte[0], 0, STATUS_LAST_FRAME);
                }
            } else {
                sendRawAudio(mergedData, mergedData.length, STATUS_LAST_FRAME);
            }

            leftoverData = null;
            return;
        }

        // 分片发送
        int totalLength = mergedData.length;
        int offset = 0; // 记录已发送的字节数

        // 逐帧发送，直到剩余数据不足一帧
        while (offset + FRAME_SIZE <= totalLength) {
            // 提取当前帧数据
            byte[] currentFrame = new byte[FRAME_SIZE];
            // The copy is needed because each frame is Base64-encoded from its own array.
            System.arraycopy(mergedData, offset, currentFrame, 0, FRAME_SIZE);
            offset += FRAME_SIZE;

            // 发送首帧或中间帧
            if (!isFirstFrameSent) {
                // Only the first full frame of a session goes this way; sendFirstFrame sets the
                // flag, so later loop passes use sendRawAudio.
                sendFirstFrame(webSocket, currentFrame, FRAME_SIZE);
            } else {
                sendRawAudio(currentFrame, FRAME_SIZE, STATUS_CONTINUE_FRAME);
            }
        }

        // 处理剩余数据
        if (offset < totalLength) {
            // For example, 500 leftover bytes plus a 3000-byte chunk give 3500 bytes: two
            // 1280-byte frames are sent and 940 bytes are kept.
            int leftoverSize = totalLength - offset; // 剩余大小 = 总大小 - 已发送大小
            leftoverData = new byte[leftoverSize];
            System.arraycopy(mergedData, offset, leftoverData, 0, leftoverSize);
        } else {
            leftoverData = null;
        }
    }

    /**
     * 发送中间帧或最后一帧音频数据（status = 1 或 status = 2）
     *
     * @param audioBuffer
     */
    private void sendRawAudio(byte[] audioBuffer, int dataLength, int status) {
        // Frames are dropped silently once the socket is closed or cleared.
        if (webSocket == null || !isWebSocketOpen) return;

        long now = System.currentTimeMillis();
        long interval = now - lastFrameSendTime;
        // For example, if the last send was 15 ms ago, this sleeps 25 ms; the sleep blocks the
        // executor, so queued chunks and the stop task wait behind it.
        if (interval < FRAME_INTERVAL && status != STATUS_FIRST_FRAME) {
            try {
                Thread.sleep(FRAME_INTERVAL - interval);
            } catch (InterruptedException ignored) {
            }
        }
        // Taken after the sleep so the next interval is measured from the actual send.
        lastFrameSendTime = System.currentTimeMillis();

        JsonObject root = new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        data.addProperty("audio", Base64.encodeToString(audioBuffer, 0, dataLength, Base64.NO_WRAP));
        root.add("data", data);

        String json = GsonUtil.toJson(root);
        // Checked again because the main-thread close task may have cleared the socket during the
        // sleep.
        if (webSocket != null && isWebSocketOpen) {
            webSocket.send(json);
        }
    }

    /**
     * 解析 ASR 服务的 JSON 响应
     */
    private void handleJsonMsg(String message) {
        // Runs on the socket's listener thread; a missing code or any malformed field ends in the
        // catch and is only logged.
        try {
            JsonObject msgJson = GsonUtil.fromJson(message, JsonObject.class);

            int code = msgJson.get("code").getAsInt();
            // A non-zero code is reported, but the session is not stopped here.
            if (code != 0) {
                String errMsg = msgJson.has("message") ? msgJson.get("message").getAsString() : "unknown error";
                LogUtil.error(TAG, "ASR Error code: " + code + ", message: " + errMsg);
                notifyError(new ErrorMsg(TAG, code, errMsg));
                return;
            }

            if (msgJson.has("data")) {
                JsonObject data = msgJson.getAsJsonObject("data");
                if (data.has("result")) {
                    JsonObject result = data.getAsJsonObject("result");
                    String text = parseTextResult(result);
                    // Results with empty text are skipped entirely, so their sub_end does not stop
                    // the session.
                    if (!TextUtils.isEmpty(text)) {
                        boolean subEnd = result.get("sub_end").getAsBoolean();
                        // sub_end true maps to status 2 (final), otherwise status 1 (partial).
                        int status = subEnd ? 2 : 1;
                        notifyASRData(new ASRData(status, text));

                        if (subEnd) {
                            stopASR();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "handleJsonMsg error: " + e.getMessage());
        }
    }

    /**
     * Concatenates every w of every cw of every ws entry in order. For example, ws
     * [{cw:[{w:"he"}]},{cw:[{w:"llo"}]}] gives "hello".
     */
    private String parseTextResult(JsonObject wsObject) {
        StringBuilder sb = new StringBuilder();

        if (wsObject.has("ws")) {
            for (JsonElement wsElement : wsObject.getAsJsonArray("ws")) {
                JsonObject wsItem = wsElement.getAsJsonObject();
                if (wsItem.has("cw")) {
                    for (JsonElement cwElement : wsItem.getAsJsonArray("cw")) {
                        JsonObject cwItem = cwElement.getAsJsonObject();
                        if (cwItem.has("w")) {
                            String cur = cwItem.get("w").getAsString();
                            sb.append(cur);
                        }
                    }
                }
            }
        }

        return sb.toString();
    }

    @Override
    public void stopASR() {
        // Queued behind every audio task already submitted, so the final flush follows all
        // recorded chunks.
        executorService.execute(() -> {
            // Runs while isASRRunning is still true; otherwise sendAudioData would return early
            // and drop leftoverData.
            sendAudioData(new byte[0], 0, STATUS_LAST_FRAME);

            isASRRunning = false;

            audioRecordUtil.stopRecord();

            isRecording = false;

            // Captured so the delayed close targets this session's socket even if a new startASR
            // replaces the field.
            final WebSocket closingSocket = webSocket;
            // The close runs on the main thread FRAME_INTERVAL ms after the last frame was queued.
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                if (closingSocket != null) {
                    closingSocket.close(1000, "finished");
                }
                // Fields are reset only if no newer session has installed its own socket in the
                // meantime.
                if (webSocket == closingSocket) {
                    webSocket = null;
                    isWebSocketOpen = false;
                }
            }, FRAME_INTERVAL);

            LogUtil.debug(TAG, "ASR stopped");
        });
    }

    @Override
    public void setASRTextListener(IDataCallback<ASRData> asrTextListener) {
        this.asrTextListener = asrTextListener;
    }

    @Override
    public boolean isASRRunning() {
        return isASRRunning;
    }

    @Override
    public boolean isRecording() {
        return isRecording;
    }

    private void notifyASRData(ASRData data) {
        if (data != null && asrTextListener != null) {
            asrTextListener.onResult(data);
        }
    }

    private void notifyError(ErrorMsg errorMsg) {
        if (errorListener != null && errorMsg != null) {
            errorListener.onResult(errorMsg);
        }
    }

    /**
     * Signs "host: H\ndate: D\nGET path HTTP/1.1" with HMAC-SHA256 under the secret, wraps the
     * Base64 signature in an authorization string, Base64-encodes that, and appends it with the
     * date and host as query parameters.
     */
    private String getAuthUrl(String baseUrl, String apiKey, String apiSecret) throws Exception {
        // java.net.URL and HttpUrl do not parse a wss scheme, so https is used for parsing and
        // swapped back at the end.
        URL url = new URL(baseUrl.replace("wss://", "https://"));
        // GMT with Locale.US gives English day and month names, e.g. "Mon, 01 Jan 2024 00:00:00
        // GMT".
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(Calendar.getInstance().getTime());

        // The signed lines follow the order named in headers="host date request-line".
        String preStr = "host: " + url.getHost() + "\n" +
                "date: " + date + "\n" +
                "GET " + url.getPath() + " HTTP/1.1";

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String sha = Base64.encodeToString(mac.doFinal(preStr.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);

        String authorization = String.format("api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"",
                apiKey, "hmac-sha256", "host date request-line", sha
        );
        String authBase64 = Base64.encodeToString(authorization.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        HttpUrl httpUrl = HttpUrl.parse(baseUrl.replace("wss://", "https://"));
        if (httpUrl == null) throw new Exception("Invalid base URL");

        return httpUrl.newBuilder()
                .addQueryParameter("authorization", authBase64)
                .addQueryParameter("date", date)
                .addQueryParameter("host", url.getHost())
                .build()
                .toString()
                .replace("https://", "wss://");
    }
}
