/*
 * Streams 16 kHz PCM audio, captured by a bound AudioRecordService or pushed in through
 * writeAudioData, to a real-time speech transcription WebSocket. It turns the JSON replies into
 * RTASRData callbacks and can translate each finished sentence through an MTModel. startRTASR
 * signs a URL, opens the socket and starts the audio source; audio then passes through the
 * single-thread executor into sendAudioData, which buffers it until the socket opens and cuts it
 * into 1280-byte frames, the first of which also carries the session parameters. stopRTASR flushes
 * what is left as the last frame and closes the socket shortly afterwards, and a session counter
 * makes callbacks from a replaced socket harmless. Alongside this, a scheduled task accumulates
 * recording time, and the raw PCM is saved to a file that getAudioFile converts to AAC.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
 * 讯飞实时语音转写
 */
public class RTASRModelImplIfApi implements RTASRModel {

    /**
     * Not used as is: startRTASR passes it through ServerConfig.resolve first, and getAuthUrl then
     * signs whatever host and path that returns.
     */
    private static final String BASE_URL = "wss://ist-api-sg.xf-yun.com/v2/ist";
    private static final String HOST = "ist-api-sg.xf-yun.com";

    // 每帧 1280 字节（40ms音频）
    private static final int FRAME_INTERVAL = 40;
    /**
     * 1280 bytes per 40 ms matches 16 kHz, 16-bit mono audio: 32000 bytes per second × 0.04 s =
     * 1280.
     */
    private static final int FRAME_SIZE = 1280;

    /**
     * Goes in data.status. 0 marks the one frame that also carries the common and business blocks,
     * 1 marks middle frames, and 2 marks the closing frame that stopRTASR sends.
     */
    public static final int STATUS_FIRST_FRAME = 0;
    public static final int STATUS_CONTINUE_FRAME = 1;
    public static final int STATUS_LAST_FRAME = 2;

    private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio_api.pcm";
    /**
     * setPcmFilePath can replace this. initPcmOutputStream opens the file in overwrite mode each
     * time recording starts, so a new recording replaces the earlier PCM.
     */
    private String tempPcmFilePath = ContextUtil.getAppContext().getCacheDir() + File.separator + "temp_record_audio.pcm";
    /**
     * A single thread runs connecting, audio sends, stopping and file conversion one at a time, in
     * the order they are submitted. Once onClean shuts it down, new audio is dropped by the
     * isShutdown checks.
     */
    private final ExecutorService executorService;

    /**
     * These hold the arguments of the last start so that resumeRecord can open an identical
     * session again after the socket has closed.
     */
    private String tempTag;
    private String tempLanguage;
    private String tempTranLanguage;
    private boolean tempIsTran;

    private WebSocket webSocket;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Set synchronously in startRTASR. It is cleared by socket failure or close, by a setup error,
     * or by the delayed task in stopRTASR, and every audio entry point checks it.
     */
    private volatile boolean isASRRunning;
    private volatile boolean isPause;
    private final MTModel mtModel;

    private IDataCallback<ErrorMsg> errorListener;
    private IDataCallback<RTASRData> asrTextListener;
    private IDataCallback<Double> dbChangeListener;
    private IDataCallback<Long> recordDurationListener;

    private final Context appContext;
    private long startTime;
    private long recordDuration;
    private long lastRecordDuration;
    /**
     * Recreated on every start of the duration task, because an executor cannot be reused once it
     * has been shut down.
     */
    private ScheduledExecutorService scheduledExecutorService;

    // 数据缓冲区和发送控制
    private byte[] leftoverData;
    /**
     * Set to the time of the previous frame sent by sendRawAudio. Starting at 0 means the first
     * such frame never waits.
     */
    private long lastFrameSendTime = 0;
    private volatile boolean isFirstFrameSent = false;
    private volatile boolean isWebSocketOpen = false;
    /**
     * Incremented on each start and captured by that session's listener, so late callbacks from an
     * older socket cannot clear the flags of a newer session.
     */
    private volatile int sessionId;


