/*
 * Streams microphone audio from a bound recording service to a speech-recognition WebSocket,
 * parses the interim and final transcripts it sends back, and has a translation model translate
 * each finished sentence before passing results to listeners. startRTASR resets the session state
 * and then, on a single-thread executor, signs the URL, opens the socket, starts a duration timer
 * and starts and binds the recording service. Audio callbacks queue sendAudioData on that same
 * executor; it cuts the bytes into fixed frames, and the first frame also carries the session
 * parameters. Socket messages flow through handleJsonMsg to handleRecognitionResult, which picks
 * speaker role A or B from the detected language. stopRTASR queues a last frame and closes the
 * socket a little later on the main thread, and onClean tears everything down.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.R;
import com.selviro.ai.constant.Key;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 自由对话翻译模型实现
 * 基于 iFLY 同声传译 WebSocket 接口进行实时识别，并调用翻译模型翻译识别结果
 */
public class FreeTalkModelImplIfApi implements FreeTalkModel {
    /**
     * Written to every log line and used as the source tag of every ErrorMsg this class reports:
     * socket failure, setup failure and server error codes.
     */
    private static final String TAG = "FreeTalkModelImplIfApi";
    private static final String HOST = "ist-api-sg.xf-yun.com";
    /**
     * The URL goes through ServerConfig.resolve before signing, so the host that is connected and
     * signed comes from the resolved URL, not from HOST.
     */
    private static final String BASE_URL = "wss://" + HOST + "/v2/ist";

    // 音频帧状态
    public static final int STATUS_FIRST_FRAME = 0;    // 第一帧
    /**
     * Values written to data.status. Status 1 is used for each audio chunk after the first, and
     * status 2 is used once, when stopRTASR flushes the remaining audio.
     */
    public static final int STATUS_CONTINUE_FRAME = 1; // 中间帧
    public static final int STATUS_LAST_FRAME = 2;     // 最后一帧

    /**
     * Bytes per regular frame. Only whole frames are sent during streaming, and the rest waits in
     * leftoverData. For example, 3000 bytes go out as two 1280-byte frames and 440 bytes are kept.
     */
    private static final int FRAME_SIZE = 1280;
    /**
     * Minimum spacing in milliseconds between sendRawAudio sends. It is also the delay before
     * stopRTASR closes the socket on the main thread.
     */
    private static final int FRAME_INTERVAL = 40; // ms

    /**
     * Reset to 0 at every session start. The first paced send then sees a huge gap and never
     * sleeps.
     */
    private long lastFrameSendTime = 0;

    // 上次未凑满一帧的剩余音频数据
    private byte[] leftoverData;

    // 记录是否已经发送第一帧
    private volatile boolean isFirstFrameSent = false;

    // 标记 WebSocket 连接是否已就绪
    private volatile boolean isWebSocketOpen = false;

    // 当前会话参数
    private String currentTag;
    /**
     * Used in the first frame's language_name, in role detection and as a translation source or
     * destination depending on the role.
     */
    private String currentLanguage;      // 源语言
    private String currentTranLanguage;  // 目标语言

    // 当前识别句 ID（同一句使用同一个ID）
    private String currentSentenceId;

    // 业务状态
    private volatile boolean isPause;
    /**
     * Blocks a second startRTASR call and makes audio callbacks and sendAudioData drop data.
     * Socket failure or close clears it, and so does the delayed close task in stopRTASR.
     */
    private volatile boolean isASRRunning;

    // 录音计时
    private long startTime;
    /**
     * Built up by the timer task and reset to 0 by stopRTASR.
     */
    private long recordDuration;
    /**
     * Replaced on each session start. Any previous instance is shut down first.
     */
    private ScheduledExecutorService scheduledExecutorService;

    // 连接相关
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Assigned on the executor thread and set to null by the delayed close task on the main
     * thread.
     */
    private WebSocket webSocket;
    /**
     * Keeps the last sid seen in any message. A message without sid leaves the previous value in
     * place.
     */
    private String sid;

    // 录音服务绑定状态
    private boolean isAudioServiceBound = false;
    // 是否已调用 bindService（连接完成前或断开后仍需解绑）
    private volatile boolean isAudioServiceBindRequested = false;

