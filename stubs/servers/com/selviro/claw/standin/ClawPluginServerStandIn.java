// Stand-in for the assistant's default (VOLCANO) servers, on one loopback MockWebServer: the app
// service's account endpoints (verify code, register, login, reset password, third-party login and
// its sign) and the claw plugin server (member register/login/third-party login, elagent token,
// push device, member config and categories, schedule home, ws-queue and the claw_ws_loop chat
// WebSocket, whose reminder-skill replies carry the task made of what was said). Everything is
// kept in memory; replies are computed from the requests.
package com.selviro.claw.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.FeatureClaw;
import com.selviro.claw.api.KeyApi;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import vendorserver.VendorServer;

/**
 * Acts as the MockWebServer dispatcher for its own server. dispatch reads the body once and routes
 * the open account and login paths by exact path. Every other request is served only after its
 * Authorization bearer token maps to an account in pluginTokens, and is then switched on method
 * plus path. install clears the app's cached static service fields by reflection and resets their
 * base URLs, so it must run before those clients are built; the server itself starts once per JVM.
 * The app service answers HTTP 200 whatever its error code; the plugin envelope also sets the HTTP
 * status, but only for 401.
 */
public class ClawPluginServerStandIn extends Dispatcher {

    /** App-service code for a wrong or expired verification code. */
    public static final int WRONG_CODE = 2003;
    /** App-service code for an unknown account or a wrong password. */
    public static final int WRONG_PASSWORD = 2005;

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /** account → password hash as sent by the app. */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    /** app-service token → account, plugin token → account. */
    private final Map<String, String> appTokens = new ConcurrentHashMap<>();
    private final Map<String, String> pluginTokens = new ConcurrentHashMap<>();
    /** sign nonce → account, handed out by getLoginSign and spent by third-party-login. */
    private final Map<String, String> signs = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> configs = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> pushDevices = new ConcurrentHashMap<>();
    private final Map<String, Integer> tickets = new ConcurrentHashMap<>();
    private final AtomicInteger uids = new AtomicInteger(1000);

    private static ClawPluginServerStandIn shared;

