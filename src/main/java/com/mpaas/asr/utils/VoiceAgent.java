/*
 * Wraps one voice-agent conversation over a WebSocket. It sends JSON control events (session
 * create and close, ping, response cancel, text or image submit, multimodal start and commit) and
 * binary audio framed between `<AUDIO_START>` and `<AUDIO_END>` markers. Incoming JSON is routed
 * by its "type" field to an AgentResponseCallBackListener. The isConnected flag is set and cleared
 * by the client callbacks and gates every send; sessionId and responseId are captured from server
 * events and reused by closeSession, interrupt and sendIntent. The expected order is setToken and
 * setAgentResponseCallBackListener, then createConnect, then createSession once onWsConnected
 * fires, then audio; closeWs releases the AudioRecord, so this instance cannot record again.
 */
package com.mpaas.asr.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mpaas.asr.model.CommonEvent;
import com.mpaas.asr.model.Config;
import com.mpaas.asr.model.InputtextSubmit;
import com.mpaas.asr.model.InputtextSubmitPayload;
import com.mpaas.asr.model.InputtextSubmitPayloadParameters;
import com.mpaas.asr.model.InputtextSubmitPayloadParametersImage;
import com.mpaas.asr.model.ResponseCancelModel;
import com.mpaas.asr.model.ResponseModel;
import com.mpaas.asr.model.SessionCloseModel;
import com.mpaas.asr.model.SessionCreateModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Timer;
import java.util.UUID;

import okio.ByteString;

import org.json.JSONObject;

public class VoiceAgent {

    private static final String TAG = "AsrUtils";

    /**
     * One Gson instance serves both directions: it serializes every outgoing model and parses
     * ResponseModel from incoming text.
     */
    private Gson gson = new Gson();
    private String wsUrl;

    @Deprecated  // 已被 Netty 内置心跳机制替代
    private Timer reconnectTimer = null;

    private NettyWebSocketClient nettyClient;  // Netty WebSocket 客户端

    // ==================== 心跳机制配置 ====================
    private long lastPingReceivedTime = 0;  // 记录最后一次收到 pong/response 的时间
    private static final long PING_INTERVAL_MS = 30000; // 心跳间隔（30 秒）
    /**
     * Only checkHeartbeat reads this: a gap of more than 45 000 ms since lastPingReceivedTime
     * counts as a timeout.
     */
    private static final long PING_TIMEOUT_MS = 45000; // 心跳超时时间（45 秒）
    // =====================================================

    // 心跳位置上报开关与数据
    private volatile boolean sendLocationEnabled = false;
    /**
     * Volatile so coordinates written by setHeartbeatLocation are visible to whichever thread runs
     * onHeartbeatTick.
     */
    private volatile double heartbeatLatitude = 0.0;
    private volatile double heartbeatLongitude = 0.0;

    /**
     * Sent as a 2-byte big-endian prefix on each startAudio frame; as a short it wraps from 32767
     * to -32768 (bytes 0x80 0x00).
     */
    private short seq = 0;  // 消息序号，每发送一条音频消息后递增

    private Context context;

    public String sessionId;
    public String responseId;

    /**
     * These identity values are copied into every session.create event.
     */
    private final String device_sn;
    private final String tenant_code;
    private final String config_code;
    private final String userId;
    /**
     * Not final because setToken may run after construction; it must run before createSession, or
     * the session.create event carries a null token.
     */
    private String token;

    /**
     * Loop condition of the startAudio thread; volatile so stopAudio or closeWs on another thread
     * ends that loop.
     */
    private volatile boolean isRecording = true;  // 是否录制音频数据，初始化为true
    /**
     * Created in the constructor and set to null by stopAllAudioActivities; null afterwards makes
     * startAudio and stopAudio show a toast and return.
     */
    private AudioRecord audioRecord;   // 录音对象
    private static final int SAMPLE_RATE = 16000;   // 16kHz采样
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    /**
     * With 16 kHz mono 16-bit PCM, each 1024-byte read holds 512 samples, which is 32 ms of audio.
     */
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    // 每次读取的 PCM 数据大小
    private final int bufferSize = 1024;

