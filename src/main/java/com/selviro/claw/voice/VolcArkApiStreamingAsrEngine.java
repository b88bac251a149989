/*
 * Streams 16 kHz mono 16-bit PCM to a speech-recognition WebSocket using a binary framed protocol,
 * and turns the server's JSON results into text callbacks. open(), or startCapture() which calls
 * it, checks the auth settings; then, on a single worker thread, it connects and waits up to 5 s
 * for onOpen to send the gzip-compressed JSON parameter frame, and starts the microphone loop if
 * capture was requested. Audio comes from the microphone or, in external mode, through
 * acceptAudio. It is regrouped into 3200-byte frames, gzipped and paced about 100 ms apart, and
 * finishCapture sends the remainder as the last frame. Server frames arrive on OkHttp callback
 * threads, where they are parsed, decompressed and deduplicated before reaching the listener.
 * Volatile flags carry state between the caller, the worker and the socket callbacks, and any
 * queued task waits behind a running microphone loop.
 */
package com.selviro.claw.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selviro.claw.R;
import com.selviro.claw.data.response.UserInfo;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.GsonUtil;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * 火山大模型流式语音识别 WebSocket 实现。
 */
final class VolcArkApiStreamingAsrEngine implements StreamingAsrEngine {
    private static final String TAG = "VolcArkApiAsrEngine";

    /**
     * These three values feed both the AudioRecord setup and the "audio" block of the first
     * request, so they must stay consistent with each other.
     */
    private static final int SAMPLE_RATE = 16_000;
    private static final int CHANNEL_COUNT = 1;
    private static final int BITS_PER_SAMPLE = 16;

    /**
     * 每个音频包约 100ms，16kHz/16bit/mono PCM 分包大小为 3200 字节。
     */
    private static final int AUDIO_CHUNK_SIZE = SAMPLE_RATE
            * CHANNEL_COUNT
            * (BITS_PER_SAMPLE / 8)
            / 10;
    /**
     * The minimum gap sendAudioFrame keeps between non-last frames; it matches the 3200-byte
     * chunk, which is 16000 × 1 × 2 / 10 bytes, or 100 ms of audio.
     */
    private static final int AUDIO_FRAME_INTERVAL_MS = 100;

    /**
     * Message types sit in the high nibble of header byte 1: the engine sends 0x1 and 0x2, and
     * handleServerFrame reads 0x9 and 0xF.
     */
    private static final int MSG_FULL_CLIENT_REQUEST = 0x1;
    private static final int MSG_AUDIO_ONLY_REQUEST = 0x2;
    private static final int MSG_FULL_SERVER_RESPONSE = 0x9;
    private static final int MSG_ERROR_RESPONSE = 0xF;

    /**
     * Flags sit in the low nibble of header byte 1; the engine sends 0x2 only on the closing audio
     * frame, and hasSequence treats server flags 0x1 and 0x3 as carrying a 4-byte sequence.
     */
    private static final int FLAG_NO_SEQUENCE = 0x0;
    private static final int FLAG_LAST_NO_SEQUENCE = 0x2;

    /**
     * Serialization goes in the high nibble and compression in the low nibble of header byte 2;
     * audio frames use raw serialization, and every outgoing payload is gzipped.
     */
    private static final int SERIALIZATION_NONE = 0x0;
    private static final int SERIALIZATION_JSON = 0x1;
    private static final int COMPRESSION_GZIP = 0x1;

    /**
     * Engine-side codes passed to onError; other paths pass HTTP status codes, server error codes
     * or negative AudioRecord read results as the code instead.
     */
    private static final int ERROR_CONFIG_MISSING = -18101;
    private static final int ERROR_WS_CONNECT_FAILED = -18102;
    private static final int ERROR_AUDIO_INIT_FAILED = -18103;
    private static final int ERROR_PROTOCOL = -18104;
    /**
     * waitForWebSocketReady polls every 50 ms until this deadline, which is about 100 checks at
     * most.
     */
    private static final long WS_READY_TIMEOUT_MS = 5000L;

    private final Context appContext;
    /**
     * Connect-and-wait, the microphone loop, buffered audio sends, the final flush and the socket
     * close all run in order on this one thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * OkHttp pings every 15 s, so a connection that stops answering fails through onFailure
     * instead of hanging.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .pingInterval(15, TimeUnit.SECONDS)
            .addInterceptor(ClawApiLogger.interceptor("VolcAsr"))
            .build();
    /**
     * Guards leftoverAudio, which processAudio and flushLeftoverAudio read and replace from the
     * worker thread.
     */
    private final Object audioBufferLock = new Object();
    /**
     * The cap is 960,000 bytes, which is 16000 samples/s × 2 bytes × 30 s.
     */
    private final AtomicInteger pendingAudio = new AtomicInteger(); // 外部 PCM 待发送字节数，用于限制积压上限。
    private StreamingAsrSessionConfig sessionConfig =
            StreamingAsrSessionConfig.builder().build();
    private AudioRecord audioRecord;
    private WebSocket webSocket;
    private byte[] leftoverAudio; // 不足 AUDIO_CHUNK_SIZE 的尾部数据，等待凑满再分包，保证每个包约 100ms。

