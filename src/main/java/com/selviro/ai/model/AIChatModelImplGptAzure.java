/*
 * Keeps one chat transcript in an insertion-ordered map keyed by sid, stored as JSON under the
 * same fixed key as AIChatModelImplGpt, and passes each request to an LLMModel created in the
 * constructor. chat will not start while that model reports it is chatting; otherwise it saves the
 * sid in currentChatTag and sends a system prompt, the last three stored items and the new
 * message. When the model reports a result with state 2, it stores the reply under that tag, fires
 * the end event and records token usage; on an error it forwards the error and ends the chat.
 * isChatting and onClean both go to the model.
 */
package com.selviro.ai.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Azure GPT模型实现
 */
public class AIChatModelImplGptAzure implements AIChatModel {
    public static final String TAG = "AIChatModelImplGptAzure";

    private final Map<String, AIChatListItem> aiChatListItemMap = new LinkedHashMap<>();
    /**
     * Sends the requests; its listeners are set once in the constructor.
     */
    private final LLMModel llmModel;

    private IDataCallback<List<AIChatListItem>> chatListListener;
    private IDataCallback<String> chatEndListener;
    private IDataCallback<ErrorMsg> errorListener;

    /**
     * Sid of the pending chat. chat sets it and a reply or error clears it, so results that arrive
     * while it is null are not stored.
     */
    private String currentChatTag;

    public AIChatModelImplGptAzure() {
        llmModel = new LLMModelImplGptAzure();
        // Listeners are set before any chat, since the model reports back only through them.
        initLLM();
    }

    private void initLLM() {
        llmModel.setLLMTextListener(data -> {
            // Results in any other state are ignored.
            if (data.getState() == 2) {
                String content = data.getText();
                LogUtil.debug(TAG, "LLM reply: " + content);
                if (content != null && currentChatTag != null) {
                    // Removing first keeps addChatMsg from appending the reply to an item with
                    // this sid, and it moves the sid to the end of the order.
                    aiChatListItemMap.remove(currentChatTag);
                    addChatMsg(currentChatTag, 1, content);
                    notifyChatEnded(currentChatTag);
                    // Cleared so a later result without a new chat is not stored.
                    currentChatTag = null;
                    // 记录token用量
                    if (data.getTotalTokens() > 0) {
                        UsageStatisticsManager.getInstance().recordToken(6, data.getTotalTokens());
                    }
                }
            }
        });

        // Errors are logged, passed to the registered error listener, and end the pending chat.
        llmModel.setErrorListener(errorMsg -> {
            LogUtil.error(TAG, "LLM error: " + errorMsg.getMessage());
            if (errorListener != null) {
                errorListener.onResult(errorMsg);
            }
            // The tag is read and cleared before notifying, so the end event names the failed
            // chat; with no pending tag, notifyChatEnded does nothing.
            String tag = currentChatTag;
            currentChatTag = null;
            notifyChatEnded(tag);
        });
    }

    @Override
    public void onClean() {
        // Hands off to the model's stopChat; currentChatTag is left as it is.
        llmModel.stopChat();
    }

    @Override
    public void fetchCacheList() {
        // The same key as the Gpt model, so both read and write one stored transcript.
        String json_str = SpUtil.getInstance().getString(SpConstant.AI_CHAT_CACHE, "");
        if (TextUtils.isEmpty(json_str)) return;
        List<AIChatListItem> list = GsonUtil.fromJson(json_str, new TypeToken<List<AIChatListItem>>() {
        }.getType());
        for (AIChatListItem item : list) {
            aiChatListItemMap.put(item.getSid(), item);
        }
        notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
    }

    @Override
    public void saveCacheList() {
        List<AIChatListItem> list = new ArrayList<>(aiChatListItemMap.values());
        // An empty map leaves stored data untouched.
        if (list.isEmpty()) return;
        String json_str = GsonUtil.toJson(list, new TypeToken<List<AIChatListItem>>() {
        }.getType());
        SpUtil.getInstance().putString(SpConstant.AI_CHAT_CACHE, json_str);
    }