    private AgentResponseCallBackListener listener;

    /**
     * When true, binary frames from the server are dropped in onMessage(byte[]); interrupt and
     * closeSession set it, and sendStart, startAudio and resetState clear it.
     */
    private boolean isCancel = false;

    /**
     * startOpus hands this recorder the current client, so it must be called after createConnect.
     */
    OpusRecorder recorder = new OpusRecorder();

    /**
     * Bound to the main looper so toasts can be posted from any thread, including the recording
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Timer timer = null;

    /**
     * Every send method checks this together with nettyClient != null before writing.
     */
    private volatile boolean isConnected = false;

    /**
     * The microphone AudioRecord is built here but starts capturing only in startAudio.
     */
    public VoiceAgent(Context context, String device_sn, String tenant_code, String config_code, String userId) {
        this.context = context;
        this.device_sn = device_sn;
        this.tenant_code = tenant_code;
        this.config_code = config_code;
        this.userId = userId;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Builds a new client and wires its callbacks before connecting; isConnected stays false until
     * onConnected, so any send before then reports an error instead.
     */
    public void createConnect(String wsUrl) {
        this.wsUrl = wsUrl;
        nettyClient = new NettyWebSocketClient();
        nettyClient.setListener(new NettyWebSocketClient.ClientListener() {
            @Override
            public void onConnected() {
                Log.d(TAG, "Netty WebSocket 连接已建立");
                // 初始化心跳时间，避免刚连接就超时
                lastPingReceivedTime = System.currentTimeMillis();
                isConnected = true;
                if (listener != null) {
                    listener.onWsConnected();
                }
            }

            @Override
            public void onMessage(String text) {
                // Dispatch runs first, then a substring test refreshes the heartbeat time; it
                // matches only compact JSON with type exactly "pong" or "response", e.g.
                // "type":"response.done" fails because the closing quote does not follow
                // "response".
                handleCallBackText(text);
                // 处理心跳响应
                if (text.contains("\"type\":\"pong\"") || text.contains("\"type\":\"response\"")) {
                    lastPingReceivedTime = System.currentTimeMillis();
                    Log.d(TAG, "收到心跳响应");
                }
                Log.d(TAG, "onMessage: text = " + text);
            }

            @Override
            public void onMessage(byte[] bytes) {
                // Binary payloads go to the listener as okio ByteString unless interrupt or
                // closeSession has set isCancel; they flow again after the next sendStart.
                if (!isCancel && listener != null) {
                    listener.onResponseByte(ByteString.of(bytes));
                }
                Log.d(TAG, "onMessage: ByteString size = " + bytes.length);
            }

            @Override
            public void onDisconnected(String reason) {
                Log.d(TAG, "WebSocket 正在关闭：" + reason);
                isConnected = false;
                if (listener != null) {
                    listener.onError("WebSocket 连接关闭：" + reason);
                }
            }

            @Override
            public void onConnectionTimeout(String reason) {
                isConnected = false;
                Log.w(TAG, "网络连接超时：" + reason);
                if (listener != null) {
                    listener.onConnectionTimeout(reason);
                }
            }

            @Override
            public void onError(Throwable cause) {
                isConnected = false;
                Log.e(TAG, "Netty WebSocket 发生错误", cause);
                // Falls back to the exception class name when there is no message, so a
                // message-less IOException is reported as "WebSocket 错误：IOException".
                String errorMsg = cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
                if (listener != null) {
                    listener.onError("WebSocket 错误：" + errorMsg);
                }
            }

            @Override
            public void onHeartbeatTick() {
                // 仅在开启时携带经纬度上报
                if (sendLocationEnabled) {
                    // Each tick sends the location ping only while the flag is on; when it is off,
                    // nothing is sent from here.
                    sendPing(heartbeatLatitude, heartbeatLongitude);
                }
            }
        });

        // 发起连接
        nettyClient.connect(wsUrl);
    }

    /**
     * 启动心跳定时器
     * @deprecated 已被 Netty 内置心跳机制替代，无需手动调用
     */
    @Deprecated
    private void startHeartbeatTimer() {
        Log.d(TAG, "Netty 已内置心跳机制，无需额外启动");
    }

    /**
     * 检查心跳状态，判断连接是否还存活
     * @deprecated 已被 Netty 内置心跳机制替代
     */
    @Deprecated
    private void checkHeartbeat() {
        // Example: last message at t=0; at t=30 000 a plain ping is sent, while at t=50 000 the 45
        // 000 ms limit is exceeded, so the connection is marked down and no ping is sent.
        try {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastPingReceivedTime > PING_TIMEOUT_MS) {
                Log.w(TAG, "心跳超时，连接可能已断开，正在尝试重连");
                isConnected = false;
                scheduleReconnect();
                return;
            }
            sendPing();
            Log.d(TAG, "发送心跳 ping, 距离上次消息：" + (currentTime - lastPingReceivedTime) + "ms");
        } catch (Exception e) {
            Log.e(TAG, "检查心跳时发生异常", e);
            scheduleReconnect();
        }
    }