    private boolean externalAudio; // 回放模式：不自开麦，由 acceptAudio 喂 PCM。
    private volatile boolean starting; // startCapture 正在建连/等待就绪。
    private volatile boolean connecting; // 当前是否正在建连。
    private volatile boolean finishing; // finishCapture 已执行，重复调用只处理第一次。
    private volatile boolean closed; // 引擎已 close。
    private volatile boolean webSocketReady; // WebSocket 已收到 onOpen，且首包参数已发送成功。
    private volatile boolean recording; // 采集主动生效后才允许音频发送。
    private volatile boolean sessionRequested; // 当前会话是否仍需要保持连接。
    /**
     * Starts at 0, so the first frame's elapsed time is huge and it is sent without waiting.
     */
    private long lastAudioSendTime; // 上次发送音频的时间戳，用于控制发送速率。
    private String lastText;            // 去重：与上次推送的文字相同且非 final 时跳过推送。
    private StreamingAsrEngine.Listener listener;

    /**
     * Only the application context is kept; it supplies string resources and the package name used
     * as the fallback uid.
     */
    VolcArkApiStreamingAsrEngine(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * This must be set before capture starts: startAudioRecord checks it to skip the microphone,
     * and acceptAudio ignores data unless it is true.
     */
    @Override
    public void setExternalAudioInput(boolean external) {
        externalAudio = external;
    }

    @Override
    public void acceptAudio(byte[] data) {
        // Audio is dropped unless external mode is on and capture is active and not finishing, so
        // data pushed before startCapture or after finishCapture never reaches the server.
        if (!externalAudio || closed || finishing || !recording || data == null || data.length == 0) {
            return;
        }
        // The bytes are counted before queueing, so concurrent callers see each other's backlog;
        // on overflow the count is rolled back and the chunk is discarded.
        if (pendingAudio.addAndGet(data.length) > 960_000) { // 约 30s 音频堆积，防 OOM；超限不入队，提示稍后重试。
            pendingAudio.addAndGet(-data.length);
            notifyError(ERROR_WS_CONNECT_FAILED,
                    appContext.getString(R.string.claw_asr_backlog_retry), true);
            return;
        }
        // The caller may reuse its array, so a copy is queued; it is processed later on the
        // worker, behind any task already running.
        final byte[] copy = Arrays.copyOf(data, data.length);
        executor.execute(() -> {
            try {
                // By the time the task runs the socket may be gone; the chunk is then skipped, but
                // the finally block still releases its count.
                if (closed || !webSocketReady) {
                    return;
                }
                processAudio(copy, copy.length);
            } finally {
                pendingAudio.addAndGet(-copy.length);
            }
        });
    }

    /**
     * 设置识别事件监听。
     */
    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 预热 WebSocket 连接。
     */
    @Override
    public synchronized void open(StreamingAsrSessionConfig config) {
        // Once the engine is closed its executor is shut down, so no connect task may be queued.
        if (closed) {
            return;
        }
        if (config != null) {
            sessionConfig = config;
        }
        // A live, ready connection is reused and only the ready callback is repeated.
        if (webSocketReady && webSocket != null) {
            notifyReady();
            return;
        }
        // A connect task is already queued or running, and a second one would cancel and replace
        // its socket.
        if (connecting) {
            return;
        }
        // Either an API key or both app and access keys are needed along with endpoint and
        // resource id; without them startCapture's flags are rolled back so a later call can
        // retry.
        if (!hasValidAuthConfig(sessionConfig)) {
            notifyError(ERROR_CONFIG_MISSING,
                    appContext.getString(R.string.claw_asr_api_key_missing), false);
            starting = false;
            recording = false;
            return;
        }
        // The wait loop and both error reports check this flag, so a pause or close before the
        // connection completes ends the wait quietly.
        sessionRequested = true;
        connecting = true;
        notifyConnecting();
        // Connecting, waiting and, when recording is set, the microphone loop all run in this one
        // task, so the executor stays busy until capture ends.
        executor.execute(() -> {
            boolean connectStarted = false;
            try {
                connectStarted = connectWebSocket();
                // Returns once onOpen has sent the parameter frame, the deadline passes, or the
                // session is no longer wanted.
                waitForWebSocketReady();
                // This reports the timeout only when the socket request was made but never became
                // ready and the session is still wanted; a failed request is reported in finally
                // instead.
                if (connectStarted && !webSocketReady && sessionRequested && !closed) {
                    notifyError(ERROR_WS_CONNECT_FAILED,
                            appContext.getString(R.string.claw_asr_connect_timeout), true);
                }
                // Recording is set only by startCapture, so a plain warm-up open stops here with a
                // ready socket.
                if (recording && webSocketReady) {
                    startAudioRecord();
                }
            } finally {
                connecting = false;
                starting = false;
                // connectWebSocket returned false or threw before returning, meaning no request
                // was made.
                if (!connectStarted && sessionRequested && !closed) {
                    notifyError(ERROR_WS_CONNECT_FAILED,
                            appContext.getString(R.string.claw_asr_volc_connect_failed), true);
                }
            }
        });
    }

    /**
     * 采集音频并推流。
     */
    @Override
    public synchronized void startCapture() {
        if (closed) {
            return;
        }
        // While starting is true a connect or capture task is still in flight, so a second call is
        // ignored instead of queueing another microphone loop.
        if (recording || starting) {
            LogUtil.info(TAG, "ignore duplicate capture recording=" + recording + ", starting=" + starting);
            return;
        }
        // Setting recording before open lets the connect task start the microphone right after the
        // socket becomes ready.
        recording = true;
        starting = true;
        finishing = false;
        notifyConnecting();
        // With a ready socket only the recording loop is queued; otherwise open connects and then
        // starts capture itself.
        if (webSocketReady && webSocket != null) {
            executor.execute(() -> {
                try {
                    startAudioRecord();
                } finally {
                    // 录音线程退出（主动停止/出错）后放行下一轮采集。
                    starting = false;
                }
            });
        } else {
            // open is synchronized like this method, so the reentrant call holds the same lock.
            open(sessionConfig);
        }
    }

    /**
     * 暂停采集，停止录音并关闭 WebSocket 连接。
     */
    @Override
    public void pauseCapture() {
        if (closed) {
            return;
        }
        // Clearing these flags first lets a running microphone loop and a pending wait exit on
        // their next check.
        sessionRequested = false;
        recording = false;
        starting = false;
        // The single worker runs this only after the current microphone loop has exited, and
        // closeWebSocket then sends any leftover audio as the last frame unless finishCapture
        // already did.
        executor.execute(() -> {
            stopAudioRecord();
            closeWebSocket();
        });
        // This stops the recorder from the caller's thread so that a blocked read returns and the
        // loop ends, letting the queued close run.
        stopAudioRecord();
    }

    /**
     * 发送结束包，告知服务端音频输入结束。
     */
    @Override
    public void finishCapture() {
        if (closed || finishing) {
            return;
        }
        // This flag stays set until the next startCapture, and closeWebSocket checks it to skip a
        // second flush.
        finishing = true;
        // In external mode the session flag stays set until the queued flush below has run.
        if (!externalAudio) {
            sessionRequested = false;
        }
        recording = false;
        starting = false;
        // Stopping the recorder unblocks the microphone loop, which must finish before the flush
        // task can run on the worker.
        stopAudioRecord();
        // Runs after every queued acceptAudio chunk, so the tail sent as the last frame includes
        // all earlier audio; the socket itself stays open for the final results.
        executor.execute(() -> {
            if (!closed) { // 发送缓冲里未攒满 3200 字节的尾部，并作为最后一包。
                flushLeftoverAudio(true);
            }
            // Cleared here too, so external mode also ends the session once the tail has been
            // sent.
            sessionRequested = false;
        });
    }

    /**
     * 关闭 WebSocket 并释放麦克风和线程资源。
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        // Set first so queued tasks and socket callbacks see the engine as closed and skip their
        // work.
        closed = true;
        sessionRequested = false;
        recording = false;
        starting = false;
        connecting = false;
        // Unblocks a running microphone loop from this thread; the queued task below cannot run
        // until that loop returns.
        stopAudioRecord();
        // shutdown still lets tasks already queued run, including this final close, but rejects
        // any new ones.
        if (!executor.isShutdown()) {
            executor.execute(() -> {
                stopAudioRecord();
                closeWebSocket();
                notifyClosed();
            });
            executor.shutdown();
        }
    }

    /**
     * 返回 WebSocket 是否已连接。
     *
     */
    @Override
    public boolean isSessionReady() {
        // Ready means onOpen has sent the parameter frame and the socket has not since been closed
        // or failed.
        return webSocketReady && webSocket != null;
    }

    /**
     * 返回是否正在录音发送音频。
     *
     */
    @Override
    public boolean isCapturing() {
        // Reports requested capture; in external mode it is true even though no microphone is
        // open.
        return recording;
    }

    /**
     * 建立到火山大模型 API 的 WebSocket 连接。
     *
     * @return 是否已发起连接
     */
    private boolean connectWebSocket() {
        // New random request and connect ids are made on every connection attempt.
        try {
            String requestId = UUID.randomUUID().toString();
            String connectId = UUID.randomUUID().toString();
            Request.Builder builder = new Request.Builder()
                    .url(sessionConfig.getVolcArkApiEndpoint())
                    .addHeader("X-Api-Resource-Id", sessionConfig.getVolcArkResourceId())
                    .addHeader("X-Api-Request-Id", requestId)
                    .addHeader("X-Api-Sequence", "-1")
                    .addHeader("X-Api-Connect-Id", connectId);

            // An API key takes precedence; otherwise the app key and access key pair is sent,
            // which hasValidAuthConfig has already checked.
            if (!TextUtils.isEmpty(sessionConfig.getVolcArkApiKey())) {
                builder.addHeader("X-Api-Key", sessionConfig.getVolcArkApiKey());
            } else {
                builder.addHeader("X-Api-App-Key", sessionConfig.getVolcArkAppKey());
                builder.addHeader("X-Api-Access-Key", sessionConfig.getVolcArkAccessKey());
            }

            LogUtil.info(TAG, "open ws url=" + sessionConfig.getVolcArkApiEndpoint()
                    + ", resourceId=" + sessionConfig.getVolcArkResourceId()
                    + ", requestId=" + requestId
                    + ", connectId=" + connectId);

            // The old socket is kept so it can be cancelled only after the new one is set, which
            // makes its later callbacks fail the identity checks below.
            WebSocket previous = webSocket;
            webSocketReady = false;
            // Wrapping with ClawApiLogger logs socket traffic; the inner listener keeps the
            // engine's own handling.
            webSocket = okHttpClient.newWebSocket(builder.build(), ClawApiLogger.webSocketListener("VolcAsr", new WebSocketListener() {
                /**
                 * WebSocket 建连成功后发送模型参数，此时不开始采集音频。
                 */
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    try {
                        LogUtil.info(TAG, "WebSocket onOpen logId=" + (response != null ? response.header("X-Tt-Logid", "") : ""));
                        // The parameter frame must be the first message on the socket, and audio
                        // frames are held back until it has been queued.
                        boolean sent = webSocket.send(ByteString.of(buildFullClientRequestFrame()));
                        // webSocketReady is set only when the send is accepted, and that is the
                        // value waitForWebSocketReady polls for.
                        webSocketReady = sent;
                        if (sent) {
                            notifyReady();
                        } else {
                            notifyError(ERROR_WS_CONNECT_FAILED,
                                    appContext.getString(R.string.claw_asr_first_packet_failed), true);
                        }
                    } catch (Exception e) {
                        LogUtil.error(TAG, "send full client request failed: " + e.getMessage());
                        notifyError(ERROR_PROTOCOL,
                                appContext.getString(R.string.claw_asr_param_send_failed, e.getMessage()), true);
                    }
                }

                /**
                 * 接收大模型识别结果或服务端错误。
                 */
                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    handleServerFrame(bytes.toByteArray());
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    LogUtil.info(TAG, "text message: " + text);
                    handleServerJson(text, false);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    // 仅处理“当前连接”的失败，避免旧连接的异步回调影响新连接。
                    if (webSocket != VolcArkApiStreamingAsrEngine.this.webSocket) {
                        return;
                    }
                    // A failure ends capture and the session, so a pending wait stops early. The
                    // loop also checks webSocketReady, so it exits on its next pass.
                    webSocketReady = false;
                    recording = false;
                    sessionRequested = false;
                    stopAudioRecord();
                    // Uses a localized fallback when no Throwable is given, and the raw exception
                    // message otherwise.
                    String message = t == null ? appContext.getString(R.string.claw_asr_volc_connect_error) : t.getMessage();
                    String logId = response == null ? "" : response.header("X-Tt-Logid", "");
                    String body = readFailureBody(response);
                    LogUtil.error(TAG, "WebSocket onFailure: " + message
                            + ", httpCode=" + (response == null ? 0 : response.code())
                            + ", logId=" + logId
                            + ", body=" + body);
                    // The HTTP status is used as the error code when the handshake got a response,
                    // such as a 401 from a rejected key.
                    notifyError(response == null ? ERROR_WS_CONNECT_FAILED : response.code(),
                            message, true);
                }

                @Override
                public void onClosed(WebSocket socket, int code, String reason) {
                    // Inside this listener, webSocket is the engine's field, because the callback
                    // parameter is named socket.
                    webSocketReady = false;
                    // 仅当关闭的是“当前连接”才把 webSocket 置空，避免旧连接的异步回调清掉新连接的引用。
                    if (socket == webSocket) {
                        webSocket = null;
                    }
                    LogUtil.info(TAG, "WebSocket onClosed code=" + code + ", reason=" + reason);
                }
            }));
            // Cancelling drops the old connection without a close handshake; its onFailure is then
            // ignored because it is no longer the current socket.
            if (previous != null) {
                previous.cancel();
            }
            // True means only that the request was queued; readiness arrives later through onOpen.
            return true;
        } catch (Exception e) {
            // On an exception the webSocket field may still point to the previous socket, so only
            // the ready flag is cleared here.
            webSocketReady = false;
            LogUtil.error(TAG, "connect WebSocket failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Busy-waits on the worker thread; at 50 ms a poll, the 5000 ms deadline allows about 100
     * checks.
     */
    private void waitForWebSocketReady() {
        long deadline = System.currentTimeMillis() + WS_READY_TIMEOUT_MS;
        while (sessionRequested && !closed && !webSocketReady && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so later blocking calls on this thread still see
                // it.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * 启动 Android AudioRecord 采集麦克风 PCM，并按固定字节数切包发送。
     *
     */
    private void startAudioRecord() {
        // A microphone is never opened without a ready socket, so captured audio always has
        // somewhere to go.
        if (!webSocketReady || webSocket == null) {
            return;
        }
        if (externalAudio) { // 回放模式：音频由 acceptAudio 喂入，此处只报采集已开始。
            // In external mode the reported buffer size is 3200 / 5 = 640 bytes and no recorder is
            // created.
            notifyCaptureStarted(AUDIO_CHUNK_SIZE / 5);
            return;
        }
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        LogUtil.info(TAG, "AudioRecord minBufferSize=" + minBufferSize);
        // getMinBufferSize returns a negative error value for unsupported parameters, and that
        // value goes into the message.
        if (minBufferSize <= 0) {
            recording = false;
            notifyError(ERROR_AUDIO_INIT_FAILED,
                    appContext.getString(R.string.claw_asr_mic_buffer_failed, minBufferSize), true);
            return;
        }
        // The buffer is at least one 3200-byte chunk, so each read can fill a whole frame.
        int bufferSize = Math.max(minBufferSize, AUDIO_CHUNK_SIZE);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A recorder that fails to initialize, for example without microphone permission, must
        // still be released, which stopAudioRecord does.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            int state = audioRecord.getState();
            recording = false;
            stopAudioRecord();
            notifyError(ERROR_AUDIO_INIT_FAILED,
                    appContext.getString(R.string.claw_asr_mic_init_failed, state), true);
            return;
        }
        try {
            // Any RuntimeException from here on falls into the catch below.
            audioRecord.startRecording();
            notifyCaptureStarted(bufferSize);
            byte[] buffer = new byte[bufferSize];
            boolean firstAudioDataLogged = false;
            // The loop exits when recording is cleared by pause, finish or close, when another
            // thread releases the recorder, or when the socket stops being ready.
            while (recording && audioRecord != null && webSocketReady) {
                // This is a blocking read; stopAudioRecord called from another thread makes it
                // return so the loop can see the cleared flags.
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    if (!firstAudioDataLogged) {
                        LogUtil.info(TAG, "AudioRecord first audio read size=" + read);
                        notifyFirstAudio(read);
                        firstAudioDataLogged = true;
                    }
                    // processAudio may sleep to pace frames, so read-to-send timing follows the
                    // 100 ms frame interval.
                    processAudio(buffer, read);
                    if (listener != null) { // 同一份读出的 PCM 另交给监听方使用。
                        listener.onPcmAudio(buffer, 0, read);
                    }
                } else if (read < 0 && recording) {
                    // A negative read is an AudioRecord error code; it ends capture and becomes
                    // the error code itself.
                    recording = false;
                    notifyError(read,
                            appContext.getString(R.string.claw_asr_mic_read_failed, read), true);
                }
            }
        } catch (RuntimeException e) {
            // Exceptions caused by finishCapture or close releasing the recorder mid-read are
            // expected and are not reported.
            if (!finishing && !closed) {
                recording = false;
                LogUtil.error(TAG, "AudioRecord failed: " + e.getMessage());
                notifyError(ERROR_AUDIO_INIT_FAILED,
                        appContext.getString(R.string.claw_asr_mic_start_failed, e.getMessage()), true);
            }
        } finally {
            // The recorder is always released when the loop exits, whatever the reason.
            stopAudioRecord();
        }
    }

    /**
     * 合并本次 PCM 和上次剩余字节，按 3200 字节拆包发送。
     *
     * @param buffer 本次读取到的 PCM
     * @param size PCM 有效字节数
     */
    private void processAudio(byte[] buffer, int size) {
        // A local copy is made under the lock, so the slicing below runs without holding it.
        byte[] chunk;
        synchronized (audioBufferLock) {
            // For example, 1000 leftover bytes plus 7000 new bytes give an 8000-byte chunk.
            if (leftoverAudio != null && leftoverAudio.length > 0) {
                chunk = new byte[leftoverAudio.length + size];
                System.arraycopy(leftoverAudio, 0, chunk, 0, leftoverAudio.length);
                System.arraycopy(buffer, 0, chunk, leftoverAudio.length, size);
                leftoverAudio = null;
            } else {
                chunk = Arrays.copyOf(buffer, size);
            }
        }

        int offset = 0;
        // Continuing the example, 8000 bytes yield two 3200-byte frames (offset 6400), and the
        // remaining 1600 bytes become the new leftover.
        while (offset + AUDIO_CHUNK_SIZE <= chunk.length) {
            byte[] current = Arrays.copyOfRange(chunk, offset, offset + AUDIO_CHUNK_SIZE);
            sendAudioFrame(current, false);
            offset += AUDIO_CHUNK_SIZE;
        }

        // The leftover was cleared above, so when the chunk divides evenly it stays null.
        synchronized (audioBufferLock) {
            if (offset < chunk.length) {
                leftoverAudio = Arrays.copyOfRange(chunk, offset, chunk.length);
            }
        }
    }

    /**
     * 发送缓冲中剩余的音频。
     *
     * @param lastPackage 是否作为最后一包发送
     */
    private void flushLeftoverAudio(boolean lastPackage) {
        // The leftover is taken and cleared under the lock, so the same bytes are never sent
        // twice.
        final byte[] leftoverSnapshot;
        synchronized (audioBufferLock) {
            leftoverSnapshot = leftoverAudio;
            leftoverAudio = null;
        }
        // Sending an empty last frame still tells the server that input has ended.
        if (leftoverSnapshot == null || leftoverSnapshot.length <= 0) {
            if (lastPackage) {
                // 无尾部：单独发一个空音频 last 帧封口。
                sendAudioFrame(new byte[0], true);
            }
            return;
        }
        // The tail can be shorter than 3200 bytes; only a whole-chunk flow is paced, because the
        // last frame skips the wait.
        sendAudioFrame(leftoverSnapshot, lastPackage);
    }

    /**
     * 发送一包音频数据，并控制每包间隔约 100ms。
     *
     * @param audio 音频字节
     * @param lastPackage 是否是最后一包音频
     */
    private void sendAudioFrame(byte[] audio, boolean lastPackage) {
        // The field is read once so a concurrent close cannot null it between the check and the
        // send.
        WebSocket current = webSocket;
        if (current == null || !webSocketReady) {
            return;
        }
        // For example, if the previous frame went out 30 ms ago, the thread sleeps 70 ms before
        // sending.
        long elapsed = System.currentTimeMillis() - lastAudioSendTime;
        // The last frame is sent at once so that the end of input reaches the server without
        // delay.
        if (!lastPackage && elapsed < AUDIO_FRAME_INTERVAL_MS) {
            try {
                Thread.sleep(AUDIO_FRAME_INTERVAL_MS - elapsed);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        try {
            boolean sent = current.send(ByteString.of(buildAudioOnlyFrame(audio, lastPackage)));
            // The time is updated even when the send is rejected, so pacing counts from the
            // attempt.
            lastAudioSendTime = System.currentTimeMillis();
            if (!sent) {
                notifyError(ERROR_WS_CONNECT_FAILED,
                        appContext.getString(R.string.claw_asr_audio_send_failed), true);
            }
        } catch (IOException e) {
            notifyError(ERROR_PROTOCOL,
                    appContext.getString(R.string.claw_asr_audio_encode_failed, e.getMessage()), true);
        }
    }

    /**
     * 构建首包 full client request。
     *
     * @return 已 gzip 的二进制帧
     * @throws IOException 压缩失败时抛出
     */
    private byte[] buildFullClientRequestFrame() throws IOException {
        // Builds the JSON root with "user", "audio" and "request" blocks; the audio fields match
        // the PCM that is sent.
        JsonObject root = new JsonObject();

        JsonObject user = new JsonObject();
        user.addProperty("uid", resolveUid());
        root.add("user", user);

        JsonObject audio = new JsonObject();
        audio.addProperty("format", "pcm");
        audio.addProperty("codec", "raw");
        audio.addProperty("rate", SAMPLE_RATE);
        audio.addProperty("bits", BITS_PER_SAMPLE);
        audio.addProperty("channel", CHANNEL_COUNT);
        audio.addProperty("language", sessionConfig.getLanguage());
        root.add("audio", audio);

        JsonObject request = new JsonObject();
        request.addProperty("model_name", "bigmodel");
        request.addProperty("enable_itn", sessionConfig.isEnableItn());
        request.addProperty("enable_punc", sessionConfig.isEnablePunc());
        request.addProperty("enable_ddc", sessionConfig.isEnableDdc());
        request.addProperty("show_utterances", sessionConfig.isShowUtterances());
        request.addProperty("end_window_size", sessionConfig.getEndWindowSizeMs());
        // The request asks for "full" results, and handleServerJson treats each reply's text as
        // the whole transcript so far, not as a delta.
        request.addProperty("result_type", "full");
        root.add("request", request);

        ClawApiLogger.log("VolcAsr", "request body=" + root);
        // The JSON is logged before compression and sent as gzip with the JSON serialization
        // nibble.
        byte[] payload = gzip(GsonUtil.toJson(root).getBytes(StandardCharsets.UTF_8));
        return buildFrame(MSG_FULL_CLIENT_REQUEST, FLAG_NO_SEQUENCE, SERIALIZATION_JSON, COMPRESSION_GZIP, payload);
    }

    /**
     * 构建音频帧。
     *
     * @param audio PCM 字节
     * @param lastPackage 是否是最后一包音频
     * @return 已 gzip 的音频 WebSocket 帧
     * @throws IOException 压缩失败时抛出
     */
    private byte[] buildAudioOnlyFrame(byte[] audio, boolean lastPackage) throws IOException {
        // An empty array still becomes a non-empty gzip stream, so the empty last frame carries a
        // valid payload.
        byte[] payload = gzip(audio);
        return buildFrame(MSG_AUDIO_ONLY_REQUEST,
                lastPackage ? FLAG_LAST_NO_SEQUENCE : FLAG_NO_SEQUENCE,
                SERIALIZATION_NONE, COMPRESSION_GZIP, payload);
    }

    /**
     * 拼接 4 字节协议头、4 字节载荷长度和载荷。
     */
    private byte[] buildFrame(int messageType, int flags, int serialization, int compression,
                              byte[] payload) throws IOException {
        // The layout is four header bytes, a 4-byte big-endian payload length, then the payload.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The high nibble is version 1 and the low nibble gives a header size of 1 × 4 bytes, so
        // the byte is 0x11.
        output.write((1 << 4) | 1);
        // For example, the last audio frame gives (2 << 4) | 2 = 0x22, and the parameter frame
        // gives 0x10.
        output.write((messageType << 4) | flags);
        // JSON with gzip gives 0x11, and raw audio with gzip gives 0x01.
        output.write((serialization << 4) | compression);
        // The fourth header byte is reserved and always zero.
        output.write(0);
        writeInt(output, payload.length);
        output.write(payload);
        return output.toByteArray();
    }

    /**
     * 解析火山服务端二进制响应帧。
     *
     * @param frame 服务端帧
     */
    private void handleServerFrame(byte[] frame) {
        // Anything shorter than a four-byte header is ignored.
        if (frame == null || frame.length < 4) {
            return;
        }
        try {
            // The header size comes from the low nibble of byte 0, counted in 4-byte units, so
            // 0x11 gives an offset of 4.
            int headerSize = (frame[0] & 0x0F) * 4;
            // The bytes are masked after shifting, because Java bytes are signed and a high bit
            // would otherwise sign-extend.
            int messageType = (frame[1] >> 4) & 0x0F;
            int flags = frame[1] & 0x0F;
            int serialization = (frame[2] >> 4) & 0x0F;
            int compression = frame[2] & 0x0F;
            int offset = headerSize;

            if (messageType == MSG_FULL_SERVER_RESPONSE) {
                // When a sequence number is present it takes 4 bytes before the payload size, and
                // it is skipped unread.
                if (hasSequence(flags)) {
                    offset += 4;
                }
                // Truncated or non-positive lengths make the frame drop silently instead of
                // throwing.
                if (offset + 4 > frame.length) {
                    return;
                }
                int payloadSize = readInt(frame, offset);
                offset += 4;
                if (payloadSize <= 0 || offset + payloadSize > frame.length) {
                    return;
                }
                byte[] payload = Arrays.copyOfRange(frame, offset, offset + payloadSize);
                // Only a gzip-flagged payload is decompressed; other compression values pass the
                // bytes through unchanged.
                if (compression == COMPRESSION_GZIP) {
                    payload = gunzip(payload);
                }
                if (serialization == SERIALIZATION_JSON) {
                    // Flags 0x3 mark the server's final frame, which skips deduplication and is
                    // passed to the listener as final.
                    handleServerJson(new String(payload, StandardCharsets.UTF_8), flags == 0x3);
                }
                return;
            }

            // An error frame holds a 4-byte error code and a 4-byte message size, followed by the
            // message.
            if (messageType == MSG_ERROR_RESPONSE) {
                if (offset + 8 > frame.length) {
                    return;
                }
                int errorCode = readInt(frame, offset);
                offset += 4;
                int messageSize = readInt(frame, offset);
                offset += 4;
                String errorMessage = "";
                // A missing or out-of-range message falls back to a localized text containing the
                // code.
                if (messageSize > 0 && offset + messageSize <= frame.length) {
                    byte[] message = Arrays.copyOfRange(frame, offset, offset + messageSize);
                    if (compression == COMPRESSION_GZIP) {
                        message = gunzip(message);
                    }
                    errorMessage = new String(message, StandardCharsets.UTF_8);
                }
                LogUtil.error(TAG, "server error code=" + errorCode + ", message=" + errorMessage);
                // The server's error code is passed through unchanged as the onError code.
                notifyError(errorCode, TextUtils.isEmpty(errorMessage) ?
                        appContext.getString(R.string.claw_asr_volc_error_code, errorCode) : errorMessage, true);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "handle server frame error: " + e.getMessage());
            notifyError(ERROR_PROTOCOL,
                    appContext.getString(R.string.claw_asr_protocol_parse_failed, e.getMessage()), true);
        }
    }

    /**
     * 解析服务端 JSON 识别结果，并去掉文本开头的标点。
     */
    private void handleServerJson(String json, boolean finalFrame) {
        // Text messages and decompressed binary payloads both arrive here; binary ones come
        // through handleServerFrame.
        ClawApiLogger.log("VolcAsr", "decoded response body=" + json);
        try {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            JsonObject root = GsonUtil.fromJson(json, JsonObject.class);
            // Replies without "result" are only logged, so they never reach the listener.
            if (root == null || !root.has("result")) {
                LogUtil.info(TAG, "server json: " + json);
                return;
            }
            JsonElement resultEl = root.get("result");
            String text = "";
            boolean definite = false;
            // A "result" object is read directly; for an array, only the last element is used.
            if (resultEl.isJsonObject()) {
                JsonObject result = resultEl.getAsJsonObject();
                text = getString(result, "text");
                definite = hasDefiniteUtterance(result);
            } else if (resultEl.isJsonArray()) {
                JsonArray array = resultEl.getAsJsonArray();
                if (array.size() > 0 && array.get(array.size() - 1).isJsonObject()) {
                    JsonObject result = array.get(array.size() - 1).getAsJsonObject();
                    text = getString(result, "text");
                    definite = hasDefiniteUtterance(result);
                }
            }

            // Text that is empty after cleaning, such as a lone punctuation mark, is dropped.
            String cleanedText = clearLeadingPunctuation(text);
            if (TextUtils.isEmpty(cleanedText)) {
                return;
            }
            // 去重：非 final 且与上次推送的文字完全相同时跳过，减少重复推送。
            if (!finalFrame && TextUtils.equals(cleanedText, lastText)) {
                return;
            }
            // Final frames also update lastText, so an identical partial right after a final is
            // skipped.
            lastText = cleanedText;

            LogUtil.info(TAG, "ASR text final=" + finalFrame
                    + ", definite=" + definite + ", text=" + cleanedText);
            // The definite flag is only logged; the listener gets the text and the final flag.
            if (listener != null) {
                listener.onText(cleanedText, finalFrame);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "handle server json error: " + e.getMessage());
        }
    }

    /**
     * 判断服务端分句结果中是否存在确定分句。
     */
    private boolean hasDefiniteUtterance(JsonObject result) {
        // Returns true as soon as any utterance has a true "definite" value.
        if (result == null || !result.has("utterances") || !result.get("utterances").isJsonArray()) {
            return false;
        }
        JsonArray utterances = result.getAsJsonArray("utterances");
        for (JsonElement element : utterances) {
            if (element.isJsonObject() && element.getAsJsonObject().has("definite")
                    && element.getAsJsonObject().get("definite").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取 JSON 字符串字段。
     *
     * @param object JSON 对象
     * @param key 字段名
     * @return 字段值，缺失时返回空字符串
     */
    private String getString(JsonObject object, String key) {
        // A missing key or an explicit JSON null both read as an empty string.
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return "";
        }
        return object.get(key).getAsString();
    }

    /**
     * 关闭 WebSocket；非显式结束时会先发送尾部音频。
     */
    private void closeWebSocket() {
        // When finishCapture already sent the last frame, sending another would repeat the
        // end-of-input signal.
        if (!finishing) {
            flushLeftoverAudio(true);
        }
        // The flush above needs the socket, so the field is cleared only afterwards.
        WebSocket current = webSocket;
        webSocket = null;
        webSocketReady = false;
        if (current != null) {
            try {
                // Code 1000 is a normal closure; onClosed then clears the ready flag.
                current.close(1000, "stop");
            } catch (RuntimeException e) {
                LogUtil.error(TAG, "close WebSocket failed: " + e.getMessage());
            }
        }
    }

    /**
     * 停止并释放 AudioRecord。
     */
    private void stopAudioRecord() {
        // This runs from the caller, the worker and socket callbacks, and a second call sees null
        // and returns.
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
        // Clearing the field ends the microphone loop, whose condition checks for null.
        audioRecord = null;
    }

    /**
     * 校验火山鉴权配置是否完整。
     *
     * @return 鉴权信息可用时返回 true
     */
    private boolean hasValidAuthConfig(StreamingAsrSessionConfig config) {
        // The endpoint and resource id are always required; after that an API key alone is enough,
        // or else both the app key and access key.
        if (config == null || TextUtils.isEmpty(config.getVolcArkApiEndpoint())
                || TextUtils.isEmpty(config.getVolcArkResourceId())) {
            return false;
        }
        if (!TextUtils.isEmpty(config.getVolcArkApiKey())) {
            return true;
        }
        return !TextUtils.isEmpty(config.getVolcArkAppKey())
                && !TextUtils.isEmpty(config.getVolcArkAccessKey());
    }

    /**
     * Reads the failed handshake's body for the log, cut to 512 characters; read errors produce an
     * empty string.
     */
    private String readFailureBody(Response response) {
        if (response == null || response.body() == null) {
            return "";
        }
        try {
            String body = response.body().string();
            return body.length() > 512 ? body.substring(0, 512) : body;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * 解析 uid，优先使用 uuid，再使用 uid，最后降级到包名。
     *
     * @return 用户标识
     */
    private String resolveUid() {
        // The uid comes from the uuid, then the uid, then the package name, so the request always
        // has a non-empty user id.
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
     * 去掉识别文本开头的标点和空白字符。
     *
     * @param text 原始文本
     * @return 清洗后的文本
     */
    private String clearLeadingPunctuation(String text) {
        if (text == null) {
            return "";
        }
        // Strips a leading run of ASCII punctuation, whitespace and the listed full-width marks,
        // then trims; for example "?, hello" becomes "hello".
        return text.replaceFirst("^[\\p{Punct}\\s，。！？、；：]+", "").trim();
    }

    /**
     * 对载荷执行 gzip。
     *
     * @param data 原始字节
     * @return gzip 后字节
     * @throws IOException 压缩失败时抛出
     */
    private byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer, so the output is read only after the try
        // block ends.
        try (GZIPOutputStream gzip = new GZIPOutputStream(output)) {
            gzip.write(data);
        }
        return output.toByteArray();
    }

    /**
     * 对服务端返回的 gzip 载荷执行解压。
     *
     * @param data gzip 字节
     * @return 原始字节
     * @throws IOException 解压失败时抛出
     */
    private byte[] gunzip(byte[] data) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Reads in 1024-byte blocks until end of stream; a corrupt payload throws IOException,
        // which the frame handler reports.
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = gzip.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
        return output.toByteArray();
    }

    /**
     * 写入 4 字节大端整数。
     *
     * @param output 输出流
     * @param value 整数值
     */
    private void writeInt(ByteArrayOutputStream output, int value) {
        // Writes the most significant byte first; for example 3200 becomes 00 00 0C 80.
        output.write((value >> 24) & 0xFF);
        output.write((value >> 16) & 0xFF);
        output.write((value >> 8) & 0xFF);
        output.write(value & 0xFF);
    }

    /**
     * 从字节数组读取 4 字节大端整数。
     *
     * @param data 字节数组
     * @param offset 起始偏移
     * @return 整数值
     */
    private int readInt(byte[] data, int offset) {
        // Each byte is masked with 0xFF before shifting to undo sign extension, so 00 00 0C 80
        // reads back as 3200.
        return ((data[offset] & 0xFF) << 24)
                | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8)
                | (data[offset + 3] & 0xFF);
    }

    /**
     * 判断帧标记位是否表示携带 sequence 字段。
     *
     * @param flags 帧标记位
     * @return 携带 sequence 时返回 true
     */
    private boolean hasSequence(int flags) {
        // Flags 0x1 and 0x3 mean the frame carries a sequence number; 0x3 also marks the final
        // response.
        return flags == 0x1 || flags == 0x3;
    }

    /**
     * These notify helpers do nothing when no listener is set, and they call back on whatever
     * thread raises the event.
     */
    private void notifyConnecting() {
        if (listener != null) {
            listener.onConnecting();
        }
    }

    private void notifyReady() {
        if (listener != null) {
            listener.onReady();
        }
    }

    private void notifyCaptureStarted(int bufferSize) {
        if (listener != null) {
            listener.onCaptureStarted(bufferSize);
        }
    }

    private void notifyFirstAudio(int audioSize) {
        if (listener != null) {
            listener.onFirstAudioData(audioSize);
        }
    }

    /**
     * retryable is false only for missing configuration in the calls here; connection, audio and
     * protocol errors pass true.
     */
    private void notifyError(int code, String message, boolean retryable) {
        if (listener != null) {
            listener.onError(code, message, retryable);
        }
    }

    private void notifyClosed() {
        if (listener != null) {
            listener.onClosed();
        }
    }

}
