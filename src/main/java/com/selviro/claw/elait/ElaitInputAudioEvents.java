/*
 * A Netty inbound handler is inserted by reflection into the SDK's WebSocket pipeline, ahead of
 * the SDK's frame handler. It reassembles text messages from text and continuation frames, and it
 * always passes each message on unchanged. A complete message that parses as a JSON object is
 * checked by its type field. No-speech events reach the listener as NoSpeech, and error events are
 * reduced to four string fields and reported through ElaitRuntime.wsError. close marks the bridge
 * closed and removes it on the channel's event loop.
 */
package com.selviro.claw.elait;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.websocketx.ContinuationWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

/** Observes SDK WebSocket text frames for input-audio events without altering the frame flow. */
final class ElaitInputAudioEvents extends ChannelInboundHandlerAdapter implements AutoCloseable {
    /**
     * Cap on one reassembled text message (1 MiB); larger messages are skipped.
     */
    private static final int MAX_TEXT_BYTES = 1 << 20;
    private final Consumer<NoSpeech> listener;
    /**
     * Reused buffer that only channelRead touches, on the channel's event loop.
     */
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    private Channel channel;
    /**
     * Volatile because close can run on any thread while channelRead runs on the event loop.
     */
    private volatile boolean closed;
    /**
     * True while a text message still awaits continuation frames; continuations that follow binary
     * frames are ignored.
     */
    private boolean fragmentedText;
    private boolean oversized;

    ElaitInputAudioEvents(Consumer<NoSpeech> listener) {
        this.listener = listener;
    }

    void install(Object voiceAgent, Consumer<Throwable> completion) {
        try {
            // Walks the private fields voiceAgent, then nettyClient, then channel; a missing field
            // throws, and the error reaches completion through the outer catch.
            Object netty = field(field(voiceAgent, "voiceAgent"), "nettyClient");
            channel = (Channel) field(netty, "channel");
            if (channel == null || !channel.isActive()) {
                throw new IllegalStateException("SDK channel is not active");
            }
            // The pipeline is changed on the channel's event loop so the change does not race
            // frame handling; completion receives null on success.
            channel.eventLoop().execute(() -> {
                Throwable error = null;
                try {
                    // A close that happens before this task runs turns installation into an error.
                    if (closed) {
                        throw new IllegalStateException("Input event bridge is closed");
                    }
                    String anchor = null;
                    // The anchor is the first handler whose class name matches exactly.
                    for (Map.Entry<String, ChannelHandler> entry : channel.pipeline()) {
                        if (entry.getValue().getClass().getName().equals(
                                "com.mpaas.asr.utils.NettyWebSocketClient$WebSocketClientHandler")) {
                            anchor = entry.getKey();
                            break;
                        }
                    }
                    if (anchor == null) {
                        throw new IllegalStateException("Vendor frame handler not found");
                    }
                    // The identity hash keeps handler names distinct across bridges; placing this
                    // before the anchor means frames are seen before that handler consumes them.
                    channel.pipeline().addBefore(anchor, "claw-input-events-" +
                            Integer.toHexString(System.identityHashCode(this)), this);
                } catch (Exception | LinkageError e) {
                    error = e;
                }
                completion.accept(error);
            });
        } catch (Exception | LinkageError e) {
            completion.accept(e);
        }
    }

    /**
     * Only fields declared on the runtime class itself are found, not inherited ones.
     */
    private static Object field(Object source, String name)
            throws ReflectiveOperationException {
        if (source == null) {
            throw new IllegalStateException("Missing SDK field owner for " + name);
        }
        Field field = source.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(source);
    }

    @Override
    public void channelRead(ChannelHandlerContext context, Object message) throws Exception {
        try {
            // A new text frame discards any partial message that was never finished.
            if (!closed && message instanceof TextWebSocketFrame) {
                text.reset();
                oversized = false;
                fragmentedText = !((WebSocketFrame) message).isFinalFragment();
                append((WebSocketFrame) message);
            } else if (!closed && fragmentedText && message instanceof ContinuationWebSocketFrame) {
                fragmentedText = !((WebSocketFrame) message).isFinalFragment();
                append((WebSocketFrame) message);
            }
        } finally {
            // The message is always forwarded, even when inspection throws, so the frame flow is
            // unchanged.
            context.fireChannelRead(message);
        }
    }

    private void append(WebSocketFrame frame) {
        int count = frame.content().readableBytes();
        // Example: 1,048,000 buffered bytes plus a 600-byte frame exceed 1,048,576, so the buffer
        // is dropped, later fragments are skipped, and the message is never parsed.
        if (text.size() + count > MAX_TEXT_BYTES) {
            oversized = true;
            text.reset();
        }
        if (!oversized) {
            byte[] value = new byte[count];
            // Copies from readerIndex without moving it, so the next handler still reads the full
            // content.
            frame.content().getBytes(frame.content().readerIndex(), value);
            text.write(value, 0, count);
        }
        if (!frame.isFinalFragment()) {
            return;
        }
        try {
            if (oversized) {
                return;
            }
            // Decoding waits for the final fragment, so a multi-byte UTF-8 character split across
            // frames still decodes correctly.
            JsonElement value = JsonParser.parseString(new String(text.toByteArray(),
                    StandardCharsets.UTF_8));
            if (!value.isJsonObject()) {
                return;
            }
            JsonObject object = value.getAsJsonObject();
            String type = string(object, "type");
            if ("input_audio_buffer.no_speech".equals(type)) {
                listener.accept(new NoSpeech(object));
            } else if ("realtime.error".equals(type)) {
                // Only these four fields are forwarded; any that are absent or not strings become
                // empty strings.
                JsonObject safe = new JsonObject();
                safe.addProperty("session_id", string(object, "session_id"));
                safe.addProperty("client_event_id", string(object, "client_event_id"));
                safe.addProperty("event_id", string(object, "event_id"));
                safe.addProperty("error_code", string(object, "error_code"));
                ElaitRuntime.wsError(type, safe.toString(), "source=wire");
            }
        } catch (RuntimeException ignored) {
            // Malformed JSON must not affect the WebSocket flow.
        } finally {
            // The buffer is reset in finally, so success, skipping and parse failure all leave it
            // empty.
            text.reset();
        }
    }

    /**
     * Returns "" for a missing value, a JSON null, an object or array, and a number or boolean.
     */
    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                ? value.getAsString() : "";
    }

    @Override
    public void close() {
        // The flag is set before removal is scheduled, so frames arriving in between pass through
        // without inspection.
        closed = true;
        Channel current = channel;
        if (current == null) {
            return;
        }
        try {
            // A rejected schedule, for example on a shut-down event loop, is ignored.
            current.eventLoop().execute(() -> {
                // Removal happens only if the handler is still in the pipeline, so a repeated
                // close, or a close after a failed install, does not throw.
                if (current.pipeline().context(this) != null) {
                    current.pipeline().remove(this);
                }
            });
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Each field is "" when the event lacks it or holds a non-string.
     */
    static final class NoSpeech {
        final String sessionId;
        final String responseId;
        final String eventId;
        final String reason;

        NoSpeech(JsonObject object) {
            sessionId = string(object, "session_id");
            responseId = string(object, "response_id");
            eventId = string(object, "event_id");
            reason = string(object, "reason");
        }
    }
}