    /**
     * getString throws when "type" is absent, and the catch reports that as "json 解析异常"; an empty
     * type takes the else branch. Types not listed here, including pong, are ignored apart from
     * the heartbeat check in onMessage.
     */
    private void handleCallBackText(String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            String type = jsonObject.getString("type");
            if (!TextUtils.isEmpty(type)) {
                if (TextUtils.equals("response.asr.recognizing", type)) {
                    if (listener != null) {
                        listener.onResponseRecognizing(text);
                    }
                } else if (TextUtils.equals("response.asr.recognized", type)) {
                    if (listener != null) {
                        listener.onResponseRecognized(text);
                    }
                } else if (TextUtils.equals("response.created", type)) {
                    // The stored response_id is later used by interrupt and by sendIntent when a
                    // prompt is given.
                    ResponseModel rspModel = gson.fromJson(text, ResponseModel.class);
                    responseId = rspModel.response_id;
                    if (listener != null) {
                        listener.onResponseCreated(text);
                    }
                } else if (TextUtils.equals("response.canceled", type)) {
                    if (listener != null) {
                        listener.onResponseCanceled(text);
                    }
                } else if (TextUtils.equals("session.created", type)) {
                    // The stored session_id is what closeSession sends back.
                    ResponseModel rspModel = gson.fromJson(text, ResponseModel.class);
                    sessionId = rspModel.session_id;
                    if (listener != null) {
                        listener.onSessionCreated(text);
                    }
                } else if (TextUtils.equals("session.closed", type)) {
                    if (listener != null) {
                        listener.onSessionClosed(text);
                    }
                } else if (TextUtils.equals("realtime.error", type)) {
                    // Only the fixed string "realtime.error" is passed, not the payload, unlike
                    // auth.error just below.
                    if (listener != null) {
                        listener.onSessionError("realtime.error");
                    }
                } else if (TextUtils.equals("auth.error", type)) {
                    if (listener != null) {
                        listener.onSessionError(text);
                    }
                } else if (TextUtils.equals("response.text.delta", type)) {
                    if (listener != null) {
                        listener.onResponseTextDelta(text);
                    }
                } else if (TextUtils.equals("response.text.done", type)) {
                    if (listener != null) {
                        listener.onResponseTextDone(text);
                    }
                } else if (TextUtils.equals("response.audio.done", type)) {
                    if (listener != null) {
                        listener.onResponseAudioDone(text);
                    }
                } else if (TextUtils.equals("response.done", type)) {
                    if (listener != null) {
                        listener.onResponseDone(text);
                    }
                } else if (TextUtils.equals("response.card.data", type)) {
                    if (listener != null) {
                        listener.onResponseCardData(text);
                    }
                }
            } else {
                Log.e(TAG, "handleCallBackText type is empty ");
                if (listener != null) {
                    listener.onError("type is empty");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "handleCallBackText e = " + e);
            if (listener != null) {
                listener.onError("json 解析异常");
            }
        }
    }

