// Stand-in for the ALIBABA (CalriRa) realtime voice WebSocket at /elagent/ws/realtime, on a loopback
// MockWebServer whose other requests go to the business RPC gateway stand-in (the SDK derives its
// HTTP base, used for recording uploads, from the WebSocket address). A session starts with
// session.create (refused with auth.error without a token); a turn is the binary audio between
// <AUDIO_START> and <AUDIO_END>, each frame a 2-byte sequence number and PCM. Speech can't be
// recognised here: as in VolcAsrStandIn, the "recognised" text says how many milliseconds of the
// audio were voiced. The reply to a turn is "You said: <text>" (text deltas, text done, a memory
// of what was said, saved in the gateway stand-in for the session's user_id and shown as a memory
// card, then reply audio, audio done, done); its audio, 100 ms of tone per character, streams in
// 100 ms frames at speaking pace, and response.cancel stops it (response.canceled instead of the
// rest), unless it names another reply. input_text.submit (ttsa) is spoken back as reply audio only,
// 10 ms of tone per character. Audio is 16 kHz PCM.
package com.selviro.claw.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

public class RealtimeVoiceStandIn extends Dispatcher {
    public static final String PATH = "/elagent/ws/realtime";

    private final MockWebServer server = new MockWebServer();
    private final ClawRpcGatewayStandIn http;
    private final AtomicInteger ids = new AtomicInteger();
    /** The prompts spoken through input_text.submit, in order. */
    public final java.util.List<String> spoken = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The replies stopped by response.cancel, in order. */
    public final java.util.List<String> canceled = new java.util.concurrent.CopyOnWriteArrayList<>();

    public RealtimeVoiceStandIn(ClawRpcGatewayStandIn http) {
        this.http = http;
    }

    /** Starts the server and returns the WebSocket address to hand to the app. */
    public String start() throws IOException {
        server.setDispatcher(this);
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        return server.url(PATH).toString().replace("http://", "ws://");
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        if (!PATH.equals(request.getRequestUrl().encodedPath())) return http.dispatch(request);
        return new MockResponse().withWebSocketUpgrade(new Session());
    }

    private final class Session extends WebSocketListener {
        private final ByteArrayOutputStream turn = new ByteArrayOutputStream();
        private String sessionId;
        private String user;
        private boolean inTurn;
        /** The reply whose audio is still streaming, or null. */
        private volatile String replying;

        @Override
        public synchronized void onMessage(WebSocket socket, String text) {
            JsonObject event = JsonParser.parseString(text).getAsJsonObject();
            String type = event.has("type") ? event.get("type").getAsString() : "";
            switch (type) {
                case "session.create": {
                    if (!event.has("token") || event.get("token").getAsString().isEmpty()) {
                        socket.send(event("auth.error", "message", "token required").toString());
                        return;
                    }
                    sessionId = "sess-" + ids.incrementAndGet();
                    user = event.has("user_id") ? event.get("user_id").getAsString() : "";
                    socket.send(event("session.created", "session_id", sessionId).toString());
                    return;
                }
                case "ping":
                    socket.send(event("pong", "session_id", sessionId).toString());
                    return;
                case "response.cancel": {
                    String id = replying;
                    // A cancel naming another (an earlier) reply stops nothing.
                    if (event.has("response_id") && !event.get("response_id").getAsString().equals(id)) id = null;
                    if (id != null) {
                        replying = null;
                        canceled.add(id);
                    }
                    socket.send(event("response.canceled", "response_id", id == null ? "" : id).toString());
                    return;
                }
                case "input_text.submit": {
                    if (sessionId == null) {
                        socket.send(event("realtime.error", "message", "no session").toString());
                        return;
                    }
                    String prompt = event.getAsJsonObject("payload").getAsJsonObject("parameters").get("prompt").getAsString();
                    spoken.add(prompt);
                    String id = "resp-" + ids.incrementAndGet();
                    socket.send(event("response.created", "response_id", id).toString());
                    socket.send(ByteString.of(tone(prompt.length())));
                    socket.send(event("response.audio.done", "response_id", id).toString());
                    socket.send(event("response.done", "response_id", id).toString());
                    return;
                }
                case "session.close":
                    socket.send(event("session.closed", "session_id", sessionId).toString());
                    sessionId = null;
                    return;
                default:
                    socket.send(event("realtime.error", "message", "unknown event " + type).toString());
            }
        }

        @Override
        public synchronized void onMessage(WebSocket socket, ByteString bytes) {
            String marker = bytes.size() < 16 ? bytes.utf8() : "";
            if ("<AUDIO_START>".equals(marker)) {
                turn.reset();
                inTurn = sessionId != null;
                return;
            }
            if ("<AUDIO_END>".equals(marker)) {
                if (inTurn) reply(socket);
                inTurn = false;
                return;
            }
            if (!inTurn || bytes.size() < 2) return;
            byte[] frame = bytes.toByteArray();
            turn.write(frame, 2, frame.length - 2);
            byte[] pcm = turn.toByteArray();
            socket.send(event("response.asr.recognizing", "text",
                    VolcAsrStandIn.said(VolcAsrStandIn.voicedMs(pcm, 0, pcm.length))).toString());
        }

        private void reply(WebSocket socket) {
            byte[] pcm = turn.toByteArray();
            String said = VolcAsrStandIn.said(VolcAsrStandIn.voicedMs(pcm, 0, pcm.length));
            socket.send(event("response.asr.recognized", "text", said).toString());
            if (said.isEmpty()) return;
            String id = "resp-" + ids.incrementAndGet();
            String reply = "You said: " + said;
            socket.send(event("response.created", "response_id", id).toString());
            for (String part : new String[]{reply.substring(0, 10), reply.substring(10)}) {
                socket.send(event("response.text.delta", "delta", part).toString());
            }
            socket.send(event("response.text.done", "text", reply).toString());
            JsonObject memory = http.saveVoiceMemory(user, said);
            memory.addProperty("action", "MEMORY_CREATED");
            memory.addProperty("status", "SUCCESS");
            JsonObject card = event("response.card.data", "card_type", "MEMORY");
            card.add("data", memory);
            socket.send(card.toString());
            replying = id;
            byte[] audio = tone(reply.length() * 10);
            new Thread(() -> {
                for (int at = 0; at < audio.length && id.equals(replying); at += 3200) {
                    socket.send(ByteString.of(audio, at, Math.min(3200, audio.length - at)));
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                synchronized (this) {
                    if (!id.equals(replying)) return;
                    replying = null;
                    socket.send(event("response.audio.done", "response_id", id).toString());
                    socket.send(event("response.done", "response_id", id).toString());
                }
            }).start();
        }
    }

    private static JsonObject event(String type, String field, String value) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty(field, value);
        return event;
    }

    /** 10 ms of 16 kHz 16-bit tone per character. */
    private static byte[] tone(int characters) {
        byte[] pcm = new byte[characters * 320];
        for (int i = 0; i < pcm.length; i += 2) {
            short sample = (short) ((i / 2) % 32 < 16 ? 3000 : -3000);
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }
}
