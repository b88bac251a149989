/*
 * Logs Claw HTTP and WebSocket traffic. interceptor wraps each OkHttp call and webSocketListener
 * wraps a listener; each opens a Trace whose scope holds a sequence number, the protocol and a
 * name. Every line goes through log, which masks secret-looking keys in JSON and key=value text,
 * pretty-prints embedded JSON, writes the full text once through LogUtil.writeDiagnostic, and then
 * sends it to Logcat in parts under about 3000 bytes. Output needs the enabled flag plus either a
 * debuggable host, which initialize reads, or the release opt-in; without an initialize call
 * hostDebuggable stays false.
 */
package com.selviro.claw.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.Buffer;
import okio.ByteString;

/** Redacted full-response diagnostics for Claw HTTP and WebSocket APIs. */
public final class ClawApiLogger {
    private static final String TAG = "ClawApi";

    // Taken from the host app's debuggable flag; captured bodies can contain
    // account or session data.
    private static volatile boolean hostDebuggable;

    // Key names whose values are masked in logged text.
    private static final String SECRET_NAMES = "[\\w-]*(?:token|secret|password|authorization|cookie|signature|api[_-]?key|access[_-]?key)[\\w-]*|sign|nonce|ticket|queue_ticket|license|blue[_-]?mac";
    /**
     * Matches a quoted JSON key with a secret name together with its value. The value is either a
     * quoted string with escapes or an unquoted run up to ',', '}' or whitespace, and it becomes a
     * quoted placeholder, so "token": 123 logs as "token": "[redacted]". The first alternative of
     * SECRET_NAMES accepts any key containing a fragment such as token; the other alternatives
     * must match the whole key.
     */
    private static final Pattern JSON_SECRET = Pattern.compile("(?i)(\"(?:" + SECRET_NAMES + ")\"\\s*:\\s*)(\"(?:\\\\.|[^\"\\\\])*\"|[^,}\\s]+)");
    /**
     * Masks key=value and key: value text, keeping an opening quote and consuming an optional
     * "Bearer " prefix. The value ends at '&', whitespace, ',', ';', '"' or '}', so
     * "token=abc&page=2" becomes "token=[redacted]&page=2".
     */
    private static final Pattern TEXT_SECRET = Pattern.compile("(?i)((?:" + SECRET_NAMES + ")\\s*[=:]\\s*\"?)(?:Bearer\\s+)?[^&\\s,;\"}]+");
    private static final String SECRET = "[redacted]";
    /**
     * Source of the #n numbers in trace scopes; begin draws one for every trace it creates.
     */
    private static final AtomicLong IDS = new AtomicLong();
    /**
     * Numbers each log call, so the Logcat parts of one message can be matched to each other and
     * to the single diagnostic-file entry.
     */
    private static final AtomicLong MESSAGES = new AtomicLong();
    /**
     * Defaults are diagnostics on, redaction on and release logging off; the flags are volatile,
     * so a setter's change is seen by other threads.
     */
    private static volatile boolean enabled = true;
    private static volatile boolean redactionEnabled = true;
    private static volatile boolean releaseLoggingEnabled = false;

    private ClawApiLogger() {
    }

