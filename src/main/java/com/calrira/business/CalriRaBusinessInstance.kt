/*
 * Runs a single shared voice client and wraps the backend calls. It sets up the voice agent's
 * websocket and an optional local voice-activity detector, cuts microphone PCM into numbered
 * frames, and forwards agent events to one delegate on the main thread. It also turns backend RPCs
 * and recording-summary part uploads and downloads into success/failure callbacks. The expected
 * order is init, then optionally connectWs, then createSession and audio, then closeSession or
 * disconnectWs; after a close, connectWs builds a new agent from the values init cached. Frame
 * numbering, the pre-speech audio cache and the talking flag are shared by the VAD callbacks,
 * feedPcmBytes and the reset paths, and they change together under audioCacheLock. The access
 * token lives in ELRpcClient.
 */
package com.calrira.business

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.ELDirectHttpClient
import com.calrira.business.rpc.ELHttpResponse
import com.calrira.business.rpc.ELRpcClient
import com.calrira.business.rpc.request.ApiV1CategoriesListGetReq
import com.calrira.business.rpc.request.ApiV1MemoriesCategoriesGetReq
import com.calrira.business.rpc.request.ApiV1MemoriesCreatePostReq
import com.calrira.business.rpc.request.ApiV1MemoriesDeletePostReq
import com.calrira.business.rpc.request.ApiV1MemoriesDetailGetReq
import com.calrira.business.rpc.request.ApiV1MemoriesListCursorGetReq
import com.calrira.business.rpc.request.ApiV1MemoriesListGetReq
import com.calrira.business.rpc.request.ApiV1MemoriesUpdatePostReq
import com.calrira.business.rpc.request.ApiV1NotificationsPushSettingGetReq
import com.calrira.business.rpc.request.ApiV1NotificationsPushSettingPostReq
import com.calrira.business.rpc.request.ApiV1OperationLogsMarkReadPostReq
import com.calrira.business.rpc.request.ApiV1OperationLogsStatsGetReq
import com.calrira.business.rpc.request.ApiV1PersonaApplyPostReq
import com.calrira.business.rpc.request.ApiV1PersonaDetailGetReq
import com.calrira.business.rpc.request.ApiV1PersonaEnumsGetReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryAudioGetReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryCompletePostReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryCreatePostReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryDeletePostReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryDetailGetReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryListGetReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryRegeneratePostReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryRenamePostReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryRetryPostReq
import com.calrira.business.rpc.request.ApiV1RecordingSummarySummaryGetReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTemplateListGetReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTodoDeletePostReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTodoListGetReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTodoSchedulePostReq
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTranscriptionGetReq
import com.calrira.business.rpc.request.ApiV1RuntimePrewarmPostReq
import com.calrira.business.rpc.request.ApiV1SkillCategoriesListGetReq
import com.calrira.business.rpc.request.ApiV1SkillsDetailGetReq
import com.calrira.business.rpc.request.ApiV1SkillsListGetReq
import com.calrira.business.rpc.request.ApiV1TasksActionPostReq
import com.calrira.business.rpc.request.ApiV1TasksCreatePostReq
import com.calrira.business.rpc.request.ApiV1TasksDeletePostReq
import com.calrira.business.rpc.request.ApiV1TasksDetailGetReq
import com.calrira.business.rpc.request.ApiV1TasksListGetReq
import com.calrira.business.rpc.request.ApiV1TasksOverviewCountGetReq
import com.calrira.business.rpc.request.ApiV1TasksUpdatePostReq
import com.calrira.business.tools.VadDetector
import com.mpaas.asr.model.Config
import com.mpaas.asr.utils.AgentResponseCallBackListener
import com.mpaas.asr.utils.VoiceAgent
import com.mpaas.mas.adapter.api.MPLogger
import java.net.URI
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.ByteString
import org.json.JSONObject

/**
 * CalriRa 业务核心（单例）。
 *
 * - 实时语音：init / WS 连接 / session / 音频发送 / TTS / 打断（基于 [VoiceAgent]）；
 * - 内置 VAD（[VadDetector]），语音开始/结束时自动发送 start/stop 标记；
 * - 各类 RPC 接口及录音总结的分片上传、内容下载。
 */
class CalriRaBusinessInstance private constructor() {

    companion object {
        private const val TAG = "CalriRaInstance"
        /**
         * Used when config has no wsUrl; if httpBaseUrl is also absent, deriveHttpBaseUrl builds
         * the HTTP base from it.
         */
        private const val DEFAULT_WS_URL =
            "wss://voice-agent.example/elagent/ws/realtime"
        /**
         * Maximum PCM bytes per audio frame; dispatchAudioFrame adds a 2-byte seq header, so each
         * sent frame is at most 1026 bytes.
         */
        private const val FRAME_PAYLOAD_MAX = 1024
        /**
         * Lowercase hex alphabet that sha256Hex indexes by nibble value 0..15.
         */
        private const val HEX_CHARS = "0123456789abcdef"
        /**
         * Relative path given to ELDirectHttpClient.postOctetStream and resolved against the base
         * URL set during init.
         */
        private const val PATH_RS_PART_UPLOAD = "api/v1/recording-summary/part/upload"

        // 内置 VAD 参数：阈值 / 语音开始确认帧数 / 语音结束确认帧数
        private const val VAD_THRESHOLD = 0.7f
        /**
         * Copied onto the detector in initVadDetector together with the threshold and the
         * end-frame count; how they are applied is up to VadDetector.
         */
        private const val VAD_BEGIN_CONFIRM_FRAMES = 20
        private const val VAD_END_CONFIRM_FRAMES = 70

        // 语音开始前的音频缓存上限（字节），语音开始时补发
        private const val VAD_CACHE_MAX_BYTES = 16000

        // 响应信封的 JSON key
        private const val KEY_RESULT_CODE = "resultCode"
        private const val KEY_RESULT_MSG = "resultMsg"
        private const val KEY_CODE = "code"
        private const val KEY_MESSAGE = "message"
        private const val KEY_DATA = "data"
        private const val KEY_SUCCESS = "success"
        private const val KEY_ERROR_CODE = "errorCode"

        /**
         * 全局单例入口（双重检查锁）。
         */
        @Volatile
        private var instance: CalriRaBusinessInstance? = null

        fun getInstance(): CalriRaBusinessInstance {
            instance?.let { return it }
            return synchronized(this) {
                instance ?: CalriRaBusinessInstance().also { instance = it }
            }
        }
    }

    /**
     * Created in init and replaced by recreateAgent; nothing in this class sets it back to null,
     * so a non-null value means an earlier init got past the RPC and token checks.
     */
    @Volatile
    private var voiceAgent: VoiceAgent? = null

