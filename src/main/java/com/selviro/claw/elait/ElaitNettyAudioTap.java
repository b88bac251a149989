/*
 * Reaches by reflection into an SDK object for its Netty channel, then adds itself to that
 * channel's pipeline just ahead of the vendor WebSocket client handler, doing the insertion on the
 * channel's event loop. Inbound frames are copied without moving the buffer's read position.
 * Binary data goes to evidence.bytes, while text is reassembled across continuation frames and
 * parsed as JSON to track the current response id and emit events. Outbound text frames are parsed
 * only for their type. channelRead, write, channelInactive and exceptionCaught pass each message,
 * promise, event or cause on unchanged. close() sets the detached flag before scheduling the
 * removal, so observation stops at once.
 */
package com.selviro.claw.elait;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.ContinuationWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Observes WebSocket frames just before the SDK's frame handler and records
 * them as evidence; frames are never mutated, deferred or consumed.
 */
final class ElaitNettyAudioTap extends ChannelDuplexHandler implements AutoCloseable {
    private final ElaitAudioEvidence evidence;
    /**
     * Assigned by install and read by close() to find the pipeline to remove this handler from.
     */
    private Channel channel;
    /**
     * Volatile so that a close() call from another thread is seen by the event-loop thread running
     * channelRead, write and the install task.
     */
    private volatile boolean detached;
    /**
     * Response id attached to every evidence call; it stays "unattributed" until a text event of
     * type response.created carries a response_id.
     */
    private String response = "unattributed";
    /**
     * Which kind of fragmented message is open: "none", "binary" or "text". Continuation frames
     * are routed by this value.
     */
    private String fragmented = "none";
    /**
     * Collects a text message's payload across its fragments; it is reset when a new text frame
     * starts and after each parse attempt.
     */
    private ByteArrayOutputStream text = new ByteArrayOutputStream();
    ElaitNettyAudioTap(ElaitAudioEvidence evidence) {
        this.evidence = evidence;
    }
    /**
     * Reads sdk.voiceAgent.nettyClient.channel and requires it to be active before scheduling the
     * insert. finished is run by whichever path ends the attempt: the task's finally, or the outer
     * catch when lookup or scheduling fails.
     */
    void install(Object sdk, Runnable finished) {
        try {
            Channel installed = (Channel) field(field(field(sdk, "voiceAgent"), "nettyClient"), "channel");
            channel = installed;
            if (installed == null || !installed.isActive()) {
                throw new IllegalStateException("SDK channel is not active");
            }
            channel.eventLoop().execute(() -> {
                try {
                    // If close() already ran before this task got its turn, the handler is never
                    // added.
                    if (detached) {
                        return;
                    }
                    ChannelPipeline pipeline = channel.pipeline();
                    String anchor = null;
                    // Finds the anchor by the handler's exact class name, taking the first match
                    // in pipeline order.
                    for (Map.Entry<String, ChannelHandler> e : pipeline) {
                        if (e.getValue().getClass().getName().equals("com.mpaas.asr.utils.NettyWebSocketClient$WebSocketClientHandler")) {
                            anchor = e.getKey();
                            break;
                        }
                    }
                    if (anchor == null) {
                        throw new IllegalStateException("Vendor frame handler not found");
                    }
                    // Placed before the anchor, so inbound frames reach this tap first, and writes
                    // issued by the anchor pass through it on their way toward the head. The name
                    // is suffixed with this tap's identity hash.
                    pipeline.addBefore(
							anchor,
							"claw-audio-evidence-" +
							Integer.toHexString(System.identityHashCode(this)),
							ElaitNettyAudioTap.this);
                    evidence.transport(true, "handler_before=" + anchor + " sdk=" + sdk.getClass().getName() +
                            " observes_only=true");
                } catch (Exception | LinkageError exception) {
                    evidence.transport(false, "error=" + exception);
                } finally {
                    finished.run();
                }
            });
        } catch (Exception | LinkageError exception) {
            evidence.transport(false, "error=" + exception);
            finished.run();
        }
    }
    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses. A null owner
     * fails with the name of the field that could not be reached.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        if (owner == null) {
            throw new IllegalStateException("Missing SDK field owner for " + name);
        }
        Field selected = owner.getClass().getDeclaredField(name);
        selected.setAccessible(true);
        return selected.get(owner);
    }

    /**
     * Runtime errors from observing are recorded and swallowed. The same message object is always
     * forwarded and is not released here, so the next handler still owns it.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object message) throws Exception {
        try {
            if (!detached && message instanceof WebSocketFrame) {
                observe((WebSocketFrame) message);
            }
        } catch (RuntimeException exception) {
            evidence.transport(false, "frame_observer_error=" + exception);
        }
        ctx.fireChannelRead(message);
    }

    private void observe(WebSocketFrame frame) {
        // A nonzero rsv is reported, but the frame is still observed.
        if (frame.rsv() != 0) {
            evidence.transport(false, "unsupported_frame_rsv=" + frame.rsv());
        }
        // Any frame type not matched earlier is labelled "pong".
        String opcode = frame instanceof BinaryWebSocketFrame ? "binary" :
                frame instanceof TextWebSocketFrame ? "text" :
                        frame instanceof ContinuationWebSocketFrame ? "continuation" :
                                frame instanceof CloseWebSocketFrame ? "close" :
                                        frame instanceof PingWebSocketFrame ? "ping" : "pong";
        byte[] payload = new byte[frame.content().readableBytes()];
        // The absolute getBytes leaves readerIndex unchanged, so the vendor handler still reads
        // the full content.
        frame.content().getBytes(frame.content().readerIndex(), payload);
        // fragment_of records the state before this frame updates it.
        String meta = "opcode=" + opcode + " fin=" + frame.isFinalFragment() + " rsv=" +
                frame.rsv() + " bytes=" + payload.length + " fragment_of=" + fragmented;
        if (frame instanceof BinaryWebSocketFrame) {
            fragmented = frame.isFinalFragment() ? "none" : "binary";
            evidence.bytes(response, "wire", payload, 0, payload.length, meta);
            return;
        }
        if (frame instanceof TextWebSocketFrame) {
            // A text frame always starts a new message, so anything buffered from an unfinished
            // message is dropped.
            text.reset();
            appendText(payload);
            fragmented = frame.isFinalFragment() ? "none" : "text";
            if (frame.isFinalFragment()) {
                textEvent();
            }
            return;
        }
        if (frame instanceof ContinuationWebSocketFrame) {
            if (fragmented.equals("binary")) {
                evidence.bytes(response, "wire", payload, 0, payload.length, meta);
            } else if (fragmented.equals("text")) {
                appendText(payload);
                if (frame.isFinalFragment()) {
                    textEvent();
                }
            } else {
                evidence.transport(false, "orphan_continuation " + meta);
            }
            // Only a final continuation closes the open message. Every continuation, orphan or
            // not, also emits a wire.continuation event.
            if (frame.isFinalFragment()) {
                fragmented = "none";
            }
            evidence.event(response, "wire.continuation", meta);
            return;
        }
        if (frame instanceof CloseWebSocketFrame) {
            evidence.event(response, "wire.close", meta);
        }
    }

    /**
     * Caps the whole buffered message at 1,048,576 bytes. For example, 1,000,000 buffered plus a
     * 100,000-byte fragment throws, and channelRead records the error.
     */
    private void appendText(byte[] value) {
        if (text.size() + value.length > 1024 * 1024) {
            throw new IllegalStateException("Diagnostic text frame exceeds 1MiB");
        }
        text.write(value, 0, value.length);
    }

    /**
     * Non-object JSON or a missing field throws a RuntimeException, and only its class name is
     * recorded. The event id is the frame's own response_id, falling back to the current response,
     * and only response., session. and input_audio_buffer. types produce events.
     */
    private void textEvent() {
        try {
            JsonObject json = JsonParser
                    .parseString(new String(text.toByteArray(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            String type = json.has("type") ? json.get("type").getAsString() : "unknown";
            if (type.equals("response.created") && json.has("response_id")) {
                response = json.get("response_id").getAsString();
            }
            String id = json.has("response_id") ? json.get("response_id").getAsString() : response;
            if (type.equals("response.text.delta") && json.has("delta")) {
                evidence.text(id, json.get("delta").getAsString());
            }
            if (type.startsWith("response.") || type.startsWith("session.") ||
                    type.startsWith("input_audio_buffer.")) {
                evidence.event(id, "wire." + type, "payload_bytes=" + text.size() +
                        (json.has("session_id") ? " session_id=" + json.get("session_id").getAsString()
                                : "") +
                        (json.has("event_id") ? " event_id=" + json.get("event_id").getAsString() : "") +
                        (json.has("cancel_reason") ? " cancel_reason=" +
                                json.get("cancel_reason").getAsString() : ""));
            }
        } catch (RuntimeException exception) {
            evidence.transport(false, "text_event_parse_error=" + exception.getClass().getSimpleName());
        } finally {
            text.reset();
        }
    }

    /**
     * Only outbound text frames are inspected, and only their type is logged. A parse failure
     * becomes a wire.outbound_unparsed event rather than a transport failure, and the write always
     * proceeds with the original promise.
     */
    @Override
    public void write(ChannelHandlerContext ctx, Object message, ChannelPromise promise)
            throws Exception {
        try {
            if (!detached && message instanceof TextWebSocketFrame) {
                JsonObject json = JsonParser.parseString(((TextWebSocketFrame) message).text()).getAsJsonObject();
                if (json.has("type")) {
                    evidence.event(response, "wire.outbound", "type=" + json.get("type").getAsString());
                }
            }
        } catch (RuntimeException exception) {
            evidence.event(response, "wire.outbound_unparsed", "class=" + exception.getClass().getSimpleName());
        }
        ctx.write(message, promise);
    }

    /**
     * Recorded even after close() has set detached.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        evidence.event(response, "wire.inactive", "channel_closed=true");
        ctx.fireChannelInactive();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        evidence.event(response, "wire.error", "class=" + cause.getClass().getName());
        ctx.fireExceptionCaught(cause);
    }

    /**
     * Removal runs on the event loop, and the context check skips it when the handler was never
     * added or was already removed. A RuntimeException from scheduling is dropped.
     */
    @Override
    public void close() {
        detached = true;
        Channel current = channel;
        if (current != null) {
            try {
                current.eventLoop().execute(() -> {
                    if (current.pipeline().context(this) != null) {
                        current.pipeline().remove(this);
                    }
                });
            } catch (RuntimeException ignored) {
            }
        }
    }
}