    /** Reads the host app's debuggable flag. */
    public static void initialize(Context context) {
        // Without a Context the host counts as non-debuggable, so only the release opt-in can turn
        // logging on.
        if (context == null) {
            hostDebuggable = false;
            return;
        }
        ApplicationInfo info = context.getApplicationInfo();
        hostDebuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Turns API diagnostics on or off. */
    public static void setEnabled(boolean useLogger) {
        enabled = useLogger;
    }

    /** Diagnostics require enablement plus a debuggable host build or release logging. */
    public static boolean isEnabled() {
        // For example, enabled with a non-debuggable host and no release opt-in gives false.
        return enabled && (hostDebuggable || releaseLoggingEnabled);
    }

    /** Redaction is on by default. */
    public static void setRedactionEnabled(boolean enabled) {
        redactionEnabled = enabled;
    }

    /** Opt-in for logging in non-debuggable host builds. Defaults off. */
    public static void setReleaseLoggingEnabled(boolean enabled) {
        releaseLoggingEnabled = enabled;
    }
    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /** Prints the message without redaction, only in a debuggable host build. */
    public static boolean logUnredactedDebug(String scope, String message) {
        // Skips redaction, pretty-printing, chunking and the diagnostic file, and ignores the
        // release opt-in; the return value reports whether anything was printed.
        if (!enabled || !hostDebuggable) return false;
        Log.i(TAG, scope + " " + message);
        return true;
    }

    public static void log(String scope, String message) {
        if (!isEnabled()) return;
        // Redaction runs before pretty-printing, so pretty re-parses JSON that is already masked;
        // a null message becomes the text null in either branch.
        String body = ClawApiLogFormat.pretty(redactionEnabled ? redact(message) : String.valueOf(message));
        long messageId = MESSAGES.incrementAndGet();
        // Write the whole message once, then split it into Logcat-sized parts.
        LogUtil.writeDiagnostic("I", TAG, scope + " [message=" + messageId + "] " + body);
        // Each part may hold 3000 bytes minus the scope's UTF-8 length, floored at 4 to meet the
        // precondition of chunks; a 20-byte scope gives 2980-byte parts.
        List<String> parts = ClawApiLogFormat.chunks(body, Math.max(4, 3000 - scope.getBytes(StandardCharsets.UTF_8).length));
        // isEnabled is checked again before each part, so turning diagnostics off mid-message
        // stops the remaining parts.
        for (int i = 0; i < parts.size() && isEnabled(); i++) {
            Log.i(TAG, scope + " [" + (i + 1) + "/" + parts.size() + "][message=" + messageId + "] " + parts.get(i));
        }
    }

    public static Trace begin(String protocol, String name) {
        // The start line goes through log, so it is dropped when diagnostics are off, even though
        // an id was used.
        Trace trace = new Trace("#" + nextId() + " " + protocol + " " + name);
        trace.log("--> start");
        return trace;
    }

    public static WebSocketListener webSocketListener(String name, WebSocketListener delegate) {
        // The trace starts when the wrapper is made, so elapsedMs in every event counts from
        // wrapping, not from the open. Each callback logs first and then forwards the same
        // arguments to the delegate.
        Trace trace = begin("WS", name);
        return new WebSocketListener() {
            @Override public void onOpen(WebSocket webSocket, Response response) {
                trace.log("request url=" + safeUrl(webSocket.request().url()));
                // Marks the trace finished, so a later onFailure still logs its event and stack
                // lines but skips the terminal failure lines.
                trace.response("connected http=" + response.code(), "[WebSocket upgraded]", false);
                delegate.onOpen(webSocket, response);
            }
            @Override public void onMessage(WebSocket webSocket, String text) {
                trace.log("event=text elapsedMs=" + trace.elapsedMs() + " response body=" + text);
                delegate.onMessage(webSocket, text);
            }
            @Override public void onMessage(WebSocket webSocket, ByteString bytes) {
                trace.log("event=binary elapsedMs=" + trace.elapsedMs() + " bytes=" + bytes.size());
                delegate.onMessage(webSocket, bytes);
            }
            @Override public void onClosing(WebSocket webSocket, int code, String reason) {
                trace.log("event=closing elapsedMs=" + trace.elapsedMs() + " code=" + code + " reason=" + reason);
                delegate.onClosing(webSocket, code, reason);
            }
            @Override public void onClosed(WebSocket webSocket, int code, String reason) {
                trace.log("event=closed elapsedMs=" + trace.elapsedMs() + " code=" + code + " reason=" + reason);
                delegate.onClosed(webSocket, code, reason);
            }
            @Override public void onFailure(WebSocket webSocket, Throwable failure, Response response) {
                // response is null when the failure came before any HTTP response; that case is
                // logged as http=0.
                trace.log("event=failure elapsedMs=" + trace.elapsedMs() + " http=" + (response == null ? 0 : response.code()));
                StringWriter error = new StringWriter();
                failure.printStackTrace(new PrintWriter(error));
                trace.log("response error=" + error);
                // If the socket never opened, this also writes the terminal failure lines, so the
                // stack appears twice.
                trace.failure(failure, false);
                delegate.onFailure(webSocket, failure, response);
            }
        };
    }

    public static Interceptor interceptor(String name) {
        return chain -> {
            // When diagnostics are off, the request passes through untouched, with no trace, id or
            // tag.
            if (!isEnabled()) return chain.proceed(chain.request());
            Trace trace = begin("HTTP", name);
            // The trace is attached as a request tag, so code further down can fetch it with
            // request.tag(Trace.class) and finish it.
            Request request = chain.request().newBuilder().tag(Trace.class, trace).build();
            trace.log("--> " + request.method() + " " + safeUrl(request.url()));
            trace.log("request headers=" + safeHeaders(request.headers()));
            try {
                // If the body can't be read, that is noted and the call still goes ahead.
                trace.log("request body=" + requestBody(request.body()));
            } catch (IOException | RuntimeException error) {
                trace.log("request body unavailable: " + error);
            }

            long started = System.nanoTime();
            Response response;
            try {
                response = chain.proceed(request);
            } catch (IOException | RuntimeException error) {
                // A transport error ends the trace with its stack and is then rethrown unchanged
                // to the caller.
                trace.failure(error, false);
                throw error;
            }

            // Time until chain.proceed returned a response, taken before any body read.
            long headersReady = elapsed(started);
            // Peek so the caller still receives an unconsumed body.
            String body;
            String bodyReadMode;
            try {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    bodyReadMode = "headers_only";
                    body = "[empty]";
                } else if (response.code() != 101 && textual(responseBody.contentType())) {
                    bodyReadMode = "complete_text";
                    // peekBody copies the whole body into memory without consuming it;
                    // Long.MAX_VALUE means there is no size cap.
                    try (ResponseBody peeked = response.peekBody(Long.MAX_VALUE)) {
                        body = peeked.string();
                    }
                } else {
                    bodyReadMode = "headers_only";
                    body = "[binary/stream omitted; type=" + responseBody.contentType() + ", bytes=" + responseBody.contentLength() + "]";
                }
            } catch (IOException | RuntimeException error) {
                bodyReadMode = "headers_only";
                body = "[body read failed: " + error + "]";
            }
            // The time spent peeking, clamped at zero.
            long bodyReadMs = Math.max(0, elapsed(started) - headersReady);
            trace.response("http=" + response.code() + " headersMs=" + headersReady + " bodyReadMs=" + bodyReadMs +
                            " timing=" + bodyReadMode,
                    safeHeaders(response.headers()), body, false);
            return response;
        };
    }

