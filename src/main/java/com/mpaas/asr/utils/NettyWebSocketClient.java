/*
 * Keeps one client WebSocket connection over Netty for a caller-supplied listener, with a
 * heartbeat and bounded automatic reconnection. connect parses the URL and tears down any previous
 * session. It then builds a fresh event loop group and pipeline (optional TLS, HTTP codec,
 * aggregator, idle detector, inner handler) and starts an asynchronous TCP connect. The inner
 * handler creates the handshaker when added, sends the handshake on activation and finishes it on
 * the first full HTTP response. After that it routes frames to the listener and starts the
 * heartbeat. Channel loss, server close, heartbeat timeout and failed connects all lead to
 * scheduleReconnect, which uses reconnectLock and an attempt counter to keep at most one retry
 * pending, while fields like channel, isConnected and lastPingTime are touched from both caller
 * and event-loop threads.
 */
package com.mpaas.asr.utils;

import android.util.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.URI;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

public class NettyWebSocketClient {
    private final static String TAG = "NettyWebSocketClient";

    /**
     * Handle of the fixed-delay heartbeat task; disconnect, channelInactive and startHeartbeat
     * cancel it before it is replaced or dropped.
     */
    private ScheduledFuture<?> heartbeatFuture;
    /**
     * Created anew by each connect and shut down by disconnect; the heartbeat and reconnect timers
     * also run on it, so both need it non-null.
     */
    private EventLoopGroup group;
    private Bootstrap bootstrap;
    /**
     * Set by whichever runs first, the connect future listener or channelActive; channelInactive
     * compares against it to tell the current channel from an older one.
     */
    private Channel channel;
    private WebSocketClientHandshaker handshaker;
    private ClientListener listener;
    private String wsUrl;
    /**
     * True only from a completed handshake until a server close, exception, heartbeat timeout or
     * disconnect clears it.
     */
    private boolean isConnected = false;

    /**
     * Guards reconnectAttempts, isReconnecting and isReconnectCall, which connect, the
     * connect-failure listener and scheduleReconnect all change.
     */
    private final Object reconnectLock = new Object();
    private int reconnectAttempts = 0;
    private static final int MAX_RECONNECT_ATTEMPTS = 10;
    private static final int RECONNECT_DELAY_SECONDS = 5;
    /**
     * True while a retry is scheduled but has not started; any further scheduleReconnect request
     * in that window is dropped.
     */
    private boolean isReconnecting = false;
    /**
     * Set by the scheduled retry just before it calls connect, so connect keeps the attempt count
     * instead of resetting it; connect clears it again.
     */
    private boolean isReconnectCall=false;

    private static final long PING_INTERVAL_MS = 20000;
    /**
     * 40000 ms, two heartbeat intervals without any sign of life.
     */
    private static final long PING_TIMEOUT_MS = PING_INTERVAL_MS * 2;
    /**
     * Refreshed on the handshake response, Pong, Ping and text frames; binary frames do not move
     * it.
     */
    private long lastPingTime = 0;

    /**
     * Callbacks come from the thread that notices the event, mostly Netty event-loop threads;
     * errors for a blank or unparsable URL come from the thread calling connect.
     */
    public interface ClientListener {
        void onConnected();
        void onMessage(String text);
        void onMessage(byte[] data);
        void onDisconnected(String reason);
        void onError(Throwable t);
        void onConnectionTimeout(String message);
        void onHeartbeatTick();
    }

    public void setListener(ClientListener listener) {
        this.listener = listener;
    }