    // 语言代码映射表（翻译用的语言代码）
    private static final Map<String, String> LANGUAGE_CODE_MAP = new HashMap<>();
    static {
        // 中文变体
        LANGUAGE_CODE_MAP.put("zh-CN", "cn");
        // Several Chinese recognition locales all map to the one translation code "cn".
        LANGUAGE_CODE_MAP.put("wuu-CN", "cn");
        LANGUAGE_CODE_MAP.put("zh-CN-shandong", "cn");
        LANGUAGE_CODE_MAP.put("zh-CN-sichuan", "cn");
        // Taiwan and Hong Kong Chinese both use the same traditional code.
        LANGUAGE_CODE_MAP.put("zh-TW", "zh-TW");
        LANGUAGE_CODE_MAP.put("zh-HK", "zh-TW");
        // Cantonese locales from both regions map to a single Cantonese code.
        LANGUAGE_CODE_MAP.put("yue-HK", "cn_cantonese");
        LANGUAGE_CODE_MAP.put("yue-CN", "cn_cantonese");
        // 特殊语言
        LANGUAGE_CODE_MAP.put("kk-KZ", "kka");
    }

    /**
     * 转换为文本翻译使用的语言代码格式
     * 未在映射表中的语言取主代码（如 en-US -> en）
     */
    private String convertToTextTransLanguageCode(String language) {
        // A null or empty language gives null. Callers then skip the same-language shortcut and
        // pass null to translate.
        if (TextUtils.isEmpty(language)) {
            return null;
        }

        // 优先查找映射表
        String code = LANGUAGE_CODE_MAP.get(language);
        // The table is checked first, so zh-HK becomes zh-TW and not the bare primary code zh.
        if (code != null) {
            LogUtil.debug(TAG, "language code: " + language + " -> " + code);
            return code;
        }

        // 默认取主代码（如 en-US -> en）
        String[] parts = language.split("-");
        code = parts[0];
        LogUtil.debug(TAG, "language code: " + language + " -> " + code);
        return code;
    }

    // 音频录制服务
    private AudioRecordService audioRecordService;

    // 数据监听器
    private IDataCallback<RTASRData> asrTextListener;
    private IDataCallback<Double> dbChangeListener;
    private IDataCallback<Boolean> recordListener;
    private IDataCallback<ErrorMsg> errorListener;

    // 翻译模型
    private final MTModel mtModel;

    // 线程池（串行执行）
    private final ExecutorService executorService;