    // 当前的实时回调目标
    @Volatile
    private var delegate: ELRealtimeServiceDelegate? = null

    // 回调一律 post 到主线程
    internal val mainHandler = Handler(Looper.getMainLooper())

    // 后台协程作用域（IO）
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // 音频帧序号：发送 start 前重置为 0，到 32667 后回到 0
    @Volatile
    private var seq: Short = 0

    // init 回调，仅在 init 进行中非空
    @Volatile
    private var pendingInitCallback: ((Boolean, ELError?) -> Unit)? = null

    /**
     * Stays null if VadDetector.init fails; every use goes through a safe call, so the VAD-driven
     * paths then do nothing.
     */
    @Volatile
    private var vadDetector: VadDetector? = null

    // 服务端会话已建立（onSessionCreated）；submitTtsText 依赖它
    @Volatile
    private var sessionActiveInternal = false

    // VAD 开关：默认开；关闭即手动模式，feedPcmBytes 忽略输入
    @Volatile
    private var vadEnabled = true
    // 最近音频缓存（≤ VAD_CACHE_MAX_BYTES），语音开始时补发
    private val audioCache = ArrayDeque<ByteArray>()
    /**
     * Running byte total of audioCache, updated on every add and remove so the trim loop in
     * feedPcmBytes need not sum the deque.
     */
    private var audioCacheBytes = 0
    /**
     * Guards audioCache and audioCacheBytes, plus the seq reset and isTalking changes that the VAD
     * callbacks and resetAudioSendState make together with them.
     */
    private val audioCacheLock = Any()
    // VAD 判定为说话中：期间 feedPcmBytes 直接发送音频
    @Volatile
    private var isTalking = false

    /**
     * Set by init; connectWs always reconnects to this URL, including after the agent is
     * recreated.
     */
    @Volatile
    private var currentWsUrl: String = DEFAULT_WS_URL

    /**
     * Identity values cached from init; uploadRecordingSummaryPart requires userId and deviceSn to
     * be non-empty, and recreateAgent and createSession reuse all four.
     */
    @Volatile private var currentUserId: String = ""

    @Volatile private var currentTenantCode: String = ""

    @Volatile private var currentDeviceSn: String = ""

    @Volatile private var currentConfigCode: String = ""

    // init 时的 ApplicationContext，供 recreateAgent 重建 VoiceAgent
    @Volatile
    private var appContext: Context? = null

    /**
     * Set by onWsConnected, cleared on timeout, close and disconnect, and re-read from the network
     * client on onError; connectWs skips connecting while it is true.
     */
    @Volatile private var wsConnected = false

    /**
     * Set by closeWSS and disconnectWs; it tells connectWs to build a fresh VoiceAgent instead of
     * reusing the closed one, and connectWs clears it.
     */
    @Volatile private var wsClosed = false

    // 字符串键 init 入口：从 config 取出 "context" 后委托给类型化入口。
    fun init(config: Map<String, Any?>, callback: (Boolean, ELError?) -> Unit) {
        // A missing or non-Context value becomes null, which the typed init rejects with
        // EL_ERR_INVALID_PARAM.
        val context = config["context"] as? Context
        init(context, config, callback)
    }

    // 校验必填项（context/deviceSn）→ 配置客户端与 token → 建 VoiceAgent → 按 autoConnect 连 WS。
    // 进入配置阶段后的失败都经 finishInit 回调。
    fun init(
        context: Context?,
        config: Map<String, Any?>,
        callback: (Boolean, ELError?) -> Unit,
    ) {
        // Failures before pendingInitCallback is set call the callback directly on the caller's
        // thread; later failures go through finishInit and are posted to the main thread.
        val appContext = context
        if (appContext == null) {
            callback(false, ELError(ELError.EL_ERR_INVALID_PARAM, 0, "config 缺少 context"))
            return
        }
        // An empty string is treated the same as a missing deviceSn.
        val deviceSn = config["deviceSn"] as? String
        if (deviceSn.isNullOrEmpty()) {
            callback(false, ELError(ELError.EL_ERR_INVALID_PARAM, 0, "config 缺少 deviceSn"))
            return
        }
        // Optional fields default to empty strings; the safe cast also treats a value of the wrong
        // type as absent.
        val tenantCode = config["tenantCode"] as? String ?: ""
        val configCode = config["configCode"] as? String ?: ""
        val userId = config["userId"] as? String ?: ""
        // An empty httpBaseUrl also falls back to the value derived from wsUrl; for example, a wss
        // URL on port 443 yields an https base with no port.
        val wsUrl = config["wsUrl"] as? String ?: DEFAULT_WS_URL
        // httpBaseUrl 缺省时从 wsUrl 推导
        val httpBaseUrl = (config["httpBaseUrl"] as? String)?.takeIf { it.isNotEmpty() }
            ?: deriveHttpBaseUrl(wsUrl)
        // autoConnect：默认 true（init 即建链）；false 时等调用方显式 connectWs()
        val autoConnect = config["autoConnect"] as? Boolean ?: true
        // These are stored before the RPC and token checks below, so they keep the new values even
        // if init then fails.
        currentUserId = userId
        currentTenantCode = tenantCode
        currentDeviceSn = deviceSn
        currentWsUrl = wsUrl
        currentConfigCode = configCode
        this.appContext = appContext.applicationContext
        // From here on, completion goes once through finishInit; with autoConnect the callback
        // stays pending until the websocket connects, times out or reports an error.
        pendingInitCallback = callback

        // 分片上传等直连 HTTP 请求的基址
        ELDirectHttpClient.setBaseUrl(httpBaseUrl)

        // If the RPC layer cannot start, init stops here with EL_ERR_NOT_INITIALIZED, before any
        // VoiceAgent or detector exists.
        val rpcReady = ELRpcClient.init(appContext)
        if (!rpcReady) {
            finishInit(false, ELError(ELError.EL_ERR_NOT_INITIALIZED, 0,
                "mPaaS RPC 服务不可用（框架未启动？）"))
            return
        }

        // token 取自 config["token"]，为空时回落 ELRpcClient.token；仍为空则失败
        val token = (config["token"] as? String)?.takeIf { it.isNotEmpty() }
            ?: ELRpcClient.token?.takeIf { it.isNotEmpty() }
        if (token == null) {
            finishInit(false, ELError(ELError.EL_ERR_UNAUTHORIZED, 0,
                "缺少 token：请经 init config 的 token 字段或 ELRpcClient.setToken 设置（SDK 不代取 token）"))
            return
        }
        // The resolved token is written back, so later RPCs, part uploads and recreateAgent all
        // read the same value from ELRpcClient.
        ELRpcClient.token = token

        // The listener is attached before any connect so that the first onWsConnected can complete
        // init.
        val agent = VoiceAgent(appContext, deviceSn, tenantCode, configCode, userId)
        agent.setAgentResponseCallBackListener(internalListener)
        agent.setToken(token)
        voiceAgent = agent
        // VAD is set up after the agent exists because its speech-begin callback sends through
        // voiceAgent.
        initVadDetector(appContext)
        // The connect runs on the IO scope, so init returns before the outcome is known; the
        // callback then fires from internalListener.
        if (autoConnect) connectWsInternal(agent, wsUrl)
        // autoConnect=false：立即回调成功，此时 WS 尚未连接
        if (!autoConnect) {
            MPLogger.info(TAG, "init ready (autoConnect=false, ws not connected)")
            finishInit(true, null)
        }
    }

