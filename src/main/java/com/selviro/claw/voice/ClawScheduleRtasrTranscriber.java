/*
 * Streams microphone audio to a speech recognizer and reports partial and final text through a
 * Listener. open takes a process-wide stream slot, then starts either a SparkOS WebSocket session
 * (China server type) or a SparkChain RTASR session (other regions) on one background thread.
 * startCapture runs a blocking AudioRecord loop on that same thread, which feeds each read buffer
 * to writeAudio. The static slot fields let only one stream run at a time across instances and add
 * a cooldown before the next start. Volatile flags coordinate caller threads, the executor and
 * network callbacks, and the error paths stop the recorder, tear down the recognizer and release
 * the slot.
 */
package com.selviro.claw.voice;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.SparkChainConfig;
import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.common.ApiType;
import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;
import com.sparkchain.audio.AudioEncoder;
import com.sparkchain.audio.AudioFormat;
import com.selviro.claw.R;
import com.selviro.claw.constant.Constant;
import com.selviro.claw.constant.Key;
import com.selviro.claw.data.response.UserInfo;
import com.selviro.claw.manager.KeyManager;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.GsonUtil;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.StringUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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

import okio.ByteString;

/**
 * Claw 智能调度专用转写器。
 * 国内服务走 SparkOS WebSocket，其余区域走 SparkChain RTASR。
 */
class ClawScheduleRtasrTranscriber implements StreamingAsrEngine {
    private static final String TAG = "ClawScheduleRtasrTranscriber";
    /**
     * 16 kHz mono 16-bit PCM is used for AudioRecord, as the sample_rate sent to SparkOS and as
     * the RTASR Speex encoder rate.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final String LANGUAGE_CHINESE = "cn";
    /**
     * Speex encoder input size and the lower bound for the AudioRecord buffer.
     */
    private static final int SPEEX_CHUNK_SIZE = 1280;
    /**
     * Frame status values in SparkOS requests: sendSparkOsAudio uses 0 for a session's first
     * frame, 1 afterwards, and 2 only for the empty closing frame from stopSparkOs.
     */
    private static final int STATUS_FIRST_FRAME = 0;
    private static final int STATUS_CONTINUE_FRAME = 1;
    private static final int STATUS_LAST_FRAME = 2;
    private static final String SPARKOS_BASE_URL = "wss://sparkos.xfyun.cn/v1/openapi/chat";
    /**
     * 1280 bytes of 16-bit mono at 16000 Hz is 640 samples, that is 40 ms of audio, which matches
     * FRAME_INTERVAL_MS so frames go out at about real-time pace.
     */
    private static final int FRAME_SIZE = 1280;
    private static final int FRAME_INTERVAL_MS = 40;
    /**
     * Cooldowns passed to releaseStreamSlot: the longer one after errors and the concurrency-limit
     * header code, the shorter one after a normal stop.
     */
    private static final long STREAM_BUSY_COOLDOWN_MS = 3500L;
    private static final long STREAM_STOP_COOLDOWN_MS = 1200L;
    /**
     * SparkOS header code for which handleSparkOsJson releases the slot with the busy cooldown.
     */
    private static final int ERROR_SPARKOS_CONCURRENCY_LIMIT = 11203;
    /**
     * Reported to the listener when no stream slot could be acquired in time.
     */
    private static final int ERROR_RTASR_SESSION_BUSY = -18021;
    /**
     * waitAndAcquireStreamSlot gives up after 4000 ms and checks the slot every 80 ms.
     */
    private static final long START_SLOT_WAIT_TIMEOUT_MS = 4000L;
    private static final long START_SLOT_CHECK_INTERVAL_MS = 80L;

    /**
     * Static, so the slot is shared by every instance in the process: streamSlotInUse marks a
     * running stream and nextStreamStartAt is the earliest wall-clock time a new one may start.
     * Both are read and written only under this lock.
     */
    private static final Object STREAM_SLOT_LOCK = new Object();
    /**
     * Set only when SparkChain init returns 0, so a failed init is retried at the next RTASR
     * start; it is never reset, so later server-type changes do not reinitialize the SDK.
     */
    private static boolean sparkChainInitialized;
    private static boolean streamSlotInUse;
    private static long nextStreamStartAt;

    private final Context appContext;
    /**
     * One thread: the open task, the capture loop and the close teardown run in submission order,
     * and while the capture loop runs, later tasks wait for it to end.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(ClawApiLogger.interceptor("ScheduleRtasr"))
            .build();

    /**
     * One-way; after close, open, startCapture, pauseCapture and close return at once.
     */
    private volatile boolean closed;
    /**
     * True while a session is wanted; clearing it cancels the slot wait and the WebSocket-open
     * wait.
     */
    private volatile boolean sessionRequested;
    /**
     * Run condition of the capture loop; setting it before a session is ready makes the pending
     * open task continue into capture.
     */
    private volatile boolean recording;
    /**
     * starting and sessionOpening block duplicate startCapture and open calls while a start is in
     * flight.
     */
    private volatile boolean starting;
    private volatile boolean sessionOpening;
    /**
     * Set by the matching start path and cleared by its stop or error path; isRecognizerRunning
     * reads the one that matches activeServerType.
     */
    private volatile boolean rtasrRunning;
    private volatile boolean webSocketRunning;