    /**
     * Returns once the TCP connect has started; success is only reported later through onConnected
     * after the WebSocket handshake. A blank URL reports onError and leaves any existing
     * connection untouched.
     */
    public void connect(String url) {
        if (url == null || url.trim().isEmpty()) {
            Log.e(TAG, "连接失败：URL 为空");
            if (listener != null) {
                listener.onError(new IllegalArgumentException("WebSocket URL 不能为空"));
            }
            return;
        }
        this.wsUrl = url;

        // Runs before the new group is built so the old channel and group are released first; it
        // may block up to 2 seconds waiting for the old channel to close.
        disconnect();
        synchronized (reconnectLock) {
            // Example: after the third retry fails, the scheduled task has set isReconnectCall, so
            // reconnectAttempts stays 3 and the next failure schedules the fourth; a direct call
            // from outside resets it to 0.
            if(!isReconnectCall) {
                reconnectAttempts = 0;

            }
            isReconnectCall=false;
            isReconnecting = false;
        }

        try {
            group = new NioEventLoopGroup();
            boolean ssl = false;
            try {
                ssl = "wss".equalsIgnoreCase(url.split(":")[0]);
            } catch (Exception ue) {
                Log.e(TAG, "URL 格式错误：" + url, ue);
                if (listener != null) listener.onError(new IllegalArgumentException("无效的 WebSocket URL: " + url));
                return;
            }

            final SslContext sslCtx = ssl ?
                    SslContextBuilder.forClient()
                            .build() : null;
            // 解析 URL
            String temp = url.replace("ws://", "").replace("wss://", "");
            String[] hp = temp.split("/")[0].split(":");
            final String host = hp[0];
            int port = ssl ? 443 : 80;
            if (hp.length > 1) port = Integer.parseInt(hp[1]);
            final int finalPort = port;

            bootstrap = new Bootstrap()
                    .group(group)
                    .channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ChannelPipeline p = ch.pipeline();
                            if (sslCtx != null) {
                                SslHandler sslHandler = sslCtx.newHandler(ch.alloc(), host, finalPort);
                                SSLEngine engine = sslHandler.engine();
                                SSLParameters params = engine.getSSLParameters();
                                // Enabling HTTPS endpoint identification makes the TLS handshake
                                // check the server certificate against host, not only its trust
                                // chain.
                                params.setEndpointIdentificationAlgorithm("HTTPS");
                                engine.setSSLParameters(params);
                                p.addLast(sslHandler);
                            }
                            p.addLast(new HttpClientCodec());
                            // Joins the handshake response into one FullHttpResponse of up to
                            // 65536 bytes, the only form channelRead0 accepts before the handshake
                            // completes.
                            p.addLast(new HttpObjectAggregator(65536));
                            // Fires READER_IDLE after 60 seconds with nothing read; the two zero
                            // arguments turn writer and all-idle detection off.
                            p.addLast(new IdleStateHandler(60, 0, 0, TimeUnit.SECONDS));
                            p.addLast(new WebSocketClientHandler());
                        }
                    });

            ChannelFuture future = bootstrap.connect(host, finalPort);
            // Runs on the event loop when the TCP connect completes. On failure the channel was
            // already cleared by disconnect and never activated, so normally the else branch frees
            // the reconnect slot and schedules a retry on the new group.
            future.addListener(f -> {
                if (f.isSuccess()) {
                    channel = future.channel(); // 保存 Channel
                    Log.d(TAG, "Netty WebSocket 连接成功：" + url + ", host: " + host + ", port: " + finalPort);
                } else {
                    Log.e(TAG, "Netty WebSocket 连接失败：" + url + ", host: " + host + ", port: " + finalPort, f.cause());
                    if (listener != null) listener.onError(f.cause());
                    if (channel != null && channel.isActive()) {
                        channel.close();
                    } else {
                        synchronized (reconnectLock) { isReconnecting = false; }
                        scheduleReconnect();
                    }
                }
            });
            Log.d(TAG, "Netty WebSocket 正在连接：" + url + ", host: " + host + ", port: " + finalPort);
        } catch (Exception e) {
            Log.e(TAG, "Netty WebSocket 连接失败", e);
            if (listener != null) listener.onError(e);
        }
    }

    public void sendText(String text) {
        // Only checks that the channel is active, not that the handshake has finished; without an
        // active channel the text is dropped with a warning.
        if (channel != null && channel.isActive()) {
            TextWebSocketFrame frame = new TextWebSocketFrame(text);
            channel.writeAndFlush(frame);
            Log.d(TAG, "发送文本消息：" + text);
        } else {
            Log.w(TAG, "WebSocket 未连接，无法发送消息");
        }
    }

    public void sendBinary(byte[] data) {
        if (channel != null && channel.isActive()) {
            // The frame is backed by the caller's array rather than a copy.
            ByteBuf buf = Unpooled.wrappedBuffer(data);
            BinaryWebSocketFrame frame = new BinaryWebSocketFrame(buf);
            channel.writeAndFlush(frame);
            Log.d(TAG, "发送二进制消息，大小：" + data.length);
        } else {
            Log.w(TAG, "WebSocket 未连接，无法发送消息");
        }
    }

    public void sendPing() {
        if (channel != null && channel.isActive()) {
            channel.writeAndFlush(new PingWebSocketFrame());
            Log.d(TAG, "发送 Ping");
        }
    }

    public void disconnect() {
        // Cancels the heartbeat first so it cannot fire during teardown, then closes the channel,
        // then shuts down the group; the listener is not notified here.
        if (heartbeatFuture != null && !heartbeatFuture.isDone()) {
            heartbeatFuture.cancel(false);
            heartbeatFuture = null;
        }
        if (channel != null) {
            try {
                // await returns false on a 2-second timeout without throwing, so the catch covers
                // interruption and other close errors.
                channel.close().await(2, TimeUnit.SECONDS);
            } catch (Exception e) {
                Log.w(TAG, "关闭 channel 超时或被中断", e);
                Thread.currentThread().interrupt();
            }
            channel = null;
        }
        if (group != null) {
            group.shutdownGracefully();
            group = null;
        }
        isConnected = false;
        Log.d(TAG, "Netty WebSocket 已断开");
    }

    public boolean isConnected() {
        // Needs the flag and a live channel, so it turns false as soon as the socket closes, even
        // before the flag is cleared.
        return isConnected && channel != null && channel.isActive();
    }

    /**
     * Last handler in the pipeline. It receives the aggregated handshake response and then
     * WebSocket frames, and being an inner class it updates the outer client's fields directly.
     */
    private class WebSocketClientHandler extends SimpleChannelInboundHandler<Object> {
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            Log.d(TAG, "Channel 已激活");
            // The connect future listener may not have run yet when the channel becomes active, so
            // the channel is taken from the context here.
            if (channel == null) {
                channel = ctx.channel();
            }
            if (handshaker != null && !handshaker.isHandshakeComplete()) {
                Log.d(TAG, "开始发送 WebSocket 握手请求");
                handshaker.handshake(channel);
            }
        }

        @Override
        public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
            // Runs when initChannel adds this handler, before activation, so channelActive always
            // finds a fresh handshaker. It uses version 13, no subprotocol, extensions allowed and
            // no extra headers.
            handshaker = WebSocketClientHandshakerFactory.newHandshaker(
                    URI.create(wsUrl), WebSocketVersion.V13, null, true, new DefaultHttpHeaders());
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
            Channel ch = ctx.channel();
            if (handshaker != null && !handshaker.isHandshakeComplete()) {
                Log.d(TAG, "开始处理握手响应，msg 类型：" + msg.getClass().getName());
                if (msg instanceof FullHttpResponse) {
                    try {
                        FullHttpResponse response = (FullHttpResponse) msg;
                        Log.d(TAG, "HTTP 响应状态：" + response.status());
                        // finishHandshake throws if the response is not a valid upgrade; the catch
                        // reports the error and closes the channel, which leads to
                        // channelInactive.
                        handshaker.finishHandshake(ch, response);
                        Log.d(TAG, "Netty WebSocket 握手完成，isConnected: " + isConnected);
                        isConnected = true;
                        reconnectAttempts = 0;
                        lastPingTime = System.currentTimeMillis();
                        if (listener != null) {
                            listener.onConnected();
                        }
                        startHeartbeat();
                    } catch (Exception e) {
                        Log.e(TAG, "WebSocket 握手失败", e);
                        if (listener != null) listener.onError(e);
                        ctx.close();
                    }
                } else {
                    Log.e(TAG, "握手阶段收到非 FullHttpResponse 消息：" + msg.getClass().getName());
                }
                return;
            }
            if (msg instanceof FullHttpResponse) {
                Log.w(TAG, "意外收到 HttpResponse: " + ((FullHttpResponse) msg).status());
                return;
            }
            WebSocketFrame frame = (WebSocketFrame) msg;
            if (frame instanceof CloseWebSocketFrame) {
                // retain is needed because SimpleChannelInboundHandler releases the message after
                // channelRead0 returns, while handshaker.close writes the same frame back to the
                // server.
                handshaker.close(channel, (CloseWebSocketFrame) frame.retain());
                Log.d(TAG, "服务端关闭连接");
                isConnected = false;
                if (listener != null) listener.onDisconnected("服务端关闭连接");
                scheduleReconnect();
                return;
            }
            if (frame instanceof PongWebSocketFrame) {
                lastPingTime = System.currentTimeMillis();
                Log.d(TAG, "收到 Pong 响应");

                return;
            }
            if (frame instanceof PingWebSocketFrame) {
                lastPingTime = System.currentTimeMillis();
                Log.d(TAG, "收到 Ping，发送 Pong");
                // The Pong echoes the Ping payload; retain keeps the content alive past the
                // automatic release of the Ping frame.
                ctx.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
                return;
            }
            if (frame instanceof BinaryWebSocketFrame) {
                ByteBuf byteBuf = frame.content();
                // Copies the payload into a new array so the data handed to the listener stays
                // valid after the frame is released.
                byte[] data = new byte[byteBuf.readableBytes()];
                byteBuf.readBytes(data);
                if (listener != null) {
                    listener.onMessage(data);
                } else {
                    return;

                }
            } else if (frame instanceof TextWebSocketFrame) {

                String text = ((TextWebSocketFrame) frame).text();
                lastPingTime = System.currentTimeMillis();
                if (listener != null) listener.onMessage(text);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            Log.w(TAG, "Channel 已断开");
            // When an older channel closes after a new one replaced it, the listener is still
            // told, but the heartbeat and reconnect state of the current session are left alone.
            boolean current = ctx.channel() == channel;
            if (current) {
                isConnected = false;
                if (heartbeatFuture != null && !heartbeatFuture.isDone()) {
                    heartbeatFuture.cancel(false);
                    heartbeatFuture = null;
                }
            }
            if (listener != null) listener.onDisconnected("连接断开");
            if (current) scheduleReconnect();
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            Log.e(TAG, "Netty 异常：", cause);
            isConnected = false; // 标记为未连接
            if (listener != null) listener.onError(cause);
            // Both branches close the context; once the handshake is done, that close leads to
            // channelInactive, which schedules the reconnect.
            if (handshaker != null && !handshaker.isHandshakeComplete()) {
                Log.e(TAG, "WebSocket 握手失败，不进行重连");
                ctx.close();
            } else {
                Log.d(TAG, "准备关闭连接，由 channelInactive 统一处理重连");
                ctx.close(); // 大概率会触发 channelInactive，由它统一处理重连
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent e = (IdleStateEvent) evt;
                if (e.state() == IdleState.WRITER_IDLE) {
                    sendPing();
                } else if (e.state() == IdleState.READER_IDLE) {
                    // lastPingTime only moves when something is read, so after 60 seconds of
                    // reader idleness it is normally well past 40000 ms. This path schedules a
                    // reconnect without closing the channel itself; the later connect call closes
                    // it through disconnect.
                    if (System.currentTimeMillis() - lastPingTime > PING_TIMEOUT_MS) {
                        Log.w(TAG, "心跳超时，准备重连");
                        isConnected = false;
                        if (listener != null) listener.onConnectionTimeout("心跳超时，连接可能已断开");
                        scheduleReconnect();
                    }
                }
            }
            // Passes the event on so later handlers in the pipeline still see it.
            super.userEventTriggered(ctx, evt);
        }
    }

    /**
     * Runs on the group every 20000 ms after a 20000 ms start delay, replacing any earlier task.
     * Example: handshake at t=0 with no replies afterwards; at 20 s the age is 20000 and a Ping is
     * sent, at 40 s 40000 is not over the limit and another Ping goes out, and at about 60 s the
     * limit is exceeded and the timeout branch runs.
     */
    private void startHeartbeat() {
        if (group == null) return;

        if (heartbeatFuture != null && !heartbeatFuture.isDone()) {
            heartbeatFuture.cancel(false);
        }
        heartbeatFuture = group.scheduleWithFixedDelay(() -> {
            if (!isConnected) {
                return;
            }
            if (System.currentTimeMillis() - lastPingTime > PING_TIMEOUT_MS) {
                Log.w(TAG, "心跳超时，连接可能已断开");
                isConnected = false;
                // Cancelling its own future from inside the task stops any later runs.
                if (heartbeatFuture != null) heartbeatFuture.cancel(false);
                if (listener != null) listener.onConnectionTimeout("心跳超时，连接可能已断开");
                scheduleReconnect();
                return;
            }
            sendPing();
            if (listener != null) {
                listener.onHeartbeatTick();
            }
        }, PING_INTERVAL_MS, PING_INTERVAL_MS, TimeUnit.MILLISECONDS);
        Log.d(TAG, "心跳定时器已启动，间隔：" + PING_INTERVAL_MS + "ms");
    }

    /**
     * Keeps at most one retry pending and stops after 10 attempts. Example: with every attempt
     * failing, requests 1 to 10 each schedule connect 5 seconds later; the 11th reports
     * onConnectionTimeout and nothing more happens until connect is called directly.
     */
    private void scheduleReconnect() {
        synchronized (reconnectLock) {
            if (isReconnecting) {
                Log.d(TAG, "重连正在进行中，跳过本次重连请求");
                return;
            }
            if (reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
                Log.d(TAG, "达到最大重连次数 (" + MAX_RECONNECT_ATTEMPTS + ")，不再重试");
                isReconnecting = false;
                if (listener != null) {
                    listener.onConnectionTimeout("重连次数已达上限，请检查网络后手动重连");
                }
                return;
            }
            reconnectAttempts++;
            isReconnecting = true;
            Log.d(TAG, "调度重连，第 " + reconnectAttempts + " 次尝试，延迟 " + RECONNECT_DELAY_SECONDS + " 秒");
            if (group != null) { // 确保 group 未被关闭
                // The retry runs on the current group, and connect then calls disconnect, which
                // shuts that group down and builds a new one.
                group.schedule(() -> {
                    Log.d(TAG, "开始重连...");
                    synchronized (reconnectLock) {
                        isReconnecting = false;
                        // Set under the lock before connect runs, so connect keeps
                        // reconnectAttempts instead of resetting it.
                        isReconnectCall=true;

                    }
                    connect(wsUrl);
                }, RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS);
            } else {
                Log.w(TAG, "EventLoopGroup 已关闭，无法执行重连");
                isReconnecting = false;
            }
        }
    }

}