    /**
     * 默认创建session
     */
    public void createSession() {
        // All three arguments are empty, so no config is attached, and ext and skill_id go out as
        // empty strings.
        createSession("", "", "");
    }

    /**
     * 创建 Session
     *
     * @param input_audio_format 交互数据编码格式：pcm_raw/opus
     */
    public void createSession(String input_audio_format) {
        createSession("", "", input_audio_format);
    }

    /**
     * 创建 Session，input_audio_format 非空时附带默认交互配置
     *
     * @param ext                根据技能设置的特殊业务参数
     * @param skill_id           技能 ID
     * @param input_audio_format 交互数据编码格式：pcm_raw/opus
     */
    public void createSession(String ext, String skill_id, String input_audio_format) {
        Log.v(TAG, "createSession");

        SessionCreateModel sessionCreateModel = new SessionCreateModel();
        sessionCreateModel.token = token;
        sessionCreateModel.device_sn = device_sn;
        sessionCreateModel.tenant_code = tenant_code;
        sessionCreateModel.config_code = config_code;
        sessionCreateModel.userId = userId;
        sessionCreateModel.event_id = getEventId();
        sessionCreateModel.ext = ext;
        sessionCreateModel.skill_id = skill_id;
        // The built-in config is attached only when an audio format is given; every other setting
        // is fixed to the values below.
        if (!TextUtils.isEmpty(input_audio_format)) {
            Config configModel = new Config();
            configModel.language = "zh-CN";
            configModel.input_audio_format = input_audio_format;
            configModel.output_audio_format = "pcm_raw";
            configModel.asr_type = "aliyun";
            configModel.enable_vad = true;
            configModel.max_sentence_silence = 2000;
            configModel.tts_type = "aliyun";
            configModel.voice = "siyue";
            configModel.volume = 100;
            configModel.pitch_rate = 0;
            configModel.speech_rate = 0;
            configModel.enable_search = true;
            configModel.llm_chat_code = "3";
            configModel.vllm_chat_code = "4";
            configModel.intent_version = "v4";
            configModel.enable_intent = true;
            configModel.intentConfigCode = "basic_intent_config";
            // The config is serialized to its own JSON string first, so it travels as an escaped
            // string inside the outer event.
            sessionCreateModel.config = gson.toJson(configModel);
        }
        sessionCreateModel.type = "session.create";

        // When disconnected, the event is built but never sent, and the listener gets onError.
        if (this.nettyClient != null && isConnected) {
            this.nettyClient.sendText(gson.toJson(sessionCreateModel));
        } else {
            Log.w(TAG, "无法创建会话：WebSocket 未连接");
            if (listener != null) {
                listener.onError("WebSocket 未连接，无法创建会话");
            }
        }
    }

    /**
     * 创建 Session
     *
     * @param ext    根据技能设置的特殊业务参数
     * @param skill_id 技能 ID
     * @param config 交互配置
     */
    public void createSession(String ext, String skill_id, Config config) {
        Log.v(TAG, "createSession");

        SessionCreateModel sessionCreateModel = new SessionCreateModel();
        sessionCreateModel.token = token;
        sessionCreateModel.device_sn = device_sn;
        sessionCreateModel.tenant_code = tenant_code;
        sessionCreateModel.config_code = config_code;
        sessionCreateModel.userId = userId;
        sessionCreateModel.event_id = getEventId();
        sessionCreateModel.ext = ext;
        sessionCreateModel.skill_id = skill_id;
        // A null config leaves the field unset, so no config is sent at all.
        if (config != null) {
            sessionCreateModel.config = gson.toJson(config);
        }
        sessionCreateModel.type = "session.create";

        if (this.nettyClient != null && isConnected) {
            this.nettyClient.sendText(gson.toJson(sessionCreateModel));
        } else {
            Log.w(TAG, "无法创建会话：WebSocket 未连接");
            if (listener != null) {
                listener.onError("WebSocket 未连接，无法创建会话");
            }
        }
    }

