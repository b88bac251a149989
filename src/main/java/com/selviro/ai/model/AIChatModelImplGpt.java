/*
 * Keeps a single chat transcript in an insertion-ordered map keyed by sid and stores it as JSON
 * under one fixed preferences key. chat sends a non-streaming chat-completions request over
 * Retrofit with a fixed system prompt, the last three stored items mapped to user or assistant
 * roles, and the new user message. When a reply is usable, the content of the first choice
 * replaces whatever is stored under the request's sid, and the list and end listeners fire. HTTP
 * failures and transport errors go to the error listener and also fire the end event. Presets are
 * not kept: setRolePreset ignores its argument and getRolePreset returns 0.
 */
package com.selviro.ai.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.api.ChatGptApi;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.request.ChatCompletionsRequestBody;
import com.selviro.ai.data.response.ChatGptCompletionsResponse;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * GPT模型实现
 */
public class AIChatModelImplGpt implements AIChatModel {
    public static final String TAG = "AIChatModelImplGpt";

    /**
     * Insertion-ordered. Replacing a sid keeps its position, and that order decides the history
     * chat sends.
     */
    private final Map<String, AIChatListItem> aiChatListItemMap = new LinkedHashMap<>();

    private IDataCallback<List<AIChatListItem>> chatListListener;
    private IDataCallback<String> chatEndListener;
    private IDataCallback<ErrorMsg> errorListener;