    /** Starts the server once per JVM and points the app service and plugin settings at it. */
    public static synchronized ClawPluginServerStandIn install() {
        if (shared == null) {
            shared = new ClawPluginServerStandIn();
            shared.server.setDispatcher(shared);
            try {
                shared.server.start(java.net.InetAddress.getLoopbackAddress(), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String base = shared.server.url("/").toString();
        // Tests share one class loader: clients an earlier test built for another base are dropped.
        forget(KeyApi.class, "keyService");
        forget(com.selviro.claw.api.OriginalSoundApi.class, "originalSoundService");
        forget(com.selviro.claw.api.OriginalSoundApi.class, "fileUploadService");
        forget(com.selviro.claw.api.ClawPluginApi.class, "service");
        KeyApi.setBaseUrl(base);
        FeatureClaw.getInstance().setPluginBaseUrl(base)
                .setPluginWebSocketUrl(base.replace("http://", "ws://") + "claw_ws_loop");
        return shared;
    }

    private static void forget(Class<?> owner, String field) {
        try {
            java.lang.reflect.Field cached = owner.getDeclaredField(field);
            cached.setAccessible(true);
            synchronized (owner) {
                cached.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The verification code last sent to this account (what the user reads from the message). */
    public String codeSentTo(String account) {
        return verifyCodes.get(account);
    }

    /** The push device last registered under this account's plugin token. */
    public JsonObject pushDeviceOf(String account) {
        return pushDevices.get(account);
    }

    /** The assistant profile (member config) last saved by this account. */
    public JsonObject configOf(String account) {
        return configs.get(account);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String method = request.getMethod();
        String body = request.getBody().readUtf8();
        switch (path) {
            case "/index.php/home/account/sendVerify": return sendVerify(form(body));
            case "/index.php/home/account/register": return register(form(body));
            case "/index.php/home/account/login": return login(form(body));
            case "/index.php/home/account/forgetPwd": return resetPassword(form(body));
            case "/index.php/home/account/thirdLogin": return thirdLogin(form(body));
            case "/index.php/home/third/getLoginSign": return loginSign(request);
            case "/index.php/home/user/logout": return app(0, "ok", new JsonObject());
            case "/api/v1/member/register": return memberRegister(json(body));
            case "/api/v1/member/login": return memberLogin(json(body));
            case "/api/v1/member/third-party-login": return memberThirdLogin(json(body));
            case "/claw_ws_loop": return chatSocket(request);
            default: break;
        }
        String account = pluginTokens.get(bearer(request));
        if (account == null) return plugin(401, "unauthorized", null);
        switch (method + " " + path) {
            case "GET /api/v1/member/push-device":
                return plugin(200, "ok", pushDevices.get(account));
            case "PUT /api/v1/member/push-device":
                pushDevices.put(account, json(body));
                return plugin(200, "ok", json(body));
            case "GET /api/v1/member/config": {
                // A member who never saved a profile has an empty one.
                JsonObject empty = new JsonObject();
                empty.addProperty("id", Math.abs(account.hashCode()));
                empty.addProperty("member_id", Math.abs(account.hashCode()));
                return plugin(200, "ok", configs.getOrDefault(account, empty));
            }
            case "PUT /api/v1/member/config": {
                JsonObject config = json(body);
                JsonObject saved = configs.containsKey(account) ? configs.get(account) : new JsonObject();
                saved.addProperty("id", Math.abs(account.hashCode()));
                saved.addProperty("member_id", Math.abs(account.hashCode()));
                for (Map.Entry<String, JsonElement> e : config.entrySet()) saved.add(e.getKey(), e.getValue());
                configs.put(account, saved);
                return plugin(200, "ok", saved);
            }
            case "GET /api/v1/member/config/categories":
                return plugin(200, "ok", categories("color", "personality", "way_of_speaking", "voice"));
            case "GET /api/v1/member/schedules/categories":
                return plugin(200, "ok", categories("work", "life", "study"));
            case "GET /api/v1/member/schedules/home":
                return plugin(200, "ok", new JsonObject());
            case "POST /api/v1/member/elagent-token": {
                JsonObject data = new JsonObject();
                data.addProperty("token", "el_" + UUID.randomUUID());
                data.addProperty("expire_timestamp", System.currentTimeMillis() / 1000 + 3600);
                data.addProperty("project_code", "claw");
                data.addProperty("provider", "volcano");
                return plugin(200, "ok", data);
            }
            case "POST /api/v1/member/ws-queue": {
                String ticket = "t_" + UUID.randomUUID();
                tickets.put(ticket, 0);
                return plugin(200, "ok", queue(ticket));
            }
            case "GET /api/v1/member/ws-queue": {
                String ticket = request.getRequestUrl().queryParameter("ticket");
                return tickets.containsKey(ticket) ? plugin(200, "ok", queue(ticket)) : plugin(404, "no ticket", null);
            }
            case "DELETE /api/v1/member/ws-queue": {
                JsonElement ticket = json(body).get("ticket");
                boolean gone = ticket != null && tickets.remove(ticket.getAsString()) != null;
                return plugin(gone ? 200 : 404, gone ? "released" : "no ticket", null);
            }
            default:
                return plugin(404, "no route " + method + " " + path, null);
        }
    }

    // ---- app service (form bodies, envelope {errorCode, message, data}) ----

    private MockResponse sendVerify(Map<String, String> form) {
        String account = form.get("userName");
        if (account == null || account.isEmpty()) return app(2001, "account required", null);
        String code = String.format("%06d", random.nextInt(1_000_000));
        verifyCodes.put(account, code);
        return app(0, "sent", new JsonObject());
    }

    private boolean spendCode(Map<String, String> form) {
        String account = form.get("userName");
        String code = verifyCodes.get(account);
        if (code == null || !code.equals(form.get("vcode"))) return false;
        verifyCodes.remove(account);
        return true;
    }

    private MockResponse register(Map<String, String> form) {
        String account = form.get("userName");
        if (passwords.containsKey(account)) return app(2002, "account exists", null);
        if (!spendCode(form)) return app(WRONG_CODE, "wrong verification code", null);
        passwords.put(account, form.get("password"));
        return app(0, "registered", new JsonObject());
    }

    private MockResponse resetPassword(Map<String, String> form) {
        String account = form.get("userName");
        if (!passwords.containsKey(account)) return app(2004, "no such account", null);
        if (!String.valueOf(form.get("password")).equals(form.get("surePassword"))) {
            return app(2006, "passwords differ", null);
        }
        if (!spendCode(form)) return app(WRONG_CODE, "wrong verification code", null);
        passwords.put(account, form.get("password"));
        return app(0, "password reset", new JsonObject());
    }

    private MockResponse login(Map<String, String> form) {
        String account = form.get("userName");
        String password = passwords.get(account);
        boolean ok = "2".equals(form.get("loginType")) ? spendCode(form)
                : password != null && password.equals(form.get("password"));
        if (!ok) return app(WRONG_PASSWORD, "wrong account or password", null);
        return app(0, "ok", session(account, form.get("areaCode")));
    }

    private MockResponse thirdLogin(Map<String, String> form) {
        String openId = form.get("openId");
        if (openId == null || openId.isEmpty()) return app(2001, "openId required", null);
        String account = "third_" + form.get("fromType") + "_" + openId;
        passwords.putIfAbsent(account, "");
        JsonObject data = session(account, "");
        data.getAsJsonObject("user_info").addProperty("nick_name", form.get("nickName"));
        return app(0, "ok", data);
    }

    private JsonObject session(String account, String areaCode) {
        String token = "app_" + UUID.randomUUID();
        appTokens.put(token, account);
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf(Math.abs(account.hashCode()) % 100000 + uids.get()));
        user.addProperty("user_name", account);
        user.addProperty("nick_name", account.contains("@") ? account.substring(0, account.indexOf('@')) : account);
        user.addProperty(account.contains("@") ? "email" : "phone", account);
        user.addProperty("area_code", areaCode);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("user_info", user);
        return data;
    }

    /** Signs the logged-in app user for the plugin server's third-party login. */
    private MockResponse loginSign(RecordedRequest request) {
        String account = appTokens.get(String.valueOf(request.getHeader("token")));
        if (account == null) return app(401, "login required", null);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        signs.put(nonce, account);
        String userId = String.valueOf(Math.abs(account.hashCode()));
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject data = new JsonObject();
        data.addProperty("public_key", "pk_standin");
        data.addProperty("user_id", userId);
        data.addProperty("timestamp", timestamp);
        data.addProperty("nonce", nonce);
        data.addProperty("sign", VendorServer.sign(userId + timestamp + nonce));
        return app(0, "ok", data);
    }

    // ---- plugin server (JSON bodies, envelope {code, message, data}) ----

    private MockResponse memberRegister(JsonObject body) {
        String account = text(body, "account", text(body, "username", text(body, "phone", text(body, "email", ""))));
        if (account.isEmpty() || pluginAccountExists(account)) return plugin(400, "cannot register", null);
        passwords.put(account, text(body, "password", ""));
        return pluginLogin(account);
    }

    private MockResponse memberLogin(JsonObject body) {
        String account = text(body, "account", text(body, "username", text(body, "phone", text(body, "email", ""))));
        String password = passwords.get(account);
        if (password == null || !password.equals(text(body, "password", null))) {
            return plugin(400, "wrong account or password", null);
        }
        return pluginLogin(account);
    }

    private boolean pluginAccountExists(String account) {
        return passwords.containsKey(account);
    }

    /**
     * One vendor's servers share the signing key: a sign from the app service above or from the
     * host's vendor server (VendorServer) logs in the account it was issued for, else its user id.
     */
    private MockResponse memberThirdLogin(JsonObject body) {
        String userId = text(body, "user_id", "");
        String nonce = text(body, "nonce", "");
        if (userId.isEmpty() || !VendorServer.sign(userId + text(body, "timestamp", "") + nonce)
                .equals(text(body, "sign", ""))) {
            return plugin(401, "bad sign", null);
        }
        String account = signs.remove(nonce);
        return pluginLogin(account == null ? userId : account);
    }

    private MockResponse pluginLogin(String account) {
        String token = "claw_" + UUID.randomUUID();
        pluginTokens.put(token, account);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return plugin(200, "ok", data);
    }

    private JsonArray categories(String... names) {
        JsonArray list = new JsonArray();
        for (String name : names) {
            JsonObject category = new JsonObject();
            category.addProperty("label", name);
            category.addProperty("value", name);
            category.add("children", new JsonArray());
            list.add(category);
        }
        return list;
    }

    /** Each poll moves the ticket one place forward; the second poll admits it. */
    private JsonObject queue(String ticket) {
        int polls = tickets.merge(ticket, 1, Integer::sum) - 1;
        int ahead = Math.max(0, 1 - polls);
        JsonObject data = new JsonObject();
        data.addProperty("ticket", ticket);
        data.addProperty("state", ahead == 0 ? "admitted" : "queued");
        data.addProperty("position", ahead + 1);
        data.addProperty("ahead", ahead);
        data.addProperty("eta_seconds", ahead);
        data.addProperty("next_poll_after_ms", 50);
        data.addProperty("admit_expires_in_seconds", 60);
        data.addProperty("queue_enabled", true);
        return data;
    }

    /** claw_ws_loop: says claw_ready, then answers each ClawChatRequest with a chat_response. */
    private MockResponse chatSocket(RecordedRequest request) {
        String account = pluginTokens.get(String.valueOf(request.getRequestUrl().queryParameter("token")));
        if (account == null) return plugin(401, "unauthorized", null);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                socket.send(envelope("claw_ready", 200, new JsonObject()));
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                JsonObject chat;
                try {
                    chat = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    socket.send(envelope("chat_failed", 400, new JsonObject()));
                    return;
                }
                String said = text(chat, "text", "").trim();
                if (said.isEmpty()) {
                    socket.send(envelope("chat_failed", 400, new JsonObject()));
                    return;
                }
                JsonObject result = new JsonObject();
                result.addProperty("state", "final");
                result.addProperty("run_id", "run_" + UUID.randomUUID());
                result.addProperty("type", "text");
                result.addProperty("status", "completed");
                result.addProperty("provider", "volcano");
                result.addProperty("skill_route", text(chat, "skill_route", ""));
                result.addProperty("reply", "You said: " + said);
                result.addProperty("content", "You said: " + said);
                if (text(chat, "skill_route", "").contains("reminder")) result.add("task", reminderTask(said));
                JsonObject data = new JsonObject();
                data.addProperty("request_id", text(chat, "request_id", ""));
                data.add("result", result);
                socket.send(envelope("chat_response", 200, data));
            }
        });
    }

    /**
     * The task a reminder skill makes of what was said: titled with it, an hour from now for half
     * an hour, repeating daily when it says 每天 (every day).
     */
    static JsonObject reminderTask(String said) {
        long start = System.currentTimeMillis() / 1000 + 3600;
        JsonObject config = new JsonObject();
        config.addProperty("title", said.length() > 20 ? said.substring(0, 20) : said);
        config.addProperty("content", said);
        config.addProperty("trigger_at", start);
        config.addProperty("start_time", start);
        config.addProperty("end_time", start + 1800);
        config.addProperty("repeat_type", said.contains("每天") ? "daily" : "once");
        config.addProperty("remind_enabled", true);
        JsonObject task = new JsonObject();
        task.addProperty("task_type", "create");
        task.add("config", config);
        return task;
    }

    private String envelope(String message, int code, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", message);
        envelope.addProperty("code", code);
        envelope.add("data", data);
        return gson.toJson(envelope);
    }

    // ---- helpers ----

    private MockResponse app(int errorCode, String message, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("errorCode", errorCode);
        out.addProperty("message", message);
        if (data != null) out.add("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(out));
    }

    private MockResponse plugin(int code, String message, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("errorCode", code);
        out.addProperty("message", message);
        if (data != null) out.add("data", data);
        return new MockResponse().setResponseCode(code == 401 ? 401 : 200)
                .setHeader("Content-Type", "application/json").setBody(gson.toJson(out));
    }

    private static String bearer(RecordedRequest request) {
        String value = request.getHeader("Authorization");
        return value == null ? "" : value.replaceFirst("^Bearer ", "");
    }

    private static String text(JsonObject body, String name, String fallback) {
        JsonElement value = body == null ? null : body.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    private static JsonObject json(String body) {
        try {
            JsonElement parsed = JsonParser.parseString(body);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }
}
