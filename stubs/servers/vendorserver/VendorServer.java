// Stand-in for the maker's account and product server (the vendor's "/index.php/home/..." API that
// ElephantNoseService calls; no copy of it can be had). It runs on loopback with okhttp's
// MockWebServer and keeps everything in memory: accounts (a phone with area code and/or an email,
// each a login name),
// verify codes, sessions, profiles, uploaded pictures, products with their firmware files.
// A verify code "sent" by the server is kept in an inbox the test reads, as the user reads an SMS.
package vendorserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class VendorServer {
    /** Error codes of the API; 0 is success. */
    public static final int TOKEN_INVALID = 10001, ACCOUNT_EXISTS = 10002, ACCOUNT_NOT_FOUND = 10003,
            WRONG_PASSWORD = 10004, WRONG_CODE = 10005, MISSING_PARAMETER = 10006, PRODUCT_NOT_FOUND = 10007;

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();       // login name key -> account
    private final Map<String, Account> sessions = new HashMap<>();       // token -> account
    private final Map<String, String> inbox = new HashMap<>();           // account key -> last code
    private final Map<String, byte[]> files = new HashMap<>();           // path -> bytes
    private final Map<String, JsonObject> products = new HashMap<>();    // pid -> product info
    private int nextUid = 10001;

    private static final class Account {
        String uid, userName, password, nickName = "", iconUrl = "";
        String areaCode = "", phone = "", email = "";
    }

    public VendorServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (VendorServer.this) {
                    return handle(request);
                }
            }
        });
    }

    public void start() throws IOException {
        server.start();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** The root the app's base URL is pointed at. */
    public String url() {
        return server.url("/").toString();
    }

    /** The last verify code sent to this phone (with area code) or email. */
    public synchronized String lastCode(String areaCode, String userName) {
        return inbox.get(key(areaCode, userName));
    }

    /**
     * Puts a product with its latest firmware; each file is (type, content), served as the image a
     * device takes: the version in ASCII and a zero byte, then the content.
     */
    public synchronized void putProduct(int pid, String firmwareVersion, Map<String, byte[]> firmware) {
        JsonObject info = new JsonObject();
        info.addProperty("firmwareVersion", firmwareVersion);
        info.addProperty("firmwareNum", String.valueOf(firmware.size()));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (Map.Entry<String, byte[]> file : firmware.entrySet()) {
            String path = "/files/fw_" + pid + "_" + file.getKey() + ".bin";
            files.put(path, new Buffer().writeUtf8(firmwareVersion).writeByte(0).write(file.getValue()).readByteArray());
            JsonObject item = new JsonObject();
            item.addProperty("type", file.getKey());
            item.addProperty("url", server.url(path).toString());
            list.add(item);
        }
        info.add("firmwareList", list);
        products.put(String.valueOf(pid), info);
    }

    private static String key(String areaCode, String userName) {
        // An email needs no area code; a phone number is unique only with its area code.
        return userName != null && userName.contains("@") ? userName : (areaCode == null ? "" : areaCode) + "-" + userName;
    }

    private MockResponse handle(RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath();
        if ("GET".equals(request.getMethod()) && files.containsKey(path)) {
            return new MockResponse().setBody(new Buffer().write(files.get(path)));
        }
        String contentType = request.getHeader("Content-Type");
        Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                ? parseForm(request.getBody().readUtf8()) : new HashMap<>();
        String route = path.replaceFirst("^/index\\.php/home/", "");
        switch (route) {
            case "account/sendVerify": return sendVerify(form);
            case "account/register": return register(form);
            case "account/login": return login(form);
            case "account/forgetPwd": return forgetPwd(form);
            case "Product/getProductInfo": return productInfo(form);
            default: break;
        }
        // Everything below needs a session.
        Account account = sessionAccount(request.getHeader("token"));
        if (account == null) {
            return new MockResponse().setResponseCode(401).setBody(result(TOKEN_INVALID, "token invalid", null));
        }
        switch (route) {
            case "user/logout":
                sessions.remove(request.getHeader("token"));
                return ok(null);
            case "user/getOtherinfo": return userInfo(account, form);
            case "user/editUserinfo":
                if (form.containsKey("nickName")) account.nickName = form.get("nickName");
                if (form.containsKey("iconUrl")) account.iconUrl = form.get("iconUrl");
                return ok(null);
            case "user/editPassword":
                if (!account.password.equals(form.get("oldPassword"))) return fail(WRONG_PASSWORD, "wrong password");
                account.password = form.get("newPassword");
                return ok(null);
            case "user/editAccount": return editAccount(account, form);
            case "user/logoff":
                accounts.values().removeIf(a -> a == account);
                sessions.values().removeIf(a -> a == account);
                return ok(null);
            case "system/picUpload": return upload(request);
            case "third/getLoginSign": return loginSign(account);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private Account sessionAccount(String token) {
        return token == null ? null : sessions.get(token);
    }

    private MockResponse sendVerify(Map<String, String> form) {
        String userName = form.get("userName");
        if (isEmpty(userName) || isEmpty(form.get("vcodeType"))) return fail(MISSING_PARAMETER, "missing parameter");
        String accountKey = key(form.get("areaCode"), userName);
        boolean exists = accounts.containsKey(accountKey);
        // Type 1 registers a new account, 2 resets the password of an existing one, 3 moves an
        // account to this phone or email, which must be free.
        switch (form.get("vcodeType")) {
            case "1":
            case "3":
                if (exists) return fail(ACCOUNT_EXISTS, "account exists");
                break;
            case "2":
                if (!exists) return fail(ACCOUNT_NOT_FOUND, "account not found");
                break;
            default:
                return fail(MISSING_PARAMETER, "unknown code type");
        }
        inbox.put(accountKey, String.format("%06d", random.nextInt(1_000_000)));
        return ok(null);
    }

    private boolean codeMatches(String accountKey, String code) {
        String expected = inbox.get(accountKey);
        if (expected == null || !expected.equals(code)) return false;
        inbox.remove(accountKey);
        return true;
    }

    private MockResponse register(Map<String, String> form) {
        String userName = form.get("userName"), password = form.get("password");
        if (isEmpty(userName) || isEmpty(password)) return fail(MISSING_PARAMETER, "missing parameter");
        String accountKey = key(form.get("areaCode"), userName);
        if (accounts.containsKey(accountKey)) return fail(ACCOUNT_EXISTS, "account exists");
        if (!codeMatches(accountKey, form.get("vcode"))) return fail(WRONG_CODE, "wrong verify code");
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.userName = userName;
        account.password = password;
        setLoginName(account, form.get("areaCode"), userName);
        return ok(null);
    }

    private MockResponse login(Map<String, String> form) {
        Account account = accounts.get(key(form.get("areaCode"), form.get("userName")));
        if (account == null) return fail(ACCOUNT_NOT_FOUND, "account not found");
        if (!account.password.equals(form.get("password"))) return fail(WRONG_PASSWORD, "wrong password");
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("userInfo", userJson(account));
        return ok(data);
    }

    private MockResponse forgetPwd(Map<String, String> form) {
        String accountKey = key(form.get("areaCode"), form.get("userName"));
        Account account = accounts.get(accountKey);
        if (account == null) return fail(ACCOUNT_NOT_FOUND, "account not found");
        String password = form.get("password");
        if (isEmpty(password) || !password.equals(form.get("surePassword"))) return fail(MISSING_PARAMETER, "passwords differ");
        if (!codeMatches(accountKey, form.get("vcode"))) return fail(WRONG_CODE, "wrong verify code");
        account.password = password;
        return ok(null);
    }

    private MockResponse userInfo(Account self, Map<String, String> form) {
        Account account = self;
        String uid = form.get("uid");
        if (uid != null && !uid.equals(self.uid)) {
            account = accounts.values().stream().filter(a -> uid.equals(a.uid)).findFirst().orElse(null);
            if (account == null) return fail(ACCOUNT_NOT_FOUND, "account not found");
        }
        JsonObject data = new JsonObject();
        data.add("userInfo", userJson(account));
        return ok(data);
    }

    private MockResponse editAccount(Account account, Map<String, String> form) {
        String userName = form.get("userName");
        if (isEmpty(userName)) return fail(MISSING_PARAMETER, "missing parameter");
        String newKey = key(form.get("areaCode"), userName);
        if (accounts.containsKey(newKey)) return fail(ACCOUNT_EXISTS, "account exists");
        if (!codeMatches(newKey, form.get("vcode"))) return fail(WRONG_CODE, "wrong verify code");
        // The new phone or email replaces the old one of its kind; the other stays a login name.
        accounts.remove(userName.contains("@") ? key("", account.email) : key(account.areaCode, account.phone));
        setLoginName(account, form.get("areaCode"), userName);
        return ok(null);
    }

    private void setLoginName(Account account, String areaCode, String userName) {
        if (userName.contains("@")) {
            account.email = userName;
        } else {
            account.areaCode = areaCode == null ? "" : areaCode;
            account.phone = userName;
        }
        accounts.put(key(areaCode, userName), account);
    }

    private MockResponse upload(RecordedRequest request) {
        byte[] body = request.getBody().readByteArray();
        String path = "/files/pic_" + UUID.randomUUID() + ".jpg";
        files.put(path, body);
        JsonObject data = new JsonObject();
        data.addProperty("path", server.url(path).toString());
        return ok(data);
    }

    private MockResponse productInfo(Map<String, String> form) {
        JsonObject info = products.get(form.get("pid"));
        return info == null ? fail(PRODUCT_NOT_FOUND, "product not found") : ok(info);
    }

    /** A login signature the Claw backend checks: HMAC-SHA1 over user id, time and nonce. */
    private MockResponse loginSign(Account account) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        JsonObject data = new JsonObject();
        data.addProperty("public_key", "vendor-stand-in");
        data.addProperty("user_id", account.uid);
        data.addProperty("timestamp", timestamp);
        data.addProperty("nonce", nonce);
        data.addProperty("sign", sign(account.uid + timestamp + nonce));
        return ok(data);
    }

    /** The vendor's login signature; the Claw plugin server (ClawPluginServerStandIn) checks it with the same key. */
    public static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec("vendor-stand-in-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject userJson(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", account.uid);
        user.addProperty("userName", account.userName);
        user.addProperty("nickName", account.nickName);
        user.addProperty("iconUrl", account.iconUrl);
        user.addProperty("email", account.email);
        user.addProperty("phone", account.phone);
        return user;
    }

    private MockResponse ok(JsonObject data) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(result(0, "success", data));
    }

    private MockResponse fail(int code, String message) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(result(code, message, null));
    }

    private String result(int code, String message, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", code);
        body.addProperty("message", message);
        if (data != null) body.add("data", data);
        return gson.toJson(body);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
