/*
 * Keeps one process-wide WebSocket for plugin chat requests and gets admission from a server queue
 * before each connection. A connect runs as a chain of asynchronous steps: create a queue entry,
 * poll it until admitted, fetch a login signature unless the queue hands back a socket URL, then
 * open the socket. Each step carries the session number it started under, so results from an
 * abandoned attempt are dropped. sendChat stores one pending request, which is sent when the
 * socket opens and kept until a matching chat_response arrives. Replies, events, errors and closes
 * are posted to the single current Listener on the main thread, and an idle timer closes the
 * socket after a reply.
 */
package com.selviro.claw.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.selviro.claw.api.ClawPluginApi;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.data.request.ClawChatRequest;
import com.selviro.claw.data.request.ClawWsQueueReleaseRequest;
import com.selviro.claw.data.response.ClawAppTask;
import com.selviro.claw.data.response.ClawChatResponseData;
import com.selviro.claw.data.response.ClawChatResult;
import com.selviro.claw.data.response.ClawTaskConfig;
import com.selviro.claw.data.response.ClawWsEnvelope;
import com.selviro.claw.data.response.ClawWsQueueData;
import com.selviro.claw.data.response.CommonResponse;
import com.selviro.claw.data.response.ResponseCode;
import com.selviro.claw.data.response.ThirdLoginSignData;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.GsonUtil;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 龙虾插件标准聊天接口 WebSocket 客户端。
 * <p>
 * 连接前先排队，获准后携带 token、sign、timestamp、nonce 等参数建立连接。
 * 收到 chat_response 消息后回调聊天结果。
 */
public final class ClawPluginChatWsClient {

    private static final String TAG = "ClawPluginChatWsClient";
    private static final String SDK_TYPE_HUOSHAN = "HuoShan";
    private static final int CLOSE_NORMAL = 1000;
    /**
     * Delay after a delivered reply (real or mock) before disconnectIfIdle runs; a new sendChat
     * cancels it.
     */
    private static final long IDLE_DISCONNECT_MS = 90_000L;
    /**
     * Delay before a mock reply is delivered when mock replies are on and no real chat_response
     * arrives first.
     */
    private static final long MOCK_RESPONSE_DELAY_MS = 800L;
    private static final boolean DEFAULT_MOCK_SERVER_REPLY_ENABLED = false;
    /**
     * Queue states compared case-insensitively; the first three mean keep polling, "admitted"
     * means the socket may be opened, and any other non-empty state ends the attempt.
     */
    private static final String QUEUE_STATE_QUEUED = "queued";
    private static final String QUEUE_STATE_WAITING = "waiting";
    private static final String QUEUE_STATE_PENDING = "pending";
    private static final String QUEUE_STATE_ADMITTED = "admitted";
    /**
     * Lower bound for every poll delay, including when the server asks for a shorter one.
     */
    private static final long DEFAULT_QUEUE_POLL_MS = 2000L;
    /**
     * Total time allowed from queue creation to admission, measured from queueStartedAtMs.
     */
    private static final long MAX_QUEUE_WAIT_MS = 120_000L;
    /**
     * Path and port are applied only when no endpoint was set; the port is skipped in host-managed
     * mode.
     */
    private static final String WS_LOOP_PATH = "/claw_ws_loop";
    private static final int WS_PORT = 9502;

    /**
     * Callbacks are always posted to the main thread through mainHandler; only onChatResponse must
     * be implemented.
     */
    public interface Listener {
        default void onReady() {
        }

        void onChatResponse(ClawChatResponseData data);

        default void onEvent(ClawWsEnvelope envelope) {
        }

        default void onClosed(String reason) {
        }

        default void onError(String error) {
        }
    }

    /**
     * Stored in http(s) form; null means buildWsUrl picks a default base and forces its own path.
     */
    private String endpoint;