    // 初始化内置 VAD；失败时降级为无 VAD。
    private fun initVadDetector(context: Context) {
        val detector = VadDetector()
        // On failure vadDetector stays null; sending by hand through sendAudioBuffer still works.
        if (!detector.init(context.applicationContext)) {
            MPLogger.warn(TAG, "VAD detector init failed, degraded to no vad")
            return
        }
        detector.threshold = VAD_THRESHOLD
        detector.speechBeginConfirmFrames = VAD_BEGIN_CONFIRM_FRAMES
        detector.speechEndConfirmFrames = VAD_END_CONFIRM_FRAMES
        // The detector may call this listener on its own thread; state changes happen under
        // audioCacheLock, and delegate calls are posted to the main thread.
        detector.listener = object : VadDetector.VadListener {
            override fun onSpeechBegin(timestampMs: Long) {
                MPLogger.info(TAG, "[VAD] speech begin at ${timestampMs}ms")
                synchronized(audioCacheLock) {
                    // If VAD was switched off, no start marker or audio is sent, but the delegate
                    // still receives onSpeechBegin.
                    if (vadEnabled) {
                        // seq is reset so the replayed cache starts at frame 0, the same as after
                        // sendStartMarker.
                        seq = 0
                        // 发 start 后补发缓存的音频，再进入说话状态
                        voiceAgent?.sendStart()
                        // The cache holds up to about VAD_CACHE_MAX_BYTES of audio from before the
                        // detector confirmed speech, and replaying it after the start marker keeps
                        // the onset of speech; isTalking turns true only after the replay.
                        while (audioCache.isNotEmpty()) dispatchAudioFrame(audioCache.removeFirst())
                        audioCacheBytes = 0
                        isTalking = true
                    }
                }
                mainHandler.post { delegate?.onSpeechBegin(timestampMs) }
            }

            override fun onSpeechEnd(timestampMs: Long) {
                MPLogger.info(TAG, "[VAD] speech end at ${timestampMs}ms")
                synchronized(audioCacheLock) {
                    // A stop marker is sent only if onSpeechBegin sent a start; a speech end while
                    // VAD was off or after a reset sends nothing.
                    if (isTalking) { isTalking = false; voiceAgent?.sendStop() }
                }
                mainHandler.post { delegate?.onSpeechEnd(timestampMs) }
            }

            override fun onVadScore(score: Float, isSpeech: Boolean, timestampMs: Long) {
            }
        }
        // The detector is built even while VAD is off, so setVadEnabled(true) can start it later.
        if (vadEnabled) detector.start()
        vadDetector = detector
        MPLogger.info(TAG, "VAD detector ready (engine=${VadDetector.version})")
    }

    // 在后台连接 WS；结果经 internalListener 回调。
    private fun connectWsInternal(agent: VoiceAgent, wsUrl: String) {
        // The fully qualified call targets the package-level function of the same name and hands
        // it this instance; results arrive through internalListener callbacks.
        scope.launch {
            com.calrira.business.connectWsInternal(agent, wsUrl, this@CalriRaBusinessInstance)
        }
    }

    // pendingInitCallback 保证 init 回调只触发一次，并在主线程执行。
    internal fun finishInit(result: Boolean, error: ELError?) {
        // Taking and clearing the callback makes later calls no-ops, so a timeout after success,
        // or a second error, never calls the init callback again.
        val callback = pendingInitCallback ?: return
        pendingInitCallback = null
        mainHandler.post { callback(result, error) }
    }

    // VoiceAgent 回调 → 转发给 delegate（统一 post 到主线程）。
    private val internalListener = object : AgentResponseCallBackListener {
        override fun onWsConnected() {
            // A successful connect completes a pending init with success; on later reconnects,
            // finishInit does nothing.
            wsConnected = true
            finishInit(true, null)
            post { it.onConnected() }
        }

        override fun onSessionCreated(jsonText: String) {
            // submitTtsText refuses to send until this becomes true.
            sessionActiveInternal = true
            post { it.onSessionCreated(jsonText) }
        }

        override fun onSessionClosed(jsonText: String) {
            sessionActiveInternal = false
            // Clears seq, cached audio and the talking state, so the next session starts at frame
            // 0 with no stale audio.
            resetAudioSendState()
            post { it.onSessionClosed(jsonText) }
        }

        override fun onSessionError(jsonText: String) {
            sessionActiveInternal = false
            // init 尚未完成时按初始化失败回调
            if (pendingInitCallback != null) {
                finishInit(
                    false, ELError(
                        ELError.EL_ERR_NETWORK, 0, "session error: $jsonText"
                    )
                )
            }
            post { it.onSessionError(jsonText) }
        }

        // These events are forwarded unchanged and touch no local state.
        override fun onResponseCreated(jsonText: String) = post { it.onResponseCreated(jsonText) }
        override fun onResponseCanceled(jsonText: String) = post { it.onResponseCanceled(jsonText) }
        override fun onResponseTextDelta(jsonText: String) { post { it.onResponseTextDelta(jsonText) } }
        override fun onResponseTextDone(jsonText: String) = post { it.onResponseTextDone(jsonText) }
        override fun onResponseAudioDone(jsonText: String) = post { it.onResponseAudioDone(jsonText) }
        override fun onResponseDone(jsonText: String) = post { it.onResponseDone(jsonText) }
        override fun onResponseCardData(jsonText: String) { post { it.onResponseCardData(jsonText) } }
        override fun onResponseByte(audioData: ByteString) { post { it.onResponseByte(audioData.toByteArray()) } }

        override fun onConnectionTimeout(jsonText: String) {
            // A timeout marks the socket as down and, while init is pending, fails init; the
            // delegate receives it as onRealtimeError.
            wsConnected = false
            if (pendingInitCallback != null) {
                finishInit(false, ELError(ELError.EL_ERR_NETWORK, 0, "连接超时"))
            }
            post { it.onRealtimeError(jsonText) }
        }

        override fun onError(jsonText: String) {
            // Connection state is re-read from the network client, so an error that leaves the
            // socket open keeps wsConnected true and connectWs still skips.
            wsConnected = voiceAgent?.getNettyClient()?.isConnected() == true
            if (pendingInitCallback != null) {
                finishInit(
                    false, ELError(
                        ELError.EL_ERR_NETWORK, 0, "ws error: $jsonText"
                    )
                )
            }
            post { it.onError(jsonText) }
        }

        // ASR progress is forwarded under different delegate names: recognizing goes to
        // onAsrRecognizing and recognized goes to onAsrRecognized.
        override fun onResponseRecognizing(jsonText: String) = post { it.onAsrRecognizing(jsonText) }
        override fun onResponseRecognized(jsonText: String) = post { it.onAsrRecognized(jsonText) }

        // The delegate is captured when the event arrives; if none is set, the event is dropped
        // rather than queued. Exceptions thrown by delegate code are logged instead of escaping
        // the main-thread message.
        private fun post(block: (ELRealtimeServiceDelegate) -> Unit) {
            val d = delegate ?: return
            mainHandler.post {
                try {
                    block(d)
                } catch (e: Exception) {
                    MPLogger.error(TAG, "delegate threw: ${e.message}", e)
                }
            }
        }
    }