    /**
     * 发送 ping 数据包，用于保持 WebSocket 的心跳连接
     */
    private void sendPing() {
        // Does nothing when disconnected, unlike the location overload, which also reports
        // onError.
        SessionCreateModel sessionCreateModel = new SessionCreateModel();
        sessionCreateModel.event_id = getEventId();
        sessionCreateModel.type = "ping";
        if (this.nettyClient != null && isConnected) {
            this.nettyClient.sendText(gson.toJson(sessionCreateModel));
        }
    }
    /**
     * 带经纬度的 ping
     */
    public void sendPing(double latitude, double longitude) {
        if (this.nettyClient == null || !isConnected) {
            Log.w(TAG, "WebSocket 未连接，无法发送带经纬度的 ping");
            if (listener != null) {
                listener.onError("WebSocket 已断开");
            }
            return;
        }
        SessionCreateModel sessionCreateModel = new SessionCreateModel();
        sessionCreateModel.event_id = getEventId();
        sessionCreateModel.type = "ping";
        // 将经纬度作为 ext 的一部分发送
        String ext = "{\"latitude\":" + latitude + ",\"longitude\":" + longitude + "}";
        sessionCreateModel.ext = ext;
        String jsonString = gson.toJson(sessionCreateModel);
        this.nettyClient.sendText(jsonString);
        Log.d(TAG, "发送 ping, latitude=" + latitude + ", longitude=" + longitude);
    }
    /**
     * 设置心跳携带经纬度等信息
     */
    public void setHeartbeatLocation(boolean enabled, double latitude, double longitude) {
        // Takes effect on the next heartbeat tick; nothing is sent immediately.
        this.sendLocationEnabled = enabled;
        this.heartbeatLatitude = latitude;
        this.heartbeatLongitude = longitude;
        Log.d(TAG, "设置心跳经纬度：enabled=" + enabled + ", lat=" + latitude + ", lng=" + longitude);
    }

    /**
     * 设置是否在心跳上报经纬度
     */
    public void setHeartbeatLocationEnabled(boolean enabled) {
        // Only toggles the flag; the last coordinates stay in place (0.0 and 0.0 if never set).
        this.sendLocationEnabled = enabled;
        Log.d(TAG, "心跳经纬度开关：" + enabled);
    }

    /**
     * 开始录制
     */
    public boolean startOpus() {
        // The start marker is sent before the encoder starts; if the marker cannot be sent, the
        // recorder is still started, and failure there returns false after onError.
        sendStart();
        boolean success = recorder.startRecording(nettyClient);
        if (!success) {
            Log.e(TAG, "OPUS 编码器启动失败，设备可能不支持");
            if (listener != null) {
                listener.onError("设备不支持 OPUS 编码器");
            }
        }
        return success;
    }

    /**
     * 停止录制
     */
    public void stopOpus() {
        // The recorder is stopped before the end marker goes out.
        recorder.stopRecording();
        sendStop();
    }

    /**
     * 获取 Netty WebSocket 客户端实例
     */
    public NettyWebSocketClient getNettyClient() {
        return this.nettyClient;
    }

