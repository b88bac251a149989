/*
 * Runs a chat about images over a WebSocket. A picked or received image opens a session, and each
 * question is sent with every earlier message of that session so the model keeps context. itemMap
 * holds the rows shown in the list, in insertion order, while sessionMessages holds the same turns
 * in the request format; startChat, the socket callbacks and fail all change them under this
 * object's lock. A question adds a user row and a placeholder answer row, and request then streams
 * the reply into the placeholder until the final frame. The list can be saved to and restored from
 * SpUtil, replies can be read aloud through TTSManager, and questions can be spoken through the
 * ASR model.
 */
package com.selviro.ai.viewmodel;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selviro.ai.R;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.constant.Key;
import com.selviro.ai.constant.ServerConfig;
import com.selviro.ai.data.AIChatImageUnderstandingListItem;
import com.selviro.ai.data.ASRData;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.model.ASRModel;
import com.selviro.ai.model.ASRModelImplIf;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.SpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * AI image understanding with the iFly Spark image model: a question about an image (sent with the
 * image, base64) and follow-up questions in the same session. Replies stream in and can be read
 * aloud. Role 0 rows are the user's, role 1 the AI's; type 1 rows are images.
 */
public class AIImageUnderstandingViewModel extends ViewModel {

    public static final String TAG = "AIImageUnderstandingViewModel";
    private static final String CACHE_KEY = "ai_image_understanding_cache";
    private static final String IMAGE_DIR = "ai_image_understanding";
    /**
     * Error code of the image model when the session's context is full.
     */
    private static final int CODE_CONTEXT_LIMIT = 10907;
    /**
     * Static, so setBaseUrl changes it for every instance; it is read in each request, so a change
     * applies from the next question on, after ServerConfig.resolve.
     */
    private static String baseUrl = "wss://spark-api.cn-huabei-1.xf-yun.com/v2.1/image";

    /**
     * One client per ViewModel; each question opens a new socket on it.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final ASRModel asrModel = new ASRModelImplIf();
    /**
     * Keyed by sid; the LinkedHashMap's insertion order is the list order, and putting an existing
     * sid replaces that row in its original place.
     */
    private final Map<String, AIChatImageUnderstandingListItem> itemMap = new LinkedHashMap<>();
    /**
     * Messages of the current session in the model's format: the image first, then the turns.
     */
    private final JsonArray sessionMessages = new JsonArray();
    private final MutableLiveData<List<AIChatImageUnderstandingListItem>> aiChatListLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> aiChatEndLiveData = new MutableLiveData<>();
    private final MutableLiveData<AIChatImageUnderstandingListItem> aiChatListItemPlayStateChangeLiveData = new MutableLiveData<>();
    private MutableLiveData<ASRData> asrDataLiveData;
    /**
     * Volatile because onFailure reads it on a socket thread without the lock; it is true from
     * startChat until the last frame or a failure.
     */
    private volatile boolean isChatting;
    /**
     * Only the latest socket is kept, and onCleared cancels it.
     */
    private WebSocket webSocket;
    /**
     * Sid of the answer being read aloud, null when nothing plays.
     */
    private String playingSid;

