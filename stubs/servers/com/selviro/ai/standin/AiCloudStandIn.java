// Stand-in for the clouds the AI module talks to, on one loopback MockWebServer: the AI app's key
// server, licence server (always refuses), usage and account servers (payments stay unpaid; the
// demo videos listed and served), iFly machine translation and TTS, Azure translator and OpenAI
// (chat and drawing), iFly's image understanding, and the DeepSeek role-chat service.
// Replies are computed from the requests; install() points the module's server settings here.
package com.selviro.ai.standin;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.sparkchain.core.SimSpeech;
import com.selviro.ai.constant.ServerConfig;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Answers each service base in BASES on one loopback MockWebServer: dispatch routes every request
 * by its path to a handler that builds the reply from the request, and three paths upgrade to
 * WebSockets for speech recognition, speech synthesis and questions about a picture. shared()
 * creates and starts one instance for the run and points the module's settings at it on every
 * call; stop() clears those settings and shuts the server down. Accounts, sessions, verification
 * codes, orders and feedback live in maps for the whole run. Translation, chat and drawing replies
 * are computed from the input rather than real output, and no licence or payment ever succeeds.
 */
public class AiCloudStandIn extends Dispatcher {

    /** Service bases named in the module's code, all answered here. */
    private static final String[] BASES = {
            "https://app-service.example", "https://ai-service.example", "https://usage-report.example",
            "https://itrans.xf-yun.com", "https://itrans-api-sg.xf-yun.com", "https://api.cognitive.microsofttranslator.com",
            "https://openai-service.example", "https://api.openai.com", "http://api.example",
            "https://tts-api.xfyun.cn", "https://tts-api-sg.xf-yun.com", "https://ase-api-gp.xf-yun.com",
            "wss://ist-api-sg.xf-yun.com", "wss://spark-api.cn-huabei-1.xf-yun.com",
    };

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final byte[] salt = new byte[16];
    /** Secret values handed out this run (generated, never written down). */
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    private final Map<String, String> nickNames = new ConcurrentHashMap<>();
    /** Signed-in sessions: token to account. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final java.util.List<String> feedback = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final AtomicInteger orders = new AtomicInteger();
    /** Orders placed: order id to the plan (chargeId) bought. */
    private final Map<String, String> orderCharges = new ConcurrentHashMap<>();

    private static AiCloudStandIn shared;

    /**
     * One running stand-in for the whole test run (the module caches its service clients), with
     * the module's settings pointed at it.
     */
    public static synchronized AiCloudStandIn shared() throws IOException {
        if (shared == null) {
            shared = new AiCloudStandIn();
            shared.start();
        }
        shared.install();
        return shared;
    }

    public AiCloudStandIn() {
        random.nextBytes(salt);
        server.setDispatcher(this);
    }

    public void start() throws IOException {
        server.start();
    }

    /** Points every service base the module names at this server. */
    public void install() {
        String url = "http://" + server.getHostName() + ":" + server.getPort();
        for (String base : BASES) {
            ServerConfig.setServerUrl(base, url);
        }
    }

    public void stop() throws IOException {
        for (String base : BASES) {
            ServerConfig.setServerUrl(base, null);
        }
        server.shutdown();
    }

    public MockWebServer getServer() {
        return server;
    }

    /** The verification code last "sent" to an account (what the SMS or mail would carry). */
    public String getVerifyCode(String userName) {
        return verifyCodes.get(userName);
    }

    /** The plan (chargeId) of an order placed here, or null. */
    public String getOrderCharge(String orderId) {
        return orderCharges.get(orderId);
    }