    /**
     * 开始录制音频并发送
     */
    public void startAudio() {
        // Resets seq and isCancel for a new round before the null check, so a closed instance
        // still has them reset.
        this.seq = 0;   // 新的一轮会话，序号从 0 开始
        isCancel = false;
        if (this.audioRecord == null) {
            Context ctx = context;
            if (ctx != null) {
                mHandler.post(() -> Toast.makeText(ctx, "请先点击建立链接", Toast.LENGTH_SHORT).show());
            }
            return;
        }
        // isRecording must be true before the thread starts, or its loop exits at once.
        isRecording = true;
        sendStart();    // 开始发送前，向后端发送一条音频传输开始的指令
        this.audioRecord.startRecording();
        // 开始录制音频数据，每包前加 2 字节序号
        AudioRecord record = this.audioRecord;
        // Each pass blocks on a read of up to 1024 bytes and builds a 1026-byte frame of 2
        // sequence bytes plus data; for example, seq 258 gives the prefix 0x01 0x02. seq
        // increments even when nothing is sent, so a disconnect or empty read leaves gaps in the
        // sequence.
        new Thread(() -> {
            byte[] data = new byte[bufferSize];
            // Both buffers are allocated once and refilled on every pass.
            byte[] mergedData = new byte[data.length + 2];
            while (isRecording) {
                byte[] seqBytes = shortToBytes(this.seq);
                int read = record.read(data, 0, bufferSize);
                System.arraycopy(seqBytes, 0, mergedData, 0, seqBytes.length);
                System.arraycopy(data, 0, mergedData, seqBytes.length, data.length);
                // A frame is sent only when the read returned data and the socket is connected.
                if (read > 0 && this.nettyClient != null && isConnected) {
                    this.nettyClient.sendBinary(mergedData);
                }
                this.seq++;
            }

        }).start();
    }

    /**
     * 停止录制
     */
    public void stopAudio() {
        // Stops capture and sends the end marker before clearing isRecording and seq, so the
        // recording thread ends after its current read returns.
        if (audioRecord == null) {
            Context ctx = context;
            if (ctx != null) {
                mHandler.post(() -> Toast.makeText(ctx, "请先点击建立链接", Toast.LENGTH_SHORT).show());
            }
            return;
        }
        this.audioRecord.stop();
        sendStop();
        isRecording = false;
        this.seq = 0;   // 本次会话流程彻底结束，聊天序号重置
    }

    /**
     * 客户端语音播放/录音开始时的开头必发的一条消息
     */
    public void sendStart() {
        // Clearing isCancel here lets binary frames for the new exchange reach the listener again.
        isCancel = false;
        if (this.nettyClient != null && isConnected) {
            // Markers are UTF-8 text sent as binary frames, the same channel as the audio.
            byte[] marker = "<AUDIO_START>".getBytes(StandardCharsets.UTF_8);
            nettyClient.sendBinary(marker);
        } else {
            if (listener != null) {
                listener.onError("WebSocket 已断开");
            }
            Context ctx = context;
            if (ctx != null) {
                mHandler.post(() -> Toast.makeText(ctx, "请先点击建立链接", Toast.LENGTH_SHORT).show());
            }
        }
    }

    /**
     * 客户端语音播放/录音结束后的结尾必发的一条消息
     */
    public void sendStop() {
        if (this.nettyClient != null && isConnected) {
            byte[] marker = "<AUDIO_END>".getBytes(StandardCharsets.UTF_8);
            nettyClient.sendBinary(marker);
        } else {
            Log.w(TAG, "WebSocket 未连接，无法发送停止消息");
            if (listener != null) {
                listener.onError("WebSocket 已断开");
            }
        }
    }

    /**
     * 发送二进制音频数据
     *
     * @param chunk 音频数据块
     */
    public void sendAudio(byte[] chunk) {
        // Sends the chunk as given, with no sequence prefix, unlike the startAudio frames.
        if (this.nettyClient != null && isConnected) {
            this.nettyClient.sendBinary(chunk);
        } else {
            Log.w(TAG, "WebSocket 未连接，无法发送音频数据");
            if (listener != null) {
                listener.onError("WebSocket 已断开");
            }
        }
    }