    /**
     * Points the image model at another server (a test's stand-in).
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (webSocket != null) {
            webSocket.cancel();
        }
        asrModel.onClean();
        stopTTS();
    }

    public MutableLiveData<List<AIChatImageUnderstandingListItem>> getAiChatListLiveData() {
        return aiChatListLiveData;
    }

    public MutableLiveData<String> getAiChatEndLiveData() {
        return aiChatEndLiveData;
    }

    public MutableLiveData<AIChatImageUnderstandingListItem> getAiChatListItemPlayStateChangeLiveData() {
        return aiChatListItemPlayStateChangeLiveData;
    }

    public MutableLiveData<ASRData> getAsrDataLiveData() {
        // The ASR listener is set on the first call only, so results that arrive before anyone
        // asks for this LiveData are not delivered.
        if (asrDataLiveData == null) {
            asrDataLiveData = new MutableLiveData<>();
            asrModel.setASRTextListener(data -> asrDataLiveData.postValue(data));
        }
        return asrDataLiveData;
    }

    public void startASR() {
        // The ASR language follows the app language: Chinese gives "zh_cn", anything else "en_us".
        asrModel.startASR(MultiLanguageUtil.isChinese(ContextUtil.getAppContext()) ? "zh_cn" : "en_us");
    }

    public void stopASR() {
        asrModel.stopASR();
    }

    public boolean isChatting() {
        return isChatting;
    }

    public synchronized void fetchCacheList() {
        // sessionMessages is not touched here, so a restored list has no session messages behind
        // it; an empty cache or a parse that gives null leaves the list as it is.
        String json = SpUtil.getInstance().getString(CACHE_KEY, "");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<AIChatImageUnderstandingListItem> items = GsonUtil.fromJson(json, new TypeToken<List<AIChatImageUnderstandingListItem>>() {
        }.getType());
        if (items == null) {
            return;
        }
        for (AIChatImageUnderstandingListItem item : items) {
            // A saved playing state means nothing after a restore.
            item.setPlaying(false);
            // A restored conversation has no session on the server: the next question goes with
            // the last image again.
            item.setCanSendText(false);
            // A row whose sid is already in itemMap is replaced in place.
            itemMap.put(item.getSid(), item);
        }
        postList();
    }

    public synchronized void savaCacheList() {
        // An empty list is never written, so the last saved list stays in storage until
        // clearCacheList.
        if (itemMap.isEmpty()) {
            return;
        }
        SpUtil.getInstance().putString(CACHE_KEY, GsonUtil.toJson(new ArrayList<>(itemMap.values()),
                new TypeToken<List<AIChatImageUnderstandingListItem>>() {
                }.getType()));
    }

    public synchronized void clearCacheList() {
        // The empty string is what fetchCacheList treats as no cache.
        SpUtil.getInstance().putString(CACHE_KEY, "");
        itemMap.clear();
        // Removes entries from the front one by one, emptying the same final array in place.
        while (sessionMessages.size() > 0) {
            sessionMessages.remove(0);
        }
        postList();
    }

    /**
     * Adds a picked image to the conversation; the next question is asked about it.
     */
    public synchronized void startChatPre(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        addImageItem(imagePath);
        postList();
    }

    /**
     * Asks about the image in the file (a new session).
     */
    public boolean startChatByFile(boolean isNewSession, String text, String filePath) {
        // Reads the whole file into memory; a missing or unreadable file is logged and gives
        // false, with no row added, and no image row is added here either.
        try (InputStream in = new FileInputStream(filePath)) {
            return startChat(isNewSession, text, in.readAllBytes(), false);
        } catch (IOException e) {
            LogUtil.error(TAG, "read image error " + e);
            return false;
        }
    }

    /**
     * Sends a question. A new session starts with the given image (shown in the list first when
     * it came by command); otherwise the question continues the current session. Refused (false)
     * while a reply is still coming.
     */
    public synchronized boolean startChat(boolean isNewSession, String text, byte[] image, boolean isAddImageItem) {
        // The check here and the set of isChatting below happen under the same lock, so two calls
        // at once cannot both start a reply.
        if (isChatting || TextUtils.isEmpty(text)) {
            return false;
        }
        if (isNewSession) {
            // A new session needs an image; without one nothing is added and false is returned.
            if (image == null || image.length == 0) {
                return false;
            }
            if (isAddImageItem) {
                String path = saveImage(image);
                // If saving fails the question is still sent, only without an image row.
                if (path != null) {
                    addImageItem(path);
                }
            }
            // The old session is dropped so the new image becomes the first message.
            while (sessionMessages.size() > 0) {
                sessionMessages.remove(0);
            }
            // NO_WRAP keeps the base64 on a single line inside the JSON string.
            sessionMessages.add(message("user", Base64.encodeToString(image, Base64.NO_WRAP), "image"));
        }
        long now = System.currentTimeMillis();
        // Question and answer share the time and text hash and differ only by the leading "0" or
        // "1": at now 5000 with text "hi" (hash 3329) the sids are "050003329" and "150003329".
        // The same text asked in the same millisecond gives the same sids and replaces the earlier
        // rows.
        AIChatImageUnderstandingListItem question = new AIChatImageUnderstandingListItem("0" + now + text.hashCode(), 0, text);
        itemMap.put(question.getSid(), question);
        sessionMessages.add(message("user", text, "text"));
        AIChatImageUnderstandingListItem answer = new AIChatImageUnderstandingListItem("1" + now + text.hashCode(), 1,
                ContextUtil.getAppContext().getString(R.string.ysai_generating_content));
        itemMap.put(answer.getSid(), answer);
        postList();
        // Set before request, so a fail inside request, such as a signing error, clears it again.
        isChatting = true;
        request(answer);
        return true;
    }