    private final Context appContext;

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> listener) {
        // Not synchronized. notifyError reads it through a local copy.
        this.errorListener = listener;
    }

    // AudioRecordService 绑定连接
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder comes from AudioRecordService's local binder, so the
            // service must run in this process.
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            // isRecording and stopRTASR check this flag together with the service reference before
            // calling into the service.
            isAudioServiceBound = true;

            // 配置通知信息
            audioRecordService.setNotificationConfig(
                    appContext.getString(R.string.ysai_ai_free_talk),
                    appContext.getString(R.string.ysai_recording_recognition),
                    null
            );

            // 设置监听器
            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                /**
                 * 音频数据回调
                 */
                @Override
                public void onAudioData(byte[] data, int length) {
                    // 忽略暂停状态下的音频数据
                    if (!isASRRunning || isPause) {
                        // Audio that arrives while paused or outside a session is dropped before
                        // it is copied or queued.
                        return;
                    }
                    // Only the first length bytes are copied, so sendAudioData gets exactly the
                    // valid part of the callback buffer.
                    byte[] audioData = new byte[length];
                    // 拷贝音频数据（防止缓冲区复用问题）
                    System.arraycopy(data, 0, audioData, 0, length);
                    // 切换到子线程处理 Base64 编码和网络发送
                    if (executorService != null && !executorService.isShutdown()) {
                        // The shutdown check stops a task being rejected after onClean. The
                        // single-thread executor keeps chunks in arrival order and behind the
                        // socket setup task.
                        executorService.execute(() -> sendAudioData(audioData, length, STATUS_CONTINUE_FRAME));
                    }
                }

                /**
                 * 音量分贝回调
                 */
                @Override
                public void onDecibelReport(double dbValue) {
                    // Decibel values pass straight through on the service's callback thread.
                    if (dbChangeListener != null) {
                        dbChangeListener.onResult(dbValue);
                    }
                }

                /**
                 * 录音状态变化回调
                 */
                @Override
                public void onServiceStateChanged(boolean isRecording) {
                    // Recording start and stop events from the service are passed on to the record
                    // listener.
                    notifyRecord(isRecording);
                }
            });

            // Binding finishes asynchronously, so startAudioService's own check usually misses the
            // first time. Recording therefore starts here if the session is still running.
            if (isASRRunning) {
                audioRecordService.startRecording();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // isAudioServiceBindRequested stays true, so onClean still unbinds the connection.
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };

    /**
     * One translation model and one single-thread executor are used for the object's whole life,
     * so a new instance is needed once onClean has shut the executor down.
     */
    public FreeTalkModelImplIfApi() {
        this.appContext = ContextUtil.getAppContext();
        this.mtModel = new MTModelImplIfOversea();
        this.executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onClean() {
        // 停止识别
        stopRTASR();
        // The timer is also stopped directly here, because the stop task queued by stopRTASR may
        // run later or not at all.
        stopRecordingDurationTask();
        // shutdown still runs tasks already queued, including the stop task just queued, but
        // refuses new ones. After this, stopRTASR and audio callbacks do nothing.
        executorService.shutdown();
        // Only the transcript listener is cleared. Translation callbacks and socket messages that
        // arrive later then deliver nothing.
        asrTextListener = null;

        // 恢复音乐播放
        AudioUtil.resumeMusic(appContext);

        // 解绑并停止录音服务
        if (isAudioServiceBindRequested) {
            // Unbinding is guarded by the request flag, because unbinding a connection that was
            // never bound throws IllegalArgumentException.
            appContext.unbindService(audioServiceConnection);
            isAudioServiceBindRequested = false;
            isAudioServiceBound = false;
        }
        Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
        // Needed because startAudioService also started the service, and unbinding alone would not
        // stop it.
        appContext.stopService(serviceIntent);
    }

    @Override
    public synchronized void startRTASR(String tag, String language, String tranLanguage) {
        // The method is synchronized and returns here if a session is running, so overlapping
        // calls start at most one socket. The flag stays set until the socket closes or fails.
        if (isASRRunning) return;
        // 暂停后台音乐
        AudioUtil.stopMusic(appContext);

        // 初始化参数
        currentTag = tag;
        currentLanguage = language;
        currentTranLanguage = tranLanguage;
        isASRRunning = true;
        isPause = false;
        // Buffered audio, the first-frame flag, the open flag and the sentence id are cleared so
        // nothing carries over from an earlier session.
        leftoverData = null;
        lastFrameSendTime = 0;
        currentSentenceId = null; // 新句子重置为 null
        isFirstFrameSent = false; // 新会话重置第一帧标记
        isWebSocketOpen = false;  // 重置连接状态

        LogUtil.debug(TAG, "startRTASR: " + tag + ", lang: " + language + ", tran: " + tranLanguage);

        // All network and service setup runs on the executor thread, so the caller returns at once
        // and later audio tasks queue behind this one.
        executorService.execute(() -> {
            try {
                // 1. 生成鉴权 URL（在子线程执行，不阻塞调用线程）
                String url = getAuthUrl(ServerConfig.resolve(BASE_URL), Key.getIflyApiKey(true), Key.getIflyApiSecret(true));

                // The signed URL carries authorization, date and host as query parameters, and no
                // extra headers are added.
                Request request = new Request.Builder().url(url).build();

                // 2. 建立连接
                webSocket = client.newWebSocket(request, new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket ws, Response response) {
                        LogUtil.debug(TAG, "WebSocket onOpen");
                        // Audio that arrived before this point is held in leftoverData and goes
                        // out with the next audio chunk.
                        isWebSocketOpen = true;  // 标记连接已就绪
                        // 注意：不要在这里立即发送第一帧，因为可能录音数据还没回调过来
                        // 应该在收到第一包音频数据时再发送
                    }

                    @Override
                    public void onMessage(WebSocket ws, String text) {
                        // Runs on OkHttp's listener thread, not on the executor.
                        handleJsonMsg(text);
                    }

                    @Override
                    public void onFailure(WebSocket ws, Throwable t, Response response) {
                        LogUtil.error(TAG, "WebSocket failure: " + t.getMessage());
                        // On failure the session ends and the error is reported with code 6 and
                        // the throwable's message. Audio callbacks stop forwarding after this.
                        isASRRunning = false;
                        isWebSocketOpen = false;
                        notifyError(new ErrorMsg(TAG, 6, t.getMessage()));
                    }

                    @Override
                    public void onClosing(WebSocket ws, int code, String reason) {
                        LogUtil.debug(TAG, "WebSocket onClosing: " + reason);
                        // The server's close is answered with normal close code 1000 so the
                        // closing handshake completes.
                        ws.close(1000, null);
                    }

                    @Override
                    public void onClosed(WebSocket ws, int code, String reason) {
                        LogUtil.debug(TAG, "WebSocket onClosed: " + reason);
                        // A normal close ends the session too, so startRTASR can start a new one.
                        isASRRunning = false;
                        isWebSocketOpen = false;
                    }
                });

                // 3. 连接请求已发出，开始计时

                startTime = System.currentTimeMillis();
                // Timing starts when the connection is requested, not when onOpen fires.
                startRecordingDurationTask();

                // 4. 启动录音服务

                startAudioService();
            } catch (Exception e) {
                LogUtil.error(TAG, "startRTASR error: " + e.getMessage());
                // Setup failures, such as signing or URL errors, clear the running flag so a later
                // startRTASR call can try again. They are reported with code 1.
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, 1, e.getMessage()));
            }
        });
    }

    /**
     * 发送第一帧（包含 common 和 business 参数）
     * @param ws        WebSocket 连接
     * @param audioData 音频数据
     * @param length    实际字节数
     */
    private void sendFirstFrame(WebSocket ws, byte[] audioData, int length) {
        // The first frame carries the app id in common, the recognition parameters in business and
        // the first audio in data. Later frames carry only data.
        if (ws == null) return;

        JsonObject frame = new JsonObject();

        // common
        JsonObject common = new JsonObject();
        common.addProperty("app_id", Key.getIflyAppId(true));
        frame.add("common", common);

        // business
        JsonObject business = new JsonObject();
        // Raw audio with a declared rate of 16000. language_name joins source and target, for
        // example "en-US,zh-CN".
        business.addProperty("aue", "raw");
        business.addProperty("language", "msft");
        business.addProperty("domain", "ist_mul_msft");
        business.addProperty("accent", "mandarin");
        // 格式 "Src,Dst"
        business.addProperty("language_name", currentLanguage + "," + currentTranLanguage);
        business.addProperty("dwa", "wpgs");
        business.addProperty("eos", 3000000);
        business.addProperty("rate", "16000");
        frame.add("business", business);

        // data
        JsonObject data = new JsonObject();
        // A literal 0, the same value as STATUS_FIRST_FRAME.
        data.addProperty("status", 0);

        // Empty audio is allowed and is sent as an empty string. stopRTASR can trigger this when
        // no audio was captured.
        if (audioData != null && length > 0) {
            // 使用 NO_WRAP，防止 Base64 字符串中包含 \n 导致 JSON 损坏
            String audioBase64 = Base64.encodeToString(audioData, 0, length, Base64.NO_WRAP);
            data.addProperty("audio", audioBase64);
        } else {
            data.addProperty("audio", "");
        }

        frame.add("data", data);

        String jsonText = GsonUtil.toJson(frame);
        LogUtil.debug(TAG, "sendFirstFrame: " + jsonText);
        ws.send(jsonText);
        // Set only after send, so the next chunk goes through sendRawAudio without parameters.
        isFirstFrameSent = true;
    }

    /**
     * 发送音频帧（按帧大小切片，不足一帧的数据留到下次）
     * @param data   音频数据
     * @param length 实际字节数
     * @param status 帧状态 (1:继续, 2:最后一帧)
     */
    private synchronized void sendAudioData(byte[] data, int length, int status) {
        // Synchronized on the same lock as startRTASR. It is only called from executor tasks, so
        // chunks are handled one at a time in order.
        if (webSocket == null || !isASRRunning) return;

        // 合并上次剩余数据
        byte[] buffer;
        // Leftover bytes go first. For example, 440 kept plus 1000 new gives a 1440-byte buffer:
        // one 1280 frame is sent and 160 bytes are kept.
        if (leftoverData != null && leftoverData.length > 0) {
            buffer = new byte[leftoverData.length + length];
            System.arraycopy(leftoverData, 0, buffer, 0, leftoverData.length);
            System.arraycopy(data, 0, buffer, leftoverData.length, length);
        } else {
            buffer = new byte[length];
            System.arraycopy(data, 0, buffer, 0, length);
        }

        // 如果连接还没建立，存下数据后直接返回
        if (!isWebSocketOpen) {
            // Before onOpen the buffer keeps growing with each chunk. The first call after opening
            // sends it as many full frames.
            leftoverData = buffer; // 存入缓存
            return;
        }

        // 最后一帧：发送全部剩余数据
        if (status == STATUS_LAST_FRAME) {
            // If stop comes before any frame was sent, up to 1280 bytes go in the first frame and
            // the rest go as status 2. For example, 2000 bytes give 1280 then 720. With 0 bytes,
            // an empty first frame is followed by an empty last frame.
            if (!isFirstFrameSent) {
                int firstFrameLen = Math.min(buffer.length, FRAME_SIZE);
                sendFirstFrame(webSocket, buffer, firstFrameLen);

                if (buffer.length > firstFrameLen) {
                    int remaining = buffer.length - firstFrameLen;
                    byte[] remainingBuf = new byte[remaining];
                    System.arraycopy(buffer, firstFrameLen, remainingBuf, 0, remaining);
                    sendRawAudio(remainingBuf, remaining, STATUS_LAST_FRAME);
                } else {
                    sendRawAudio(new byte[0], 0, STATUS_LAST_FRAME);
                }
            } else {
                // Once the first frame has been sent, the whole remainder goes as one final frame,
                // even if it is longer than FRAME_SIZE.
                sendRawAudio(buffer, buffer.length, STATUS_LAST_FRAME);
            }
            // After the last frame nothing may stay buffered for a later session.
            leftoverData = null;
            return;
        }

        // 切片发送普通音频帧
        int offset = 0;
        int bufferLength = buffer.length;

        // Cuts whole frames only. For 3000 bytes, frames start at offsets 0 and 1280, and the loop
        // stops at 2560.
        while (offset + FRAME_SIZE <= bufferLength) {
            byte[] chunk = new byte[FRAME_SIZE];
            System.arraycopy(buffer, offset, chunk, 0, FRAME_SIZE);

            // Only the session's very first chunk goes through sendFirstFrame, which sets the flag
            // for all later chunks.
            if (!isFirstFrameSent) {
                sendFirstFrame(webSocket, chunk, FRAME_SIZE);
            } else {
                sendRawAudio(chunk, FRAME_SIZE, STATUS_CONTINUE_FRAME);
            }
            offset += FRAME_SIZE;
        }

        // The tail shorter than a frame is kept for the next call. An exact multiple leaves
        // nothing.
        if (offset < bufferLength) {
            int remainingLength = bufferLength - offset;
            leftoverData = new byte[remainingLength];
            System.arraycopy(buffer, offset, leftoverData, 0, remainingLength);
        } else {
            leftoverData = null;
        }
    }

    /**
     * 发送音频数据帧（含流控）
     */
    private void sendRawAudio(byte[] audioData, int length, int status) {
        // 发送前再次检查，防止在 sendAudioData 检查后连接断开
        if (webSocket == null || !isWebSocketOpen) return;

        // 流控：保证发送间隔
        long now = System.currentTimeMillis();
        // Pacing sleeps on the executor thread for the rest of the interval. If the last send was
        // 15 ms ago, it sleeps 25 ms. Queued tasks, including the stop task, wait meanwhile.
        long diff = now - lastFrameSendTime;
        // First-frame status skips pacing.
        if (diff < FRAME_INTERVAL && status != STATUS_FIRST_FRAME) {
            try {
                Thread.sleep(FRAME_INTERVAL - diff);
            } catch (InterruptedException ignored) {}
        }
        // The time is taken after any sleep, so the next gap is measured from the actual send.
        lastFrameSendTime = System.currentTimeMillis();

        // 构建音频帧
        JsonObject frame = new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        // NO_WRAP keeps the Base64 text on one line inside the JSON string.
        data.addProperty("audio", Base64.encodeToString(audioData, 0, length, Base64.NO_WRAP));
        frame.add("data", data);

        String json = GsonUtil.toJson(frame);
        // Checked again because the main-thread close task can set the socket to null while this
        // thread slept.
        if (webSocket != null && isWebSocketOpen) {
            webSocket.send(json);
        }
    }

    /**
     * 处理识别结果（JSON格式）
     */
    private void handleJsonMsg(String json) {
        // Runs on the socket listener thread, so it can overlap with executor sends and the
        // main-thread close.
        LogUtil.debug(TAG, "handleJsonMsg: " + json);

        try {
            JsonObject response = GsonUtil.fromJson(json, JsonObject.class);
            // A message without a numeric code throws, and the catch below only logs it.
            int code = response.get("code").getAsInt();
            sid = response.has("sid") ? response.get("sid").getAsString() : sid;

            // A nonzero code is reported with the server's own code and message, and no result is
            // parsed.
            if (code != 0) {
                String errMsg = response.has("message") ? response.get("message").getAsString() : "unknown error";
                LogUtil.error(TAG, "RTASR Error code: " + code + ", message: " + errMsg);
                notifyError(new ErrorMsg(TAG, code, errMsg));
                return;
            }

            // Messages without data or result produce no callback.
            if (!response.has("data")) {
                return;
            }

            JsonObject dataObj = response.getAsJsonObject("data");

            if (!dataObj.has("result")) {
                return;
            }

            JsonObject result = dataObj.getAsJsonObject("result");

            // 解析识别文本
            String parsedText = parseTextResult(result);

            // 空结果直接返回
            if (TextUtils.isEmpty(parsedText)) {
                // Empty text returns before sub_end is read, so an empty final result does not
                // clear currentSentenceId.
                return;
            }

            // 获取句尾标记（2: 句尾, 1: 中间结果）
            boolean isSubEnd = result.get("sub_end").getAsBoolean();
            // sub_end true maps to state 2 (final) and false to state 1 (interim). A missing
            // sub_end throws and is only logged.
            int dataState = isSubEnd ? 2 : 1;

            // 同一句使用同一个 ID
            if (dataState == 1) {
                // The id is created at the first result of a sentence. Every interim and final
                // result of that sentence then shares it.
                if (currentSentenceId == null) {
                    currentSentenceId = UUID.randomUUID().toString();
                }
            } else {
                // 结束状态
                if (currentSentenceId == null) {
                    // 如果结束包突然来了，补发一个 ID
                    currentSentenceId = UUID.randomUUID().toString();
                }
            }

            // The id is captured before the reset below, so the final result still carries its
            // sentence's id.
            final String sentenceId = currentSentenceId;
            // 如果是结束，把 ID 置空，为下一句做准备
            if (isSubEnd) {
                // The next result, interim or final, gets a fresh id.
                currentSentenceId = null;
            }

            // Only the first word's language tag decides the role for the whole text.
            handleRecognitionResult(sentenceId, parsedText, parseTextLanguage(result), dataState);

        } catch (Exception e) {
            LogUtil.error(TAG, "handleJsonMsg error: " + e.getMessage());
        }
    }

    /**
     * 处理识别结果文本
     * @param detectedLang 识别结果中的语言，属于目标语言时按 B 角色处理
     */
    private void handleRecognitionResult(String sentenceId, String text, String detectedLang, int dataState) {
        // Both codes are looked up in the free-talk language list. If either is missing, the
        // result is dropped with no callback.
        LanguageListItem sourceLanguage = LanguageConstant.getLanguageListItem(currentLanguage, LanguageConstant.getFreeTalkLanguageList());
        LanguageListItem targetLanguage = LanguageConstant.getLanguageListItem(currentTranLanguage, LanguageConstant.getFreeTalkLanguageList());
        if (sourceLanguage != null && targetLanguage != null) {
            // A substring match: a detected language containing the target item's lang value marks
            // speaker B. Anything else, including null, counts as speaker A.
            if (!TextUtils.isEmpty(detectedLang) && detectedLang.contains(targetLanguage.getLang())) {
                // B 角色：原文是目标语言，需要翻译为源语言
                RTASRData rtasrData = new RTASRData(Role.B.name(), sentenceId, dataState, currentTranLanguage, text, 0, currentLanguage, "");
                // The first delivery has translation state 0 and an empty translation. Interim
                // results are only delivered this way.
                notifyRTASRData(rtasrData);

                // Only final results are translated.
                if (dataState == 2) {
                    // 请求翻译（翻译完成后更新）
                    String srcLang = convertToTextTransLanguageCode(currentTranLanguage);
                    String destLang = convertToTextTransLanguageCode(currentLanguage);

                    // 如果是相同的语言（比如都是 de），且不是中文，直接跳过翻译
                    if (srcLang != null && srcLang.equals(destLang) && !srcLang.equals("zh")) {
                        // If both sides map to the same code, and that code is not "zh", the
                        // original text moves into the translation field and no request is made.
                        rtasrData.setTranState(2);
                        rtasrData.setTransData(rtasrData.getData()); // 结果就是原文
                        rtasrData.setData(""); // 清空源数据展示
                        notifyRTASRData(rtasrData);
                        return;
                    }

                    // Translation is asynchronous. The callback changes the same RTASRData object
                    // and delivers it again with state 2. A null result gives no second delivery.
                    mtModel.translate(sentenceId, srcLang, destLang, text, result -> {
                        if (result != null) {
                            rtasrData.setTranState(2);
                            rtasrData.setTransData(result.getOutText());
                            rtasrData.setData(""); // 同样清空，作为译文
                            notifyRTASRData(rtasrData);
                        }
                    });
                }
            } else {
                // A 角色（默认）：原文是源语言，需要翻译为目标语言
                RTASRData rtasrData = new RTASRData(Role.A.name(), sentenceId, dataState, currentLanguage, text, 0, currentTranLanguage, "");
                // Speaker A mirrors the B branch with source and target swapped. The first
                // delivery is the untranslated text.
                notifyRTASRData(rtasrData);

                // Translation again happens only for final results.
                if (dataState == 2) {
                    // 请求翻译（翻译完成后更新），同语言且不是中文时跳过翻译
                    String srcLang = convertToTextTransLanguageCode(currentLanguage);
                    String destLang = convertToTextTransLanguageCode(currentTranLanguage);

                    // Same shortcut as for B: matching codes other than "zh" use the original text
                    // as the translation.
                    if (srcLang != null && srcLang.equals(destLang) && !srcLang.equals("zh")) {
                        rtasrData.setTranState(2);
                        rtasrData.setTransData(rtasrData.getData()); // 结果就是原文
                        rtasrData.setData(""); // 清空源数据展示
                        notifyRTASRData(rtasrData);
                        return;
                    }
                    // On success the same object is updated and delivered a second time. Nothing
                    // happens on null.
                    mtModel.translate(sentenceId, srcLang, destLang, text, result -> {
                        if (result != null) {
                            rtasrData.setTranState(2);
                            rtasrData.setTransData(result.getOutText());
                            rtasrData.setData(""); // 同样清空，作为译文
                            notifyRTASRData(rtasrData);
                        }
                    });
                }
            }
        }
    }

    /**
     * 解析文本结果
     */
    private String parseTextResult(JsonObject result) {
        // Joins every w of every cw candidate of every ws entry in order, with no separators.
        // Missing arrays just add nothing.
        StringBuilder sb = new StringBuilder();
        if (result.has("ws")) {
            for (JsonElement wsElem : result.getAsJsonArray("ws")) {
                JsonObject ws = wsElem.getAsJsonObject();
                if (ws.has("cw")) {
                    for (JsonElement cwElem : ws.getAsJsonArray("cw")) {
                        JsonObject cw = cwElem.getAsJsonObject();
                        if (cw.has("w")) {
                            sb.append(cw.get("w").getAsString());
                        }
                    }
                }
            }
        }
        // Returns an empty string when nothing matched, and handleJsonMsg treats that as no
        // result.
        return sb.toString();
    }

    /**
     * 解析文本语言
     * @return 第一个带 language 字段的词的语言，未找到返回 null
     */
    private String parseTextLanguage(JsonObject result) {
        // 返回数据中包含 language 字段，标识该词的语言
        if (result.has("ws")) {
            // Scans words in order and returns at the first cw that carries a language field.
            for (JsonElement wsElem : result.getAsJsonArray("ws")) {
                JsonObject ws = wsElem.getAsJsonObject();
                if (ws.has("cw")) {
                    for (JsonElement cwElem : ws.getAsJsonArray("cw")) {
                        JsonObject cw = cwElem.getAsJsonObject();
                        if (cw.has("language")) {
                            return cw.get("language").getAsString();
                        }
                    }
                }
            }
        }
        // With null, handleRecognitionResult falls back to speaker A.
        return null;
    }

    @Override
    public void stopRTASR() {
        // 线程池已关闭时直接退出
        if (executorService == null || executorService.isShutdown()) {
            // After onClean has shut the executor down, stop requests are ignored.
            return;
        }

        // The stop work queues behind pending audio tasks, so audio already captured is sent
        // before the last frame.
        executorService.execute(() -> {
            stopRecordingDurationTask();
            // The elapsed time is reset to zero when the session stops.
            recordDuration = 0;

            AudioRecordService service = audioRecordService;
            // Reads a local copy, because onServiceDisconnected can set the field to null on the
            // main thread.
            if (isAudioServiceBound && service != null) {
                service.stopRecording();
            }

            // An empty chunk with last status flushes leftoverData and ends the stream. Before the
            // first frame, this also sends the session parameters.
            sendAudioData(new byte[0], 0, STATUS_LAST_FRAME);
            // The flags and socket are cleared on the main thread after FRAME_INTERVAL. Until then
            // isASRRunning stays true, so startRTASR keeps refusing new sessions.
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                isASRRunning = false;
                isWebSocketOpen = false;
                currentSentenceId = null;

                WebSocket ws = webSocket;
                if (ws != null) {
                    // Closes with normal code 1000. Setting the field to null makes later
                    // sendAudioData calls return early.
                    ws.close(1000, "finished");
                    webSocket = null;
                }
            }, FRAME_INTERVAL);
        });
    }

    @Override
    public void setRTASRListener(IDataCallback<RTASRData> listener) {
        // Cleared again by onClean.
        asrTextListener = listener;
    }

    @Override
    public void setDbChangeListener(IDataCallback<Double> listener) {
        // Used from the service's decibel callback on each report.
        dbChangeListener = listener;
    }

    @Override
    public boolean isRecording() {
        // A local copy guards against onServiceDisconnected clearing the field between the two
        // checks.
        AudioRecordService service = audioRecordService;
        return isAudioServiceBound && service != null && service.isRecording();
    }

    @Override
    public void setRecordListener(IDataCallback<Boolean> listener) {
        // Called from the service's state callback whenever recording starts or stops.
        recordListener = listener;
    }

    /**
     * 启动 AudioRecordService 后台服务并绑定
     */
    private void startAudioService() {
        // 启动服务
        Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
        // The service is both started and bound, so it outlives the binding until onClean stops
        // it.
        appContext.startService(serviceIntent);

        // 使用 BIND_AUTO_CREATE 绑定服务
        appContext.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        // Set right after the bind request, before the connection exists, so onClean unbinds even
        // if onServiceConnected never ran.
        isAudioServiceBindRequested = true;

        // 如果已绑定，直接开始录音
        AudioRecordService service = audioRecordService;
        // On a later session the earlier binding is still live, so recording starts here. On the
        // first session onServiceConnected handles it.
        if (isAudioServiceBound && service != null) {
            service.startRecording();
        }
    }

    // 记录录音时长
    private void startRecordingDurationTask() {
        // Shuts down any earlier timer so only one accumulates time.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }

        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            // Runs at once, then once a second. Each run adds the time since startTime and moves
            // startTime forward, so ticks about 1000 ms apart add about 1000 each.
            long currentTime = System.currentTimeMillis();
            recordDuration += (currentTime - startTime);
            startTime = currentTime;
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void stopRecordingDurationTask() {
        // Stops future ticks, and recordDuration keeps its last value.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * 通知回调
     */
    private void notifyRTASRData(RTASRData data) {
        LogUtil.debug(TAG, "notifyRTASRData " + data);
        // Reads the listener once, so clearing it from another thread between the check and the
        // call cannot cause a null call.
        IDataCallback<RTASRData> listener = asrTextListener;
        if (listener != null) {
            listener.onResult(data);
        }
    }

    private void notifyRecord(boolean isRecording) {
        // Same single-read pattern as notifyRTASRData, on the service's callback thread.
        IDataCallback<Boolean> listener = recordListener;
        if (listener != null) {
            listener.onResult(isRecording);
        }
    }

    private void notifyError(ErrorMsg errorMsg) {
        // Called from the socket thread, the executor thread and the message handler.
        IDataCallback<ErrorMsg> listener = errorListener;
        if (listener != null) {
            listener.onResult(errorMsg);
        }
    }

    /**
     * 生成 iFLY WebSocket 鉴权 URL
     */
    private String getAuthUrl(String urlStr, String apiKey, String apiSecret) throws Exception {
        // java.net.URL does not accept the wss scheme, so https is used to read host and path.
        URL url = new URL(urlStr.replace("wss://", "https://"));
        // An HTTP-style date in GMT with a US locale, so day and month names are English whatever
        // the device locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(Calendar.getInstance().getTime());

        // The signed text is three newline-separated lines. With path /v2/ist the last one is "GET
        // /v2/ist HTTP/1.1".
        String signatureOrigin = "host: " + url.getHost() + "\n" +
                "date: " + date + "\n" +
                "GET " + url.getPath() + " HTTP/1.1";

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The HMAC-SHA256 of the signed text, keyed with the API secret, is Base64-encoded on one
        // line.
        String signature = Base64.encodeToString(mac.doFinal(signatureOrigin.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);

        // The headers value names the three signed lines in the same order they were built.
        String authorization = String.format("api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"",
                apiKey, "hmac-sha256", "host date request-line", signature);
        // The whole authorization string is Base64-encoded so it can go in a single query
        // parameter.
        authorization = Base64.encodeToString(authorization.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        // Parsed again with OkHttp to add query parameters. null only means the string is not a
        // valid http(s) URL.
        HttpUrl httpUrl = HttpUrl.parse(urlStr.replace("wss://", "https://"));
        if (httpUrl == null) {
            throw new Exception("Invalid base URL");
        }
        // addQueryParameter percent-encodes the values, including the spaces and commas in the
        // date.
        HttpUrl authUrl = httpUrl.newBuilder()
                .addQueryParameter("authorization", authorization)
                .addQueryParameter("date", date)
                .addQueryParameter("host", url.getHost())
                .build();

        // The scheme goes back to wss, keeping the encoded query intact for newWebSocket.
        return authUrl.toString().replace("https://", "wss://");
    }
}