    // MARK: - RPC

    // 任务
    fun rpcCreateTask(
        request: ApiV1TasksCreatePostReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1TasksCreatePost(request) }, success, failure)

    /**
     * Each rpc wrapper runs its AiWorkServiceClient call through enqueueRpc: success receives the
     * envelope's data as a string, or "{}" when data is missing or JSON null.
     */
    fun rpcFetchTaskList(
        request: ApiV1TasksListGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1TasksListGet(request) }, success, failure)

    fun rpcFetchTaskDetail(
        request: ApiV1TasksDetailGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1TasksDetailGet(request) }, success, failure)

    fun rpcUpdateTask(
        request: ApiV1TasksUpdatePostReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1TasksUpdatePost(request) }, success, failure)

    fun rpcDeleteTask(
        request: ApiV1TasksDeletePostReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1TasksDeletePost(request) }, success, failure)

    fun rpcTaskAction(
        request: ApiV1TasksActionPostReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1TasksActionPost(request) }, success, failure)

    // 人设
    fun rpcUpdatePersona(
        request: ApiV1PersonaApplyPostReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1PersonaApplyPost(request) }, success, failure)

    fun rpcFetchPersonaDetail(
        request: ApiV1PersonaDetailGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1PersonaDetailGet(request) }, success, failure)

    fun rpcFetchPersonaEnums(
        request: ApiV1PersonaEnumsGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1PersonaEnumsGet(request) }, success, failure)

    // 记忆
    fun rpcCreateMemory(
        request: ApiV1MemoriesCreatePostReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1MemoriesCreatePost(request) }, success, failure)

    fun rpcFetchMemoryList(
        request: ApiV1MemoriesListGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1MemoriesListGet(request) }, success, failure)

    fun rpcFetchMemoryDetail(
        request: ApiV1MemoriesDetailGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1MemoriesDetailGet(request) }, success, failure)

    fun rpcUpdateMemory(
        request: ApiV1MemoriesUpdatePostReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1MemoriesUpdatePost(request) }, success, failure)

    fun rpcDeleteMemory(
        request: ApiV1MemoriesDeletePostReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1MemoriesDeletePost(request) }, success, failure)

    fun rpcFetchMemoryCategories(
        request: ApiV1MemoriesCategoriesGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1MemoriesCategoriesGet(request) }, success, failure)

    // 技能
    fun rpcFetchSkillList(
        request: ApiV1SkillsListGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1SkillsListGet(request) }, success, failure)

    fun rpcFetchSkillDetail(
        request: ApiV1SkillsDetailGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1SkillsDetailGet(request) }, success, failure)

    // 操作日志
    fun rpcFetchOperationLogsStats(
        request: ApiV1OperationLogsStatsGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1OperationLogsStatsGet(request) }, success, failure)

    fun rpcMarkOperationLogsRead(
        request: ApiV1OperationLogsMarkReadPostReq,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = enqueueRpc({ apiV1OperationLogsMarkReadPost(request) }, success, failure)

    // 看板/分类
    fun rpcFetchTasksOverviewCount(
        request: ApiV1TasksOverviewCountGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1TasksOverviewCountGet(request) }, success, failure)

    fun rpcFetchCategoriesList(
        request: ApiV1CategoriesListGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1CategoriesListGet(request) }, success, failure)

    fun rpcFetchMemoryListCursor(
        request: ApiV1MemoriesListCursorGetReq,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = enqueueRpc({ apiV1MemoriesListCursorGet(request) }, success, failure)

    // ── recording-summary ──
    fun rpcCreateRecordingSummary(
        request: ApiV1RecordingSummaryCreatePostReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1RecordingSummaryCreatePost(request) }, success, failure)

    // 上传一个分片；partSha256 为 null 时在本地计算。
    fun uploadRecordingSummaryPart(
        jobId: String,
        partNumber: Int,
        data: ByteArray,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = uploadRecordingSummaryPart(jobId, partNumber, data, null, success, failure)

    // 以原始字节直传分片（HTTP octet-stream），元数据走 query，token 与 X-Part-Sha256 走 header。
    fun uploadRecordingSummaryPart(
        jobId: String,
        partNumber: Int,
        data: ByteArray,
        partSha256: String?,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) {
        // These checks fail fast without any network call, but the failure is still posted to the
        // main thread, so these errors also arrive asynchronously.
        if (jobId.isEmpty()) { mainHandler.post { failure(ELError(ELError.EL_ERR_INVALID_PARAM, 0, "jobId 不能为空")) }; return }
        if (partNumber < 1) { mainHandler.post { failure(ELError(ELError.EL_ERR_INVALID_PARAM, 0, "partNumber 从 1 开始")) }; return }
        if (data.isEmpty()) { mainHandler.post { failure(ELError(ELError.EL_ERR_INVALID_PARAM, 0, "分片字节为空")) }; return }
        // userId and deviceSn come from the last init and are sent below as the user_id and
        // device_sn query fields.
        if (currentUserId.isEmpty() || currentDeviceSn.isEmpty()) {
            mainHandler.post { failure(ELError(ELError.EL_ERR_INVALID_PARAM, 0, "缺少 user_id / device_sn：请先 init（config userId / deviceSn）")) }
            return
        }
        // The token is read once here, and that same value goes into the request header.
        val accessToken = ELRpcClient.token
        if (accessToken.isNullOrEmpty()) {
            mainHandler.post { failure(ELError(ELError.EL_ERR_UNAUTHORIZED, 0, "缺少 token：请经 init config 的 token 字段或 ELRpcClient.setToken 设置（SDK 不代取 token）")) }
            return
        }
        scope.launch {
            val (resp, err) = try {
                // Metadata goes into the query map; tenant_code is added only when init supplied
                // one.
                val form = buildMap {
                    put("user_id", currentUserId)
                    put("device_sn", currentDeviceSn)
                    put("job_id", jobId)
                    put("part_number", partNumber.toString())
                    if (currentTenantCode.isNotEmpty()) put("tenant_code", currentTenantCode)
                }
                val headers = buildMap {
                    put("token", accessToken)
                    // A hash passed by the caller is sent as it is; otherwise the hex SHA-256 of
                    // the whole part is computed on the IO thread, a 64-character lowercase
                    // string.
                    put("X-Part-Sha256", partSha256 ?: sha256Hex(data))
                }
                val octet: ELHttpResponse = ELDirectHttpClient.postOctetStream(PATH_RS_PART_UPLOAD, form, headers, data)
                // The HTTP status and the body are judged together; a 2xx response with an empty
                // body counts as success and reaches success as "{}".
                parseRecordingSummaryEnvelope(octet.code, octet.body)
            } catch (e: Exception) { (null to ELRpcClient.toFailure(e)) }
            withContext(Dispatchers.Main) {
                if (err != null) failure(err) else success(resp ?: "{}")
            }
        }
    }

    // 下载录音内容。
    fun downloadRecordingContent(
        url: String,
        success: (ByteArray) -> Unit,
        failure: (Throwable) -> Unit,
    ) = downloadRecordingContent(url, 0L, null, success, failure, null)

    // startBytes>0 时从该偏移续传；progress 回调下载进度百分比。
    fun downloadRecordingContent(
        url: String,
        startBytes: Long,
        totalBytes: Long?,
        success: (ByteArray) -> Unit,
        failure: (Throwable) -> Unit,
        progress: ((Int) -> Unit)?,
    ) {
        // Only the URL is checked here; startBytes, totalBytes and progress pass unchanged to
        // downloadRecordingContentBody on the IO scope, together with this instance.
        if (url.isEmpty()) { mainHandler.post { failure(ELError(ELError.EL_ERR_INVALID_PARAM, 0, "url 不能为空")) }; return }
        scope.launch {
            downloadRecordingContentBody(url, startBytes, totalBytes, this@CalriRaBusinessInstance, progress, success, failure)
        }
    }

    fun rpcCompleteRecordingSummary(
        request: ApiV1RecordingSummaryCompletePostReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1RecordingSummaryCompletePost(request) }, success, failure)

    fun rpcFetchRecordingSummaryDetail(
        request: ApiV1RecordingSummaryDetailGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1RecordingSummaryDetailGet(request) }, success, failure)

    fun rpcFetchRecordingSummaryList(
        request: ApiV1RecordingSummaryListGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1RecordingSummaryListGet(request) }, success, failure)

    fun rpcRenameRecordingSummary(
        request: ApiV1RecordingSummaryRenamePostReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1RecordingSummaryRenamePost(request) }, success, failure)

    fun rpcDeleteRecordingSummary(
        request: ApiV1RecordingSummaryDeletePostReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1RecordingSummaryDeletePost(request) }, success, failure)

    fun rpcRetryRecordingSummary(
        request: ApiV1RecordingSummaryRetryPostReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpc({ apiV1RecordingSummaryRetryPost(request) }, success, failure)

    fun rpcRegenerateRecordingSummary(
        request: ApiV1RecordingSummaryRegeneratePostReq,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = enqueueRpc({ apiV1RecordingSummaryRegeneratePost(request) }, success, failure)

    // 转写/总结/音频：success 收到原始响应信封
    fun rpcFetchRecordingTranscription(
        request: ApiV1RecordingSummaryTranscriptionGetReq,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = enqueueRpcRawEnvelope({ apiV1RecordingSummaryTranscriptionGet(request) }, success, failure)

    fun rpcFetchRecordingSummary(
        request: ApiV1RecordingSummarySummaryGetReq, success: (String) -> Unit, failure: (Throwable) -> Unit
    ) = enqueueRpcRawEnvelope({ apiV1RecordingSummarySummaryGet(request) }, success, failure)

    fun rpcFetchRecordingTodoList(
        request: ApiV1RecordingSummaryTodoListGetReq,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = enqueueRpc({ apiV1RecordingSummaryTodoListGet(request) }, success, failure)

    fun rpcFetchRecordingAudio(
        request: ApiV1RecordingSummaryAudioGetReq,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = enqueueRpcRawEnvelope({ apiV1RecordingSummaryAudioGet(request) }, success, failure)

    // 删除一条待办
    fun rpcDeleteRecordingTodo(
        request: ApiV1RecordingSummaryTodoDeletePostReq,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = enqueueRpc({ apiV1RecordingSummaryTodoDeletePost(request) }, success, failure)

    // 为一条待办建日程
    fun rpcScheduleRecordingTodo(
        request: ApiV1RecordingSummaryTodoSchedulePostReq,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = enqueueRpc({ apiV1RecordingSummaryTodoSchedulePost(request) }, success, failure)

    // 运行时预热
    fun rpcRuntimePrewarm(
        request: ApiV1RuntimePrewarmPostReq,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = enqueueRpc({ apiV1RuntimePrewarmPost(request) }, success, failure)

    // 通知推送设置（读取 / 更新）
    fun rpcFetchNotificationsPushSetting(
        request: ApiV1NotificationsPushSettingGetReq,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = enqueueRpc({ apiV1NotificationsPushSettingGet(request) }, success, failure)

    fun rpcUpdateNotificationsPushSetting(
        request: ApiV1NotificationsPushSettingPostReq,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = enqueueRpc({ apiV1NotificationsPushSettingPost(request) }, success, failure)

    // 录音总结模板列表
    fun rpcFetchRecordingTemplateList(
        request: ApiV1RecordingSummaryTemplateListGetReq,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = enqueueRpc({ apiV1RecordingSummaryTemplateListGet(request) }, success, failure)

    // 技能分类
    fun rpcFetchSkillCategories(
        request: ApiV1SkillCategoriesListGetReq,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) = enqueueRpc({ apiV1SkillCategoriesListGet(request) }, success, failure)

    // 后台执行 RPC，按响应信封解析出 data 后在主线程回调。
    private fun enqueueRpc(
        task: suspend AiWorkServiceClient.() -> String?,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) {
        // Runs on IO; a transport failure that ELRpcClient.exchange reports in err takes
        // precedence over parsing the body.
        scope.launch {
            val (resp, err) = ELRpcClient.exchange { task() }
            // For example, a body with code 200 and data {"id":1} leads to success with that
            // object's JSON text, while code 500 leads to failure with an ELServerResponse
            // carrying the body.
            val (data, error) = if (err != null) null to err else parseEnvelope(resp)
            // Posted with mainHandler rather than withContext, so the coroutine ends without
            // waiting for the callback to run.
            mainHandler.post { if (error != null) failure(error) else success(data ?: "{}") }
        }
    }

    /**
     * JSONObject.NULL counts as absent, so a JSON null data field never becomes the text "null"; a
     * string data value is returned without quotes.
     */
    private fun dataToString(data: Any?): String? =
        if (data == null || data == JSONObject.NULL) null else data.toString()

    // 后台执行 RPC，经信封判定成败后把原始响应体交给 success。
    private fun enqueueRpcRawEnvelope(
        task: suspend AiWorkServiceClient.() -> String?,
        success: (String) -> Unit,
        failure: (Throwable) -> Unit,
    ) {
        scope.launch {
            val (resp, err) = ELRpcClient.exchange { task() }
            // Only the error half of parseEnvelope is used here; success receives the unparsed
            // response text.
            val error = err ?: parseEnvelope(resp).second
            mainHandler.post { if (error != null) failure(error) else success(resp ?: "{}") }
        }
    }

    // 解析 RPC 响应信封 {code,data} → (data, error)。
    // code 为 200/202 时成功取 data；无 code 但有 success 字段时按录音总结信封解析。
    internal fun parseEnvelope(resp: String?): Pair<String?, Throwable?> {
        // Null or empty text is a parse error, never a success.
        if (resp.isNullOrEmpty()) return null to ELError(ELError.EL_ERR_PARSE, 0, "empty rpc response")
        return try {
            val env = JSONObject(resp)
            // A body with success but no code goes to the recording-summary parser with httpCode
            // 0, which counts as an OK status, so only the body fields decide the outcome.
            if (!env.has(KEY_CODE) && env.has(KEY_SUCCESS)) {
                return parseRecordingSummaryEnvelope(0, resp)
            }
            // A missing code reads as -1 and so fails; 202 is accepted just like 200.
            val code = env.optInt(KEY_CODE, -1)
            if (code == 200 || code == 202) {
                dataToString(env.opt(KEY_DATA)) to null
            } else {
                // A 401 also tells ELRpcClient that authorization expired before the call fails.
                if (code == 401) ELRpcClient.notifyAuthExpiredFromEnvelope()
                null to ELServerResponse(resp)
            }
        } catch (e: Exception) {
            // Text that is not JSON fails, with the raw body wrapped in ELServerResponse.
            null to ELServerResponse(resp)
        }
    }

    // 解析录音总结信封 {code,success,resultCode,message,data}。
    // httpCode<=0 视为未知状态按成功处理；空响应体在状态成功时返回 (null, null)。
    private fun parseRecordingSummaryEnvelope(httpCode: Int, resp: String?): Pair<String?, Throwable?> {
        // For example, httpCode 0 or 204 is an OK status and 500 is not, whatever the body says.
        val statusOk = httpCode <= 0 || httpCode in 200..299
        if (resp.isNullOrEmpty()) {
            // An OK status with an empty body returns (null, null); the upload path then passes
            // "{}" to success.
            return if (statusOk) null to null
            else null to ELError(ELError.EL_ERR_SERVICE_UNAVAILABLE, httpCode, "empty response")
        }
        val env = try { JSONObject(resp) } catch (e: Exception) { return null to ELServerResponse(resp) }
        // A missing code reads as 0 here, unlike -1 in parseEnvelope, and success defaults to
        // true, so a body such as {"data":{}} with a 2xx status succeeds.
        val code = env.optInt(KEY_CODE, 0)
        if (statusOk && (code == 0 || code == 200 || code == 202) && env.optBoolean(KEY_SUCCESS, true)) {
            return dataToString(env.opt(KEY_DATA)) to null
        }
        // resultCode is preferred over message when deciding whether a failure means expired
        // authorization; for example, a resultCode ending in UNAUTHORIZED triggers the notice even
        // with HTTP 200.
        val resultCode = env.optString(KEY_RESULT_CODE)
        val reason = if (resultCode.isEmpty()) env.optString(KEY_MESSAGE) else resultCode
        // An HTTP 401 and a body code 401 each lead to one notice; the else-if keeps the suffix
        // check from sending a second one.
        if (httpCode == 401 || code == 401) {
            ELRpcClient.notifyAuthExpiredFromEnvelope()
        } else if (reason.endsWith("UNAUTHORIZED")) {
            ELRpcClient.notifyAuthExpiredFromEnvelope()
        }
        return null to ELServerResponse(resp)
    }

    // 业务 resultCode 后缀 → SDK 错误码；无法识别时返回 null。
    private fun sdkCodeFromResultCode(resultCode: String): Int? = when {
        resultCode.isEmpty() -> null
        resultCode.endsWith("UNAUTHORIZED") -> ELError.EL_ERR_UNAUTHORIZED
        resultCode.endsWith("FORBIDDEN") -> ELError.EL_ERR_FORBIDDEN
        resultCode.endsWith("NOT_FOUND") -> ELError.EL_ERR_NOT_FOUND
        resultCode.contains("IN_PROGRESS") || resultCode.endsWith("CONFLICT")
            || resultCode.endsWith("INCOMPLETE") || resultCode.endsWith("HASH_MISMATCH")
            || resultCode.endsWith("NOT_READY") || resultCode.endsWith("NOT_APPLICABLE")
            || resultCode.endsWith("TRANSCRIPTION_REQUIRED") -> ELError.EL_ERR_VERSION_CONFLICT
        resultCode.endsWith("EXCEEDED") || resultCode.endsWith("UNAVAILABLE")
            || resultCode.endsWith("DISABLED") -> ELError.EL_ERR_SERVICE_UNAVAILABLE
        resultCode.endsWith("REQUIRED") || resultCode.endsWith("INVALID")
            || resultCode.endsWith("UNSUPPORTED") -> ELError.EL_ERR_INVALID_PARAM
        else -> null
    }

    /**
     * Each byte is masked to 0..255 and split into its high and low nibbles, so byte -1 becomes
     * 0xFF and then "ff"; the 32 SHA-256 bytes give 64 characters.
     */
    private fun sha256Hex(data: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(data)
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            val v = b.toInt() and 0xFF
            sb.append(HEX_CHARS[v ushr 4]).append(HEX_CHARS[v and 0x0F])
        }
        return sb.toString()
    }

    // 由 wsUrl 推导 HTTP 基址：wss→https、其余→http，非默认端口保留；解析失败用默认基址。
    private fun deriveHttpBaseUrl(wsUrl: String): String {
        return try {
            // A URI that fails to parse and a URI without a host both fall back to the same
            // default base.
            val uri = URI(wsUrl)
            val host = uri.host
            if (host.isNullOrEmpty()) {
                "https://voice-agent.example"
            } else {
                // Any scheme other than wss, including ws, maps to http.
                val scheme = if (uri.scheme == "wss") "https" else "http"
                // Ports 443 and 80 are dropped for either scheme, and -1 means no port was given;
                // for example, a wss URL with port 8443 and a path keeps ":8443" and drops the
                // path.
                val port = if (uri.port > 0 && uri.port != 443 && uri.port != 80) ":${uri.port}" else ""
                "$scheme://$host$port"
            }
        } catch (e: Exception) {
            MPLogger.warn(TAG, "derive httpBaseUrl from wsUrl failed: ${e.message}")
            "https://voice-agent.example"
        }
    }

    // MARK: - 回调代理

    fun setRealtimeServiceDelegate(target: ELRealtimeServiceDelegate?) {
        // A new delegate affects only events that arrive afterwards; events already posted keep
        // the delegate captured when they arrived.
        delegate = target
    }

    // MARK: - 实时端：音频 / session

    // 重置 seq 并发送 start 标记
    fun sendStartMarker() {
        // seq is reset before the start marker so the next frame sent carries sequence 0.
        seq = 0
        // Logs instead of failing when init has not yet created an agent.
        voiceAgent?.sendStart() ?: MPLogger.warn(TAG, "sendStartMarker: not initialized")
    }

    /**
     * 手动模式直接发送音频，按帧切分并加 seq 后发出。
     */
    fun sendAudioBuffer(pcmData: ByteArray) {
        // No VAD and no session check are involved: frames are sent whenever an agent exists,
        // continuing the current seq.
        dispatchAudioFrame(pcmData)
    }

    // VAD 模式的音频入口：缓存最近音频、喂给 VAD，说话中则直接发送。
    fun feedPcmBytes(pcmData: ByteArray) {
        // With VAD off, the data is dropped entirely rather than cached, so audio must go through
        // sendAudioBuffer.
        if (!vadEnabled) {
            MPLogger.debug(TAG, "feedPcmBytes: vad disabled, ignore (manual mode)")
            return
        }
        synchronized(audioCacheLock) {
            // A copy is cached so the caller may reuse its buffer after this call returns.
            val local = pcmData.copyOf()
            audioCache.addLast(local)
            audioCacheBytes += pcmData.size
            // 超出上限时丢弃最旧的块（至少保留一块）
            while (audioCacheBytes > VAD_CACHE_MAX_BYTES && audioCache.size > 1) {
                // For example, with 3200-byte chunks the sixth chunk brings the total to 19200, so
                // the oldest is dropped to reach 16000, which is within the limit; a single chunk
                // larger than the limit is kept on its own.
                audioCacheBytes -= audioCache.removeFirst().size
            }
        }
        // isTalking is sampled before the detector is fed. If the detector changes it from inside
        // this call, the chunk is not sent below: on a begin it is already in the cache that
        // onSpeechBegin replays, and on an end it falls after the stop.
        val wasTalking = isTalking
        try {
            // Detector exceptions are logged and swallowed, so the audio already cached is kept.
            vadDetector?.feedPcmBytes(pcmData)
        } catch (e: Exception) {
            MPLogger.warn(TAG, "vad feed failed: ${e.message}")
        }
        if (wasTalking && isTalking) dispatchAudioFrame(pcmData)
    }

    // 按 FRAME_PAYLOAD_MAX 切帧，每帧前置 2 字节大端 seq 后发送。
    private fun dispatchAudioFrame(pcm: ByteArray) {
        // The agent is read once so that every frame of this buffer goes to the same instance even
        // if recreateAgent runs meanwhile.
        val agent = voiceAgent
        if (agent == null) { MPLogger.warn(TAG, "dispatchAudioFrame: not initialized"); return }
        var pos = 0
        while (pos < pcm.size) {
            // For example, a 2500-byte buffer is sent as payloads of 1024, 1024 and 452 bytes
            // under three consecutive seq values.
            val chunkSize = minOf(FRAME_PAYLOAD_MAX, pcm.size - pos)
            val current = seq.toInt()
            val frame = ByteArray(2 + chunkSize)
            // The header is 2 bytes, big-endian; for example, seq 300 gives the bytes 0x01 and
            // 0x2C.
            frame[0] = (0xFF and (current shr 8)).toByte()
            frame[1] = (0xFF and current).toByte()
            System.arraycopy(pcm, pos, frame, 2, chunkSize)
            agent.sendAudio(frame)
            // After the frame with seq 32667, the next frame uses 0.
            seq = if (seq >= 32667) 0 else (seq + 1).toShort()
            pos += chunkSize
        }
    }

    // 发送 stop 标记
    fun sendStopMarker() {
        // Does not touch seq or isTalking, so a later VAD speech end can still send its own stop.
        voiceAgent?.sendStop() ?: MPLogger.warn(TAG, "sendStopMarker: not initialized")
    }

    // 打断当前回复；responseId / eventId 未使用
    fun interruptWithResponseId(responseId: String?, eventId: String?) {
        // Sends the interrupt through the current agent only; no connection or session state
        // changes here.
        voiceAgent?.interrupt() ?: MPLogger.warn(TAG, "interrupt: not initialized")
    }

    // MARK: - 文本直接 TTS 播报
    // 发送 `{"type":"input_text.submit","event_id":UUID,"payload":{"type":"ttsa","parameters":{"prompt":...}}}`。
    // 未初始化、无活动会话或 prompt 为空时不发送并返回 false。
    fun submitTtsText(prompt: String): Boolean {
        val agent = voiceAgent
        if (agent == null) {
            MPLogger.warn(TAG, "submitTtsText: not initialized (call init first)")
            return false
        }
        // The session flag is set and cleared by onSessionCreated, onSessionClosed,
        // onSessionError, closeSession and closeWSS; disconnectWs alone leaves it set.
        if (!sessionActiveInternal) {
            MPLogger.warn(TAG, "submitTtsText: no active session (createSession + wait onSessionCreated first)")
            return false
        }
        // isBlank also rejects prompts made only of whitespace.
        if (prompt.isBlank()) {
            MPLogger.warn(TAG, "submitTtsText: prompt is blank, ignore")
            return false
        }
        // A fresh event id is made for each call; it is only logged, not returned to the caller.
        val eventId = UUID.randomUUID().toString()
        val json = JSONObject()
            .put("type", "input_text.submit")
            .put("event_id", eventId)
            .put(
                "payload", JSONObject()
                    .put("type", "ttsa")
                    .put("parameters", JSONObject().put("prompt", prompt))
            )
        // A true result means sendText returned without throwing, not that the server accepted the
        // message.
        return try {
            val client = agent.getNettyClient()
            if (client == null) {
                MPLogger.warn(TAG, "submitTtsText: no network client")
                return false
            }
            client.sendText(json.toString())
            MPLogger.info(TAG, "submitTtsText dispatched (prompt ${prompt.length} chars, event_id=${json.getString("event_id")})")
            true
        } catch (e: Exception) {
            MPLogger.warn(TAG, "submitTtsText send failed: ${e.message}")
            false
        }
    }

    // MARK: - 会话管理

    // 关闭 WS 与会话，并重置音频发送状态；下次 connectWs 会重建 VoiceAgent。
    fun closeWSS() {
        // Closes the socket and the session on the same agent; the agent object is kept until
        // connectWs replaces it.
        voiceAgent?.let { agent ->
            agent.closeWs()
            agent.closeSession()
        }
        wsConnected = false
        wsClosed = true
        sessionActiveInternal = false
        resetAudioSendState()
    }

    // 连接语音 WebSocket：
    //   1. 未初始化 → 告警返回
    //   2. 已连接 → 跳过
    //   3. 之前已关闭 → recreateAgent 后连接
    //   4. 否则用现有 VoiceAgent 连接
    fun connectWs() {
        // The connected check comes before the wsClosed branch, so an open connection is never
        // replaced.
        if (voiceAgent == null) {
            MPLogger.warn(TAG, "connectWs: not initialized")
            return
        }
        if (wsConnected) {
            MPLogger.info(TAG, "connectWs: already connected, skip")
            return
        }
        // recreateAgent throws only if appContext is missing, which cannot happen once voiceAgent
        // is non-null, because init stores appContext before creating the agent.
        val agent = if (wsClosed) {
            wsClosed = false
            MPLogger.info(TAG, "connectWs: recreate VoiceAgent (previous instance closed)")
            recreateAgent()
        } else {
            // Non-null here because the check above returned early otherwise, and nothing in this
            // class sets voiceAgent back to null.
            voiceAgent!!
        }
        connectWsInternal(agent, currentWsUrl)
    }

    // 只关闭 WS；下次 connectWs 会重建 VoiceAgent。
    fun disconnectWs() {
        voiceAgent?.let { agent ->
            agent.closeWs()
        } ?: MPLogger.warn(TAG, "disconnectWs: not initialized")
        wsConnected = false
        wsClosed = true
        resetAudioSendState()
    }

    // 用 init 时缓存的参数重建 VoiceAgent，重设监听并注入 token。
    private fun recreateAgent(): VoiceAgent {
        // Only init sets appContext, so a prior init is required.
        val context = appContext ?: throw IllegalStateException("appContext missing (init first)")
        val agent = VoiceAgent(context, currentDeviceSn, currentTenantCode, currentConfigCode, currentUserId)
        agent.setAgentResponseCallBackListener(internalListener)
        // The token is read from ELRpcClient, which init updated, so a token changed there after
        // init is used here.
        val token = ELRpcClient.token
        if (!token.isNullOrEmpty()) agent.setToken(token)
        // The VAD listener reads voiceAgent on each callback, so it switches to the new agent
        // without the detector being set up again.
        voiceAgent = agent
        return agent
    }

    // 以默认配置创建会话
    fun createSession() = createSession(ELSessionConfig())

    // ELSessionConfig 逐字段映射到 Config，tenantCode / deviceSN 取 init 缓存值。
    fun createSession(config: ELSessionConfig, skillId: String? = null) {
        // Neither waits for nor marks the session; sessionActiveInternal turns true only when
        // onSessionCreated arrives.
        val agent = voiceAgent ?: run { MPLogger.warn(TAG, "createSession: not initialized"); return }
        val cfg = config.let {
            Config().apply {
                language = it.language
                voice = it.voice
                volume = it.volume
                pitch_rate = it.pitchRate
                speech_rate = it.speechRate
                tts_type = it.ttsType
                asr_type = it.asrType
                input_audio_format = it.inputAudioFormat
                output_audio_format = it.outputAudioFormat
                enable_vad = it.enableServerVad
                max_sentence_silence = it.maxSentenceSilence
                enable_search = it.enableSearch
                enable_intent = it.enableIntent
                intent_version = it.intentVersion
                intentConfigCode = it.intentConfigCode
                llm_chat_code = it.llmChatCode
                vllm_chat_code = it.vllmChatCode
                enable_llm_json_return = it.enableLlmJsonReturn
                interactive_navigation = it.interactiveNavigation
                enable_memory = it.enableMemory
                enable_conversation = it.enableConversation
                enable_geo_preflight = it.enable_geo_preflight
                enable_preamble = it.enablePreamble
                aiwork_card = it.aiworkCard
                enable_content_moderation = it.enableContentModeration
                content_moderation_reject_text = it.contentModerationRejectText
                tts_model = it.ttsModel
                // Identity fields come from init, not from ELSessionConfig; deviceSn fills both
                // deviceSN and initWithDeviceSN.
                tenantCode = currentTenantCode
                deviceSN = currentDeviceSn
                initWithDeviceSN = currentDeviceSn
            }
        }
        // The first argument is always an empty string; skillId may be null.
        agent.createSession("", skillId, cfg)
        MPLogger.info(
            TAG, "createSession dispatched (language=${config.language}, voice=${config.voice}, skillId=${skillId ?: "none"})"
        )
    }

    // 关闭会话（保留 VoiceAgent），并重置音频发送状态。
    fun closeSession() {
        voiceAgent?.let { agent ->
            agent.closeSession()
        } ?: MPLogger.warn(TAG, "closeSession: not initialized")
        // Cleared at once, without waiting for onSessionClosed, so submitTtsText refuses to send
        // straight away.
        sessionActiveInternal = false
        resetAudioSendState()
    }

    // VAD 开关：清空音频缓存，并启动/停止 VAD。
    fun setVadEnabled(enabled: Boolean) {
        // isTalking is not reset here, so turning VAD off mid-speech still lets a later
        // onSpeechEnd send a stop.
        vadEnabled = enabled
        // The cache is cleared in both directions so audio from before the switch is never
        // replayed after it.
        synchronized(audioCacheLock) { audioCache.clear(); audioCacheBytes = 0 }
        // With no detector, only the flag changes, and it then decides whether feedPcmBytes caches
        // its input.
        vadDetector?.let { if (enabled) it.start() else it.stop() }
    }

    fun isVadEnabled(): Boolean = vadEnabled

    // 重置 seq、音频缓存与说话状态
    private fun resetAudioSendState() {
        // All four values change under the lock, so a concurrent onSpeechBegin replay or
        // feedPcmBytes trim never sees a half-reset state.
        synchronized(audioCacheLock) {
            seq = 0
            audioCache.clear()
            audioCacheBytes = 0
            isTalking = false
        }
    }

}