    /**
     * 打断对话事件
     */
    public void interrupt() {
        // Reports onError and returns when disconnected; otherwise it cancels using the last
        // responseId from response.created, which is null if none has arrived.
        if (this.nettyClient == null || !isConnected) {
            Log.w(TAG, "WebSocket 未连接，无法打断对话");
            if (listener != null) {
                listener.onError("WebSocket 已断开");
            }
            return;
        }
        ResponseCancelModel cancelModel = new ResponseCancelModel();
        cancelModel.type = "response.cancel";
        cancelModel.response_id = responseId;
        cancelModel.event_id = getEventId();
        // From here on, server binary frames are dropped until the next sendStart or startAudio.
        isCancel = true;
        String jsonString = gson.toJson(cancelModel);
        this.nettyClient.sendText(jsonString);
    }

    /**
     * 发送多模态意图 JSON 事件
     *
     * @param imageType  图片类型
     * @param imageValue 图片内容
     */
    public void sendMultiModal(String imageType, String imageValue) {
        // The prompt is empty, so sendIntent attaches neither a prompt nor a response_id.
        sendIntent("visual_qa", "", imageType, imageValue);
    }

    /**
     * 发送多模态意图 JSON 事件
     *
     * @param type        能力类型
     * @param prompt      文本输入（可选）
     * @param image_type  图片类型
     * @param image_value 图片内容
     */
    public void sendIntent(String type, String prompt, String image_type, String image_value) {
        if (this.nettyClient == null || !isConnected) {
            Log.w(TAG, "WebSocket 未连接，无法发送意图事件");
            if (listener != null) {
                listener.onError("WebSocket 已断开");
            }
            return;
        }
        // The payload always carries a list with exactly one image.
        InputtextSubmitPayloadParametersImage image = new InputtextSubmitPayloadParametersImage();
        image.type = image_type;
        image.value = image_value;

        InputtextSubmitPayloadParameters parameters = new InputtextSubmitPayloadParameters();
        ArrayList<InputtextSubmitPayloadParametersImage> imageList = new ArrayList<>();
        imageList.add(image);
        parameters.images = imageList;
        // A non-empty prompt is also what adds the previous response_id below.
        if (!TextUtils.isEmpty(prompt)) {
            parameters.prompt = prompt;
        }

        InputtextSubmitPayload payload = new InputtextSubmitPayload();
        payload.parameters = parameters;
        payload.type = type;

        InputtextSubmit inputtextSubmit = new InputtextSubmit();
        inputtextSubmit.type = "input_text.submit";
        if (!TextUtils.isEmpty(prompt)) {
            // 文字 + 图片时，使用上一次的 response_id
            inputtextSubmit.response_id = responseId;
        }

        inputtextSubmit.event_id = getEventId();
        inputtextSubmit.payload = payload;

        String jsonString = gson.toJson(inputtextSubmit);
        Log.v(TAG, jsonString);
        this.nettyClient.sendText(jsonString);
    }

    /**
     * 多模态能力开始，之后可以连续上传图片
     */
    public void multimodalQaInputStart() {
        // The event is built before the connection check; when disconnected it is dropped and
        // onError fires.
        CommonEvent commonEvent = new CommonEvent();
        commonEvent.event_id = getEventId();
        commonEvent.type = "multimodal_qa_input.start";
        if (this.nettyClient != null && isConnected) {
            this.nettyClient.sendText(gson.toJson(commonEvent));
        } else {
            if (listener != null) {
                listener.onError("WebSocket 已断开");
            }
        }
    }

    /**
     * 多模态能力提交，可以开始让大模型回话
     */
    public void multimodalQaInputCommit() {
        CommonEvent commonEvent = new CommonEvent();
        commonEvent.event_id = getEventId();
        commonEvent.type = "multimodal_qa_input.commit";
        if (this.nettyClient != null && isConnected) {
            this.nettyClient.sendText(gson.toJson(commonEvent));
        } else {
            if (listener != null) {
                listener.onError("WebSocket 已断开");
            }
        }
    }