    /**
     * When true, no recording service is started; audio arrives through writeAudioData, and
     * startRTASR opens the PCM file itself.
     */
    private boolean isUseExternalAudioData;
    private OutputStream tempPcmOutputStream;
    private AudioRecordService audioRecordService;
    private boolean isAudioServiceBound = false;
    /**
     * Android delivers these callbacks on the main thread. Because binding is asynchronous, the
     * service reference is only usable after onServiceConnected has run.
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            isAudioServiceBound = true;
            //保持后台录音
            audioRecordService.setNotificationConfig(appContext.getString(R.string.ysai_recording), appContext.getString(R.string.ysai_recording_recognition), null);
            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] data, int length) {
                    // Audio that arrives while the session is stopped or paused is neither sent
                    // nor saved to the file.
                    if (!isASRRunning || isPause) return;
                    // The queued send runs later on the executor thread, so it gets its own copy
                    // of the bytes rather than the caller's array.
                    byte[] copyData = new byte[length];
                    System.arraycopy(data, 0, copyData, 0, length);
                    if (executorService != null && !executorService.isShutdown()) {
                        executorService.execute(() -> sendAudioData(copyData, length, STATUS_CONTINUE_FRAME));
                        // The file write happens immediately on this callback thread, but only
                        // while the executor still accepts work.
                        writePcmData(data, 0, length);
                    }
                }

                @Override
                public void onDecibelReport(double db) {
                    if (dbChangeListener != null) dbChangeListener.onResult(db);
                }

                @Override
                public void onServiceStateChanged(boolean isRecording) {
                    // The PCM file follows the service's recording state: it is truncated and
                    // opened when recording starts, and closed when recording stops.
                    if (isRecording) {
                        initPcmOutputStream();
                    } else {
                        closePcmOutputStream();
                    }
                }
            });
            // Binding finishes asynchronously, so recording is started here when the connection
            // arrives, provided the session is still running.
            if (isASRRunning) audioRecordService.startRecording();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Resetting both fields makes isRecording and stopRTASR fall back to their no-service
            // branches.
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };


    // 翻译语言
    private static final Map<String, String> LANGUAGE_CODE_MAP = new HashMap<>();

    static {
        initLanguageCodeMap();
    }

    private static void initLanguageCodeMap() {
        LANGUAGE_CODE_MAP.put("zh-CN", "cn");
        LANGUAGE_CODE_MAP.put("wuu-CN", "cn");
        LANGUAGE_CODE_MAP.put("zh-CN-shandong", "cn");
        LANGUAGE_CODE_MAP.put("zh-CN-sichuan", "cn");
        LANGUAGE_CODE_MAP.put("zh-TW", "zh-TW");
        LANGUAGE_CODE_MAP.put("zh-HK", "zh-TW");
        LANGUAGE_CODE_MAP.put("yue-HK", "cn_cantonese");
        LANGUAGE_CODE_MAP.put("yue-CN", "cn_cantonese");
        LANGUAGE_CODE_MAP.put("kk-KZ", "kka");
    }

    /**
     * Taken from each reply that has a sid and kept when a reply has none; it is stamped on every
     * RTASRData.
     */
    private String sid;
    private boolean isEnableVoiceSeparation;
    /**
     * Shared by all partial results of one sentence until its final result arrives.
     */
    private String lastPid;