    private StreamingAsrSessionConfig sessionConfig = StreamingAsrSessionConfig.builder().build();
    private Listener listener;
    private AudioRecord audioRecord;
    private RTASR rtasr;
    private AudioEncoder encoder;
    private WebSocket webSocket;
    /**
     * SparkOS framing state: frames sent this session (0 selects the first-frame status), bytes
     * from earlier reads that did not fill a frame, and the time of the last send for pacing.
     */
    private int frameCount;
    private byte[] leftoverData;
    private long lastFrameSendTime;
    /**
     * True only while this instance owns the static slot, which makes repeated releaseStreamSlot
     * calls do nothing after the first.
     */
    private boolean holdsStreamSlot;
    /**
     * Chosen at each startRecognizer call; selects the route in isRecognizerRunning and
     * writeAudio.
     */
    private int activeServerType = Constant.SERVER_TYPE_CHINA;

    ClawScheduleRtasrTranscriber(Context context) {
        // Only the application context is kept; it supplies strings, the package name and the
        // SparkChain init context.
        appContext = context.getApplicationContext();
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts a session asynchronously: keys are checked first, then the executor waits for the
     * stream slot and starts the recognizer, and if startCapture already set recording the same
     * task goes on into the capture loop. A call while running only repeats onReady, and one while
     * a start is pending is ignored.
     */
    @Override
    public synchronized void open(StreamingAsrSessionConfig config) {
        if (closed) {
            return;
        }
        // A null config keeps the previous one.
        if (config != null) {
            sessionConfig = config;
        }
        if (isRecognizerRunning()) {
            if (listener != null) {
                listener.onReady();
            }
            return;
        }
        if (sessionOpening) {
            return;
        }

        // Set before the async key check so close or a transport failure can cancel the later
        // steps by clearing it.
        sessionRequested = true;
        sessionOpening = true;
        if (listener != null) {
            listener.onConnecting();
        }
        KeyManager.getInstance().checkInit(new KeyManager.IKeyCallback() {
            @Override
            public void onSuccess() {
                try {
                executor.execute(() -> {
                    boolean ready = false;
                    try {
                        // close may have run between the key check and this task.
                        if (!sessionRequested) {
                            return;
                        }
                        // Can block this executor thread for up to 4000 ms.
                        if (!waitAndAcquireStreamSlot()) {
                            LogUtil.error(TAG, "RTASR stream slot busy");
                            if (sessionRequested && listener != null) {
                                listener.onError(ERROR_RTASR_SESSION_BUSY, appContext.getString(R.string.claw_asr_releasing), true);
                            }
                            // Clearing both flags lets a later startCapture start afresh instead
                            // of being ignored as a duplicate.
                            sessionRequested = false;
                            recording = false;
                            return;
                        }
                        // When recording is true, startAudioRecord blocks here until capture
                        // stops, so the finally block below runs only after capture ends.
                        ready = startRecognizer();
                        if (recording && ready) {
                            startAudioRecord();
                        }
                    } finally {
                        // Runs on every exit, including the slot-busy return: a failed start tears
                        // down any half-opened recognizer and releases the slot with the short
                        // cooldown, which does nothing if the slot was never taken.
                        sessionOpening = false;
                        starting = false;
                        if (!ready) {
                            stopRecognizer();
                            releaseStreamSlot(STREAM_STOP_COOLDOWN_MS);
                        }
                    }
                });
                } catch (RejectedExecutionException e) {
                    sessionOpening = false;
                    starting = false;
                    LogUtil.info(TAG, "ASR open skipped after close");
                }
            }

            @Override
            public void onFail() {
                // Resets every start flag so the next open or startCapture is not treated as
                // pending.
                sessionOpening = false;
                starting = false;
                sessionRequested = false;
                recording = false;
                LogUtil.error(TAG, "KeyManager init failed before ASR open");
                if (listener != null) {
                    listener.onError(-18020, appContext.getString(R.string.claw_asr_key_init_failed), true);
                }
            }
        });
    }

    /**
     * Marks capture as wanted before anything starts. With a live recognizer the capture loop
     * starts directly on the executor; otherwise open starts a session that picks up
     * recording=true. Calls while recording or starting are ignored.
     */
    @Override
    public synchronized void startCapture() {
        if (closed) {
            return;
        }
        if (recording || starting) {
            LogUtil.info(TAG, "ignore duplicate capture recording=" + recording + ", starting=" + starting);
            return;
        }
        starting = true;
        recording = true;
        if (listener != null) {
            listener.onConnecting();
        }
        if (isRecognizerRunning()) {
            // recording is checked again inside the task because pauseCapture or close may clear
            // it before the task runs.
            executor.execute(() -> {
                try {
                    if (recording) {
                        LogUtil.info(TAG, "reuse active recognizer");
                        startAudioRecord();
                    }
                } finally {
                    starting = false;
                }
            });
            return;
        }
        // open is synchronized on this instance too, so this reentrant call is allowed; if an open
        // is already pending it returns and that task sees recording=true.
        open(sessionConfig);
    }

    /**
     * Stops audio capture but keeps the recognizer session and stream slot, so the next
     * startCapture can reuse them.
     */
    @Override
    public void pauseCapture() {
        if (closed) {
            return;
        }
        // Clearing recording ends the capture loop on its next pass.
        recording = false;
        starting = false;
        executor.execute(this::stopAudioRecord);
        // Also stops the recorder on the caller's thread, because the queued call cannot run while
        // the executor thread is still inside the capture loop.
        stopAudioRecord();
    }

    /**
     * Flags are cleared at once so the waits and the capture loop end; the recognizer teardown,
     * slot release and onClosed then run on the executor after any task already queued.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        sessionRequested = false;
        recording = false;
        starting = false;
        sessionOpening = false;
        stopAudioRecord();
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {
            stopAudioRecord();
            stopRecognizer();
            releaseStreamSlot(STREAM_STOP_COOLDOWN_MS);
            if (listener != null) {
                listener.onClosed();
            }
        });
        // shutdown still runs the task queued above before the thread ends; later execute calls
        // throw RejectedExecutionException.
        executor.shutdown();
    }

    void release() {
        close();
    }

    @Override
    public boolean isSessionReady() {
        // Ready means the transport of the active server type is up, not that capture has begun.
        return isRecognizerRunning();
    }

    @Override
    public boolean isCapturing() {
        return recording;
    }

    /**
     * Polls until the static slot is free and its cooldown has passed, then claims it for this
     * instance. Returns false when sessionRequested is cleared, the 4000 ms deadline passes or the
     * thread is interrupted.
     */
    private boolean waitAndAcquireStreamSlot() {
        long deadline = System.currentTimeMillis() + START_SLOT_WAIT_TIMEOUT_MS;
        while (sessionRequested && System.currentTimeMillis() < deadline) {
            long sleepMs;
            synchronized (STREAM_SLOT_LOCK) {
                long now = System.currentTimeMillis();
                if (!streamSlotInUse && now >= nextStreamStartAt) {
                    streamSlotInUse = true;
                    holdsStreamSlot = true;
                    return true;
                }
                long waitMs = Math.max(0L, nextStreamStartAt - now);
                // Math.max(80, waitMs) is at least 80 and the outer min caps it at 80, so each
                // pass sleeps 80 ms; with 1000 ms of cooldown left the slot is checked about 13
                // more times before it frees.
                sleepMs = Math.min(START_SLOT_CHECK_INTERVAL_MS, Math.max(START_SLOT_CHECK_INTERVAL_MS, waitMs));
            }
            try {
                // Sleeping outside the lock lets other instances release the slot meanwhile.
                Thread.sleep(sleepMs);
            } catch (InterruptedException e) {
                // Restores the interrupt flag on the executor thread.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Frees the slot only if this instance holds it and moves the next allowed start to now plus
     * the cooldown, never earlier than a time already set; a 1200 ms release at T after another
     * release set T+3500 keeps T+3500.
     */
    private void releaseStreamSlot(long cooldownMs) {
        synchronized (STREAM_SLOT_LOCK) {
            if (!holdsStreamSlot) {
                return;
            }
            holdsStreamSlot = false;
            streamSlotInUse = false;
            nextStreamStartAt = Math.max(nextStreamStartAt, System.currentTimeMillis() + cooldownMs);
        }
    }

    /**
     * Reads the server type at each start, so a settings change takes effect at the next session;
     * CHINA goes to SparkOS and every other type to RTASR.
     */
    private boolean startRecognizer() {
        int configuredServerType = SettingsManager.getInstance().getServerType();
        int resolvedServerType = resolveServerType(configuredServerType);
        activeServerType = resolvedServerType;

        if (resolvedServerType == Constant.SERVER_TYPE_CHINA) {
            return startSparkOs(configuredServerType, resolvedServerType);
        }

        return startRtasr(configuredServerType, resolvedServerType);
    }

    /**
     * Opens the SparkOS WebSocket, blocks until onOpen, failure or a 5 s timeout, then reports
     * onReady or onError and returns whether the socket is open.
     */
    private boolean startSparkOs(int configuredServerType, int resolvedServerType) {
        if (webSocketRunning) {
            return true;
        }
        int ret;
        LogUtil.info(TAG, "prepare SparkOS configuredServerType=" + configuredServerType
                + ", resolvedServerType=" + resolvedServerType
                + ", isOversea=" + SettingsManager.getInstance().isOversea()
                + ", appIdEmpty=" + StringUtil.isNullOrEmpty(Key.getIflyAppId())
                + ", apiKeyEmpty=" + StringUtil.isNullOrEmpty(Key.getIflyApiKey())
                + ", apiSecretEmpty=" + StringUtil.isNullOrEmpty(Key.getIflyApiSecret()));
        try {
            String authUrl = getAuthUrl(SPARKOS_BASE_URL, Key.getIflyApiKey(), Key.getIflyApiSecret());
            // Framing state starts from zero so the first audio frame carries the first-frame
            // status.
            frameCount = 0;
            leftoverData = null;
            lastFrameSendTime = 0L;
            webSocketRunning = false;
            // OkHttp calls these callbacks on its own threads, while the rest of this method runs
            // on the executor.
            webSocket = okHttpClient.newWebSocket(new Request.Builder().url(authUrl).build(), ClawApiLogger.webSocketListener("ScheduleRtasr", new WebSocketListener() {
                @Override
                public void onOpen(WebSocket socket, Response response) {
                    // Setting this flag ends waitForWebSocketOpen.
                    webSocketRunning = true;
                    LogUtil.info(TAG, "SparkOS WebSocket onOpen");
                }

                @Override
                public void onMessage(WebSocket socket, ByteString bytes) {
                    handleSparkOsJson(bytes.string(StandardCharsets.UTF_8));
                }

                @Override
                public void onMessage(WebSocket socket, String text) {
                    handleSparkOsJson(text);
                }

                @Override
                public void onFailure(WebSocket socket, Throwable t, Response response) {
                    // Captured before clearing so onError is sent only when audio was being
                    // recorded; a failure while connecting is reported by startSparkOs after the
                    // wait.
                    boolean wasRecording = recording;
                    webSocketRunning = false;
                    recording = false;
                    // Ends a pending waitForWebSocketOpen at once instead of after 5 s.
                    sessionRequested = false;
                    LogUtil.error(TAG, "SparkOS WebSocket onFailure: " + t.getMessage());
                    stopAudioRecord();
                    // stopSparkOs runs with webSocketRunning already false, so its closing frame
                    // is skipped and only close is attempted.
                    stopSparkOs();
                    // Failures release with the longer busy cooldown.
                    releaseStreamSlot(STREAM_BUSY_COOLDOWN_MS);
                    if (wasRecording && listener != null) {
                        listener.onError(-2, t == null ? appContext.getString(R.string.claw_asr_connect_error) : t.getMessage(), true);
                    }
                }

                @Override
                public void onClosed(WebSocket socket, int code, String reason) {
                    webSocketRunning = false;
                    // Clears the field only when it still refers to this socket, so a close of an
                    // old socket does not drop a newer one.
                    if (socket == webSocket) {
                        webSocket = null;
                    }
                    // Covers a close from the server side; the call does nothing if a stop path
                    // already released.
                    releaseStreamSlot(STREAM_STOP_COOLDOWN_MS);
                    LogUtil.info(TAG, "SparkOS WebSocket onClosed: " + reason);
                }
            }));
            // Blocks the executor thread; the connection result arrives through the callbacks
            // above.
            waitForWebSocketOpen();
        } catch (Exception e) {
            webSocketRunning = false;
            LogUtil.error(TAG, "SparkOS WebSocket start failed: " + e.getMessage());
        }
        // ret is only logged: 0 when open, -1 otherwise.
        ret = webSocketRunning ? 0 : -1;
        LogUtil.info(TAG, "start SparkOS ret=" + ret);
        if (listener != null) {
            if (webSocketRunning) {
                listener.onReady();
            } else {
                listener.onError(-1, appContext.getString(R.string.claw_asr_connect_failed), true);
            }
        }
        return webSocketRunning;
    }

    /**
     * A non-zero header code ends the session and reports it; otherwise payload.iat.text is
     * Base64-decoded into a JSON result whose words are joined and passed to onText with its final
     * flag.
     */
    private void handleSparkOsJson(String raw) {
        ClawApiLogger.log("ScheduleRtasr", "decoded response body=" + raw);

        try {
            JsonObject jsonObject = GsonUtil.fromJson(raw, JsonObject.class);
            if (jsonObject == null) {
                return;
            }
            if (jsonObject.has("header") && jsonObject.getAsJsonObject("header").has("code")) {
                int code = jsonObject.getAsJsonObject("header").get("code").getAsInt();
                if (code != 0) {
                    LogUtil.error(TAG, "SparkOS server error: " + raw);
                    recording = false;
                    webSocketRunning = false;
                    stopAudioRecord();
                    stopSparkOs();
                    // Code 11203 gets the 3500 ms cooldown, any other non-zero code 1200 ms.
                    releaseStreamSlot(code == ERROR_SPARKOS_CONCURRENCY_LIMIT ? STREAM_BUSY_COOLDOWN_MS : STREAM_STOP_COOLDOWN_MS);
                    if (listener != null) {
                        listener.onError(code, resolveSparkOsErrorMessage(jsonObject, code), true);
                    }
                    return;
                }
            }

            if (jsonObject.has("payload")) {
                JsonObject payload = jsonObject.getAsJsonObject("payload");
                if (payload.has("iat")) {
                    String base64Text = payload.getAsJsonObject("iat").get("text").getAsString();
                    // The decoded text is itself JSON, read by parseIatText and parseIatFinal.
                    String decoded = new String(Base64.decode(base64Text, Base64.NO_WRAP), StandardCharsets.UTF_8);
                    String text = clearLeadingPunctuation(parseIatText(decoded));
                    boolean isFinal = parseIatFinal(decoded);
                    LogUtil.info(TAG, "SparkOS IAT final=" + isFinal + ", text=" + text);
                    // Results that are empty after stripping leading punctuation are dropped.
                    if (listener != null && !text.isEmpty()) {
                        listener.onText(text, isFinal);
                    }
                }
            }
        } catch (Exception e) {
            // Malformed messages are logged and ignored; the session keeps running.
            LogUtil.error(TAG, "handle SparkOS json error: " + e.getMessage());
        }
    }

    /**
     * Joins text.ws[].cw[].w in order; for ws [{cw:[{w:"你"}]},{cw:[{w:"好"}]}] it returns "你好". Any
     * parse error gives an empty string, which the caller drops.
     */
    private String parseIatText(String json) {
        try {
            JsonObject jsonObject = GsonUtil.fromJson(json, JsonObject.class);
            StringBuilder sb = new StringBuilder();
            if (jsonObject != null && jsonObject.has("text") && jsonObject.getAsJsonObject("text").has("ws")) {
                for (JsonElement wsItem : jsonObject.getAsJsonObject("text").getAsJsonArray("ws")) {
                    for (JsonElement cwItem : wsItem.getAsJsonObject().getAsJsonArray("cw")) {
                        sb.append(cwItem.getAsJsonObject().get("w").getAsString());
                    }
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Final only when the top-level ls is true; a missing or unparsable ls counts as partial.
     */
    private boolean parseIatFinal(String json) {
        try {
            JsonObject jsonObject = GsonUtil.fromJson(json, JsonObject.class);
            return jsonObject != null && jsonObject.has("ls") && jsonObject.get("ls").getAsBoolean();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Prefers the server's header.message and falls back to a localized text containing the code.
     */
    private String resolveSparkOsErrorMessage(JsonObject root, int code) {
        try {
            JsonObject header = root.getAsJsonObject("header");
            if (header != null && header.has("message")) {
                return header.get("message").getAsString();
            }
        } catch (Exception ignored) {
        }
        return appContext.getString(R.string.claw_asr_sparkos_error, code);
    }

    /**
     * Polls every 50 ms for up to 5000 ms, ending early when onOpen sets webSocketRunning or
     * sessionRequested is cleared; interrupts are swallowed, so only those conditions or the
     * deadline end the wait.
     */
    private void waitForWebSocketOpen() {
        long deadline = System.currentTimeMillis() + 5000L;
        while (sessionRequested && !webSocketRunning && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Builds the signed URL: an HMAC-SHA256 over host, GMT date and GET request line, keyed by the
     * API secret and Base64-encoded, goes into an authorization string that is Base64-encoded
     * again and sent as a query parameter with date and host.
     */
    private String getAuthUrl(String hostUrl, String apiKey, String apiSecret) throws Exception {
        // OkHttp's HttpUrl parses only http and https, so https is used while building and swapped
        // back to wss at the end.
        URL url = new URL(hostUrl.replace("wss://", "https://"));
        // Locale.US keeps English day and month names on any device; the signed date and the date
        // parameter are the same string.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(Calendar.getInstance().getTime());
        // Three newline-joined lines, in the order named by the headers list in the authorization
        // string.
        String signatureOrigin = "host: " + url.getHost() + "\n" +
                "date: " + date + "\n" +
                "GET " + url.getPath() + " HTTP/1.1";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = Base64.encodeToString(mac.doFinal(signatureOrigin.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String authorizationOrigin = String.format("api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"", apiKey, "hmac-sha256", "host date request-line", signature);
        String authorization = Base64.encodeToString(authorizationOrigin.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return HttpUrl.parse(hostUrl.replace("wss://", "https://"))
                .newBuilder()
                .addQueryParameter("authorization", authorization)
                .addQueryParameter("date", date)
                .addQueryParameter("host", url.getHost())
                .build()
                .toString()
                .replace("https://", "wss://");
    }

    /**
     * Sends one audio frame as a JSON text message, paced to at least 40 ms after the previous
     * send: if the last send was 15 ms ago it sleeps 25 ms first. Does nothing unless the socket
     * is open.
     */
    private void sendSparkOsAudio(byte[] data, int length, int statusOverride) {
        if (webSocket == null || !webSocketRunning) {
            return;
        }
        long waitTime = System.currentTimeMillis() - lastFrameSendTime;
        if (waitTime < FRAME_INTERVAL_MS) {
            try {
                Thread.sleep(FRAME_INTERVAL_MS - waitTime);
            } catch (InterruptedException ignored) {
            }
        }
        lastFrameSendTime = System.currentTimeMillis();

        // Any status other than LAST is recomputed from frameCount: 0 for the session's first
        // frame, 1 after it.
        int status = statusOverride;
        if (status != STATUS_LAST_FRAME && frameCount == 0) {
            status = STATUS_FIRST_FRAME;
        } else if (status != STATUS_LAST_FRAME) {
            status = STATUS_CONTINUE_FRAME;
        }

        JsonObject request = new JsonObject();

        JsonObject header = new JsonObject();
        header.addProperty("app_id", Key.getIflyAppId());
        header.addProperty("uid", resolveUid());
        header.addProperty("status", status);
        header.addProperty("stmid", "1");
        header.addProperty("scene", "sos_app");
        header.addProperty("interact_mode", "continuous");
        request.add("header", header);

        JsonObject parameter = new JsonObject();
        JsonObject iat = new JsonObject();
        JsonObject domain = new JsonObject();
        domain.addProperty("encoding", "utf8");
        domain.addProperty("compress", "raw");
        domain.addProperty("format", "json");
        iat.add("iat", domain);
        iat.addProperty("vgap", 50);
        parameter.add("iat", iat);
        request.add("parameter", parameter);

        JsonObject payload = new JsonObject();
        JsonObject audio = new JsonObject();
        audio.addProperty("status", status);
        // Only the first length bytes are encoded; the closing frame sends an empty string.
        audio.addProperty("audio", Base64.encodeToString(data, 0, length, Base64.NO_WRAP));
        audio.addProperty("encoding", "raw");
        audio.addProperty("sample_rate", SAMPLE_RATE);
        audio.addProperty("channels", 1);
        audio.addProperty("bit_depth", 16);
        audio.addProperty("frame_size", 0);
        payload.add("audio", audio);
        request.add("payload", payload);

        // Logs only the first and the closing request, with the audio replaced by its byte count;
        // deepCopy leaves the sent request unchanged.
        if (frameCount == 0 || status == STATUS_LAST_FRAME) {
            JsonObject logRequest = request.deepCopy();
            logRequest.getAsJsonObject("payload").getAsJsonObject("audio")
                    .addProperty("audio", "[pcm omitted; bytes=" + length + "]");
            ClawApiLogger.log("ScheduleRtasr", "request body=" + logRequest);
        }

        webSocket.send(GsonUtil.toJson(request));
        // Counted after each send, so the next frame gets the continue status.
        frameCount++;
    }

    /**
     * Splits any read size into exact 1280-byte frames and carries the remainder to the next call:
     * reads of 3000 bytes send two frames and keep 440; the next 3000 become 3440, send two frames
     * and keep 880.
     */
    private void processSparkOsAudio(byte[] buffer, int len) {
        byte[] bufferToSend;
        if (leftoverData != null && leftoverData.length > 0) {
            bufferToSend = new byte[leftoverData.length + len];
            System.arraycopy(leftoverData, 0, bufferToSend, 0, leftoverData.length);
            System.arraycopy(buffer, 0, bufferToSend, leftoverData.length, len);
            leftoverData = null;
        } else {
            bufferToSend = new byte[len];
            System.arraycopy(buffer, 0, bufferToSend, 0, len);
        }

        int offset = 0;
        while (offset + FRAME_SIZE <= bufferToSend.length) {
            byte[] frame = new byte[FRAME_SIZE];
            System.arraycopy(bufferToSend, offset, frame, 0, FRAME_SIZE);
            sendSparkOsAudio(frame, FRAME_SIZE, STATUS_CONTINUE_FRAME);
            offset += FRAME_SIZE;
        }

        if (offset < bufferToSend.length) {
            leftoverData = new byte[bufferToSend.length - offset];
            System.arraycopy(bufferToSend, offset, leftoverData, 0, leftoverData.length);
        }
    }

    /**
     * Clears framing, sends the empty closing frame if the socket is still marked open, and closes
     * with code 1000; repeat calls find webSocket null and only clear the flag.
     */
    private void stopSparkOs() {
        leftoverData = null;
        frameCount = 0;
        if (webSocket != null) {
            try {
                sendSparkOsAudio(new byte[0], 0, STATUS_LAST_FRAME);
                webSocket.close(1000, "stop");
            } catch (RuntimeException e) {
                LogUtil.error(TAG, "stop SparkOS failed: " + e.getMessage());
            }
            webSocket = null;
        }
        webSocketRunning = false;
    }

    /**
     * Creates and starts a SparkChain RTASR session for the resolved region and returns true when
     * start returns 0; an already running session is reused.
     */
    private boolean startRtasr(int configuredServerType, int resolvedServerType) {
        if (rtasrRunning) {
            return true;
        }
        ensureSparkChainInitialized();

        String rtasrKey = Key.getIflyRtasrKey();
        LogUtil.info(TAG, "prepare RTASR configuredServerType=" + configuredServerType
                + ", resolvedServerType=" + resolvedServerType
                + ", isOversea=" + SettingsManager.getInstance().isOversea()
                + ", appIdEmpty=" + StringUtil.isNullOrEmpty(Key.getIflyAppId())
                + ", apiKeyEmpty=" + StringUtil.isNullOrEmpty(Key.getIflyApiKey())
                + ", apiSecretEmpty=" + StringUtil.isNullOrEmpty(Key.getIflyApiSecret())
                + ", rtasrKeyEmpty=" + StringUtil.isNullOrEmpty(rtasrKey));
        // EU and SG use the region constructor without the RTASR key, and SG also creates the
        // Speex wideband encoder that writeAudio uses; any other type uses the RTASR key.
        if (resolvedServerType == Constant.SERVER_TYPE_EU) {
            rtasr = new RTASR(null, RegionType.EU_TYPE);
        } else if (resolvedServerType == Constant.SERVER_TYPE_SG) {
            rtasr = new RTASR(null, RegionType.SG_TYPE);
            encoder = new AudioEncoder(AudioFormat.SPEEX_WB, SAMPLE_RATE, 7);
        } else {
            rtasr = new RTASR(rtasrKey);
        }

        // Callbacks come from the SDK; a result status of 2 is reported as final.
        rtasr.registerCallbacks(new RTASRCallbacks() {
            @Override
            public void onResult(RTASR.RtAsrResult result, Object object) {
                if (listener != null && result != null) {
                    String text = clearLeadingPunctuation(result.getData());
                    if (text.length() != 0) {
                        listener.onText(text, result.getStatus() == 2);
                    }
                }
            }

            @Override
            public void onError(RTASR.RtAsrError error, Object object) {
                // A null error is reported as -1.
                int code = error == null ? -1 : error.getCode();
                LogUtil.error(TAG, "RTASR error code=" + code);
                recording = false;
                stopAudioRecord();
                stopRtasr();
                releaseStreamSlot(STREAM_BUSY_COOLDOWN_MS);
                if (listener != null) {
                    listener.onError(code, appContext.getString(R.string.claw_asr_error_code, code), true);
                }
                rtasrRunning = false;
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }
        });

        // EU and SG sessions set the zh_cn language and the Ost options; any other type uses the
        // short language code and the normal transcription type.
        if (resolvedServerType == Constant.SERVER_TYPE_EU || resolvedServerType == Constant.SERVER_TYPE_SG) {
            rtasr.lang("zh_cn");
            rtasr.OstAccent("mandarin");
            rtasr.OstDomain("iat");
            rtasr.OstDwa("wpgs");
        } else {
            rtasr.lang(LANGUAGE_CHINESE);
            rtasr.transType("normal");
        }
        rtasr.vadMdn(2);
        if (resolvedServerType == Constant.SERVER_TYPE_SG) {
            // Declares Speex input, matching the encoder created for SG above.
            rtasr.OstEncoding("speex");
        }

        int ret = rtasr.start("ClawScheduleRtasrTranscriber");
        // A non-zero ret leaves rtasr set; open's finally block tears it down because this returns
        // false.
        rtasrRunning = ret == 0;
        LogUtil.info(TAG, "start RTASR ret=" + ret);
        if (listener != null) {
            if (ret == 0) {
                listener.onReady();
            } else {
                listener.onError(ret, appContext.getString(R.string.claw_asr_start_failed, ret), true);
            }
        }
        return rtasrRunning;
    }

    /**
     * Initializes the SparkChain SDK once per process with the app keys, user id and an API type:
     * the Chinese one when the type resolves to CHINA, the SG one for every other type.
     */
    private void ensureSparkChainInitialized() {
        if (sparkChainInitialized) {
            return;
        }
        int serverType = SettingsManager.getInstance().getServerType();
        int resolvedServerType = resolveServerType(serverType);
        SparkChainConfig config = SparkChainConfig.builder();
        config.appID(Key.getIflyAppId())
                .apiKey(Key.getIflyApiKey())
                .apiSecret(Key.getIflyApiSecret())
                .uid(resolveUid())
                .apiType(resolvedServerType == Constant.SERVER_TYPE_CHINA ? ApiType.TYPE_CH : ApiType.TYPE_SG)
                .logPath(LogUtil.getCurrentLogFilePrefix() + "sparkchain.log")
                .logLevel(0);
        int ret = SparkChain.getInst().init(appContext, config);
        sparkChainInitialized = ret == 0;
        LogUtil.info(TAG, "init SparkChain ret=" + ret);
    }

    /**
     * The logged-in user's uuid, else their uid, else the app package name when there is no user
     * or both ids are empty.
     */
    private String resolveUid() {
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo != null) {
            if (!StringUtil.isNullOrEmpty(userInfo.getUuid())) {
                return userInfo.getUuid();
            }
            if (!StringUtil.isNullOrEmpty(userInfo.getUid())) {
                return userInfo.getUid();
            }
        }
        return appContext.getPackageName();
    }

    /**
     * AUTO resolves to SG when the device is marked oversea and CHINA otherwise; any explicit type
     * is returned unchanged.
     */
    private int resolveServerType(int configuredServerType) {
        if (configuredServerType != Constant.SERVER_TYPE_AUTO) {
            return configuredServerType;
        }
        return SettingsManager.getInstance().isOversea()
                ? Constant.SERVER_TYPE_SG
                : Constant.SERVER_TYPE_CHINA;
    }

    /**
     * Runs the blocking capture loop on the executor thread: opens a 16 kHz mono 16-bit recorder,
     * reads into one reused buffer while recording is true and hands each read to writeAudio.
     * Start, init and read failures are reported and end the loop.
     */
    private void startAudioRecord() {
        int minBufferSize = AudioRecord.getMinBufferSize(
                SAMPLE_RATE,
                android.media.AudioFormat.CHANNEL_IN_MONO,
                android.media.AudioFormat.ENCODING_PCM_16BIT
        );
        LogUtil.info(TAG, "AudioRecord minBufferSize=" + minBufferSize);
        // getMinBufferSize returns a negative error code for unsupported parameters; that code is
        // passed to onError.
        if (minBufferSize <= 0) {
            LogUtil.error(TAG, "AudioRecord invalid minBufferSize=" + minBufferSize);
            if (listener != null) {
                listener.onError(minBufferSize, appContext.getString(R.string.claw_asr_mic_buffer_failed, minBufferSize), true);
            }
            recording = false;
            return;
        }

        // The buffer is at least 1280 bytes; a 640-byte minimum, for example, becomes 1280.
        int bufferSize = Math.max(minBufferSize, SPEEX_CHUNK_SIZE);
        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE,
                android.media.AudioFormat.CHANNEL_IN_MONO,
                android.media.AudioFormat.ENCODING_PCM_16BIT,
                bufferSize
        );
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            LogUtil.error(TAG, "AudioRecord init failed, state=" + audioRecord.getState());
            if (listener != null) {
                listener.onError(audioRecord.getState(), appContext.getString(R.string.claw_asr_mic_init_failed, audioRecord.getState()), true);
            }
            stopAudioRecord();
            recording = false;
            return;
        }
        try {
            audioRecord.startRecording();
            LogUtil.info(TAG, "AudioRecord start success, bufferSize=" + bufferSize);
            if (listener != null) {
                listener.onCaptureStarted(bufferSize);
            }
            byte[] buffer = new byte[bufferSize];
            boolean loggedFirstRead = false;
            boolean loggedFirstWrite = false;
            while (recording) {
                // Read through a local copy because stopAudioRecord on another thread can null the
                // field.
                AudioRecord record = audioRecord;
                if (record == null) {
                    return;
                }
                int read = record.read(buffer, 0, buffer.length);
                // Audio read while the recognizer is not running is dropped, as is a zero-length
                // read.
                if (read > 0 && isRecognizerRunning()) {
                    if (!loggedFirstRead) {
                        LogUtil.info(TAG, "AudioRecord first audio read size=" + read);
                        loggedFirstRead = true;
                        if (listener != null) {
                            listener.onFirstAudioData(read);
                        }
                    }
                    writeAudio(buffer, read);
                    if (!loggedFirstWrite) {
                        LogUtil.info(TAG, "Recognizer first audio write size=" + read);
                        loggedFirstWrite = true;
                    }
                } else if (read < 0) {
                    LogUtil.error(TAG, "AudioRecord read failed, code=" + read);
                    if (listener != null) {
                        listener.onError(read, appContext.getString(R.string.claw_asr_mic_read_failed, read), true);
                    }
                    recording = false;
                }
            }
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "AudioRecord failed: " + e.getMessage());
            if (listener != null) {
                listener.onError(-1, appContext.getString(R.string.claw_asr_mic_start_failed, e.getMessage()), true);
            }
        } finally {
            // Releases the recorder on every exit from the loop, including a thrown exception.
            stopAudioRecord();
        }
    }

    /**
     * Only the transport of the active server type counts; a flag left set by the other one is
     * ignored.
     */
    private boolean isRecognizerRunning() {
        return (activeServerType == Constant.SERVER_TYPE_CHINA && webSocketRunning && webSocket != null)
                || (activeServerType != Constant.SERVER_TYPE_CHINA && rtasrRunning && rtasr != null);
    }

    /**
     * China audio is framed for SparkOS; SG with an encoder Speex-encodes 1280-byte chunks, so
     * 3000 bytes become chunks of 1280, 1280 and 440; any other region gets a copy of the raw PCM.
     */
    private void writeAudio(byte[] buffer, int len) {
        if (activeServerType == Constant.SERVER_TYPE_CHINA) {
            processSparkOsAudio(buffer, len);
            return;
        }
        if (activeServerType == Constant.SERVER_TYPE_SG && encoder != null) {
            for (int offset = 0; offset < len; offset += SPEEX_CHUNK_SIZE) {
                int size = Math.min(SPEEX_CHUNK_SIZE, len - offset);
                byte[] chunk = new byte[size];
                System.arraycopy(buffer, offset, chunk, 0, size);
                byte[] encoded = encoder.encode(chunk, false);
                if (encoded != null) {
                    rtasr.write(encoded.clone());
                }
            }
            return;
        }
        byte[] data = new byte[len];
        System.arraycopy(buffer, 0, data, 0, len);
        rtasr.write(data);
    }

    /**
     * Stops and releases the recorder, ignoring runtime errors from either call, and clears the
     * field; does nothing when none is open. Called from the caller's thread as well as the
     * executor.
     */
    private void stopAudioRecord() {
        if (audioRecord == null) {
            return;
        }
        try {
            audioRecord.stop();
        } catch (RuntimeException ignored) {
        }
        try {
            audioRecord.release();
        } catch (RuntimeException ignored) {
        }
        audioRecord = null;
    }

    /**
     * Stops both transports, since either may be half-started when a start fails.
     */
    private void stopRecognizer() {
        stopSparkOs();
        stopRtasr();
    }

    /**
     * Stops RTASR and finishes the Speex encoder if one exists; rtasrRunning ends false even when
     * stop throws.
     */
    private void stopRtasr() {
        if (rtasr != null) {
            try {
                rtasr.stop();
            } catch (RuntimeException e) {
                LogUtil.error(TAG, "stop RTASR failed: " + e.getMessage());
            }
            rtasr = null;
        }
        if (encoder != null) {
            encoder.finish();
            encoder = null;
        }
        rtasrRunning = false;
    }

    /**
     * Strips leading ASCII punctuation, whitespace and the listed full-width marks, then trims:
     * "，。 你好 " becomes "你好". Null gives an empty string.
     */
    private String clearLeadingPunctuation(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceFirst("^[\\p{Punct}\\s，。！？、；：]+", "").trim();
    }
}