    @Override
    public void clearCacheList() {
        aiChatListItemMap.clear();
        SpUtil.getInstance().putString(SpConstant.AI_CHAT_CACHE, "");
        notifyChatList(new ArrayList<>());
    }

    @Override
    public boolean isStream() {
        return false;
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> callback) {
        this.errorListener = callback;
    }

    @Override
    public boolean isChatting() {
        // Taken from the model rather than a local flag.
        return llmModel.isChatting();
    }

    @Override
    public synchronized boolean chat(final String sid, String msg) {
        // Returns false with nothing changed while the model is busy, so a second chat cannot
        // overwrite currentChatTag.
        if (llmModel.isChatting()) return false;
        currentChatTag = sid;
        List<ChatGptMessages> messagesDtoList = new ArrayList<>();
        ChatGptMessages messagesDtoSystem = new ChatGptMessages("system", "You are a assistant.");
        ChatGptMessages messagesDtoUser = new ChatGptMessages("user", msg);
        messagesDtoList.add(messagesDtoSystem);

        List<AIChatListItem> chatHistoryList = new ArrayList<>(aiChatListItemMap.values());
        int listSize = chatHistoryList.size();
        // At most the last three items: with 5 stored, indices 2, 3 and 4 are sent.
        int startIndex = Math.max(0, listSize - 3);

        for (int i = startIndex; i < listSize; i++) {
            AIChatListItem chatHistory = chatHistoryList.get(i);
            // 角色0为用户, 其余为AI
            if (chatHistory.getRole() == 0) {
                messagesDtoList.add(new ChatGptMessages("user", chatHistory.getMsg()));
            } else {
                messagesDtoList.add(new ChatGptMessages("assistant", chatHistory.getMsg()));
            }
        }
        messagesDtoList.add(messagesDtoUser);
        // Returns true once the request is passed on; the reply arrives later through the text
        // listener.
        llmModel.chat(messagesDtoList);
        return true;
    }

    @Override
    public void addChatMsg(String sid, int role, String msg) {
        AIChatListItem item = aiChatListItemMap.get(sid);
        // When sid exists, the text is appended to it, so "Hel" plus "lo" gives "Hello"; the item
        // keeps its place.
        if (item != null) {
            msg = item.getMsg() + msg;
        }
        AIChatListItem item_new = new AIChatListItem(sid, role, msg);
        aiChatListItemMap.put(sid, item_new);
        notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
    }

    @Override
    public AIChatListItem getChatListItem(String tag) {
        if (TextUtils.isEmpty(tag)) return null;
        return aiChatListItemMap.get(tag);
    }

    @Override
    public void setChatListItemPlayState(String sid, boolean isPlaying) {
        if (TextUtils.isEmpty(sid)) return;
        AIChatListItem item = aiChatListItemMap.get(sid);
        if (item == null) return;
        // A new item replaces the stored one rather than changing it.
        AIChatListItem item_new = new AIChatListItem(sid, item.getRole(), item.getMsg());
        item_new.setPlaying(isPlaying);
        aiChatListItemMap.put(sid, item_new);
        notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
    }

    @Override
    public int getRolePreset() {
        return 0;
    }

    @Override
    public void setChatMsgListener(IDataCallback<List<AIChatListItem>> callback) {
        this.chatListListener = callback;
    }

    @Override
    public void setChatEndListener(IDataCallback<String> callback) {
        this.chatEndListener = callback;
    }

    @Override
    public void setRolePreset(int presetId) {

    }

    /**
     * Does nothing when the list is null or no listener is registered.
     */
    private void notifyChatList(List<AIChatListItem> list) {
        if (list != null && chatListListener != null) {
            chatListListener.onResult(list);
        }
    }

    /**
     * No end event for a null or empty sid, which covers the error path when no chat was pending.
     */
    private void notifyChatEnded(String sid) {
        if (!TextUtils.isEmpty(sid) && chatEndListener != null) {
            chatEndListener.onResult(sid);
        }
    }
}