    private static long elapsed(long started) {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - started);
    }

    private static String requestBody(RequestBody body) throws IOException {
        if (body == null) return "[empty]";
        // A multipart body becomes a JSON array with one {headers, value} object per part; each
        // part's headers pass through safeHeaders.
        if (body instanceof MultipartBody) {
            JsonArray parts = new JsonArray();
            for (MultipartBody.Part part : ((MultipartBody) body).parts()) {
                JsonObject item = new JsonObject();
                Headers headers = part.headers();
                item.add("headers", headers == null ? new JsonObject() : JsonParser.parseString(safeHeaders(headers)));
                String disposition = headers == null ? "" : String.valueOf(headers.get("Content-Disposition"));
                // Field name from Content-Disposition. A part without headers is tested against
                // the text null, which holds no name.
                Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(disposition);
                // Parts whose field name looks secret are masked while redaction is on.
                boolean redactThisPart = redactionEnabled && name.find() && sensitive(name.group(1));
                RequestBody partBody = part.body();
                if (redactThisPart) {
                    item.addProperty("value", SECRET);
                } else if (disposition.contains("filename=") || partBody.isOneShot() || partBody.isDuplex()) {
                    item.addProperty("value", "[file/stream omitted; type=" + partBody.contentType() +
                            ", bytes=" + partBody.contentLength() + "]");
                } else if (partBody.contentType() == null) {
                    Buffer bytes = new Buffer();
                    partBody.writeTo(bytes);
                    // A part without Content-Type is a plain form field; read it as UTF-8 text.
                    item.addProperty("value", bytes.readUtf8());
                } else {
                    // Typed parts recurse, so a non-textual part is described instead of read.
                    item.addProperty("value", requestBody(partBody));
                }
                parts.add(item);
            }
            return parts.toString();
        }
        // A form body becomes a JSON object; a repeated name turns into an array, so a=1&a=2 logs
        // as {"a":["1","2"]}.
        if (body instanceof FormBody) {
            FormBody form = (FormBody) body;
            JsonObject fields = new JsonObject();
            for (int i = 0; i < form.size(); i++) {
                String name = form.name(i);
                if (!fields.has(name)) fields.addProperty(name, form.value(i));
                else {
                    JsonElement current = fields.get(name);
                    JsonArray values = current.isJsonArray() ? current.getAsJsonArray() : new JsonArray();
                    if (!current.isJsonArray()) {
                        values.add(current);
                        fields.add(name, values);
                    }
                    values.add(form.value(i));
                }
            }
            return fields.toString();
        }
        // Same rule as for parts: one-shot, duplex and non-textual bodies are not written to the
        // buffer.
        if (body.isDuplex() || body.isOneShot() || !textual(body.contentType())) {
            return "[binary/stream omitted; type=" + body.contentType() + ", bytes=" + body.contentLength() + "]";
        }
        Buffer bytes = new Buffer();
        body.writeTo(bytes);
        // Decoded with the content type's charset, defaulting to UTF-8.
        return bytes.readString(body.contentType() == null ? StandardCharsets.UTF_8 : body.contentType().charset(StandardCharsets.UTF_8));
    }

    private static boolean textual(MediaType type) {
        if (type == null) return false;
        String subtype = type.subtype().toLowerCase(Locale.ROOT);
        if (subtype.equals("event-stream") || subtype.contains("ndjson") || subtype.equals("json-seq")) {
            // Streaming types are left unread.
            return false;
        }
        return type.type().equalsIgnoreCase("text") || subtype.contains("json") ||
                subtype.contains("xml") || subtype.equals("x-www-form-urlencoded");
    }

    /**
     * Builds a JSON object from the headers, masking values of sensitive names while redaction is
     * on. Repeated names become arrays in the order seen, as form fields do.
     */
    private static String safeHeaders(Headers headers) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            String value = redactionEnabled && sensitive(name) ? SECRET : headers.value(i);
            if (!object.has(name)) object.addProperty(name, value);
            else {
                JsonElement previous = object.get(name);
                JsonArray values = previous.isJsonArray() ? previous.getAsJsonArray() : new JsonArray();
                if (!previous.isJsonArray()) {
                    values.add(previous);
                    object.add(name, values);
                }
                values.add(value);
            }
        }
        return object.toString();
    }

    /**
     * With redaction on, drops any user name and password and replaces the values of each
     * sensitive query parameter with one placeholder; other parameters keep their values.
     */
    private static String safeUrl(HttpUrl url) {
        if (!redactionEnabled) return url.toString();
        HttpUrl.Builder builder = url.newBuilder().username("").password("");
        for (String name : url.queryParameterNames()) {
            if (sensitive(name)) builder.setQueryParameter(name, SECRET);
        }
        return builder.build().toString();
    }

    /**
     * Lower-cases the name and removes '_' and '-'. Some fragments match anywhere, so X-Api-Key
     * becomes xapikey, which contains apikey. Short names match only as the whole name, so sign
     * matches but signed does not.
     */
    private static boolean sensitive(String name) {
        String normalized = name.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "");
        return normalized.contains("token") || normalized.contains("secret") || normalized.contains("password") ||
                normalized.contains("authorization") || normalized.contains("cookie") ||
                normalized.contains("signature") || normalized.contains("apikey") ||
                normalized.contains("accesskey") || normalized.equals("sign") ||
                normalized.equals("nonce") || normalized.equals("ticket") ||
                normalized.equals("queueticket") || normalized.equals("license") ||
                normalized.equals("bluemac");
    }

    /**
     * Masks secrets in a log line in two passes. First, JSON starting at the first '{' or '[' is
     * parsed, its sensitive keys are masked recursively, and it is written back compactly. Then
     * the two regexes mask key-value pairs anywhere in the text, including text before the JSON
     * and text that didn't parse.
     */
    static String redact(String value) {
        if (value == null) return "null";
        int objectStart = value.indexOf('{');
        int arrayStart = value.indexOf('[');
        int jsonStart = arrayStart;
        // jsonStart is the earlier of the two brackets, or -1 when there is neither.
        if (objectStart >= 0) jsonStart = arrayStart < 0 ? objectStart : Math.min(objectStart, arrayStart);
        if (jsonStart >= 0) {
            try {
                JsonElement element = ClawApiLogFormat.parseJson(value.substring(jsonStart));
                if (element.isJsonObject() || element.isJsonArray()) {
                    redactJson(element);
                    // The JSON is written back compactly; pretty expands it again later.
                    value = value.substring(0, jsonStart) + element;
                }
            } catch (RuntimeException ignored) {
                // A logged body that can't be parsed is dropped; other text falls
                // through to key-name masking below.
               if (objectStart >= 0 && value.contains("body=")) return value.substring(0, objectStart) + "[unparseable JSON omitted while redaction is enabled]";
            }
        }
        // Quoted keys get a quoted placeholder value, so the JSON stays parseable for pretty.
        String redacted = JSON_SECRET.matcher(value).replaceAll("$1\"" + SECRET + "\"");
        return TEXT_SECRET.matcher(redacted).replaceAll("$1" + SECRET);
    }

    private static void redactJson(JsonElement element) {
        if (element.isJsonObject()) {
            // A sensitive key loses its whole value, even an object or array; other values are
            // searched recursively. The tree is changed in place through the entry set.
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (sensitive(entry.getKey())) entry.setValue(new JsonPrimitive(SECRET));
                else redactJson(entry.getValue());
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) redactJson(item);
        }
    }

    /** One finish/fail transition keeps terminal logs from being written twice. */
    public static final class Trace {
        /**
         * Start time for elapsedMs, taken when begin creates the trace.
         */
        private final long started = System.nanoTime();
        private final AtomicBoolean done = new AtomicBoolean();
        private final String scope;
        private Trace(String scope) { this.scope = scope; }

        public String scope() { return scope; }
        public long elapsedMs() { return ClawApiLogger.elapsed(started); }
        public void log(String message) { ClawApiLogger.log(scope, message); }
        /**
         * The three-argument form logs no headers line.
         */
        public void response(String status, String body, boolean userHandled) {
            response(status, null, body, userHandled);
        }
        public void response(String status, String headers, String body, boolean userHandled) {
            // Only the first call to response or failure writes anything. log is not gated, so
            // event lines keep appearing after the trace has finished. userHandled is printed as
            // ignored=.
            if (!done.compareAndSet(false, true)) return;
            log("<-- " + status + " elapsedMs=" + elapsedMs() + " ignored=" + userHandled);
            if (headers != null) log("response headers=" + headers);
            log("response body=" + body);
        }
        public void failure(Throwable error, boolean userHandled) {
            if (!done.compareAndSet(false, true)) return;
            log("<-- failed " + error.getClass().getSimpleName() + " elapsedMs=" + elapsedMs() +
                    " ignored=" + userHandled);
            // The full stack trace is logged as one message, which log then splits into parts.
            StringWriter stack = new StringWriter();
            error.printStackTrace(new PrintWriter(stack));
            log("response error=" + stack);
        }
    }
}
