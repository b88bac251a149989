/*
 * Runs a two-way voice conversation over a WebSocket. Microphone audio from a bound recording
 * service is cut into fixed-size frames and streamed as JSON requests, and server replies carry
 * recognized user text, model text, synthesized speech and voice-activity events. startAICall
 * starts and binds the service; once bound, a delayed main-thread task opens the signed socket,
 * and the socket's open callback starts recording, so audio flows only when both are ready. Audio
 * chunks go to a single-thread executor that merges leftovers, spaces frames 40 ms apart and
 * tracks frameCount, while handleJsonMsg plays speech under audio focus and gathers user and AI
 * lines into a chat list that listeners see and saveAICallList persists. stopAICall reverses this
 * by queuing a last frame and close on the executor, stopping playback, stopping recording and
 * unbinding.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.constant.Key;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.service.AiCallRecordService;
import com.selviro.claw.utils.AudioPlayer;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class AIChatCallModelImplSpark implements AIChatCallModel {
    private static final String TAG = "AIChatCallModelImplSpark";

    /**
     * isAiCall marks a call requested by startAICall. The delayed connect task, the audio callback
     * and unMute all check it, so clearing it in stopAICall blocks reconnects and drops further
     * audio. These three flags are volatile because OkHttp callback threads, the executor and the
     * caller's thread all read and write them.
     */
    private volatile boolean isAiCall = false;
    private volatile boolean isWebSocketOpen = false;
    /**
     * Covers the gap between newWebSocket and onOpen so a second connectWebSocket returns early.
     * onOpen, onFailure, onClosed and the connect error path each clear it.
     */
    private volatile boolean isWebSocketConnecting = false;

    /**
     * Read once when the class loads. APP_ID goes into every request header, while the key and
     * secret are only used to sign the connection URL in getAuthUrl.
     */
    private static final String APP_ID = Key.getIflyAppId();
    private static final String API_KEY = Key.getIflyApiKey();
    private static final String API_SECRET = Key.getIflyApiSecret();
    private static final String BASE_URL = "wss://sparkos.xfyun.cn/v1/openapi/chat";

    /**
     * Replaced by each connectWebSocket and set to null by the stop task on the executor;
     * sendRawAudio checks it before sending.
     */
    private WebSocket webSocket;
    private final OkHttpClient client = new OkHttpClient();

    private IDataCallback<ErrorMsg> errorListener;
    private IDataCallback<List<AIChatListItem>> chatListListener;
    private IDataCallback<StateInfo> stateListener;
    private IDataCallback<Boolean> muteListener;

    /**
     * One thread keeps audio frames, their 40 ms spacing and the final stop frame in submission
     * order, so the sleep in sendRawAudio blocks this thread rather than the recorder callback.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Messages of the current call in arrival order. Adds are synchronized on the list, and
     * saveAICallList appends it to the stored history.
     */
    private final List<AIChatListItem> aiChatList = new ArrayList<>();

    private AudioFocusRequest audioFocusRequest;
    // 存储上次未发送完的音频数据
    private byte[] leftoverData;
    // 音频服务相关
    private AiCallRecordService aiCallRecordService;
    /**
     * Set in onServiceConnected and cleared on disconnect or unbind. isMuted, unMute and
     * stopAICall use it so they don't act on a service that is not bound.
     */
    private boolean isAudioServiceBound = false;
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service hands back its LocalBinder, which holds only for a
            // service in this process.
            AiCallRecordService.LocalBinder binder = (AiCallRecordService.LocalBinder) service;
            aiCallRecordService = binder.getService();
            isAudioServiceBound = true;

            // 注册音频服务监听
            aiCallRecordService.setOnAudioServiceListener(new AiCallRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] audioData, int length) {
                    // Audio that arrives before onOpen or after stopAICall is dropped, not
                    // buffered.
                    if (!isWebSocketOpen || !isAiCall) {
                        return;
                    }
                    if (audioData != null && length > 0 && !isMuted()) {
                        // Chunks are queued instead of sent here because sendRawAudio may sleep to
                        // keep the 40 ms spacing.
                        executorService.execute(() -> processAndSendAudio(audioData, length));
                    }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording, boolean isMuted) {
                    // 通知声音状态到界面
                    notifyMuteState(isMuted);

                    // If recording stops while a call is active, the whole call is torn down so
                    // the socket and playback don't outlive the microphone.
                    if (!isRecording && isAiCall) {
                        // 服务停止,同时停止AI Chat
                        stopAICall();
                    }
                }

                @Override
                public void onDecibelReport(double db) {

                }
            });

            // 服务绑定后启动 WebSocket 连接
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                // Runs 500 ms after binding, on the main thread. The isAiCall check skips the
                // connect if stopAICall came in between.
                if (isAiCall) {
                    connectWebSocket();
                }
            }, 500);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared, which makes isMuted report false and lets stopAICall
            // skip unbinding.
            isAudioServiceBound = false;
        }
    };

    // 协议常量
    public static final int STATUS_FIRST_FRAME = 0;
    /**
     * Status values written into both the header and the audio payload: 0 opens the stream, 1
     * continues it and 2 ends it. sendRawAudio chooses 0 or 1 from frameCount and uses 2 only when
     * asked.
     */
    public static final int STATUS_CONTINUE_FRAME = 1;
    public static final int STATUS_LAST_FRAME = 2;

    private final Context appContext;
    private final String uid;

    // TTS 播放
    private final AudioPlayer ttsAudioPlayer;
    /**
     * Tracks whether a reply is playing under audio focus. It starts false although the
     * constructor already started the player, so the first TTS chunk requests focus and starts the
     * player again.
     */
    private boolean isTtsPlaying = false;
    private AudioManager audioManager;

    public AIChatCallModelImplSpark() {
        appContext = ContextUtil.getAppContext();
        uid = AuthManager.getInstance().getLicense();

        // 初始化 TTS 用 AudioPlayer
        ttsAudioPlayer = new AudioPlayer();
        // The player is started here, and onClean stops it directly when no reply is playing,
        // because stopTTSPlayer acts only while isTtsPlaying is set.
        ttsAudioPlayer.startPlayer();
        if (appContext != null) {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * 解码并播放 TTS 音频
     */
    private void playTTSAudio(byte[] audioData) {
        // Empty chunks return early so they neither request focus nor restart the player.
        if (audioData == null || audioData.length == 0) {
            return;
        }

        try {
            // 标记开始播放
            if (!isTtsPlaying) {
                requestAudioFocus(); // 申请音频焦点
                // If the start fails, the chunk is discarded and isTtsPlaying stays false, so the
                // next chunk tries again.
                boolean isOk = this.ttsAudioPlayer.startPlayer();
                if (!isOk) {
                    LogUtil.error(TAG, "Failed to start TTS AudioPlayer");
                    return;
                }
                isTtsPlaying = true;
                LogUtil.debug(TAG, "TTS AudioPlayer started");
            }

            // The chunk is written in pieces no larger than the player's minimum buffer. Example:
            // bufSize 3200 and len 7000 give maxBytes 3200, totalFrame 3 and lastFrameSize 7000 -
            // 6400 = 600, so the writes are 3200, 3200 and 600 bytes. A 1000-byte chunk gives
            // maxBytes 1000 and one write of 1000.
            int bufSize = this.ttsAudioPlayer.getMinBufferSize();
            final int len = audioData.length;
            final int maxBytes = Math.min(bufSize, len);

            int totalFrame = 0;
            // A zero buffer size leaves totalFrame at 0, so the loop plays nothing and the
            // division by zero is avoided.
            if (maxBytes != 0) {
                totalFrame = len % maxBytes == 0 ? len / maxBytes : len / maxBytes + 1;
            }

            final int lastFrameIndex = totalFrame - 1;
            final int lastFrameSize = len - (maxBytes * lastFrameIndex);
            for (int i = 0; i < totalFrame; i++) {
                if (i == lastFrameIndex) {
                    this.ttsAudioPlayer.play(audioData, i * maxBytes, lastFrameSize);
                } else {
                    this.ttsAudioPlayer.play(audioData, i * maxBytes, maxBytes);
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "Error playing TTS audio: " + e.getMessage());
        }
    }

    private void stopTTSPlayer() {
        // Repeat calls do nothing: after the first one isTtsPlaying is false, so nothing is
        // stopped or abandoned twice.
        if (isTtsPlaying) {
            isTtsPlaying = false;
            if (this.ttsAudioPlayer != null) {
                this.ttsAudioPlayer.stopPlayer();
                LogUtil.debug(TAG, "TTS AudioPlayer stopped");
            }

            // 释放音频焦点
            abandonAudioFocus();
        }
    }

    /**
     * 申请音频焦点
     * 开始播放 TTS 时调用，告知系统我们需要音频资源
     */
    private void requestAudioFocus() {
        // With no AudioManager (no context at construction), playback goes ahead without a focus
        // request.
        if (audioManager == null) {
            return;
        }

        // 创建音频焦点请求，使用 AUDIOFOCUS_GAIN 表示需要永久获取焦点
        audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                // 设置音频属性：USAGE_MEDIA 表示媒体播放场景
                // CONTENT_TYPE_MUSIC 表示内容类型为音乐
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                // 注册音频焦点变化监听，当其他音频（如电话、闹钟）打断时收到通知
                .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        // Permanent or transient loss stops playback through stopTTSPlayer, which
                        // also releases focus. Other changes are ignored, and since isTtsPlaying
                        // is then false, the next TTS chunk to arrive requests focus and restarts
                        // the player.
                        switch (focusChange) {
                            // 永久失去音频焦点（如来电、其他 App 抢占），停止播放
                            case AudioManager.AUDIOFOCUS_LOSS:
                            // 暂时失去音频焦点，但不久后可恢复（如临时通知）
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                // 停止 TTS 播放
                                stopTTSPlayer();
                                break;
                            // 其他焦点变化暂不处理
                        }
                    }
                })
                .build();

        // 请求音频焦点
        this.audioManager.requestAudioFocus(this.audioFocusRequest);
    }

    /**
     * 释放音频焦点
     * TTS 播放结束时调用，让其他 App 可以正常使用音频设备
     */
    private void abandonAudioFocus() {
        // Nulling the stored request after release makes a second call return early.
        if (this.audioManager == null || this.audioFocusRequest == null) {
            return;
        }

        // 释放音频焦点，传回之前保存的 audioFocusRequest
        this.audioManager.abandonAudioFocusRequest(this.audioFocusRequest);
        this.audioFocusRequest = null;
    }

    /**
     * 连接 WebSocket
     */
    private void connectWebSocket() {
        // Prevents a second socket when both the delayed bind task and unMute try to connect.
        if (isWebSocketOpen || isWebSocketConnecting) {
            return;
        }
        try {
            String authUrl = getAuthUrl(ServerConfig.resolve(BASE_URL), API_KEY, API_SECRET);
            LogUtil.debug(TAG, "APP_ID: " + APP_ID);
            Request request = new Request.Builder().url(authUrl).build();
            // Set just before connecting so a concurrent call returns early; the catch clears it
            // if building the URL or the socket throws.
            isWebSocketConnecting = true;

            webSocket = client.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket ws, Response response) {
                    // Resets per-connection send state. frameCount 0 makes the next frame a first
                    // frame, leftover bytes from an earlier connection are dropped, and
                    // lastFrameSendTime 0 lets the first frame go without waiting.
                    isWebSocketOpen = true;
                    isWebSocketConnecting = false;
                    frameCount = 0;
                    leftoverData = null;
                    lastFrameSendTime = 0;

                    notifyStateInfo(new StateInfo(State.RUNNING));

                    LogUtil.debug(TAG, "WebSocket onOpen");

                    // 告诉服务开始录音
                    if (isAudioServiceBound && aiCallRecordService != null) {
                        // Recording starts only now, so the first captured audio finds an open
                        // socket.
                        aiCallRecordService.startRecording();
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    super.onMessage(webSocket, bytes);
                    // Replies arrive as binary frames holding UTF-8 JSON; the text-frame overload
                    // below ignores what it gets.
                    String text = bytes.string(StandardCharsets.UTF_8);
                    handleJsonMsg(text);
                }

                @Override
                public void onMessage(WebSocket ws, String text) {
                }

                @Override
                public void onFailure(WebSocket ws, Throwable t, Response resp) {
                    LogUtil.error(TAG, "WebSocket onFailure: " + t.getMessage());
                    isWebSocketOpen = false;
                    isWebSocketConnecting = false;
                    // Failure clears both flags, so unMute can reconnect while the call is still
                    // active. The call itself is not stopped here.
                    notifyErrorMsg(new ErrorMsg(TAG, 6, t.getMessage()));
                }

                @Override
                public void onClosed(WebSocket ws, int code, String reason) {
                    isWebSocketOpen = false;
                    isWebSocketConnecting = false;
                    LogUtil.debug(TAG, "WebSocket onClosed: " + reason);
                }
            });

        } catch (Exception e) {
            isWebSocketConnecting = false;
            notifyErrorMsg(new ErrorMsg(TAG, 1, "Connect failed: " + e.getMessage()));
        }
    }

    /**
     * 解析服务端返回的 JSON
     */
    private void handleJsonMsg(String text) {
        try {
            JsonObject json = GsonUtil.fromJson(text, JsonObject.class);

            // 错误检查
            if (json.has("header") && json.getAsJsonObject("header").has("code")) {
                int code = json.getAsJsonObject("header").get("code").getAsInt();
                if (code != 0) {
                    LogUtil.error(TAG, "Server error: " + text);
                    notifyErrorMsg(new ErrorMsg(TAG, code, json.getAsJsonObject("header").get("message").getAsString()));
                    return;
                }
            }

            if (!json.has("payload")) {
                return;
            }

            // Each reply is handled as one payload kind, checked in the order below, and each kind
            // carries Base64 text decoded as UTF-8.
            JsonObject payload = json.getAsJsonObject("payload");

            // ASR: 确认文字 (只有iat才是完整的一句话，才实时显示到界面，不然显示的文字是间歇式，给人感觉很不好)
            if (payload.has("iat")) {
                JsonObject iat = payload.getAsJsonObject("iat");
                String base64Text = iat.get("text").getAsString();
                String decodedJson = new String(Base64.decode(base64Text, Base64.NO_WRAP), StandardCharsets.UTF_8);
                // The decoded iat text is itself JSON. parseIatText joins its words, and whatever
                // it returns, including an empty string, is added as a user line.
                String iatText = parseIatText(decodedJson);
                LogUtil.debug(TAG, "IAT (ASR): " + iatText);
                // 0: 用户
                addChatMsg(0, iatText);
            }
            // 接收大模型信息，会间歇式，尽量拼接成full text
            else if (payload.has("nlp")) {
                JsonObject nlp = payload.getAsJsonObject("nlp");
                String base64Text = nlp.get("text").getAsString();
                String decodedText = new String(Base64.decode(base64Text, Base64.NO_WRAP), StandardCharsets.UTF_8);
                // Model text is only collected here; it reaches the chat list as one AI line when
                // the last TTS chunk arrives, not as fragments.
                fullNlpText += decodedText;
                LogUtil.debug(TAG, "NLP: " + decodedText);
            }
            else if (payload.has("cbm_tool_pk")) {
                String base64Text = payload.getAsJsonObject("cbm_tool_pk").get("text").getAsString();
                String decodedText = new String(Base64.decode(base64Text, Base64.NO_WRAP), StandardCharsets.UTF_8);
                LogUtil.debug(TAG, "cbm_tool_pk: " + decodedText);
            }
            else if (payload.has("cbm_command")) {
                JsonObject cbmCommand = payload.getAsJsonObject("cbm_command");
                String base64Text = cbmCommand.get("text").getAsString();
                String decodedText = new String(Base64.decode(base64Text, Base64.NO_WRAP), StandardCharsets.UTF_8);
                int status = cbmCommand.get("status").getAsInt();
                // Status 0 empties the buffer and every chunk is then appended, so the status 2
                // log shows the text gathered before that final chunk.
                if (status == 0) {
                    fullCbmCmd = "";
                } else if (status == 2) {
                    LogUtil.debug(TAG, "cbm_command: " + fullCbmCmd);
                }
                fullCbmCmd += decodedText;
            }
            else if (payload.has("cbm_llm")) {
                JsonObject cbmLlm = payload.getAsJsonObject("cbm_llm");
                String base64Text = cbmLlm.get("text").getAsString();
                String decodedText = new String(Base64.decode(base64Text, Base64.NO_WRAP), StandardCharsets.UTF_8);
                int status = cbmLlm.get("status").getAsInt();
                // Same buffering as cbm_command, with each chunk and its status also logged.
                if (status == 0) {
                    fullCbmText = "";
                } else if (status == 2) {
                    LogUtil.debug(TAG, "cbm_llm: " + fullCbmText);
                }
                fullCbmText += decodedText;
                LogUtil.debug(TAG, "cbm_llm: " + decodedText + " status = " + status);
            }
            // TTS 播放，会间歇式，已经换成play会判断总长度后进行分包操作
            else if (payload.has("tts")) {
                JsonObject tts = payload.getAsJsonObject("tts");
                if (tts.has("audio")) {
                    String audioBase64 = tts.get("audio").getAsString();
                    if (!TextUtils.isEmpty(audioBase64)) {// 有的话就处理
                        byte[] audio = Base64.decode(audioBase64, Base64.NO_WRAP);
                        // 播放解码后的 TTS 音频
                        playTTSAudio(audio);
                    }
                }

                if (tts.has("status")) {
                    // Status 2 marks the reply's last speech chunk. The gathered text is copied
                    // and reset on this thread, then added as role 1 on the main thread, so later
                    // nlp chunks start a new reply. Example: "Hel" and "lo" arrive, then status 2
                    // adds "Hello".
                    int tts_status = tts.get("status").getAsInt();
                    if (tts_status == 2) {// 最后一段 TTS
                        // TTS 播放完毕，通知界面（将整段话添加到UI）
                        String addChatMsgTmp = fullNlpText;
                        fullNlpText = "";
                        HandlerUtil.getInstance().runTaskOnMainThread(() -> {
                            if (!TextUtils.isEmpty(addChatMsgTmp)) {
                                // 1: AI
                                addChatMsg(1, addChatMsgTmp);
                            }
                        });
                    }
                }
            }
            // VAD 事件处理
            else if (payload.has("event")) {
                JsonObject eventObj = payload.getAsJsonObject("event");
                String eventB64 = eventObj.get("text").getAsString();
                String eventJson = new String(Base64.decode(eventB64, Base64.NO_WRAP), StandardCharsets.UTF_8);
                JsonObject event = GsonUtil.fromJson(eventJson, JsonObject.class);

                if (event.has("key")) {
                    String key = event.get("key").getAsString();
                    LogUtil.debug(TAG, "VAD Event: " + key);

                    // alreadyEos is only ever set true, so after the first Eos every Bos (the user
                    // starting to speak) drops pending reply text and stops playback, which lets
                    // the user interrupt the AI.
                    if ("Eos".equals(key)) {
                        alreadyEos = true;
                    }

                    if ("Bos".equals(key) && alreadyEos) {
                        // 用户说话，把上次的nlp内容全部抛弃
                        fullNlpText = "";
                        // 用户说话，我就停止播放
                        stopTTSPlayer();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "handleJsonMsg error: " + e.getMessage());
        }
    }

    /**
     * 解析 IAT JSON 结果
     */
    private String parseIatText(String json) {
        try {
            JsonObject obj = GsonUtil.fromJson(json, JsonObject.class);
            StringBuilder sb = new StringBuilder();

            // Walks text.ws[].cw[].w and joins every w. A missing text or ws field gives "", and
            // any parse error is caught and also gives "".
            if (obj.has("text") && obj.getAsJsonObject("text").has("ws")) {
                JsonArray wsArr = obj.getAsJsonObject("text").getAsJsonArray("ws");
                for (JsonElement w : wsArr) {
                    JsonArray cwArr = w.getAsJsonObject().getAsJsonArray("cw");
                    for (JsonElement cw : cwArr) {
                        sb.append(cw.getAsJsonObject().get("w").getAsString());
                    }
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 处理并发送音频数据（分帧发送，不足一帧的数据留到下次，不加padding）
     */
    private void processAndSendAudio(byte[] newData, int newLen) {
        // Runs on the executor, sends only whole FRAME_SIZE frames and keeps the rest in
        // leftoverData for the next call. Example: 500 leftover bytes plus a 3000-byte chunk make
        // 3500; two 1280-byte frames (2560 bytes) go out and 940 bytes are kept.
        if (!isWebSocketOpen) {
            return;
        }

        // 合并之前未发送完的数据
        byte[] dataToSend;
        if (leftoverData != null && leftoverData.length > 0) {
            dataToSend = new byte[leftoverData.length + newLen];
            System.arraycopy(leftoverData, 0, dataToSend, 0, leftoverData.length);
            // Only newLen bytes of newData are used, so a larger buffer with unused tail bytes is
            // fine.
            System.arraycopy(newData, 0, dataToSend, leftoverData.length, newLen);
            leftoverData = null;
        } else {
            dataToSend = new byte[newLen];
            System.arraycopy(newData, 0, dataToSend, 0, newLen);
        }

        int offset = 0;
        int totalLen = dataToSend.length;

        // 循环提取完整帧
        while (offset + FRAME_SIZE <= totalLen) {
            byte[] frame = new byte[FRAME_SIZE];
            System.arraycopy(dataToSend, offset, frame, 0, FRAME_SIZE);

            // 发送完整帧
            sendRawAudio(frame, FRAME_SIZE, STATUS_CONTINUE_FRAME);

            offset += FRAME_SIZE;
        }

        // 保存剩余不足一帧的数据，下次合并发送
        if (offset < totalLen) {
            int leftLen = totalLen - offset;
            leftoverData = new byte[leftLen];
            System.arraycopy(dataToSend, offset, leftoverData, 0, leftLen);
        }
    }

    /**
     * At the 16 kHz, 16-bit mono format each request declares, 1280 bytes is 640 samples, i.e. 40
     * ms, which matches FRAME_INTERVAL, so frames go out at about real-time speed.
     */
    private static final int FRAME_SIZE = 1280;
    private static final int FRAME_INTERVAL = 40; // 40ms per frame
    private long lastFrameSendTime = 0;
    private int frameCount = 0;

    /**
     * 发送原始音频数据
     */
    private void sendRawAudio(byte[] processedAudio, int processedSize, int audioStatus) {
        if (webSocket == null || !isWebSocketOpen) {
            return;
        }

        // 40ms 帧间隔控制
        long currentTime = System.currentTimeMillis();
        // If the previous frame left 15 ms ago, the thread sleeps 25 ms before sending; after a
        // gap of 40 ms or more it sends at once. An interrupt only cuts the wait short.
        long timeSinceLastSend = currentTime - lastFrameSendTime;
        if (timeSinceLastSend < FRAME_INTERVAL) {
            try {
                Thread.sleep(FRAME_INTERVAL - timeSinceLastSend);
            } catch (InterruptedException e) {
                // 中断忽略，继续执行
            }
        }
        // The time is taken after any sleep, so spacing is measured between actual sends.
        lastFrameSendTime = System.currentTimeMillis();

        // 确定帧状态
        int frameStatus;
        // The stop task's empty frame goes out as status 2. Otherwise frameCount 0 gives status 0
        // and later frames status 1.
        if (audioStatus == STATUS_LAST_FRAME) {
            frameStatus = STATUS_LAST_FRAME;
        } else if (frameCount == 0) {
            frameStatus = STATUS_FIRST_FRAME;
        } else {
            frameStatus = STATUS_CONTINUE_FRAME;
        }

        // Base64 编码
        String audioBase64 = Base64.encodeToString(processedAudio, 0, processedSize, Base64.NO_WRAP);

        // Every audio frame carries the full request: a header with app id, uid and status,
        // parameter blocks for iat, nlp and tts, and the audio payload with its format.
        JsonObject jsonRequest = new JsonObject();

        // Header
        JsonObject header = new JsonObject();
        header.addProperty("app_id", APP_ID);
        header.addProperty("uid", uid);
        header.addProperty("status", frameStatus);
        header.addProperty("stmid", "1");
        header.addProperty("scene", "sos_app");
        header.addProperty("interact_mode", "continuous");
        jsonRequest.add("header", header);

        // Parameter
        JsonObject parameter = new JsonObject();

        // IAT
        JsonObject iat = new JsonObject();
        JsonObject iatParams = new JsonObject();
        iatParams.addProperty("encoding", "utf8");
        iatParams.addProperty("compress", "raw");
        iatParams.addProperty("format", "json");
        iat.add("iat", iatParams);
        iat.addProperty("vgap", 50);
        parameter.add("iat", iat);

        // NLP
        JsonObject nlp = new JsonObject();
        JsonObject nlpParams = new JsonObject();
        nlpParams.addProperty("encoding", "utf8");
        nlpParams.addProperty("compress", "raw");
        nlpParams.addProperty("format", "json");
        nlp.add("nlp", nlpParams);
        nlp.addProperty("new_session", "true");
        nlp.addProperty("prompt", "");
        parameter.add("nlp", nlp);

        // TTS
        JsonObject tts = new JsonObject();
        JsonObject ttsParams = new JsonObject();
        ttsParams.addProperty("vcn", "x5_lingxiaoyue_flow");
        ttsParams.addProperty("res_id", "");
        ttsParams.addProperty("res_gender", "");
        ttsParams.addProperty("speed", 50);
        ttsParams.addProperty("volume", 50);
        ttsParams.addProperty("pitch", 50);
        // TTS 音频配置为对象
        JsonObject ttsAudio = new JsonObject();
        ttsAudio.addProperty("encoding", "raw");
        ttsAudio.addProperty("sample_rate", 16000);
        ttsAudio.addProperty("channels", 1);
        ttsAudio.addProperty("bit_depth", 16);
        ttsAudio.addProperty("frame_size", 0);
        ttsParams.add("tts", ttsAudio);
        tts.add("tts", ttsParams);
        parameter.add("tts", tts);

        jsonRequest.add("parameter", parameter);

        // Payload
        JsonObject payload = new JsonObject();
        JsonObject audio = new JsonObject();
        audio.addProperty("status", frameStatus);
        audio.addProperty("audio", audioBase64);
        audio.addProperty("encoding", "raw");
        audio.addProperty("sample_rate", 16000);
        audio.addProperty("channels", 1);
        audio.addProperty("bit_depth", 16);
        audio.addProperty("frame_size", 0);  // 数字 0，不是字符串

        payload.add("audio", audio);
        jsonRequest.add("payload", payload);

        // 发送 JSON 字符串
        String finalJson = GsonUtil.toJson(jsonRequest);
        webSocket.send(finalJson);

        // Counts frames sent on this connection; only onOpen resets it.
        frameCount++;
    }

    /**
     * alreadyEos and the three text buffers are read and written in handleJsonMsg on the socket's
     * callback thread.
     */
    private boolean alreadyEos;
    private String fullNlpText = "";
    private String fullCbmText = "";
    private String fullCbmCmd = "";

    @Override
    public void onClean() {
        // Stops the player started in the constructor when no reply is playing, since
        // stopTTSPlayer covers the playing case. stopAICall then queues its close task before
        // shutdown, and shutdown still lets that queued task run.
        if (!isTtsPlaying) {
            ttsAudioPlayer.stopPlayer();
        }
        stopAICall();
        executorService.shutdown();
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void startAICall() {
        // A second start while a call is active is ignored.
        if (isAiCall) {
            return;
        }

        isAiCall = true;

        // 录音要独占麦克风，所以得停止音乐播放（如果有）
        AudioUtil.stopMusic(appContext);

        // 启动音频服务
        Intent serviceIntent = new Intent(appContext, AiCallRecordService.class);
        // The service is both started and bound; the binding callback, not this method, triggers
        // the socket connection.
        appContext.startService(serviceIntent);
        appContext.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void stopAICall() {
        // Cleared first so the audio callback drops new chunks and the delayed connect task skips.
        isAiCall = false;

        if (executorService != null && !executorService.isShutdown()) {
            // The close runs on the executor behind any queued frames, so the status 2 frame
            // follows the last audio frame and comes before the normal-closure code 1000.
            executorService.execute(() -> {
                if (webSocket != null) {
                    sendRawAudio(new byte[0], 0, STATUS_LAST_FRAME);
                    webSocket.close(1000, "stop");
                    webSocket = null;
                }
                isWebSocketOpen = false;
                isWebSocketConnecting = false;
            });
        }

        // 停止 TTS 播放
        stopTTSPlayer();

        // 停止音频服务
        if (isAudioServiceBound) {
            // 停止服务内的录音
            if (aiCallRecordService != null) {
                // Recording stops before unbinding, and unbinding happens only while bound, since
                // unbindService throws for a connection that is not registered.
                aiCallRecordService.stopRecording();
            }

            // 解绑服务
            appContext.unbindService(audioServiceConnection);
            isAudioServiceBound = false;
        }

        // STOPPED is reported right away, even though the socket close may still be pending on the
        // executor.
        notifyStateInfo(new StateInfo(State.STOPPED));
    }

    @Override
    public void mute() {
        // While muted, onAudioData also drops chunks, because it checks isMuted.
        if (aiCallRecordService != null) {
            aiCallRecordService.muteRecording();
        }
    }

    @Override
    public void unMute() {
        if (aiCallRecordService != null) {
            aiCallRecordService.unMuteRecording();
        }

        // Unmuting also reconnects a socket that dropped during the call, provided the service is
        // still bound.
        if (isAiCall && isAudioServiceBound && !isWebSocketOpen) {
            connectWebSocket();
        }
    }

    @Override
    public void setMuteStateListener(IDataCallback<Boolean> muteStateListener) {
        this.muteListener = muteStateListener;
    }

    @Override
    public void setStateListener(IDataCallback<StateInfo> stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * 是否已静音
     */
    private boolean isMuted() {
        // Reports not muted whenever the service is unbound.
        if (isAudioServiceBound && aiCallRecordService != null) {
            return aiCallRecordService.isMuted();
        }
        return false;
    }

    @Override
    public void setChatMsgListener(IDataCallback<List<AIChatListItem>> chatListListener) {
        this.chatListListener = chatListListener;
    }

    /**
     * 将本次通话记录追加到缓存中
     */
    @Override
    public void saveAICallList() {
        // Merges rather than overwrites: a stored list of 3 items plus 2 from this call saves 5.
        // An empty cache starts a new list.
        String aiChatStr = SpUtil.getInstance().getString(SpConstant.AI_CHAT_CACHE, "");
        List<AIChatListItem> aiChatListTmp;
        if (TextUtils.isEmpty(aiChatStr)) {
            aiChatListTmp = new ArrayList<>();
        } else {
            aiChatListTmp = GsonUtil.fromJson(aiChatStr, new TypeToken<List<AIChatListItem>>() {
            }.getType());
        }

        aiChatListTmp.addAll(this.aiChatList);
        aiChatStr = GsonUtil.toJson(aiChatListTmp);
        SpUtil.getInstance().putString(SpConstant.AI_CHAT_CACHE, aiChatStr);
    }

    private void notifyErrorMsg(ErrorMsg errorMsg) {
        if (errorListener != null) {
            errorListener.onResult(errorMsg);
        }
    }

    private void notifyStateInfo(StateInfo stateInfo) {
        if (stateListener != null) {
            stateListener.onResult(stateInfo);
        }
    }

    private void notifyMuteState(boolean muteState) {
        if (muteListener != null) {
            muteListener.onResult(muteState);
        }
    }

    private void addChatMsg(int role, String msg) {
        // Each message gets a random id. The listener receives the live aiChatList itself, not a
        // copy.
        AIChatListItem aiChatListItem = new AIChatListItem(UUID.randomUUID().toString(), role, msg);
        synchronized (aiChatList) {
            aiChatList.add(aiChatListItem);
        }

        if (chatListListener != null) {
            chatListListener.onResult(aiChatList);
        }
    }

    /**
     * 生成 HMAC-SHA256 鉴权 URL
     */
    private String getAuthUrl(String hostUrl, String apiKey, String apiSecret) throws Exception {
        // java.net.URL and OkHttp's HttpUrl only parse http and https, so https is used for
        // parsing and swapped back to wss at the end.
        URL url = new URL(hostUrl.replace("wss://", "https://"));

        // RFC 1123 style date in GMT with a US locale so day and month names are English. The same
        // string is signed and sent as the date parameter.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = dateFormat.format(Calendar.getInstance().getTime());

        // The signed text has three lines: the host, the date and the GET request line with the
        // URL path.
        String signatureOrigin = "host: " + url.getHost() + "\n" +
                "date: " + date + "\n" +
                "GET " + url.getPath() + " HTTP/1.1";

        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKeySpec = new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        mac.init(secretKeySpec);
        // HMAC-SHA256 of that text keyed with the secret, then Base64-encoded without line breaks.
        byte[] hexDigits = mac.doFinal(signatureOrigin.getBytes(StandardCharsets.UTF_8));
        String sign = Base64.encodeToString(hexDigits, Base64.NO_WRAP);

        // The authorization string names the key, the algorithm, the signed header names and the
        // signature, and is itself Base64-encoded into a query parameter.
        String authorization = String.format("api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"",
                apiKey, "hmac-sha256", "host date request-line", sign);
        String authBase64 = Base64.encodeToString(authorization.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        // addQueryParameter percent-encodes the spaces, commas and Base64 symbols in the values
        // before the scheme is switched back.
        return HttpUrl.parse(hostUrl.replace("wss://", "https://"))
                .newBuilder()
                .addQueryParameter("authorization", authBase64)
                .addQueryParameter("date", date)
                .addQueryParameter("host", url.getHost())
                .build()
                .toString()
                .replace("https://", "wss://");
    }
}