    private void request(AIChatImageUnderstandingListItem answer) {
        String url;
        try {
            // Any error building the signed URL fails the turn at once with the generic text, and
            // no socket is opened.
            url = authUrl(ServerConfig.resolve(baseUrl), Key.getIflyApiKey(), Key.getIflyApiSecret());
        } catch (Exception e) {
            fail(answer, -1);
            return;
        }
        JsonObject body = new JsonObject();
        JsonObject header = new JsonObject();
        header.addProperty("app_id", Key.getIflyAppId());
        body.add("header", header);
        JsonObject chat = new JsonObject();
        chat.addProperty("domain", "imagev3");
        chat.addProperty("max_tokens", 2048);
        JsonObject parameter = new JsonObject();
        parameter.add("chat", chat);
        body.add("parameter", parameter);
        JsonObject messageObj = new JsonObject();
        // Copied under the lock because the body is only sent later in onOpen; the copy keeps
        // messages appended meanwhile out of this request.
        synchronized (this) {
            messageObj.add("text", sessionMessages.deepCopy());
        }
        JsonObject payload = new JsonObject();
        payload.add("message", messageObj);
        body.add("payload", payload);
        // Collects the reply across frames; each frame brings only its new text.
        StringBuilder reply = new StringBuilder();
        // newWebSocket returns at once, and the listener runs later on OkHttp's threads, which is
        // why it takes the lock itself.
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(@NonNull WebSocket ws, @NonNull Response response) {
                // The whole request goes out as one text frame once the socket is open.
                ws.send(body.toString());
            }

            @Override
            public void onMessage(@NonNull WebSocket ws, @NonNull String text) {
                JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                JsonObject head = json.getAsJsonObject("header");
                int code = head.get("code").getAsInt();
                // A non-zero header code ends the turn with that code; 10907, for example, marks
                // the answer as the context-limit error.
                if (code != 0) {
                    fail(answer, code);
                    ws.close(1000, null);
                    return;
                }
                JsonObject choices = json.getAsJsonObject("payload").getAsJsonObject("choices");
                // Appends every content piece of this frame in order.
                for (int i = 0; i < choices.getAsJsonArray("text").size(); i++) {
                    reply.append(choices.getAsJsonArray("text").get(i).getAsJsonObject().get("content").getAsString());
                }
                synchronized (AIImageUnderstandingViewModel.this) {
                    // The row shows the whole reply so far, not just the newest piece.
                    answer.setMsg(reply.toString());
                    postList();
                }
                // status 2: the last frame of the reply.
                if (choices.get("status").getAsInt() == 2) {
                    synchronized (AIImageUnderstandingViewModel.this) {
                        // The reply joins the session only when complete, so a follow-up question
                        // carries it as context.
                        sessionMessages.add(message("assistant", reply.toString(), "text"));
                        answer.setCanSendText(true);
                        isChatting = false;
                        postList();
                    }
                    // Posted after the lock is released and carries the answer's sid.
                    aiChatEndLiveData.postValue(answer.getSid());
                    ws.close(1000, null);
                }
            }

            @Override
            public void onFailure(@NonNull WebSocket ws, @NonNull Throwable t, Response response) {
                LogUtil.error(TAG, "image chat failure " + t);
                // Only a turn still running is failed; a socket failure after the last frame or
                // after fail leaves the answer as it is.
                if (isChatting) {
                    fail(answer, -1);
                }
            }
        });
    }

    /**
     * Ends the turn: -1 stands for local or transport errors and shows the generic error text,
     * while any other code is a server code that ErrorCode turns into text.
     */
    private synchronized void fail(AIChatImageUnderstandingListItem answer, int code) {
        isChatting = false;
        answer.setMsg(code == -1 ? ContextUtil.getAppContext().getString(R.string.ysai_generate_error_content)
                : ErrorCode.getCodeStr(ContextUtil.getAppContext(), code));
        answer.setMaxChatLimitError(code == CODE_CONTEXT_LIMIT);
        // The failed turn is not part of the session.
        if (sessionMessages.size() > 0) {
            // The last entry is this turn's question, because the assistant entry is only added on
            // success; for a new session the image entry before it stays.
            sessionMessages.remove(sessionMessages.size() - 1);
        }
        postList();
    }

    /**
     * Builds one session entry, for example role "user", content "hi", content_type "text".
     */
    private static JsonObject message(String role, String content, String contentType) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", content);
        message.addProperty("content_type", contentType);
        return message;
    }

    /**
     * Called only by startChatPre and startChat, which hold the lock; the sid is "img" plus the
     * current millis, and type 1 marks the row as an image.
     */
    private void addImageItem(String path) {
        AIChatImageUnderstandingListItem item = new AIChatImageUnderstandingListItem("img" + System.currentTimeMillis(), 0, "");
        item.setType(1);
        item.setFilePath(path);
        itemMap.put(item.getSid(), item);
    }

    private static String saveImage(byte[] image) {
        // Kept in the app's files directory so the path still works when the list is restored.
        File dir = new File(ContextUtil.getAppContext().getFilesDir(), IMAGE_DIR);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        // Named by the current millis and given ".jpg" whatever format the bytes are.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.error(TAG, "save image error " + e);
            return null;
        }
    }

    private void postList() {
        // Posts a copy so observers never see later changes to itemMap; postValue works from any
        // thread, and only the latest value before the main thread runs is delivered.
        aiChatListLiveData.postValue(new ArrayList<>(itemMap.values()));
    }

    /**
     * Signed connection URL of the iFly web APIs (HMAC-SHA256 over host, date and request line).
     */
    private static String authUrl(String wsUrl, String apiKey, String apiSecret) throws Exception {
        URL url = new URL(wsUrl.replaceFirst("^ws", "http"));
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        // Locale.US and GMT keep the day and month names English and the zone fixed, as the date
        // header format needs.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        String preStr = "host: " + url.getHost() + "\n" + "date: " + date + "\n" + "GET " + url.getPath() + " HTTP/1.1";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String sha = Base64.encodeToString(mac.doFinal(preStr.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String authorization = String.format("api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"",
                apiKey, "hmac-sha256", "host date request-line", sha);
        String authBase64 = Base64.encodeToString(authorization.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The base64 and the date contain characters such as '+', '=', spaces and commas, so both
        // are URL-encoded; the host is appended as it is.
        return wsUrl + "?authorization=" + java.net.URLEncoder.encode(authBase64, "UTF-8")
                + "&date=" + java.net.URLEncoder.encode(date, "UTF-8") + "&host=" + url.getHost();
    }

    /**
     * Reads a reply aloud; the previous reading stops first.
     */
    public synchronized void playTTS(String sid) {
        // Stops first, so an unknown sid or an empty message still ends the current reading.
        stopTTS();
        AIChatImageUnderstandingListItem item = itemMap.get(sid);
        if (item == null || TextUtils.isEmpty(item.getMsg())) {
            return;
        }
        playingSid = sid;
        // One listener per reading, and it removes itself at the end so listeners do not pile up.
        TTSManager.getInstance().addTTSCallbackListener(new TTSManager.TTSCallbackListener() {
            @Override
            public void onPlayStart(String tag) {
                setPlaying(item, true);
            }

            @Override
            public void onPlayEnd(String tag) {
                TTSManager.getInstance().removeTTSCallbackListener(this);
                setPlaying(item, false);
            }
        });
        // The TTS language codes are "cn" and "en", unlike the ASR codes.
        TTSManager.getInstance().playTTSNoQueue(sid, item.getMsg(), MultiLanguageUtil.isChinese(ContextUtil.getAppContext()) ? "cn" : "en");
    }

    public synchronized void stopTTS() {
        if (playingSid == null) {
            return;
        }
        AIChatImageUnderstandingListItem item = itemMap.get(playingSid);
        // Cleared before stopping, so a second stopTTS returns at once.
        playingSid = null;
        TTSManager.getInstance().stopTTS(null);
        if (item != null) {
            setPlaying(item, false);
        }
    }

    private void setPlaying(AIChatImageUnderstandingListItem item, boolean playing) {
        // Posts only on a real change, so repeated stops do not notify twice.
        if (item.isPlaying() == playing) {
            return;
        }
        item.setPlaying(playing);
        aiChatListItemPlayStateChangeLiveData.postValue(item);
    }
}