    /**
     * Returns silently when disconnected, so the else branch below is reached only if the state
     * changes between the two checks. On send, onSessionClosed fires locally at once, and again
     * when a session.closed event arrives.
     */
    public void closeSession() {
        if (this.nettyClient == null || !isConnected) {
            Log.w(TAG, "WebSocket 未连接，无法关闭会话");
            return;
        }
        SessionCloseModel closeModel = new SessionCloseModel();
        closeModel.type = "session.close";
        closeModel.session_id = sessionId;
        closeModel.event_id = getEventId();
        isCancel = true;
        if (this.nettyClient != null && isConnected) {
            this.nettyClient.sendText(gson.toJson(closeModel));
            if (listener != null) {
                listener.onSessionClosed("关闭 Session");
            }
        } else {
            if (listener != null) {
                listener.onError("WebSocket 已断开");
            }
        }
    }

    /**
     * 关闭 Netty WebSocket 连接并完全清理所有资源
     */
    public void closeWs() {
        // 1. 停止定时器
        synchronized (this) {
            // Cleared first so concurrent send methods see the connection as down while teardown
            // runs.
            isConnected = false;

            // Cancels and drops the timer so it cannot fire after teardown.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }

            // 2. 停止所有录音和音频处理
            stopAllAudioActivities();

            // 3. 断开连接
            if (this.nettyClient != null) {
                // The field is nulled in finally, so a failed disconnect still leaves no client.
                try {
                    Log.d(TAG, "正在关闭 WebSocket 连接...");
                    this.nettyClient.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "关闭 WebSocket 时发生异常", e);
                } finally {
                    this.nettyClient = null;
                }
            }

            // 4. 重置所有状态变量
            resetState();

            Log.d(TAG, "WebSocket 连接和所有资源已清理");
        }

        // 5. 清理上下文和监听器，防止内存泄漏
        this.listener = null;
        // The listener and context are cleared outside the lock; later toasts are skipped by their
        // null checks on context.
        this.context = null;

        Log.d(TAG, "VoiceAgent 已完全销毁");
    }

    /**
     * 停止所有音频活动（录音）
     */
    private void stopAllAudioActivities() {
        // 停止录音
        this.isRecording = false;
        // stop is called only while capturing, then release; the reference is nulled even if
        // either throws.
        if (this.audioRecord != null) {
            try {
                if (this.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    this.audioRecord.stop();
                }
                this.audioRecord.release();
            } catch (Exception e) {
                Log.e(TAG, "释放 AudioRecord 时发生异常", e);
            } finally {
                this.audioRecord = null;
            }
        }
    }

    /**
     * 重置所有内部状态
     */
    private void resetState() {
        // Clears the IDs so a later closeSession or interrupt sends null rather than stale values.
        this.sessionId = null;
        this.responseId = null;
        this.seq = 0;
        this.isCancel = false;
        this.isRecording = false;
    }

    private static byte[] shortToBytes(short value) {
        // Big-endian high byte first; for example 300 gives 0x01 0x2C and -1 gives 0xFF 0xFF.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    private String getEventId() {
        // A random UUID with its dashes removed, giving 32 hex characters for each event.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The listener is read when each callback fires, so it can be set at any time; closeWs clears
     * it.
     */
    public void setAgentResponseCallBackListener(AgentResponseCallBackListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the URL; createConnect takes its own URL and overwrites this one.
     */
    public void setWsUrl(String wsUrl) {
        this.wsUrl = wsUrl;
    }

    /**
     * @deprecated 已被 Netty 内置心跳机制替代
     */
    @Deprecated
    private void cancelReconnectTimer() {
    }

    /**
     * @deprecated 已被 Netty 内置心跳机制替代
     */
    @Deprecated
    private void scheduleReconnect() {
    }

    /**
     * @deprecated 已被 Netty 内置心跳机制替代
     */
    @Deprecated
    private void reconnect() {
    }
}