    /**
     * Null or empty input is ignored and leaves any earlier endpoint in place; an unparsable URL
     * throws IllegalArgumentException instead.
     */
    public synchronized void setEndpoint(String baseUrl) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            return;
        }
        // ws and wss schemes are mapped to http and https so HttpUrl.parse can validate the URL;
        // normalizeWsUrl maps them back when the socket URL is built.
        String wsBaseUrl = baseUrl.replaceFirst("^wss:", "https:").replaceFirst("^ws:", "http:");
        HttpUrl parsed = HttpUrl.parse(wsBaseUrl);
        if (parsed == null) {
            throw new IllegalArgumentException("Invalid WebSocket URL");
        }
        this.endpoint = wsBaseUrl;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A read timeout of zero disables the client read timeout, so a quiet socket is not dropped by
     * OkHttp while it waits for server messages.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(ClawApiLogger.interceptor("PluginChatWs"))
            .build();
    private WebSocket webSocket;
    private Listener listener;
    /**
     * connecting covers the whole queue, sign and open chain; connected is set only in onOpen.
     * Both false means idle.
     */
    private boolean connected;
    private boolean connecting;
    private boolean useInsecureWsFallback;
    /**
     * The one outstanding request. It is not cleared on send, only when a reply (real or mock) is
     * handled or on disconnect, so a reconnect resends it in onOpen.
     */
    private String pendingJson;
    private String pendingRequestId;
    private String pendingSkill;
    private String pendingText;
    /**
     * Volatile because handleChatResponse and notifyError read it outside the lock.
     */
    private volatile ClawApiLogger.Trace pendingTrace;
    /**
     * Generation counter, bumped by every new attempt, every failure and disconnect. Callbacks
     * compare their captured value to drop stale results, e.g. an attempt started as 3 is ignored
     * once disconnect makes it 4.
     */
    private int connectSession;
    private String wsQueueTicket;
    /**
     * In-flight calls kept so cancelQueueCallsLocked can cancel them when the attempt is replaced
     * or abandoned.
     */
    private Call<CommonResponse<ClawWsQueueData>> createQueueCall;
    private Call<CommonResponse<ClawWsQueueData>> pollQueueCall;
    private Call<CommonResponse<ThirdLoginSignData>> loginSignCall;
    private long queueStartedAtMs;
    /**
     * At most one queued poll exists; cancelQueuePollLocked removes it before a new one is posted.
     */
    private Runnable queuePollRunnable;

    /**
     * Lazy holder: the instance is created on first getInstance call, with class initialization
     * giving thread-safe setup.
     */
    private static final class Holder {
        private static final ClawPluginChatWsClient INSTANCE = new ClawPluginChatWsClient();
    }

    private ClawPluginChatWsClient() {
    }

    public static ClawPluginChatWsClient getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Fixed Runnable instances so removeCallbacks can find and cancel exactly the posted ones.
     */
    private final Runnable idleDisconnectRunnable = this::disconnectIfIdle;
    private final Runnable mockReplyRunnable = this::deliverMockChatResponse;
    private boolean mockServerReplyEnabled = DEFAULT_MOCK_SERVER_REPLY_ENABLED;

    /**
     * Opens the socket ahead of any request. It does not set a listener, so its callbacks go to
     * whatever listener an earlier sendChat set, or are dropped if none.
     */
    public synchronized void connect() {
        // When the business check returns true, this channel is not used and connect does nothing.
        if (ClawBusinessManager.isAlibaba()) {
            return;
        }
        if (connected || connecting) {
            return;
        }
        connectLocked();
    }

    /**
     * Generates a fresh request id and delegates; the returned id is the one that will be matched
     * against chat_response.
     */
    public synchronized String sendChat(String skillRoute, String text, Listener listener) {
        cancelIdleDisconnect();
        String requestId = createRequestId();
        return sendChat(requestId, skillRoute, text, listener);
    }

    public synchronized String sendChat(String requestId, String skillRoute, String text, Listener listener) {
        cancelIdleDisconnect();
        // A null or empty caller id is replaced, so the returned id is never empty.
        if (TextUtils.isEmpty(requestId)) {
            requestId = createRequestId();
        }
        // On this branch nothing is queued or sent; the listener only gets an error carrying the
        // request id.
        if (ClawBusinessManager.isAlibaba()) {
            final String finalRequestId = requestId;
            if (listener != null) {
                mainHandler.post(() -> listener.onError("al通道使用 PCM 语音接口，不能发送oldhs文本请求（" + finalRequestId + "）"));
            }
            return requestId;
        }
        ClawChatRequest request = new ClawChatRequest(requestId, SDK_TYPE_HUOSHAN, skillRoute, text);

        // Replaces any earlier listener and pending request; a late reply to the older request is
        // then dropped by the request_id check in handleMessage.
        this.listener = listener;
        this.pendingRequestId = requestId;
        this.pendingSkill = skillRoute;
        this.pendingText = text;
        this.pendingJson = GsonUtil.toJson(request);
        LogUtil.info(TAG, "queue chat payload requestId=" + requestId + ", json=" + redactLogBody(pendingJson));
        // If connected, send now; otherwise connectLocked starts a connect, or returns at once if
        // one is running, and onOpen sends the pending JSON.
        if (connected && webSocket != null) {
            sendPendingLocked();
        } else {
            connectLocked();
        }
        return requestId;
    }

    /**
     * Not synchronized as a whole: state is reset under the lock, while closing the socket and
     * releasing the ticket happen after it is released.
     */
    public void disconnect() {
        WebSocket socket;
        String queueTicket;
        synchronized (this) {
            // Bumping the session makes every in-flight queue, sign and socket callback stale,
            // including onClosed for the socket closed below, so the listener gets no onClosed
            // from an explicit disconnect.
            connectSession++;
            pendingJson = null;
            pendingRequestId = null;
            pendingSkill = null;
            pendingText = null;
            connecting = false;
            connected = false;
            useInsecureWsFallback = false;
            socket = webSocket;
            webSocket = null;
            queueTicket = wsQueueTicket;
            wsQueueTicket = null;
            cancelQueuePollLocked();
            cancelQueueCallsLocked();
        }
        // Close failures are only logged, because state is already reset at this point.
        if (socket != null) {
            try {
                socket.close(CLOSE_NORMAL, "disconnect");
            } catch (Exception e) {
                LogUtil.warn(TAG, "disconnect close failed:" + e.getMessage());
            }
        }
        // Returns a held queue slot to the server; a null or empty ticket is skipped inside.
        releaseWsQueueTicket(queueTicket);
        cancelIdleDisconnect();
        cancelMockReply();
    }

    /**
     * Only affects requests sent after this call, since the timer is scheduled in
     * sendPendingLocked.
     */
    public synchronized void setMockServerReplyEnabled(boolean enabled) {
        this.mockServerReplyEnabled = enabled;
    }

    /**
     * Caller must hold the lock. Each fresh connect resets the insecure fallback so it begins with
     * the secure scheme.
     */
    private void connectLocked() {
        if (connecting) {
            return;
        }
        useInsecureWsFallback = false;
        startWsQueueLocked();
    }

    private void startDirectWsLocked() {
        if (StringUtil.isNullOrEmpty(LoginManager.getInstance().getClawPluginToken())) {
            notifyError("龙虾登录已失效，请重新登录");
            return;
        }
        connecting = true;
        connected = false;
        wsQueueTicket = null;
        int session = ++connectSession;
        cancelQueuePollLocked();
        cancelQueueCallsLocked();
        LogUtil.info(TAG, "open local loop ws without queue session=" + session);
        requestLoginSignForWs(session, null);
    }

    /**
     * Caller must hold the lock. Starts a new session and its queue entry; the insecure fallback
     * flag is left as is, which lets the fallback retry path reuse this method.
     */
    private void startWsQueueLocked() {
        if (connecting) {
            return;
        }
        // Without a plugin token no attempt starts, the state stays idle, and only an error is
        // reported.
        if (StringUtil.isNullOrEmpty(LoginManager.getInstance().getClawPluginToken())) {
            notifyError("龙虾登录已失效，请重新登录");
            return;
        }
        connecting = true;
        connected = false;
        // Start of the wait measured against MAX_QUEUE_WAIT_MS in scheduleWsQueuePoll.
        queueStartedAtMs = System.currentTimeMillis();
        wsQueueTicket = null;
        int session = ++connectSession;
        // Any poll or call left from an earlier attempt is cancelled so it cannot act on this
        // session.
        cancelQueuePollLocked();
        cancelQueueCallsLocked();

        createQueueCall = ClawPluginApi.create().createWsQueue();
        LogUtil.info(TAG, "create ws queue session=" + session);
        createQueueCall.enqueue(new Callback<CommonResponse<ClawWsQueueData>>() {
            // The field is cleared only if it still holds this call, since a newer attempt may
            // already have stored its own.
            @Override
            public void onResponse(Call<CommonResponse<ClawWsQueueData>> call, Response<CommonResponse<ClawWsQueueData>> response) {
                synchronized (ClawPluginChatWsClient.this) {
                    if (call == createQueueCall) {
                        createQueueCall = null;
                    }
                }
                handleWsQueueResponse(session, "createWsQueue", response);
            }

            @Override
            public void onFailure(Call<CommonResponse<ClawWsQueueData>> call, Throwable throwable) {
                synchronized (ClawPluginChatWsClient.this) {
                    if (call == createQueueCall) {
                        createQueueCall = null;
                    }
                }
                // A cancelled call means a newer attempt or disconnect replaced this one, so no
                // error is reported.
                if (call.isCanceled()) {
                    return;
                }
                finishConnectFailure(session, "createWsQueue failure:" + throwable.getMessage());
            }
        });
    }

    /**
     * Runs on the main thread from the posted poll Runnable, so the session is checked again under
     * the lock.
     */
    private void pollWsQueue(int session) {
        String ticket;
        synchronized (ClawPluginChatWsClient.this) {
            if (!isConnectingSessionLocked(session)) {
                return;
            }
            ticket = wsQueueTicket;
            // Polling needs the ticket from an earlier response; without it the attempt ends.
            if (TextUtils.isEmpty(ticket)) {
                finishConnectFailure(session, "ws queue ticket is empty");
                return;
            }
            pollQueueCall = ClawPluginApi.create().getWsQueue(ticket);
        }
        LogUtil.info(TAG, "poll ws queue session=" + session + ", ticket=" + redactTicket(ticket));
        pollQueueCall.enqueue(new Callback<CommonResponse<ClawWsQueueData>>() {
            @Override
            public void onResponse(Call<CommonResponse<ClawWsQueueData>> call, Response<CommonResponse<ClawWsQueueData>> response) {
                synchronized (ClawPluginChatWsClient.this) {
                    if (call == pollQueueCall) {
                        pollQueueCall = null;
                    }
                }
                handleWsQueueResponse(session, "getWsQueue", response);
            }

            @Override
            public void onFailure(Call<CommonResponse<ClawWsQueueData>> call, Throwable throwable) {
                synchronized (ClawPluginChatWsClient.this) {
                    if (call == pollQueueCall) {
                        pollQueueCall = null;
                    }
                }
                if (call.isCanceled()) {
                    return;
                }
                finishConnectFailure(session, "getWsQueue failure:" + throwable.getMessage());
            }
        });
    }

    /**
     * Non-2xx, an empty body, a non-success error code or missing data each end the attempt with a
     * message naming the API, e.g. "getWsQueue failed:500".
     */
    private void handleWsQueueResponse(int session, String apiName, Response<CommonResponse<ClawWsQueueData>> response) {
        if (!isConnectingSession(session)) {
            return;
        }
        if (!response.isSuccessful() || response.body() == null) {
            finishConnectFailure(session, apiName + " failed:" + response.code());
            return;
        }
        CommonResponse<ClawWsQueueData> body = response.body();
        if (!ResponseCode.isSuccess(body.getErrorCode()) || body.getData() == null) {
            finishConnectFailure(session, apiName + " error:" + body.getErrorCode() + ", " + body.getMessage());
            return;
        }
        handleWsQueueData(session, body.getData());
    }

    /**
     * Handles data from both create and poll. A response without a ticket keeps the one stored
     * earlier.
     */
    private void handleWsQueueData(int session, ClawWsQueueData queueData) {
        String ticket = queueData.getTicket();
        if (!TextUtils.isEmpty(ticket)) {
            synchronized (ClawPluginChatWsClient.this) {
                if (!isConnectingSessionLocked(session)) {
                    return;
                }
                wsQueueTicket = ticket;
            }
        }
        String state = queueData.getState();
        LogUtil.info(TAG, "ws queue state=" + state
                + ", position=" + queueData.getPosition()
                + ", ahead=" + queueData.getAhead()
                + ", ticket=" + redactTicket(wsQueueTicket));
        // Case-insensitive, so "ADMITTED" also admits.
        if (QUEUE_STATE_ADMITTED.equalsIgnoreCase(state)) {
            prepareWebSocketAfterQueue(session, queueData);
            return;
        }
        // An empty state counts as waiting and keeps polling; a non-empty state outside the
        // waiting set, e.g. "rejected", ends the attempt.
        if (!TextUtils.isEmpty(state) && !isQueueWaitingState(state)) {
            finishConnectFailure(session, "ws queue rejected:" + state);
            return;
        }
        scheduleWsQueuePoll(session, queueData);
    }

    /**
     * Called outside the lock, so the session is rechecked before either path opens anything.
     */
    private void prepareWebSocketAfterQueue(int session, ClawWsQueueData queueData) {
        if (!isConnectingSession(session)) {
            return;
        }
        // A socket URL from the queue is used with only its scheme normalized; no login sign is
        // fetched and no token or sign parameters are added here.
        if (!TextUtils.isEmpty(queueData.getWsUrl())) {
            openWebSocket(session, normalizeWsUrl(queueData.getWsUrl()));
            return;
        }
        String ticket;
        synchronized (ClawPluginChatWsClient.this) {
            // Prefers the ticket in the admission response and falls back to the one stored while
            // polling.
            ticket = TextUtils.isEmpty(queueData.getTicket()) ? wsQueueTicket : queueData.getTicket();
        }
        requestLoginSignForWs(session, ticket);
    }

    /**
     * 请求登录签名，用于 WebSocket 握手。
     */
    private void requestLoginSignForWs(int session, String queueTicket) {
        // The sign call is created and stored under the lock so a concurrent disconnect either
        // sees it and cancels it, or makes this attempt stale first.
        Call<CommonResponse<ThirdLoginSignData>> signCall;
        synchronized (ClawPluginChatWsClient.this) {
            if (!isConnectingSessionLocked(session)) {
                return;
            }
            try {
                // A RuntimeException while creating the call ends the attempt instead of
                // propagating to the caller.
                signCall = loginSignCall = ClawAuthManager.getInstance().createLoginSignCall();
            } catch (RuntimeException exception) {
                finishConnectFailure(session, "Host login signature unavailable");
                return;
            }
        }
        signCall.enqueue(new Callback<CommonResponse<ThirdLoginSignData>>() {
            @Override
            public void onResponse(Call<CommonResponse<ThirdLoginSignData>> call, Response<CommonResponse<ThirdLoginSignData>> response) {
                synchronized (ClawPluginChatWsClient.this) {
                    if (call == loginSignCall) {
                        loginSignCall = null;
                    }
                }
                // The session is checked after the response arrives because disconnect or failure
                // may have happened while the call ran.
                if (!isConnectingSession(session)) {
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    finishConnectFailure(session, "getLoginSign failed:" + response.code());
                    return;
                }
                CommonResponse<ThirdLoginSignData> body = response.body();
                if (!ResponseCode.isSuccess(body.getErrorCode()) || body.getData() == null) {
                    finishConnectFailure(session, "getLoginSign error:" + body.getErrorCode() + ", " + body.getMessage());
                    return;
                }
                // queueTicket was captured when the sign request started; null when there was no
                // queue ticket, in which case no queue_ticket parameter is added.
                openWebSocket(session, body.getData(), queueTicket);
            }

            @Override
            public void onFailure(Call<CommonResponse<ThirdLoginSignData>> call, Throwable throwable) {
                synchronized (ClawPluginChatWsClient.this) {
                    if (call == loginSignCall) {
                        loginSignCall = null;
                    }
                }
                if (call.isCanceled()) {
                    return;
                }
                finishConnectFailure(session, "getLoginSign failure:" + throwable.getMessage());
            }
        });
    }

    private void openWebSocket(int session, ThirdLoginSignData signData, String queueTicket) {
        String wsUrl = buildWsUrl(signData, queueTicket);
        openWebSocket(session, wsUrl);
    }

    /**
     * Both open paths end here; an empty URL, as buildWsUrl returns on parse failure, ends the
     * attempt.
     */
    private void openWebSocket(int session, String wsUrl) {
        if (TextUtils.isEmpty(wsUrl)) {
            finishConnectFailure(session, "build ws url failed");
            return;
        }

        Request request = new Request.Builder()
                .url(wsUrl)
                .build();

        LogUtil.info(TAG, "open ws url=" + redactWsUrl(wsUrl));
        // The listener is wrapped by ClawApiLogger, and callbacks run on OkHttp threads, hence the
        // locking inside.
        WebSocket socket = okHttpClient.newWebSocket(request, ClawApiLogger.webSocketListener("PluginChat", new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                synchronized (ClawPluginChatWsClient.this) {
                    // A socket that opens after its attempt was abandoned is closed at once so it
                    // never replaces the current socket.
                    if (!isConnectingSessionLocked(session)) {
                        webSocket.close(CLOSE_NORMAL, "stale connection");
                        return;
                    }
                    ClawPluginChatWsClient.this.webSocket = webSocket;
                    connecting = false;
                    connected = true;
                    // Sending inside the same lock that marks the socket connected means the
                    // pending request goes out before onReady is posted.
                    sendPendingLocked();
                }
                // onReady can also fire again later when the server sends claw_ready.
                notifyReady();
                LogUtil.info(TAG, "WebSocket onOpen");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                handleMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames are decoded as UTF-8 and follow the same path as text frames.
                handleMessage(bytes.utf8());
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable throwable, okhttp3.Response response) {
                String queueTicket;
                synchronized (ClawPluginChatWsClient.this) {
                    // Checks only the session, not connecting, because a failure can arrive after
                    // onOpen, when connecting is already false.
                    if (!isCurrentSessionLocked(session)) {
                        return;
                    }
                    // A failure from a different socket is ignored while another socket is stored,
                    // so it cannot tear down the current one.
                    if (ClawPluginChatWsClient.this.webSocket != null && webSocket != ClawPluginChatWsClient.this.webSocket) {
                        return;
                    }
                    connecting = false;
                    connected = false;
                    ClawPluginChatWsClient.this.webSocket = null;
                    queueTicket = wsQueueTicket;
                    wsQueueTicket = null;
                }
                if (shouldRetryInsecure(wsUrl, response)) {
                    LogUtil.warn(TAG, "WebSocket secure upgrade returned " + responseCode(response) + ", retry ws:// with queue");
                    releaseWsQueueTicket(queueTicket);
                    synchronized (ClawPluginChatWsClient.this) {
                        useInsecureWsFallback = true;
                        startWsQueueLocked();
                    }
                    return;
                }
                String info = responseInfo(response);
                String reason = "WebSocket failure:" + rootCauseMessage(throwable) + info;
                String logReason = "WebSocket failure detail: url=" + redactWsUrl(wsUrl)
                        + ", throwable=" + throwableInfo(throwable)
                        + info
                        + ", stackTrace=" + stackTrace(throwable);
                releaseWsQueueTicket(queueTicket);
                // HTTP error codes are prefixed, e.g. a 401 upgrade reply gives "401: WebSocket
                // failure:..." followed by the root cause and response info.
                notifyError(response != null && response.code() >= 400 ? response.code() + ": " + reason : reason);
                LogUtil.error(TAG, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                String queueTicket;
                synchronized (ClawPluginChatWsClient.this) {
                    // After disconnect the session has moved on, so a close caused by a local
                    // disconnect stops here.
                    if (!isCurrentSessionLocked(session)) {
                        return;
                    }
                    // Only a close of the stored socket resets state and notifies the listener.
                    if (webSocket != ClawPluginChatWsClient.this.webSocket) {
                        return;
                    }
                    connecting = false;
                    connected = false;
                    ClawPluginChatWsClient.this.webSocket = null;
                    useInsecureWsFallback = false;
                    queueTicket = wsQueueTicket;
                    wsQueueTicket = null;
                }
                releaseWsQueueTicket(queueTicket);
                notifyClosed(reason);
                LogUtil.info(TAG, "WebSocket onClosed:" + reason);
            }
        }));
        // Stored immediately so disconnect can close a socket that has not opened yet; onOpen
        // later stores the same instance.
        synchronized (ClawPluginChatWsClient.this) {
            webSocket = socket;
        }
    }

    /**
     * 构建 WebSocket URL。
     * 未配置 endpoint 时使用默认地址，并设置 WebSocket 路径（非宿主托管时还设置端口）；
     * 随后追加 token、sign、timestamp、nonce 及排队票据参数。
     */
    private String buildWsUrl(ThirdLoginSignData signData, String queueTicket) {
        // Host-managed mode decides both the default base URL and whether the fixed port is
        // applied.
        boolean hostManaged = ClawAuthManager.getInstance().isHostManaged();
        String wsBaseUrl = endpoint;
        if (wsBaseUrl == null) {
            if (hostManaged) {
                wsBaseUrl = ClawPluginApi.getBaseUrl();
            } else {
                // Built-in default used only when no endpoint was set and the host does not manage
                // login.
                wsBaseUrl = "http://10.0.0.108/";
            }
        }
        HttpUrl url = HttpUrl.parse(wsBaseUrl);
        // Either failure returns an empty string, which openWebSocket turns into "build ws url
        // failed".
        if (url == null || signData == null) {
            return "";
        }
        String pluginToken = LoginManager.getInstance().getClawPluginToken();
        HttpUrl.Builder builder = url.newBuilder();
        // With a caller-set endpoint its own path and port are kept; the loop path and port are
        // forced only on the default base.
        if (endpoint == null) {
            builder.encodedPath(getWsPath());
            if (!hostManaged) {
                builder.port(WS_PORT);
            }
        }
        // addQueryParameter percent-encodes values, so the sign fields can be put in as returned.
        builder.addQueryParameter("token", pluginToken)
                .addQueryParameter("sign", signData.getSign())
                .addQueryParameter("timestamp", signData.getTimestamp())
                .addQueryParameter("nonce", signData.getNonce());
        if (!TextUtils.isEmpty(queueTicket)) {
            builder.addQueryParameter("queue_ticket", queueTicket);
        }
        return normalizeWsUrl(builder.build().toString());
    }

    private String normalizeWsUrl(String wsUrl) {
        if (TextUtils.isEmpty(wsUrl)) {
            return "";
        }
        if (useInsecureWsFallback) {
            if (wsUrl.startsWith("wss://")) {
                return wsUrl.replaceFirst("wss://", "ws://");
            }
            if (wsUrl.startsWith("https://")) {
                return wsUrl.replaceFirst("https://", "ws://");
            }
        }
        if (wsUrl.startsWith("https://")) {
            return wsUrl.replaceFirst("https://", "wss://");
        }
        if (wsUrl.startsWith("http://")) {
            return wsUrl.replaceFirst("http://", "ws://");
        }
        return wsUrl;
    }

    /**
     * A retry needs all of these: not host-managed, no retry already made, an HTTP response that
     * was not 403, and a secure URL. A connect error with no HTTP response never retries.
     */
    private boolean shouldRetryInsecure(String wsUrl, okhttp3.Response response) {
        if (ClawAuthManager.getInstance().isHostManaged()) {
            return false;
        }
        return !useInsecureWsFallback
                && response != null
                && !responseCode(response).equals("403")
                && !TextUtils.isEmpty(wsUrl)
                && (wsUrl.startsWith("wss://") || wsUrl.startsWith("https://"));
    }

    private String getWsPath() {
        return TextUtils.isEmpty(WS_LOOP_PATH) ? "/claw_ws" : WS_LOOP_PATH;
    }

    /**
     * Used both in logs and in the 403 comparison, so it returns the code as a string and a fixed
     * text when there is no response.
     */
    private String responseCode(okhttp3.Response response) {
        if (response == null) {
            return "no response";
        }
        return String.valueOf(response.code());
    }

    /**
     * Reading the body with string() consumes it; the text is redacted and capped before it
     * reaches logs or error messages.
     */
    private String responseInfo(okhttp3.Response response) {
        if (response == null) {
            return "";
        }
        String body = "";
        try {
            if (response.body() != null) {
                body = response.body().string();
            }
        } catch (IOException e) {
            body = "read body failed:" + e.getMessage();
        }
        return ", httpCode=" + response.code() + ", body=" + redactLogBody(body);
    }

    /**
     * Walks the cause chain up to six levels, e.g. "java.io.IOException: reset <- caused by
     * java.net.SocketException: closed".
     */
    private String throwableInfo(Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        StringBuilder info = new StringBuilder();
        Throwable cursor = throwable;
        int depth = 0;
        while (cursor != null && depth < 6) {
            if (depth > 0) {
                info.append(" <- caused by ");
            }
            info.append(cursor.getClass().getName());
            if (!TextUtils.isEmpty(cursor.getMessage())) {
                info.append(": ").append(cursor.getMessage());
            }
            cursor = cursor.getCause();
            depth++;
        }
        return info.toString();
    }

    /**
     * Uses the deepest cause's message, then the top throwable's message, then the deepest cause's
     * simple class name, so the result is never empty for a non-null throwable.
     */
    private String rootCauseMessage(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        Throwable cursor = throwable;
        while (cursor.getCause() != null) {
            cursor = cursor.getCause();
        }
        String message = cursor.getMessage();
        if (TextUtils.isEmpty(message)) {
            message = throwable.getMessage();
        }
        if (TextUtils.isEmpty(message)) {
            return cursor.getClass().getSimpleName();
        }
        return message;
    }

    private String stackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    /**
     * Masks key=value query pairs, Bearer headers and the listed JSON string fields, including
     * user text and replies. For example token=abc&x=1 becomes token=***&x=1 and {"text":"hi"}
     * becomes {"text":"***"}.
     */
    private String redactLogBody(String body) {
        if (TextUtils.isEmpty(body)) {
            return "";
        }
        String redacted = body
                .replaceAll("(?i)(token=)[^&\\s]+", "$1***")
                .replaceAll("(?i)(sign=)[^&\\s]+", "$1***")
                .replaceAll("(?i)(nonce=)[^&\\s]+", "$1***")
                .replaceAll("(?i)(queue_ticket=)[^&\\s]+", "$1***")
                .replaceAll("(?i)(ticket=)[^&\\s]+", "$1***")
                .replaceAll("(?i)(Authorization:\\s*Bearer\\s+)[^\\s]+", "$1***")
                .replaceAll("(?i)(\"(?:token|access_token|refresh_token|sign|nonce|queue_ticket|ticket|password|public_key|text|content|reply)\"\\s*:\\s*\")[^\"]*(\")", "$1***$2");
        // Caps the log entry at 4096 characters after masking, so masking is never cut short by
        // the cut.
        if (redacted.length() > 4096) {
            return redacted.substring(0, 4096) + "...(truncated)";
        }
        return redacted;
    }

    /**
     * Case-sensitive and for URL query form only. queue_ticket values are matched by both the
     * queue_ticket and ticket patterns, and the second pass rewrites *** to ***.
     */
    private String redactWsUrl(String wsUrl) {
        if (TextUtils.isEmpty(wsUrl)) {
            return "";
        }
        return wsUrl
                .replaceAll("token=[^&]+", "token=***")
                .replaceAll("sign=[^&]+", "sign=***")
                .replaceAll("nonce=[^&]+", "nonce=***")
                .replaceAll("queue_ticket=[^&]+", "queue_ticket=***")
                .replaceAll("ticket=[^&]+", "ticket=***");
    }

    /**
     * Does nothing unless a socket is connected and a request is pending; both sendChat and onOpen
     * rely on that guard.
     */
    private synchronized void sendPendingLocked() {
        if (webSocket == null || !connected || TextUtils.isEmpty(pendingJson)) {
            return;
        }
        // A new trace starts per send, so a resend after reconnect begins a fresh trace for the
        // same request id.
        pendingTrace = ClawApiLogger.begin("WS", "PluginChat requestId=" + pendingRequestId);
        pendingTrace.log("request body=" + pendingJson);
        LogUtil.info(TAG, "--> END WS TEXT");
        LogUtil.info(TAG, "send chat payload requestId=" + pendingRequestId + ", json=" + redactLogBody(pendingJson));
        // OkHttp's send returns false instead of throwing when the socket is closing or its
        // outgoing queue is full.
        boolean sent = webSocket.send(pendingJson);
        LogUtil.info(TAG, "send chat requestId=" + pendingRequestId + ", sent=" + sent);
        if (!sent) {
            notifyError("消息发送失败");
        } else if (mockServerReplyEnabled) {
            scheduleMockReply();
        }
    }

    /**
     * Any exception from parsing or dispatch, including a non-string request_id, becomes a generic
     * parse error for the listener.
     */
    private void handleMessage(String text) {
        try {
            ClawWsEnvelope envelope = GsonUtil.fromJson(text, ClawWsEnvelope.class);
            if (envelope == null) {
                notifyError("服务响应为空");
                return;
            }

            // The envelope's message field carries the event type used for dispatch.
            String type = envelope.getMessage();
            if ("claw_ready".equals(type)) {
                notifyReady();
            } else if ("chat_response".equals(type)) {
                // Reading the id before taking the lock keeps the JSON work outside it; only the
                // match and handling run under the lock.
                String requestId = extractRequestId(envelope);
                LogUtil.info(TAG, "receive chat_response requestId=" + requestId + ", data=" + redactLogBody(GsonUtil.toJson(envelope.getData())));
                synchronized (ClawPluginChatWsClient.this) {
                    // 回复带的 request_id 不是当前待回复的请求（已被后一次 sendChat 取代）时丢弃，不算作新请求的回复。
                    if (TextUtils.isEmpty(requestId) || requestId.equals(pendingRequestId)) {
                        handleChatResponse(envelope.getData());
                    }
                }
            } else if ("chat_failed".equals(type) || "instance_prepare_failed".equals(type) || "connect_failed".equals(type)) {
                LogUtil.info(TAG, "receive error event message=" + type + ", data=" + redactLogBody(GsonUtil.toJson(envelope.getData())));
                String message = type;
                // A non-zero code is prefixed, e.g. code 42 with chat_failed gives "42:
                // chat_failed".
                if (envelope.getCode() != 0) {
                    message = envelope.getCode() + ": " + message;
                }
                notifyError(message);
            } else {
                LogUtil.info(TAG, "receive ws event message=" + type + ", data=" + redactLogBody(GsonUtil.toJson(envelope.getData())));
                // Any type not matched above, including unknown ones, is passed on unchanged as an
                // event.
                notifyEvent(envelope);
            }
        } catch (Exception e) {
            notifyError("解析服务响应失败");
            LogUtil.error(TAG, "handleMessage error:" + e.getMessage());
        }
    }

    /**
     * Runs under the lock taken in handleMessage. Cancelling the mock timer first keeps a late
     * timer from answering the same request.
     */
    private void handleChatResponse(JsonElement data) {
        cancelMockReply();
        // A missing or non-object payload falls back to a mock reply built from the pending
        // request; with nothing pending, nothing is delivered.
        if (data == null || !data.isJsonObject()) {
            deliverMockChatResponse("invalid_payload");
            return;
        }

        // The JsonElement is serialized and parsed again to map it onto ClawChatResponseData.
        ClawChatResponseData responseData = GsonUtil.fromJson(GsonUtil.toJson(data), ClawChatResponseData.class);
        if (shouldUseMockFallback(responseData)) {
            deliverMockChatResponse("invalid_contract");
            return;
        }

        // The trace is read once into a local because the field is volatile and may be replaced by
        // a later send.
        ClawApiLogger.Trace trace = pendingTrace;
        if (trace != null) {
            trace.response("success", GsonUtil.toJson(data), false);
        }
        // Clearing the pending request marks it answered; disconnectIfIdle and the mock path both
        // check it.
        synchronized (ClawPluginChatWsClient.this) {
            pendingJson = null;
            pendingRequestId = null;
            pendingSkill = null;
            pendingText = null;
        }
        Listener currentListener = listener;
        if (currentListener != null) {
            mainHandler.post(() -> currentListener.onChatResponse(responseData));
        }
        // The idle timer starts only after a reply, so a connection with an unanswered request is
        // not closed by it.
        scheduleIdleDisconnect();
    }

    /**
     * Reads data.request_id and returns null when data is not an object or the field is missing or
     * JSON null. A non-primitive value makes Gson's getAsString throw, which handleMessage
     * catches.
     */
    private String extractRequestId(ClawWsEnvelope envelope) {
        if (envelope == null || envelope.getData() == null || !envelope.getData().isJsonObject()) {
            return null;
        }
        JsonElement requestId = envelope.getData().getAsJsonObject().get("request_id");
        return requestId == null || requestId.isJsonNull() ? null : requestId.getAsString();
    }

    /**
     * Remove-then-post restarts the 90-second countdown instead of stacking timers.
     */
    private void scheduleIdleDisconnect() {
        mainHandler.removeCallbacks(idleDisconnectRunnable);
        mainHandler.postDelayed(idleDisconnectRunnable, IDLE_DISCONNECT_MS);
    }

    private void scheduleMockReply() {
        mainHandler.removeCallbacks(mockReplyRunnable);
        mainHandler.postDelayed(mockReplyRunnable, MOCK_RESPONSE_DELAY_MS);
    }

    private void cancelMockReply() {
        mainHandler.removeCallbacks(mockReplyRunnable);
    }

    /**
     * Entry point for mockReplyRunnable; the reason "timer" selects the per-skill text in
     * buildMockReply.
     */
    private void deliverMockChatResponse() {
        deliverMockChatResponse("timer");
    }

    /**
     * Takes the pending request and clears it under the lock, so a second delivery for the same
     * request finds nothing and returns.
     */
    private void deliverMockChatResponse(String reason) {
        String requestId;
        String skillRoute;
        String text;
        synchronized (ClawPluginChatWsClient.this) {
            if (TextUtils.isEmpty(pendingRequestId) || TextUtils.isEmpty(pendingJson)) {
                return;
            }
            requestId = pendingRequestId;
            skillRoute = pendingSkill;
            text = pendingText;
            pendingJson = null;
            pendingRequestId = null;
            pendingSkill = null;
            pendingText = null;
        }

        ClawChatResponseData mockData = buildMockChatResponse(requestId, skillRoute, text, reason);
        LogUtil.info(TAG, "mock chat_response requestId=" + mockData.getRequestId() + ", data=" + redactLogBody(GsonUtil.toJson(mockData)));
        Listener currentListener = listener;
        if (currentListener != null) {
            mainHandler.post(() -> currentListener.onChatResponse(mockData));
        }
        scheduleIdleDisconnect();
    }

    /**
     * Fills a final chat result in the same shape as a server reply, with reply and content set to
     * the same text.
     */
    private ClawChatResponseData buildMockChatResponse(String requestId, String skillRoute, String text, String reason) {
        String reply = buildMockReply(skillRoute, text, reason);
        ClawChatResult result = new ClawChatResult();
        result.setState("final");
        // Random run id without dashes, e.g. "mock-run-" followed by 32 hex characters.
        result.setRunId("mock-run-" + UUID.randomUUID().toString().replace("-", ""));
        result.setType("chat");
        result.setContent(reply);
        result.setProvider("mock");
        result.setProtocolVersion("1.1");
        result.setStatus("final");
        result.setIntent("create");
        result.setSkillRoute(skillRoute);
        result.setReply(reply);
        result.setTask(buildMockTask(skillRoute, text));

        ClawChatResponseData mockData = new ClawChatResponseData();
        mockData.setRequestId(requestId);
        mockData.setResult(result);
        return mockData;
    }

    /**
     * Example: skill route "daily_reminder" and text "每天30分钟后" give repeat type daily and offset
     * 30, so the reply names 每日 and 30 minutes. A "0分钟后" text gives offset 0 and the shorter reply
     * without minutes.
     */
    private String buildMockReply(String skillRoute, String text, String reason) {
        if (TextUtils.isEmpty(skillRoute) && TextUtils.isEmpty(text)) {
            return "已收到消息，正在模拟处理中。";
        }
        if (isScheduleSkill(skillRoute)) {
            String repeatType = detectRepeatType(text);
            long offsetMinutes = parseOffsetMinutes(text);
            if (offsetMinutes > 0) {
                return "已为你模拟生成" + getRepeatLabel(repeatType) + "日程，" + offsetMinutes + "分钟后提醒你。";
            }
            return "已为你模拟生成" + getRepeatLabel(repeatType) + "日程。";
        }
        if (TextUtils.isEmpty(skillRoute)) {
            return "已收到：" + text;
        }
        // Only timer-driven replies echo the skill and text; the invalid payload and invalid
        // contract reasons get the fixed fallback message.
        if ("timer".equals(reason)) {
            return "已模拟处理【" + skillRoute + "】：" + text;
        }
        return "服务器返回的结果不可用，已切换为本地模拟。";
    }

    /**
     * A reply counts as unusable when it has no result, is marked response_contract_invalid, or
     * answers a reminder skill without a task.
     */
    private boolean shouldUseMockFallback(ClawChatResponseData responseData) {
        if (responseData == null || responseData.getResult() == null) {
            return true;
        }
        ClawChatResult result = responseData.getResult();
        if ("response_contract_invalid".equals(result.getState())) {
            return true;
        }
        // Uses the skill of the current pending request, because the reply itself is not checked
        // for a skill route here.
        return isScheduleSkill(pendingSkill) && result.getTask() == null;
    }

    /**
     * Case-insensitive substring test, so routes such as "Reminder.create" match.
     */
    private boolean isScheduleSkill(String skillRoute) {
        return !TextUtils.isEmpty(skillRoute) && skillRoute.toLowerCase().contains("reminder");
    }

    /**
     * Only reminder skills get a task; all other skills return null, leaving the result without a
     * task.
     */
    private ClawAppTask buildMockTask(String skillRoute, String text) {
        if (!isScheduleSkill(skillRoute)) {
            return null;
        }
        String repeatType = detectRepeatType(text);
        long offsetMinutes = parseOffsetMinutes(text);
        long nowSeconds = System.currentTimeMillis() / 1000;
        // Times are in epoch seconds. The default offset of 10 triggers 600 seconds from now and
        // ends 3600 seconds later; an offset of 0 is raised to 1 minute.
        long triggerAt = nowSeconds + Math.max(offsetMinutes, 1) * 60L;
        long endAt = triggerAt + 60L * 60L;

        ClawTaskConfig config = new ClawTaskConfig();
        config.setTitle(buildMockTitle(text, repeatType));
        config.setContent(TextUtils.isEmpty(text) ? "已模拟生成日程" : text);
        config.setTriggerAt(triggerAt);
        config.setStartTime(triggerAt);
        config.setEndTime(endAt);
        config.setRepeatType(repeatType);
        config.setRemindEnabled(true);
        config.setRemindOffsetSeconds(0L);

        ClawAppTask task = new ClawAppTask();
        task.setTaskType("create");
        task.setConfig(config);
        return task;
    }

    /**
     * Checks run in order, so text keywords win over repeat type, and a generic reminder keyword
     * is checked last.
     */
    private String buildMockTitle(String text, String repeatType) {
        if (TextUtils.isEmpty(text)) {
            return "新日程";
        }
        if (text.contains("下班")) {
            return "下班提醒";
        }
        if (text.contains("会议")) {
            return "会议提醒";
        }
        if ("daily".equals(repeatType)) {
            return "每日提醒";
        }
        if ("weekly".equals(repeatType)) {
            return "每周提醒";
        }
        if ("monthly".equals(repeatType)) {
            return "每月提醒";
        }
        if (text.contains("提醒")) {
            return "日程提醒";
        }
        return "新日程";
    }

    /**
     * The first group that matches wins, so text with both daily and weekly markers is treated as
     * daily.
     */
    private String detectRepeatType(String text) {
        if (TextUtils.isEmpty(text)) {
            return "once";
        }
        String normalized = text.toLowerCase();
        if (normalized.contains("每天") || normalized.contains("每日") || normalized.contains("每一天")) {
            return "daily";
        }
        if (normalized.contains("每周") || normalized.contains("每星期") || normalized.contains("每一周")) {
            return "weekly";
        }
        if (normalized.contains("每月") || normalized.contains("每个月")) {
            return "monthly";
        }
        return "once";
    }

    /**
     * Any type other than the three known ones, including "once", maps to the single-occurrence
     * label.
     */
    private String getRepeatLabel(String repeatType) {
        if ("daily".equals(repeatType)) {
            return "每日";
        }
        if ("weekly".equals(repeatType)) {
            return "每周";
        }
        if ("monthly".equals(repeatType)) {
            return "每月";
        }
        return "单次";
    }

    /**
     * Tries the five patterns in order and returns the first that parses; the two hour patterns
     * and the two 点 patterns are scaled by 60, e.g. "2小时以后" gives 120. A number too long for a
     * long throws, which moves on to the next pattern. Empty text or no match gives 10.
     */
    private long parseOffsetMinutes(String text) {
        if (TextUtils.isEmpty(text)) {
            return 10L;
        }

        Matcher minutes = Pattern.compile("(\\d+)\\s*分钟后").matcher(text);
        if (minutes.find()) {
            try {
                return Long.parseLong(minutes.group(1));
            } catch (NumberFormatException ignored) {
            }
        }

        Matcher hoursAfter = Pattern.compile("(\\d+)\\s*小时后").matcher(text);
        if (hoursAfter.find()) {
            try {
                return Long.parseLong(hoursAfter.group(1)) * 60L;
            } catch (NumberFormatException ignored) {
            }
        }

        Matcher hoursHenceforth = Pattern.compile("(\\d+)\\s*小时以后").matcher(text);
        if (hoursHenceforth.find()) {
            try {
                return Long.parseLong(hoursHenceforth.group(1)) * 60L;
            } catch (NumberFormatException ignored) {
            }
        }

        Matcher pointAfter = Pattern.compile("(\\d+)\\s*点后").matcher(text);
        if (pointAfter.find()) {
            try {
                return Long.parseLong(pointAfter.group(1)) * 60L;
            } catch (NumberFormatException ignored) {
            }
        }

        Matcher pointHence = Pattern.compile("(\\d+)\\s*点以后").matcher(text);
        if (pointHence.find()) {
            try {
                return Long.parseLong(pointHence.group(1)) * 60L;
            } catch (NumberFormatException ignored) {
            }
        }

        return 10L;
    }

    /**
     * Prefix plus a dashless UUID, so ids are unique per call and never empty.
     */
    private String createRequestId() {
        return "req_android_" + UUID.randomUUID().toString().replace("-", "");
    }

    private void cancelIdleDisconnect() {
        mainHandler.removeCallbacks(idleDisconnectRunnable);
    }

    /**
     * Runs on the main thread 90 seconds after the last reply; a request still pending keeps the
     * connection open.
     */
    private void disconnectIfIdle() {
        synchronized (ClawPluginChatWsClient.this) {
            if (!TextUtils.isEmpty(pendingJson)) {
                return;
            }
        }
        disconnect();
    }

    /**
     * Null is never passed here, because handleWsQueueData treats an empty state as waiting before
     * calling it.
     */
    private boolean isQueueWaitingState(String state) {
        return QUEUE_STATE_QUEUED.equalsIgnoreCase(state)
                || QUEUE_STATE_WAITING.equalsIgnoreCase(state)
                || QUEUE_STATE_PENDING.equalsIgnoreCase(state);
    }

    /**
     * The timeout is checked before each poll is scheduled, so the real wait can exceed 120
     * seconds by one poll delay plus the request time.
     */
    private void scheduleWsQueuePoll(int session, ClawWsQueueData queueData) {
        long elapsed;
        synchronized (ClawPluginChatWsClient.this) {
            if (!isConnectingSessionLocked(session)) {
                return;
            }
            elapsed = System.currentTimeMillis() - queueStartedAtMs;
        }
        if (elapsed >= MAX_QUEUE_WAIT_MS) {
            finishConnectFailure(session, "等待龙虾连接排队超时");
            return;
        }
        long delay = getQueuePollDelayMs(queueData);
        synchronized (ClawPluginChatWsClient.this) {
            if (!isConnectingSessionLocked(session)) {
                return;
            }
            // Any earlier poll is removed first, so only one poll Runnable is ever queued.
            cancelQueuePollLocked();
            queuePollRunnable = () -> pollWsQueue(session);
            mainHandler.postDelayed(queuePollRunnable, delay);
        }
        LogUtil.info(TAG, "schedule ws queue poll after " + delay + "ms");
    }

    /**
     * Prefers the milliseconds field and falls back to seconds, never going below 2000 ms.
     * Examples: ms 0 and seconds 5 give 5000; ms 500 gives 2000; both zero give 2000.
     */
    private long getQueuePollDelayMs(ClawWsQueueData queueData) {
        long nextPollAfterMs = queueData.getNextPollAfterMs();
        if (nextPollAfterMs <= 0 && queueData.getNextPollAfterSeconds() > 0) {
            nextPollAfterMs = queueData.getNextPollAfterSeconds() * 1000L;
        }
        return Math.max(nextPollAfterMs <= 0 ? DEFAULT_QUEUE_POLL_MS : nextPollAfterMs, DEFAULT_QUEUE_POLL_MS);
    }

    /**
     * Caller must hold the lock; only the Runnable this client posted is removed.
     */
    private void cancelQueuePollLocked() {
        if (queuePollRunnable != null) {
            mainHandler.removeCallbacks(queuePollRunnable);
            queuePollRunnable = null;
        }
    }

    /**
     * Caller must hold the lock. Cancelled calls reach onFailure with isCanceled true and report
     * nothing.
     */
    private void cancelQueueCallsLocked() {
        if (createQueueCall != null) {
            createQueueCall.cancel();
            createQueueCall = null;
        }
        if (pollQueueCall != null) {
            pollQueueCall.cancel();
            pollQueueCall = null;
        }
        if (loginSignCall != null) {
            loginSignCall.cancel();
            loginSignCall = null;
        }
    }

    private boolean isConnectingSession(int session) {
        synchronized (ClawPluginChatWsClient.this) {
            return isConnectingSessionLocked(session);
        }
    }

    /**
     * True only while a connect chain is running for exactly this session; used by queue and sign
     * steps.
     */
    private boolean isConnectingSessionLocked(int session) {
        return connecting && connectSession == session;
    }

    /**
     * Ignores connecting, so socket callbacks that arrive after onOpen still pass.
     */
    private boolean isCurrentSessionLocked(int session) {
        return connectSession == session;
    }

    /**
     * Ends the attempt once per session: the first call bumps the session, so duplicate failures
     * and late callbacks from the same attempt return early.
     */
    private void finishConnectFailure(int session, String reason) {
        String queueTicket;
        synchronized (ClawPluginChatWsClient.this) {
            if (!isCurrentSessionLocked(session)) {
                return;
            }
            // The pending request is not cleared, so a later connect sends it in onOpen.
            connectSession++;
            connecting = false;
            connected = false;
            webSocket = null;
            useInsecureWsFallback = false;
            queueTicket = wsQueueTicket;
            wsQueueTicket = null;
            cancelQueuePollLocked();
            cancelQueueCallsLocked();
        }
        // Ticket release and listener notification run after the lock is released.
        releaseWsQueueTicket(queueTicket);
        notifyError(reason);
        LogUtil.error(TAG, reason);
    }

    /**
     * Fire-and-forget: the result is only logged, and nothing waits for or retries the release.
     */
    private void releaseWsQueueTicket(String queueTicket) {
        if (TextUtils.isEmpty(queueTicket)) {
            return;
        }
        LogUtil.info(TAG, "release ws queue ticket=" + redactTicket(queueTicket));
        ClawPluginApi.create().deleteWsQueue(new ClawWsQueueReleaseRequest(queueTicket)).enqueue(new Callback<CommonResponse<JsonElement>>() {
            @Override
            public void onResponse(Call<CommonResponse<JsonElement>> call, Response<CommonResponse<JsonElement>> response) {
                LogUtil.info(TAG, "release ws queue response=" + response.code());
            }

            @Override
            public void onFailure(Call<CommonResponse<JsonElement>> call, Throwable throwable) {
                if (!call.isCanceled()) {
                    LogUtil.warn(TAG, "release ws queue failure:" + throwable.getMessage());
                }
            }
        });
    }

    /**
     * The listener is read once, so the posted callback goes to the listener current at notify
     * time even if sendChat replaces it before the post runs.
     */
    private void notifyReady() {
        Listener currentListener = listener;
        if (currentListener != null) {
            mainHandler.post(currentListener::onReady);
        }
    }

    private void notifyEvent(ClawWsEnvelope envelope) {
        Listener currentListener = listener;
        if (currentListener != null) {
            mainHandler.post(() -> currentListener.onEvent(envelope));
        }
    }

    private void notifyClosed(String reason) {
        Listener currentListener = listener;
        if (currentListener != null) {
            mainHandler.post(() -> currentListener.onClosed(reason));
        }
    }

    /**
     * Also marks the current trace failed, so every reported error is recorded on the last sent
     * request's trace.
     */
    private void notifyError(String error) {
        ClawApiLogger.Trace trace = pendingTrace;
        if (trace != null) {
            trace.failure(new IOException(error), false);
        }
        Listener currentListener = listener;
        if (currentListener != null) {
            mainHandler.post(() -> currentListener.onError(error));
        }
    }

    /**
     * Tickets of eight characters or fewer are fully masked; longer ones keep the first and last
     * four, e.g. "abcdefghij" becomes "abcd***ghij".
     */
    private String redactTicket(String ticket) {
        if (TextUtils.isEmpty(ticket) || ticket.length() <= 8) {
            return "***";
        }
        return ticket.substring(0, 4) + "***" + ticket.substring(ticket.length() - 4);
    }
}
