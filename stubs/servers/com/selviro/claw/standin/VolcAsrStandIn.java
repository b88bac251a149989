// Stand-in for the Volc ARK big-model streaming ASR WebSocket (sauc), on a loopback MockWebServer.
// Speech can't be recognised here: the "recognised" text is computed from the audio itself. Each
// 10 ms of 16-bit PCM whose mean amplitude passes a threshold counts as voiced, and the text says
// how long the voice was ("语音 N 毫秒"); silent audio yields no text. The binary protocol is the
// real one: a gzip JSON full-client request first (refused with an error frame when it lacks the
// audio format or the resource id header), gzip audio-only frames after it, a 0x9 full server
// response with a sequence number after each audio frame (flags 0x1) and a final one (flags 0x3)
// after the last audio frame (flags 0x2).
package com.selviro.claw.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

public class VolcAsrStandIn extends Dispatcher {
    public static final String PATH = "/api/v3/sauc/bigmodel_async";
    /** Mean absolute sample value from which a 10 ms frame counts as voiced. */
    static final int VOICED = 500;

    private final MockWebServer server = new MockWebServer();

    /** Starts the server and returns the WebSocket endpoint to hand to the app. */
    public String start() throws IOException {
        server.setDispatcher(this);
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        return server.url(PATH).toString().replace("http://", "ws://");
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!PATH.equals(request.getRequestUrl().encodedPath())) return new MockResponse().setResponseCode(404);
        String key = request.getHeader("X-Api-Key");
        boolean keyed = key != null && !key.isEmpty() || request.getHeader("X-Api-App-Key") != null
                && request.getHeader("X-Api-Access-Key") != null;
        if (!keyed) return new MockResponse().setResponseCode(401).setBody("missing api key");
        String resource = String.valueOf(request.getHeader("X-Api-Resource-Id"));
        return new MockResponse().withWebSocketUpgrade(new Session(!resource.isEmpty() && !"null".equals(resource)));
    }

    /** One recognition: the voiced milliseconds heard so far. */
    private static final class Session extends WebSocketListener {
        private final boolean resourced;
        private boolean configured;
        private long voicedMs;
        private int sequence;

        Session(boolean resourced) {
            this.resourced = resourced;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
        }

        /** The app closed first (it stopped before its last frame): the close is answered. */
        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onMessage(WebSocket socket, ByteString frame) {
            byte[] bytes = frame.toByteArray();
            if (bytes.length < 8) {
                error(socket, 45000001, "frame too short");
                return;
            }
            int headerSize = (bytes[0] & 0x0F) * 4;
            int type = (bytes[1] >> 4) & 0x0F;
            int flags = bytes[1] & 0x0F;
            boolean gzip = (bytes[2] & 0x0F) == 1;
            int size = ((bytes[headerSize] & 0xFF) << 24) | ((bytes[headerSize + 1] & 0xFF) << 16)
                    | ((bytes[headerSize + 2] & 0xFF) << 8) | (bytes[headerSize + 3] & 0xFF);
            byte[] payload;
            try {
                payload = java.util.Arrays.copyOfRange(bytes, headerSize + 4, headerSize + 4 + size);
                if (gzip) payload = gunzip(payload);
            } catch (IOException | RuntimeException e) {
                error(socket, 45000001, "bad payload");
                return;
            }
            if (type == 0x1) {
                JsonObject audio = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("audio");
                if (!resourced || audio == null || !"pcm".equals(audio.get("format").getAsString())
                        || audio.get("rate").getAsInt() != 16000) {
                    error(socket, 45000002, "unsupported request");
                    return;
                }
                configured = true;
                return;
            }
            if (type != 0x2 || !configured) {
                error(socket, 45000001, "audio before request");
                return;
            }
            voicedMs += voicedMs(payload, 0, payload.length);
            boolean last = flags == 0x2;
            JsonObject result = new JsonObject();
            result.addProperty("text", said(voicedMs));
            JsonObject root = new JsonObject();
            root.add("result", result);
            send(socket, 0x9, last ? 0x3 : 0x1, root.toString().getBytes(StandardCharsets.UTF_8), ++sequence);
            if (last) socket.close(1000, "done");
        }

        private void error(WebSocket socket, int code, String message) {
            byte[] text = message.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0x11);
            out.write(0xF0);
            out.write(0x00);
            out.write(0);
            writeInt(out, code);
            writeInt(out, text.length);
            out.write(text, 0, text.length);
            socket.send(ByteString.of(out.toByteArray()));
            socket.close(1000, message);
        }

        private static void send(WebSocket socket, int type, int flags, byte[] json, int sequence) {
            try {
                byte[] payload = gzip(json);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0x11);
                out.write((type << 4) | flags);
                out.write(0x11);
                out.write(0);
                writeInt(out, sequence);
                writeInt(out, payload.length);
                out.write(payload);
                socket.send(ByteString.of(out.toByteArray()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The voiced milliseconds in 16 kHz 16-bit PCM: 10 ms frames whose mean amplitude reaches VOICED. */
    static long voicedMs(byte[] pcm, int from, int to) {
        long voiced = 0;
        for (int offset = from; offset + 320 <= to; offset += 320) {
            long sum = 0;
            for (int i = offset; i < offset + 320; i += 2) sum += Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
            if (sum / 160 >= VOICED) voiced += 10;
        }
        return voiced;
    }

    /** The text "recognised" from that much voice; none from silence. */
    static String said(long voicedMs) {
        return voicedMs == 0 ? "" : "语音 " + voicedMs + " 毫秒";
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int read; (read = zip.read(buffer)) > 0; ) out.write(buffer, 0, read);
            return out.toByteArray();
        }
    }
}