    /**
     * Each instance owns its own translator, executor and HTTP client.
     */
    public RTASRModelImplIfApi() {
        mtModel = new MTModelImplIfOversea();
        appContext = ContextUtil.getAppContext();
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void enableTTS(boolean enable) {

    }

    @Override
    public void isAutoPlayTTS(boolean enable) {

    }

    @Override
    public boolean isAST() {
        return false;
    }

    /**
     * stopRTASR only queues its task, and shutdown still lets already queued tasks finish, so the
     * final frame and socket close run after this returns.
     */
    @Override
    public void onClean() {
        stopRTASR();
        stopRecordingDurationTask();
        executorService.shutdown();
        asrTextListener = null;
        AudioUtil.resumeMusic(appContext);
        if (isAudioServiceBound) {
            // Unbinding and then stopping is needed for a service that is both started and bound;
            // only then can it be destroyed.
            appContext.unbindService(audioServiceConnection);
            isAudioServiceBound = false;
        }
        Intent serviceInt = new Intent(appContext, AudioRecordService.class);
        appContext.stopService(serviceInt);
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> errorListener) {
        this.errorListener = errorListener;
    }


    @Override
    public void startRTASR(String tag, String language) {
        // Starts a session without translation, with an empty target language.
        startRTASR(tag, language, "", false);
    }

    @Override
    public synchronized void startRTASR(String tag, String language, String tranLanguage, boolean isTran) {
        if (isASRRunning) return;

        AudioUtil.stopMusic(appContext);
        this.tempLanguage = language;
        this.tempTranLanguage = tranLanguage;
        this.tempIsTran = isTran;
        this.tempTag = tag;
        this.isASRRunning = true;
        this.isPause = false;
        // Clears the per-session send state so that buffered audio and the first-frame flag do not
        // carry over from the previous socket.
        this.leftoverData = null;
        this.lastFrameSendTime = 0;
        this.isFirstFrameSent = false;
        this.isWebSocketOpen = false;
        this.lastRtasrData = null;
        this.lastPid = null;
        final int session = ++sessionId;
        // recordDuration is 0 only on a first start or after stopRTASR has reset it, so a restart
        // from resumeRecord keeps the reported duration.
        if (this.recordDuration == 0) {
            this.lastRecordDuration = this.recordDuration;
        }

        LogUtil.debug("RTASRModelImplIfApi", "startRTASR " + tag + " " + tempLanguage + " " + tempTranLanguage);

        // Connecting runs on the executor, so any audio queued after it is handled once the socket
        // object exists.
        executorService.execute(() -> {
            try {
                String authUrl = getAuthUrl(ServerConfig.resolve(BASE_URL), Key.getIflyApiKey(true), Key.getIflyApiSecret(true));
                Request request = new Request.Builder().url(authUrl).build();

                // newWebSocket returns at once and connects in the background. Until onOpen runs,
                // sendAudioData keeps all audio in leftoverData.
                webSocket = client.newWebSocket(request, new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        LogUtil.debug("RTASRModelImplIfApi", "WebSocket onOpen");
                        // The first frame is not sent here. The next sendAudioData call that has a
                        // full frame sends it, together with the buffered audio.
                        isWebSocketOpen = true;
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        handleJsonMsg(text);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        LogUtil.error("RTASRModelImplIfApi", "WebSocket failure: " + t.getMessage());
                        // A failure of a socket that a newer start has replaced must not mark the
                        // current session as stopped.
                        if (session != sessionId) return;
                        isASRRunning = false;
                        isWebSocketOpen = false;
                        notifyError(new ErrorMsg("RTASRModelImplIfApi", 6, t.getMessage()));
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        LogUtil.debug("RTASRModelImplIfApi", "WebSocket onClosing: " + reason);
                        // Answering the server's close completes the closing handshake, so
                        // onClosed follows.
                        webSocket.close(1000, null);
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        LogUtil.debug("RTASRModelImplIfApi", "WebSocket onClosed: " + reason);
                        if (session != sessionId) return;
                        isASRRunning = false;
                        isWebSocketOpen = false;
                        // Re-sends the last final result with dataState 3 and tranState 0, which
                        // tells the listener that the session has ended.
                        if (lastRtasrData != null) {
                            lastRtasrData.setTranState(0);
                            lastRtasrData.setDataState(3);
                            notifyRTASRData(lastRtasrData);
                        }
                    }
                });
                startTime = System.currentTimeMillis();

                startRecordingDurationTask();

                // Only one audio source is used: either the recording service, or a PCM file that
                // is filled by writeAudioData.
                if (!isUseExternalAudioData) {
                    startAudioService();
                } else {
                    initPcmOutputStream();
                }

            } catch (Exception e) {
                LogUtil.error("RTASRModelImplIfApi", "startRTASR error: " + e.getMessage());
                isASRRunning = false;
                notifyError(new ErrorMsg("RTASRModelImplIfApi", 1, e.getMessage()));
            }
        });
    }

    /**
     * Builds the opening message: the app id, the recognition settings including the chosen
     * language_name, status 0 and up to one frame of Base64 audio. It sends directly rather than
     * through sendRawAudio, so it does not set lastFrameSendTime.
     */
    private void sendFirstFrame(WebSocket ws, byte[] data, int length) {
        if (ws == null) return;
        JsonObject firstFrame = new JsonObject();
        JsonObject common = new JsonObject();
        common.addProperty("app_id", Key.getIflyAppId(true));
        firstFrame.add("common", common);

        JsonObject business = new JsonObject();
        business.addProperty("aue", "raw");
        business.addProperty("language", "msft");
        business.addProperty("domain", "ist_mul_msft");
        business.addProperty("accent", "mandarin");
        business.addProperty("language_name", tempLanguage);
        business.addProperty("dwa", "wpgs");
        business.addProperty("eos", 3000000);
        business.addProperty("rate", "16000");
        // spkdia is sent only when voice separation is enabled; handleJsonMsg then reads the
        // speaker role from rl.
        if (isEnableVoiceSeparation) {
            business.addProperty("spkdia", 2);
        }

        firstFrame.add("business", business);

        JsonObject dataObj = new JsonObject();
        dataObj.addProperty("status", STATUS_FIRST_FRAME);
        // 如果首帧就有数据则发送，否则发空
        if (data != null && length > 0) {
            dataObj.addProperty("audio", Base64.encodeToString(data, 0, length, Base64.NO_WRAP));
        } else {
            dataObj.addProperty("audio", "");
        }
        firstFrame.add("data", dataObj);

        String firstFrameJson = GsonUtil.toJson(firstFrame);
        LogUtil.debug("RTASRModelImplIfApi", "sendFirstFrame: " + firstFrameJson);
        ws.send(firstFrameJson);
        isFirstFrameSent = true;
    }

    /**
     * Joins leftover bytes with the new data and sends whole frames. For example, 500 leftover
     * bytes plus 2000 new bytes give 2500; one 1280-byte frame is sent and 1220 bytes are kept for
     * next time. It shares a lock with sendRawAudio, whose sleep holds that lock.
     */
    private synchronized void sendAudioData(byte[] data, int length, int status) {
        if (webSocket == null || !isASRRunning) return;

        byte[] chunkData;
        if (leftoverData != null && leftoverData.length > 0) {
            chunkData = new byte[leftoverData.length + length];
            System.arraycopy(leftoverData, 0, chunkData, 0, leftoverData.length);
            System.arraycopy(data, 0, chunkData, leftoverData.length, length);
        } else {
            chunkData = new byte[length];
            System.arraycopy(data, 0, chunkData, 0, length);
        }

        // 检查 WebSocket 是否已连接，若未连接则暂存数据
        if (!isWebSocketOpen) {
            leftoverData = chunkData;
            return;
        }

        int offset = 0;
        int totalLength = chunkData.length;

        // 如果是停止，发送所有剩余数据作为最后一帧
        if (status == STATUS_LAST_FRAME) {
            if (!isFirstFrameSent) {
                int sendSize = Math.min(totalLength, FRAME_SIZE);
                sendFirstFrame(webSocket, chunkData, sendSize);
                offset = sendSize;
            }
            if (totalLength > offset) {
                byte[] lastFrame = new byte[totalLength - offset];
                System.arraycopy(chunkData, offset, lastFrame, 0, lastFrame.length);
                sendRawAudio(lastFrame, lastFrame.length, STATUS_LAST_FRAME);
            } else {
                sendRawAudio(new byte[0], 0, STATUS_LAST_FRAME);
            }
            leftoverData = null;
            return;
        }

        // 分帧发送 1280 字节
        while (offset + FRAME_SIZE <= totalLength) {
            byte[] frameToSend = new byte[FRAME_SIZE];
            System.arraycopy(chunkData, offset, frameToSend, 0, FRAME_SIZE);
            // Whichever full frame goes out first becomes the status-0 frame that carries the
            // parameters.
            if (!isFirstFrameSent) {
                sendFirstFrame(webSocket, frameToSend, FRAME_SIZE);
            } else {
                sendRawAudio(frameToSend, frameToSend.length, STATUS_CONTINUE_FRAME);
            }
            offset += FRAME_SIZE;
        }

        // 保存剩余数据
        if (offset < totalLength) {
            leftoverData = new byte[totalLength - offset];
            System.arraycopy(chunkData, offset, leftoverData, 0, leftoverData.length);
        } else {
            leftoverData = null;
        }
    }

    /**
     * Paces frames at least 40 ms apart. For example, if the previous frame went at t=100 and now
     * is 115, it sleeps 25 ms. This runs on the executor thread, so the sleep also delays the
     * audio queued behind it.
     */
    private synchronized void sendRawAudio(byte[] data, int length, int status) {
        if (webSocket == null || !isWebSocketOpen) return;

        // 流控逻辑
        long current = System.currentTimeMillis();
        long diff = current - lastFrameSendTime;
        if (diff < FRAME_INTERVAL) {
            try {
                Thread.sleep(FRAME_INTERVAL - diff);
            } catch (InterruptedException e) {
                // ignore
            }
        }
        lastFrameSendTime = System.currentTimeMillis();

        JsonObject audioFrame = new JsonObject();
        JsonObject dataObj = new JsonObject();
        dataObj.addProperty("status", status);
        dataObj.addProperty("audio", Base64.encodeToString(data, 0, length, Base64.NO_WRAP));
        audioFrame.add("data", dataObj);

        String frameJson = GsonUtil.toJson(audioFrame);

        // Only the closing frame is logged; logging every 40 ms frame would flood the log.
        if (status == STATUS_LAST_FRAME) {
            LogUtil.debug("RTASRModelImplIfApi", "sendRawAudio: " + frameJson);
        }


        // Checked again because the socket may have closed during the sleep.
        if (webSocket != null && isWebSocketOpen) {
            webSocket.send(frameJson);
        }
    }

    /**
     * The last final (sub_end) result, which onClosed sends again as the end-of-session record.
     */
    private RTASRData lastRtasrData;

    /**
     * Runs on the WebSocket listener thread. A nonzero code goes to the error listener; otherwise
     * the recognised text becomes an RTASRData with dataState 2 for a final result or 1 for a
     * partial one. A missing code or sub_end field throws, and the catch below only logs it.
     */
    private void handleJsonMsg(String text) {
        LogUtil.debug("RTASRModelImplIfApi", "handleJsonMsg: " + text);
        try {
            JsonObject json = GsonUtil.fromJson(text, JsonObject.class);
            int code = json.get("code").getAsInt();
            sid = json.has("sid") ? json.get("sid").getAsString() : sid;

            if (code != 0) {
                String msg = json.has("message") ? json.get("message").getAsString() : "unknown error";
                LogUtil.error("RTASRModelImplIfApi", "RTASR Error code: " + code + ", message: " + msg);
                notifyError(new ErrorMsg("RTASRModelImplIfApi", code, msg));
                return;
            }

            if (json.has("data")) {
                JsonObject dataObj = json.getAsJsonObject("data");
                if (dataObj.has("result")) {
                    JsonObject resultObj = dataObj.getAsJsonObject("result");
                    String msgText = parseTextResult(resultObj);

                    if (!TextUtils.isEmpty(msgText)) {
                        int subEnd = resultObj.get("sub_end").getAsBoolean() ? 2 : 1;
                        RTASRData data = new RTASRData(tempTag, sid, subEnd, tempLanguage, msgText, 0, tempTranLanguage, "");

                        // 解析说话人角色
                        if (resultObj.has("ws")) {
                            JsonArray wsArray = resultObj.getAsJsonArray("ws");
                            if (wsArray.size() > 0) {
                                JsonObject ws0 = wsArray.get(0).getAsJsonObject();
                                if (ws0.has("cw")) {
                                    JsonArray cwArray = ws0.getAsJsonArray("cw");
                                    if (cwArray.size() > 0) {
                                        JsonObject cw0 = cwArray.get(0).getAsJsonObject();
                                        if (cw0.has("rl")) {
                                            try {
                                                int rl = Integer.parseInt(cw0.get("rl").getAsString());
                                                data.setRole(rl);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // 处理分段和PID逻辑
                        if (subEnd == 1) {
                            if (lastPid == null) {
                                lastPid = UUID.randomUUID().toString();
                            }
                            data.setPid(lastPid);
                        }

                        if (subEnd == 2) {
                            data.setPid(lastPid);
                            lastPid = null;
                            lastRtasrData = data;
                        }

                        // 翻译处理
                        if (tempIsTran && subEnd == 2) {
                            LogUtil.debug("RTASRModelImplIfApi", "start translate");
                            String sourceLan = convertToTextTransLanguageCode(tempLanguage);
                            String targetLan = convertToTextTransLanguageCode(tempTranLanguage);

                            // If both codes map to the same value other than "zh", the translator
                            // is skipped and the text is copied; for example, en-US to en-GB both
                            // map to "en".
                            if (sourceLan != null && sourceLan.equals(targetLan) && !sourceLan.equals("zh")) {
                                data.setTranState(2);
                                data.setTransData(data.getData() + " ");
                                notifyRTASRData(data);
                            } else {
                                // The callback delivers the final result only when a translation
                                // comes back, with a trailing space added to the translation.
                                mtModel.translate(tempTag, sourceLan, targetLan, msgText, mtData -> {
                                    if (mtData != null) {
                                        data.setTranState(2);
                                        data.setTransData(mtData.getOutText() + " ");
                                        notifyRTASRData(data);
                                    }
                                });
                            }
                        } else {
                            notifyRTASRData(data);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error("RTASRModelImplIfApi", "handleJsonMsg error: " + e.getMessage());
        }
    }

    /**
     * Concatenates every w value across ws and cw in order, and returns an empty string when there
     * is no ws array, so the caller then sends nothing.
     */
    private String parseTextResult(JsonObject resultObj) {
        StringBuilder sb = new StringBuilder();
        if (resultObj.has("ws")) {
            JsonArray ws = resultObj.getAsJsonArray("ws");
            for (JsonElement elem : ws) {
                JsonObject wsItem = elem.getAsJsonObject();
                if (wsItem.has("cw")) {
                    JsonArray cw = wsItem.getAsJsonArray("cw");
                    for (JsonElement cwItem : cw) {
                        JsonObject cwObj = cwItem.getAsJsonObject();
                        if (cwObj.has("w")) {
                            sb.append(cwObj.get("w").getAsString());
                        }
                    }
                }
            }
        }
        return sb.toString();
    }


    /**
     * Queued behind any pending audio sends, so those frames go out before the last frame. The
     * socket is then closed 40 ms later on the main thread.
     */
    @Override
    public void stopRTASR() {
        if (executorService == null || executorService.isShutdown()) return;

        executorService.execute(() -> {
            // The duration is reset and the listener is sent 0, but lastRecordDuration keeps the
            // total for getRecordDuration.
            recordDuration = 0;
            stopRecordingDurationTask();
            notifyRecordDuration();

            // When the service is not in use, the PCM file that was opened for external audio is
            // closed here.
            if (isAudioServiceBound && audioRecordService != null) {
                audioRecordService.stopRecording();
            } else {
                closePcmOutputStream();
            }

            // An empty chunk flushes the remaining leftoverData as the status-2 frame.
            sendAudioData(new byte[0], 0, STATUS_LAST_FRAME);

            // After this close, onClosed still matches the session id, so the last final result is
            // sent again as the end marker.
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                isASRRunning = false;
                if (webSocket != null) {
                    webSocket.close(1000, "finished");
                    webSocket = null;
                }
            }, FRAME_INTERVAL);
        });
    }

    @Override
    public void pauseRecord() {
        isPause = true;
        stopRecordingDurationTask();
    }

    @Override
    public void resumeRecord() {
        isPause = false;
        startTime = System.currentTimeMillis();
        if (isASRRunning) {
            startRecordingDurationTask();
        } else {
            startRTASR(tempTag, tempLanguage, tempTranLanguage, tempIsTran);
        }
    }

    @Override
    public void setRTASRListener(IDataCallback<RTASRData> asrTextListener) {
        this.asrTextListener = asrTextListener;
    }


    @Override
    public void setDbChangeListener(IDataCallback<Double> dbChangeListener) {
        this.dbChangeListener = dbChangeListener;
    }

    @Override
    public boolean isPause() {
        return isPause;
    }

    @Override
    public boolean isRTASRRunning() {
        return isASRRunning;
    }

    @Override
    public boolean isRecording() {
        return isAudioServiceBound && audioRecordService != null && audioRecordService.isRecording();
    }

    @Override
    public long getRecordDuration() {
        return lastRecordDuration;
    }

    @Override
    public void setRecordDurationListener(IDataCallback<Long> recordDurationListener) {
        this.recordDurationListener = recordDurationListener;
    }

    @Override
    public void setPcmFilePath(String path) {
        this.tempPcmFilePath = path;
    }


    @Override
    public void getAudioFile(IDataCallback<String> iDataCallback) {
        executorService.execute(() -> {
            closePcmOutputStream();
            String sourcePath = tempPcmFilePath;
            String targetPath = appContext.getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";
            File aFile = new File(targetPath);
            // Creates the folders above the target path; the file itself is written by the
            // converter.
            if (!aFile.exists()) {
                aFile.getParentFile().mkdirs();
            }

            // These values match the mono 16000 stream that is sent for recognition.
            int bitRate = 16000;
            int channelCount = 1;
            boolean success = PcmToAacUtil.convertAudioFiles(sourcePath, targetPath, bitRate, channelCount);

            if (success) {
                File originalPcmFile = new File(sourcePath);
                if (originalPcmFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    originalPcmFile.delete();
                }
                iDataCallback.onResult(targetPath);
            } else {
                iDataCallback.onResult(null);
            }
        });
    }


    @Override
    public void setUseExternalAudioData(boolean useExternal) {
        this.isUseExternalAudioData = useExternal;
    }

    @Override
    public void setVoiceSeparationEnable(boolean isEnable) {
        this.isEnableVoiceSeparation = isEnable;
    }

    @Override
    public void writeAudioData(byte[] data) {
        if (isASRRunning && isUseExternalAudioData && data != null && data.length > 0) {
            byte[] copy = new byte[data.length];
            System.arraycopy(data, 0, copy, 0, data.length);

            if (executorService != null && !executorService.isShutdown()) {
                executorService.execute(() -> {
                    sendAudioData(copy, copy.length, STATUS_CONTINUE_FRAME);
                    writePcmData(copy, 0, copy.length);
                });
            }
        }
    }

    /**
     * startService keeps the service alive apart from this binding. Because binding is
     * asynchronous, the check below only succeeds when a connection from an earlier start is still
     * in place.
     */
    private void startAudioService() {
        Intent serviceInt = new Intent(appContext, AudioRecordService.class);
        appContext.startService(serviceInt);
        appContext.bindService(serviceInt, audioServiceConnection, Context.BIND_AUTO_CREATE);
        if (isAudioServiceBound && audioRecordService != null) {
            audioRecordService.startRecording();
        }
    }

    /**
     * Runs at once and then every second, each time adding the time since startTime; for example,
     * startTime 10000 and a run at 11000 add 1000 ms. The executor is replaced, because a
     * shut-down one cannot be reused.
     */
    private void startRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long end = System.currentTimeMillis();
            recordDuration += (end - startTime);
            lastRecordDuration = recordDuration;
            startTime = end;
            notifyRecordDuration();
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Only shuts down the ticking; the accumulated recordDuration is kept.
     */
    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    /**
     * FileOutputStream truncates an existing file, so each recording starts with an empty PCM
     * file.
     */
    private void initPcmOutputStream() {
        File tempFile = new File(tempPcmFilePath);
        // 录音文件覆盖模式
        try {
            tempPcmOutputStream = new FileOutputStream(tempFile);
        } catch (IOException e) {
            LogUtil.error("RTASRModelImplIfApi", "initPcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * The stream is set to null after closing so that writePcmData becomes a no-op; if close
     * throws, the reference stays.
     */
    private void closePcmOutputStream() {
        if (tempPcmOutputStream == null) return;
        try {
            tempPcmOutputStream.close();
            tempPcmOutputStream = null;
        } catch (IOException e) {
            LogUtil.error("RTASRModelImplIfApi", "closePcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * With no open stream, the audio is simply not saved, while it is still sent for recognition.
     */
    private void writePcmData(byte[] data, int offset, int length) {
        if (tempPcmOutputStream == null) return;
        try {
            tempPcmOutputStream.write(data, offset, length);
        } catch (IOException e) {
            LogUtil.error("RTASRModelImplIfApi", "writePcmData error " + e.getMessage());
        }
    }

    /**
     * Called on whichever thread produced the result: the socket listener, the translator callback
     * or the main thread.
     */
    private void notifyRTASRData(RTASRData data) {
        if (asrTextListener != null) {
            LogUtil.debug("RTASRModelImplIfApi", "notifyRTASRData " + data);
            asrTextListener.onResult(data);
        }
    }

    /**
     * Callers pass their own codes: 1 for setup errors, 6 for socket failures, or the server's
     * code.
     */
    private void notifyError(ErrorMsg error) {
        if (errorListener != null) {
            errorListener.onResult(error);
        }
    }

    /**
     * 生成鉴权 URL
     */
    private String getAuthUrl(String baseUrl, String apiKey, String apiSecret) throws Exception {
        // Signs "host, date and request line" with HMAC-SHA256 using the secret, wraps the
        // signature into the authorization string, Base64-encodes it, and adds it with the date
        // and host as query parameters. wss is swapped to https because URL and HttpUrl only parse
        // http(s).
        URL url = new URL(baseUrl.replace("wss://", "https://"));
        // An RFC 1123 date in GMT, with Locale.US so that day and month names are in English
        // whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(Calendar.getInstance().getTime());

        // The signed text must match the host, date and path that the server rebuilds from the
        // request.
        String preStr = "host: " + url.getHost() + "\n" +
                "date: " + date + "\n" +
                "GET " + url.getPath() + " HTTP/1.1";

        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec spec = new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        mac.init(spec);
        String sha = Base64.encodeToString(mac.doFinal(preStr.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String auth = String.format("api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"", apiKey, "hmac-sha256", "host date request-line", sha);
        String authBase64 = Base64.encodeToString(auth.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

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

    /**
     * Maps a recognition locale tag to a translation code. Tags in the map use its value, and
     * other tags keep the part before the first hyphen: "yue-HK" gives "cn_cantonese", "en-US"
     * gives "en", and an empty or null tag gives null.
     */
    private String convertToTextTransLanguageCode(String languageCode) {
        if (TextUtils.isEmpty(languageCode)) return null;

        // 尝试从映射表查找
        String mappedLanguageCode = LANGUAGE_CODE_MAP.get(languageCode);
        if (mappedLanguageCode == null) {
            // 默认降级处理
            String[] parts = languageCode.split("-");
            mappedLanguageCode = parts[0];
        }
        LogUtil.debug("RTASRModelImplIfApi", "language code: " + languageCode + " -> " + mappedLanguageCode);
        return mappedLanguageCode;
    }

}