    /**
     * Set on the calling thread before enqueueing and cleared inside the callbacks.
     */
    private boolean isChatting = false;

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> callback) {
        errorListener = callback;
    }

    @Override
    public void fetchCacheList() {
        // One fixed key, so the same transcript loads whatever preset is asked for.
        String json_str = SpUtil.getInstance().getString(SpConstant.AI_CHAT_CACHE, "");
        if (TextUtils.isEmpty(json_str)) return;
        List<AIChatListItem> list = GsonUtil.fromJson(json_str, new TypeToken<List<AIChatListItem>>() {
        }.getType());
        // A loaded item replaces any item with the same sid and keeps that item's position.
        for (AIChatListItem item : list) {
            aiChatListItemMap.put(item.getSid(), item);
        }
        notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
    }

    @Override
    public void saveCacheList() {
        List<AIChatListItem> list = new ArrayList<>(aiChatListItemMap.values());
        // An empty map leaves stored data untouched; clearCacheList is what empties it.
        if (list.isEmpty()) return;
        String json_str = GsonUtil.toJson(list, new TypeToken<List<AIChatListItem>>() {
        }.getType());
        SpUtil.getInstance().putString(SpConstant.AI_CHAT_CACHE, json_str);
    }

    @Override
    public void clearCacheList() {
        aiChatListItemMap.clear();
        // An empty string reads back as no cache in fetchCacheList.
        SpUtil.getInstance().putString(SpConstant.AI_CHAT_CACHE, "");
        notifyChatList(new ArrayList<>());
    }

    @Override
    public boolean isStream() {
        return false;
    }

    @Override
    public boolean isChatting() {
        return isChatting;
    }

    @Override
    public void onClean() {

    }

    @Override
    public synchronized boolean chat(final String sid, String msg) {
        List<ChatGptMessages> messagesDtoList = new ArrayList<>();
        // The system prompt always comes first in the request.
        ChatGptMessages messagesDtoSystem = new ChatGptMessages("system", "You are a assistant.");
        ChatGptMessages messagesDtoUser = new ChatGptMessages("user", msg);
        messagesDtoList.add(messagesDtoSystem);

        List<AIChatListItem> chatHistoryList = new ArrayList<>(aiChatListItemMap.values());
        int listSize = chatHistoryList.size();
        // At most the last three items, taken one by one and not in pairs: with 5 items, indices
        // 2, 3 and 4 are sent, so the history may start with an assistant message.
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
        // The new message goes last; chat does not add it to the map.
        messagesDtoList.add(messagesDtoUser);

        ChatCompletionsRequestBody requestBody = new ChatCompletionsRequestBody();
        requestBody.setModel("gpt-4o-mini");
        // Matches isStream returning false, since the whole reply arrives in one response body.
        requestBody.setStream(false);
        requestBody.setMessages(messagesDtoList);

        ChatGptApi chatGptApiService = ChatGptApi.create();
        Call<ChatGptCompletionsResponse> call = chatGptApiService.chatCompletions(requestBody);
        // Set just before enqueueing. Every callback path clears it, and an unsuccessful response
        // or failure is reported to the error listener and fires the end event.
        isChatting = true;
        call.enqueue(new Callback<ChatGptCompletionsResponse>() {
            @Override
            public void onResponse(Call<ChatGptCompletionsResponse> call, Response<ChatGptCompletionsResponse> response) {
                // Cleared before any parsing, so it is false even when the body gives no content.
                isChatting = false;
                if (response.isSuccessful()) {
                    ChatGptCompletionsResponse chatGptCompletionsResponse = response.body();
                    LogUtil.debug(TAG, "ChatGptCompletionsResponse " + chatGptCompletionsResponse);
                    // A null body, no choices, a null message or null content ends with no list
                    // update, no end event and no error.
                    if (chatGptCompletionsResponse != null) {
                        List<ChatGptCompletionsResponse.Choices> choicesList = chatGptCompletionsResponse.getChoices();
                        if (choicesList != null && !choicesList.isEmpty()) {
                            // Only the first choice is read.
                            ChatGptCompletionsResponse.Choices choices = choicesList.get(0);
                            ChatGptMessages messagesDto = choices.getMessage();
                            if (messagesDto != null) {
                                String chatGptCompletionsResponseContent = messagesDto.getContent();
                                LogUtil.debug(TAG, "content " + chatGptCompletionsResponseContent);
                                if (chatGptCompletionsResponseContent != null) {
                                    // Removing first makes addChatMsg store the reply alone rather
                                    // than append it to an item with the same sid, and it moves
                                    // that sid to the end of the order.
                                    aiChatListItemMap.remove(sid);
                                    addChatMsg(sid, 1, chatGptCompletionsResponseContent);
                                    notifyChatEnded(sid);
                                }
                            }
                        }
                    }
                } else {
                    LogUtil.error(TAG, "response failed");
                    // Carries the HTTP status code and message; the end event follows so listeners
                    // waiting on sid are released.
                    notifyError(new ErrorMsg(TAG, response.code(), response.message()));
                    notifyChatEnded(sid);
                }
            }

            @Override
            public void onFailure(Call<ChatGptCompletionsResponse> call, Throwable t) {
                String errorMsg = t.getMessage();
                LogUtil.error(TAG, "chatCompletions onFailure " + errorMsg);
                isChatting = false;
                // Transport failures use the fixed code 1 with the exception message.
                notifyError(new ErrorMsg(TAG, 1, errorMsg));
                notifyChatEnded(sid);
            }
        });
        return true;
    }

    @Override
    public void addChatMsg(String sid, int role, String msg) {
        AIChatListItem item = aiChatListItemMap.get(sid);
        if (item != null) {
            msg = item.getMsg() + msg;
        }
        AIChatListItem item_new = new AIChatListItem(sid, role, msg);
        aiChatListItemMap.put(sid, item_new);
        notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
    }

    @Override
    public AIChatListItem getChatListItem(String tag) {
        // A null or empty tag returns null without a lookup.
        if (TextUtils.isEmpty(tag)) return null;
        return aiChatListItemMap.get(tag);
    }

    @Override
    public void setChatListItemPlayState(String sid, boolean isPlaying) {
        if (TextUtils.isEmpty(sid)) return;
        AIChatListItem item = aiChatListItemMap.get(sid);
        if (item == null) return;
        // A new item with the same sid, role and message replaces the stored one, which is not
        // changed.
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
     * No end event for a null or empty sid or when no listener is set.
     */
    private void notifyChatEnded(String sid) {
        if (!TextUtils.isEmpty(sid) && chatEndListener != null) {
            chatEndListener.onResult(sid);
        }
    }

    /**
     * The error is dropped when no listener is registered.
     */
    private void notifyError(ErrorMsg errorMsg) {
        if (errorListener != null && errorMsg != null) {
            errorListener.onResult(errorMsg);
        }
    }
}