    /** Feedback received, as "content / contact". */
    public java.util.List<String> getFeedback() {
        return feedback;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl() == null ? "" : request.getRequestUrl().encodedPath();
        String body = request.getBody().readUtf8();
        try {
            if (path.equals("/v2/ist")) {
                return new MockResponse().withWebSocketUpgrade(new IstSocket());
            }
            if (path.equals("/v2/tts")) {
                return new MockResponse().withWebSocketUpgrade(new TtsSocket());
            }
            if (path.equals("/v2.1/image")) {
                return new MockResponse().withWebSocketUpgrade(new ImageSocket());
            }
            if (path.endsWith("/images/generations")) {
                return json(drawing(JsonParser.parseString(body).getAsJsonObject()));
            }
            if (path.startsWith("/generated/")) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer().write(
                        png(Integer.parseInt(path.substring("/generated/".length(), path.indexOf(".png")), 16))));
            }
            if (path.startsWith("/videos/")) {
                return new MockResponse().setHeader("Content-Type", "video/mp4").setBody(new okio.Buffer().write(
                        mp4(Integer.parseInt(path.substring("/videos/".length(), path.indexOf(".mp4"))))));
            }
            if (path.equals("/index.php/home/secretKey/getSecretKey")) {
                return json(secretKeys(form(body)));
            }
            if (path.startsWith("/web.php/tranplugV3/")) {
                return json(licenceRefusal(path));
            }
            if (path.equals("/v1/its")) {
                return json(itsTranslate(JsonParser.parseString(body).getAsJsonObject()));
            }
            if (path.equals("/translate")) {
                return json(azureTranslate(request.getRequestUrl().queryParameter("to"), JsonParser.parseString(body).getAsJsonArray()));
            }
            if (path.equals("/v1/private/s56f331b2")) {
                return json(iflyChat(JsonParser.parseString(body).getAsJsonObject()));
            }
            if (path.endsWith("/chat/completions")) {
                return json(chatCompletion(JsonParser.parseString(body).getAsJsonObject()));
            }
            if (path.equals("/process")) {
                return json(deepSeek(request.getRequestUrl().queryParameter("history"), request.getRequestUrl().queryParameter("persona_sort")));
            }
            if (path.startsWith("/api/")) {
                Map<String, String> fields = form(body);
                if (body.startsWith("{")) {
                    JsonObject report = JsonParser.parseString(body).getAsJsonObject();
                    fields.put("mac", report.has("mac") ? report.get("mac").getAsString() : "");
                }
                return json(usage(path, fields));
            }
            if (path.startsWith("/index.php/home/")) {
                return json(account(path, form(body), request.getHeader("token")));
            }
        } catch (RuntimeException e) {
            return new MockResponse().setResponseCode(400).setBody("{\"error\":\"" + e.getMessage() + "\"}");
        }
        return new MockResponse().setResponseCode(404);
    }

    // ---- key server: every secret id gets a value generated for this run, AES-GCM under the salt

    private JsonObject secretKeys(Map<String, String> form) {
        JsonObject data = new JsonObject();
        JsonObject appConfig = new JsonObject();
        appConfig.addProperty("salt", java.util.Base64.getEncoder().encodeToString(salt));
        data.add("app_config", appConfig);
        JsonArray list = new JsonArray();
        for (String id : SECRET_IDS) {
            String value = secrets.computeIfAbsent(id, k -> Long.toHexString(random.nextLong()));
            JsonObject item = new JsonObject();
            item.addProperty("secret_id", id);
            item.addProperty("secret_key", encrypt(value));
            list.add(item);
        }
        data.add("secret_key_list", list);
        return ok(data);
    }

    private static final String[] SECRET_IDS = {
            "ifly_app_id", "ifly_app_id_oversea_new", "ifly_api_key", "ifly_api_key_oversea_new", "ifly_api_secret",
            "ifly_api_secret_oversea_new", "ifly_rtasr_key", "ifly_rtasr_key_oversea", "ifly_raasr_key", "ifly_raasr_key_oversea",
            "ifly_ast_app_id_oversea", "ifly_ast_access_key_oversea", "ifly_ast_access_secret_oversea", "azure_api_key",
            "azure_api_key2", "azure_api_key_east_us", "azure_api_key_west_eu", "azure_api_key_southeast_asia",
            "azure_api_key_east_asia", "azure_api_key_brazil_south", "azure_api_key_uk_south", "ifly_sol_api_key",
            "ifly_sol_tenant_id", "ys_license_api_secret", "device_info_key", "usage_pay_api_key",
    };

    private String encrypt(String plain) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(salt);
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] ctTag = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            int ctLen = ctTag.length - 16;
            byte[] out = new byte[12 + 16 + ctLen];
            System.arraycopy(iv, 0, out, 0, 12);
            System.arraycopy(ctTag, ctLen, out, 12, 16);
            System.arraycopy(ctTag, 0, out, 28, ctLen);
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- licence server: no licence is ever issued

    private JsonObject licenceRefusal(String path) {
        JsonObject response = new JsonObject();
        // Activation and binding fail as an unknown code, a device check as not activated.
        response.addProperty("errorCode", path.endsWith("checkDeviceActivation") ? 3005 : 3001);
        response.addProperty("message", path.endsWith("checkDeviceActivation") ? "device not activated" : "license does not exist");
        JsonObject data = new JsonObject();
        data.add("licenses", new JsonArray());
        response.add("data", data);
        return response;
    }

    // ---- translation and chat: replies computed from the input

    private JsonObject itsTranslate(JsonObject request) {
        String to = request.getAsJsonObject("parameter").getAsJsonObject("its").get("to").getAsString();
        String text = new String(Base64.decode(request.getAsJsonObject("payload").getAsJsonObject("input_data").get("text").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8);
        JsonObject trans = new JsonObject();
        JsonObject transResult = new JsonObject();
        transResult.addProperty("src", text);
        transResult.addProperty("dst", SimSpeech.translate(text, to));
        trans.add("trans_result", transResult);
        JsonObject result = new JsonObject();
        result.addProperty("text", Base64.encodeToString(gson.toJson(trans).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        JsonObject payload = new JsonObject();
        payload.add("result", result);
        JsonObject header = new JsonObject();
        header.addProperty("code", 0);
        header.addProperty("message", "success");
        JsonObject response = new JsonObject();
        response.add("header", header);
        response.add("payload", payload);
        return response;
    }

    private JsonArray azureTranslate(String to, JsonArray request) {
        JsonArray response = new JsonArray();
        for (int i = 0; i < request.size(); i++) {
            JsonObject translation = new JsonObject();
            // Each input item gives exactly one translation, into the first "to" value of the
            // query only; the real translator accepts several "to" parameters and returns one
            // translation per language.
            translation.addProperty("text", SimSpeech.translate(request.get(i).getAsJsonObject().get("Text").getAsString(), to));
            translation.addProperty("to", to);
            JsonArray translations = new JsonArray();
            translations.add(translation);
            JsonObject item = new JsonObject();
            item.add("translations", translations);
            response.add(item);
        }
        return response;
    }

    private JsonObject chatCompletion(JsonObject request) {
        JsonArray messages = request.getAsJsonArray("messages");
        String question = "";
        for (int i = 0; i < messages.size(); i++) {
            JsonObject message = messages.get(i).getAsJsonObject();
            if ("user".equals(message.get("role").getAsString())) {
                question = message.get("content").getAsString();
            }
        }
        // Nothing is generated, unlike the real chat service: the reply quotes the last user
        // message and counts all messages, so a system message plus the user message "Hi" gives:
        // Answer to "Hi" (2 messages). With no user message the quote is empty.
        String answer = "Answer to \"" + question + "\" (" + messages.size() + " messages)";
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", answer);
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject usage = new JsonObject();
        // These counts are the character lengths of the question and the answer, not token counts
        // as the real service reports.
        usage.addProperty("prompt_tokens", question.length());
        usage.addProperty("completion_tokens", answer.length());
        usage.addProperty("total_tokens", question.length() + answer.length());
        JsonObject response = new JsonObject();
        // The id number comes from the same counter as orders and uploads, so chat ids skip
        // numbers whenever an order or upload happens in between.
        response.addProperty("id", "chatcmpl-" + orders.incrementAndGet());
        response.add("choices", choices);
        response.add("usage", usage);
        return response;
    }

    /** iFly's private chat: an OpenAI-style request and reply, each Base64 in the payload. */
    private JsonObject iflyChat(JsonObject request) {
        String encoded = request.getAsJsonObject("payload").getAsJsonObject("input").get("text").getAsString();
        JsonObject openAi = JsonParser.parseString(new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject output = new JsonObject();
        output.addProperty("text", Base64.encodeToString(gson.toJson(chatCompletion(openAi)).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        JsonObject payload = new JsonObject();
        payload.add("output", output);
        JsonObject header = new JsonObject();
        header.addProperty("code", 0);
        header.addProperty("message", "success");
        JsonObject response = new JsonObject();
        response.add("header", header);
        response.add("payload", payload);
        return response;
    }

    private JsonObject deepSeek(String history, String persona) {
        // history is a list of [user, reply] pairs with the last reply a bare None placeholder.
        JsonArray pairs = JsonParser.parseString(history.replace(", None]", ", null]").replace(",None]", ",null]")).getAsJsonArray();
        JsonArray last = pairs.get(pairs.size() - 1).getAsJsonArray();
        String question = last.get(0).getAsString();
        last.set(1, new com.google.gson.JsonPrimitive("[persona " + persona + "] " + question + " (turn " + pairs.size() + ")"));
        JsonObject response = new JsonObject();
        response.addProperty("persona", persona == null ? 0 : Integer.parseInt(persona));
        response.add("history", pairs);
        return response;
    }

    // ---- drawing: the picture's colour comes from the prompt; image understanding describes the
    // picture it is sent

    private JsonObject drawing(JsonObject body) {
        String prompt = body.get("prompt").getAsString();
        // Unlike the real image service, nothing is drawn from the prompt: the low 24 bits of its
        // hash pick a single colour, and dispatch later serves a 32x32 PNG of that colour from
        // this URL, so the same prompt always yields the same picture. revised_prompt simply
        // repeats the prompt unchanged.
        int rgb = prompt.hashCode() & 0xFFFFFF;
        JsonObject image = new JsonObject();
        image.addProperty("url", "http://" + server.getHostName() + ":" + server.getPort() + "/generated/" + Integer.toHexString(rgb) + ".png");
        image.addProperty("revised_prompt", prompt);
        JsonArray data = new JsonArray();
        data.add(image);
        JsonObject response = new JsonObject();
        response.addProperty("created", System.currentTimeMillis() / 1000);
        response.add("data", data);
        return response;
    }

    /** A 32x32 PNG in one colour. */
    public static byte[] png(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private class ImageSocket extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonArray messages = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("payload")
                    .getAsJsonObject("message").getAsJsonArray("text");
            String description = "no picture";
            String question = "";
            for (int i = 0; i < messages.size(); i++) {
                JsonObject message = messages.get(i).getAsJsonObject();
                String content = message.get("content").getAsString();
                if ("image".equals(message.get("content_type").getAsString())) {
                    description = describe(Base64.decode(content, Base64.DEFAULT));
                } else if ("user".equals(message.get("role").getAsString())) {
                    question = content;
                }
            }
            send(webSocket, "A " + description + ". ", 1);
            send(webSocket, "Asked: " + question + " (" + messages.size() + " messages)", 2);
        }

        private String describe(byte[] bytes) {
            try {
                java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
                if (image == null) {
                    return "picture of " + bytes.length + " bytes";
                }
                return image.getWidth() + "x" + image.getHeight() + " picture, colour #"
                        + String.format("%06x", image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF);
            } catch (IOException e) {
                return "picture of " + bytes.length + " bytes";
            }
        }

        private void send(WebSocket webSocket, String content, int status) {
            JsonObject header = new JsonObject();
            header.addProperty("code", 0);
            header.addProperty("message", "Success");
            JsonObject piece = new JsonObject();
            piece.addProperty("role", "assistant");
            piece.addProperty("content", content);
            JsonArray text = new JsonArray();
            text.add(piece);
            JsonObject choices = new JsonObject();
            choices.addProperty("status", status);
            choices.add("text", text);
            JsonObject payload = new JsonObject();
            payload.add("choices", choices);
            JsonObject frame = new JsonObject();
            frame.add("header", header);
            frame.add("payload", payload);
            webSocket.send(gson.toJson(frame));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }
    }

    // ---- usage server: registration, device usage, reports; trial grants are delivered once

    private JsonObject usage(String path, Map<String, String> form) {
        JsonObject response = new JsonObject();
        response.addProperty("code", 200);
        response.addProperty("msg", "ok");
        JsonObject data = new JsonObject();
        if (path.endsWith("isUserRegistered")) {
            data.addProperty("registered", true);
            data.addProperty("token", Integer.toHexString(form.getOrDefault("account", "").hashCode()));
        } else if (path.endsWith("grantTrialQuota")) {
            data.addProperty("is_delivered", true);
        } else if (path.endsWith("getDeviceUsage") || path.endsWith("usageReporting_V1")) {
            JsonObject usage = new JsonObject();
            usage.addProperty("duration_usage", 0);
            usage.addProperty("token_usage", 0);
            usage.addProperty("photo_usage", 0);
            JsonObject threshold = new JsonObject();
            threshold.addProperty("duration_threshold", 0);
            threshold.addProperty("token_threshold", 0);
            threshold.addProperty("photo_threshold", 0);
            JsonObject billing = new JsonObject();
            // Nothing was bought here: a metered device has nothing left.
            billing.addProperty("billing_model", 1);
            billing.addProperty("license_expires_at", 0);
            JsonObject device = new JsonObject();
            device.addProperty("mac", form.getOrDefault("mac", ""));
            data.add("usage", usage);
            data.add("threshold", threshold);
            data.add("billing", billing);
            data.add("device", device);
        }
        response.add("data", data);
        return response;
    }

    // ---- account and order server

    private JsonObject account(String path, Map<String, String> form, String token) {
        String user = form.getOrDefault("userName", "");
        String signedIn = token == null ? null : sessions.get(token);
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "sendVerify": {
                String code = String.format("%06d", random.nextInt(1000000));
                verifyCodes.put(user, code);
                return ok(new JsonObject());
            }
            case "register":
                if (passwords.containsKey(user)) return error(2002, "User already exists");
                if (!form.getOrDefault("vcode", "").equals(verifyCodes.get(user))) return error(2009, "Incorrect verification code");
                passwords.put(user, form.getOrDefault("password", ""));
                return ok(new JsonObject());
            case "forgetPwd":
                if (!passwords.containsKey(user)) return error(2003, "User does not exist");
                if (!form.getOrDefault("vcode", "").equals(verifyCodes.get(user))) return error(2009, "Incorrect verification code");
                passwords.put(user, form.getOrDefault("password", ""));
                return ok(new JsonObject());
            case "login": {
                if (!passwords.containsKey(user)) return error(2003, "User does not exist");
                boolean byCode = "2".equals(form.get("loginType"));
                boolean valid = byCode ? form.getOrDefault("vcode", "").equals(verifyCodes.get(user))
                        : passwords.get(user).equals(form.get("password"));
                if (!valid) return error(byCode ? 2009 : 2025, byCode ? "Incorrect verification code" : "Incorrect password");
                JsonObject data = new JsonObject();
                String session = Long.toHexString(random.nextLong());
                sessions.put(session, user);
                data.addProperty("token", session);
                data.add("userInfo", userInfo(user));
                return ok(data);
            }
            case "getOtherinfo": {
                if (signedIn == null) return error(1002, "token expired");
                JsonObject data = new JsonObject();
                data.add("userInfo", userInfo(signedIn));
                return ok(data);
            }
            case "editUserinfo":
                if (signedIn == null) return error(1002, "token expired");
                if (form.containsKey("nickName")) nickNames.put(signedIn, form.get("nickName"));
                return ok(new JsonObject());
            case "editPassword":
                if (signedIn == null) return error(1002, "token expired");
                if (!form.getOrDefault("oldPassword", "").equals(passwords.get(signedIn))) return error(2038, "Incorrect old password");
                passwords.put(signedIn, form.getOrDefault("newPassword", ""));
                return ok(new JsonObject());
            case "logout":
                if (token != null) sessions.remove(token);
                return ok(new JsonObject());
            case "logoff":
                if (signedIn == null) return error(1002, "token expired");
                passwords.remove(signedIn);
                sessions.values().removeIf(signedIn::equals);
                return ok(new JsonObject());
            case "TextReview": {
                // Blank text or text with a link does not pass.
                String text = form.getOrDefault("text", "");
                JsonObject data = new JsonObject();
                data.addProperty("result", text.isBlank() || text.contains("://") ? 1 : 0);
                return ok(data);
            }
            case "feedback":
                if (signedIn == null) return error(1002, "token expired");
                feedback.add(form.getOrDefault("content", "") + " / " + form.getOrDefault("contact", ""));
                return ok(new JsonObject());
            case "fileUpload":
            case "picUpload": {
                // The stored file is named by its upload number.
                JsonObject data = new JsonObject();
                data.addProperty(path.endsWith("picUpload") ? "path" : "url", "/uploads/" + orders.incrementAndGet());
                return ok(data);
            }
            case "getChargeList": {
                // Four plans {timeType (2 days, 3 months, 4 years, 1 for life), timeCount, price},
                // then the same four at the discount price.
                JsonArray list = new JsonArray();
                int[][] plans = {{3, 1, 30}, {3, 3, 88}, {4, 1, 298}, {1, 0, 598}};
                for (int i = 0; i < 2 * plans.length; i++) {
                    int[] plan = plans[i % plans.length];
                    boolean discount = i >= plans.length;
                    JsonObject charge = new JsonObject();
                    charge.addProperty("chargeId", String.valueOf(i + 1));
                    charge.addProperty("timeType", String.valueOf(plan[0]));
                    charge.addProperty("timeCount", plan[1]);
                    charge.addProperty("salePrice", String.valueOf(discount ? plan[2] * 8 / 10 : plan[2]));
                    charge.addProperty("oldPrice", String.valueOf(plan[2]));
                    charge.addProperty("isDiscount", discount ? "1" : "0");
                    list.add(charge);
                }
                JsonObject response = ok(null);
                response.add("data", list);
                return response;
            }
            case "getChargePayDataV2": {
                String orderId = "order-" + orders.incrementAndGet();
                orderCharges.put(orderId, form.getOrDefault("chargeId", ""));
                JsonObject payData = new JsonObject();
                // These fields take the shape of a WeChat Pay app request, but the app id, partner
                // id and prepay id are fixed or made up here, and the sign is not computed over
                // the other fields, so no real payment can start from them.
                payData.addProperty("appId", "wx-standin");
                payData.addProperty("partnerId", "standin");
                payData.addProperty("prepayId", "prepay-" + orderId);
                payData.addProperty("packageValue", "Sign=WXPay");
                payData.addProperty("nonceStr", Long.toHexString(random.nextLong()));
                payData.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                payData.addProperty("sign", "standin");
                JsonObject data = new JsonObject();
                data.addProperty("orderId", orderId);
                data.add("payData", payData);
                return ok(data);
            }
            case "getOrderInfo": {
                // No payment ever completes here.
                String orderId = form.getOrDefault("orderId", "");
                if (!orderCharges.containsKey(orderId)) return error(3101, "order does not exist");
                JsonObject data = new JsonObject();
                data.addProperty("orderId", orderId);
                data.addProperty("chargeId", orderCharges.get(orderId));
                data.addProperty("payStatus", 0);
                return ok(data);
            }
            case "videoList": {
                // The demo videos, numbered from 1 and each n seconds long; one page of them.
                int size = Integer.parseInt(form.getOrDefault("pageSize", "10"));
                int first = (Integer.parseInt(form.getOrDefault("pageIndex", "1")) - 1) * size + 1;
                JsonArray list = new JsonArray();
                for (int n = first; n < first + size && n <= DEMO_VIDEOS; n++) {
                    JsonObject video = new JsonObject();
                    video.addProperty("id", n);
                    video.addProperty("videoUrl", "http://" + server.getHostName() + ":" + server.getPort() + "/videos/" + n + ".mp4");
                    list.add(video);
                }
                JsonObject response = ok(null);
                response.add("data", list);
                return response;
            }
            case "isUserEligibleForTrial":
                return error(4001, "not eligible for a trial");
            default:
                return ok(new JsonObject());
        }
    }

    private static final int DEMO_VIDEOS = 3;

    /** An MP4 movie of the given length with no tracks: its ftyp box and a moov box holding only mvhd. */
    private static byte[] mp4(int seconds) {
        java.nio.ByteBuffer box = java.nio.ByteBuffer.allocate(24 + 116);
        box.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        box.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        // version and flags, creation and modification times, timescale (ms), duration, rate 1.0, volume 1.0
        box.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            box.putInt(m); // the identity matrix
        }
        return box.put(new byte[24]).putInt(1).array(); // pre-defined, next track id
    }

    private JsonObject userInfo(String user) {
        JsonObject info = new JsonObject();
        info.addProperty("uid", Integer.toString(Math.abs(user.hashCode())));
        info.addProperty("uuid", Integer.toHexString(user.hashCode()));
        info.addProperty("userName", user);
        info.addProperty("nickName", nickNames.getOrDefault(user, user.contains("@") ? user.substring(0, user.indexOf('@')) : user));
        if (user.contains("@")) info.addProperty("email", user);
        return info;
    }

    // ---- TTS WebSocket: the request text comes back as stand-in speech in two frames

    private class TtsSocket extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            String words = new String(Base64.decode(request.getAsJsonObject("data").get("text").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8);
            byte[] audio = SimSpeech.encode(words);
            int half = audio.length / 2 & ~1;
            send(webSocket, java.util.Arrays.copyOfRange(audio, 0, half), 1);
            send(webSocket, java.util.Arrays.copyOfRange(audio, half, audio.length), 2);
        }

        private void send(WebSocket webSocket, byte[] audio, int status) {
            JsonObject data = new JsonObject();
            data.addProperty("audio", Base64.encodeToString(audio, Base64.NO_WRAP));
            data.addProperty("status", status);
            JsonObject frame = new JsonObject();
            frame.addProperty("code", 0);
            frame.addProperty("message", "success");
            frame.add("data", data);
            webSocket.send(gson.toJson(frame));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        }
    }

    // ---- iFly IST WebSocket (speech recognition): each utterance heard in the audio frames is one
    // finished sentence; status 2 ends the session

    private class IstSocket extends WebSocketListener {
        private final SimSpeech.Decoder decoder = new SimSpeech.Decoder();
        private final String sid = "ist" + Long.toHexString(random.nextLong());

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject data = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("data");
            String audio = data.has("audio") ? data.get("audio").getAsString() : "";
            for (String words : decoder.feed(Base64.decode(audio, Base64.DEFAULT))) {
                JsonObject cw = new JsonObject();
                cw.addProperty("w", words);
                cw.addProperty("rl", "0");
                JsonArray cws = new JsonArray();
                cws.add(cw);
                JsonObject ws = new JsonObject();
                ws.add("cw", cws);
                JsonArray wsArray = new JsonArray();
                wsArray.add(ws);
                JsonObject result = new JsonObject();
                result.add("ws", wsArray);
                result.addProperty("sub_end", true);
                result.addProperty("ls", false);
                JsonObject out = new JsonObject();
                out.add("result", result);
                out.addProperty("status", 1);
                JsonObject frame = new JsonObject();
                frame.addProperty("code", 0);
                frame.addProperty("message", "success");
                frame.addProperty("sid", sid);
                frame.add("data", out);
                webSocket.send(gson.toJson(frame));
            }
            if (data.has("status") && data.get("status").getAsInt() == 2) {
                webSocket.close(1000, "end");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }
    }

    // ---- helpers

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        if (body == null || body.isEmpty() || body.startsWith("{") || body.startsWith("[")) {
            return map;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private JsonObject ok(JsonObject data) {
        JsonObject response = new JsonObject();
        response.addProperty("errorCode", 0);
        response.addProperty("message", "success");
        if (data != null) response.add("data", data);
        return response;
    }

    private JsonObject error(int code, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("errorCode", code);
        response.addProperty("message", message);
        return response;
    }

    private MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }
}
