/*
 * Keeps a chat transcript for one role preset in an insertion-ordered map keyed by sid and stores
 * it as JSON under a preferences key that ends with the preset id. chat turns the last six items
 * into a JSON list of [question, answer] pairs, adds the new message paired with a bare None, and
 * sends it over Retrofit with a profile description read from preferences. When the asynchronous
 * response arrives, the last entry of its returned history is stored as the AI reply. Map changes
 * push a new list copy to the chat-list listener, and a stored reply also fires the end listener.
 * setRolePreset picks the cache key and preset that later calls use.
 */
package com.selviro.ai.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.R;
import com.selviro.ai.api.DeepSeekApi;
import com.selviro.ai.api.DeepSeekService;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.MyAIProfile;
import com.selviro.ai.data.response.DeepSeekResponse;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * DeepSeek AI聊天实现
 */
public class AIChatModelImplDeepSeek implements AIChatModel {
    public static final String TAG = "AIChatModelImplIf";

    /**
     * Keyed by sid. LinkedHashMap keeps first-insertion order, and putting an existing sid
     * replaces the item in its old place, so listeners and chat see the conversation in order.
     */
    private final Map<String, AIChatListItem> aiChatListItemMap = new LinkedHashMap<>();

    private IDataCallback<List<AIChatListItem>> chatListListener;
    private IDataCallback<String> chatEndListener;

    /**
     * Set when chat starts and reset on every callback path; isChatting reads it, but chat does
     * not check it before sending.
     */
    private boolean isChatting = false;

    /**
     * Appended to the cache key and sent with each request; starts at 0.
     */
    private int presetId = 0;

    @Override
    public void fetchCacheList() {
        // The key is the cache constant followed by the preset id, so preset 2 reads the constant
        // with "2" appended.
        String json_str = SpUtil.getInstance().getString(SpConstant.AI_CHAT_CACHE_DEEPSEEK + presetId, "");
        // When nothing is stored, or clearCacheList stored an empty string, the map is left as is
        // and no listener fires.
        if (TextUtils.isEmpty(json_str)) return;
        List<AIChatListItem> list = GsonUtil.fromJson(json_str, new TypeToken<List<AIChatListItem>>() {
        }.getType());
        // A loaded item replaces any item already in the map under the same sid, and that item
        // keeps its existing position.
        for (AIChatListItem item : list) {
            aiChatListItemMap.put(item.getSid(), item);
        }
        // Listeners get a new ArrayList, so later map changes do not alter the list they hold.
        notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
    }

    @Override
    public void saveCacheList() {
        List<AIChatListItem> list = new ArrayList<>(aiChatListItemMap.values());
        // An empty map writes nothing, so an earlier stored transcript is kept; only
        // clearCacheList empties the store.
        if (list.isEmpty()) return;
        String json_str = GsonUtil.toJson(list, new TypeToken<List<AIChatListItem>>() {
        }.getType());
        SpUtil.getInstance().putString(SpConstant.AI_CHAT_CACHE_DEEPSEEK + presetId, json_str);
    }

    @Override
    public void clearCacheList() {
        aiChatListItemMap.clear();
        // An empty string reads back in fetchCacheList as no cache.
        SpUtil.getInstance().putString(SpConstant.AI_CHAT_CACHE_DEEPSEEK + presetId, "");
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
    public void setErrorListener(IDataCallback<ErrorMsg> callback) {

    }

    @Override
    public void onClean() {

    }

    @Override
    public synchronized boolean chat(final String sid, String msg) {
        isChatting = true;
        List<AIChatListItem> chatHistoryList = new ArrayList<>(aiChatListItemMap.values());
        int listSize = chatHistoryList.size();
        // Looks back over at most the last 6 items (3 question/answer pairs): with 10 items
        // startIndex is 4, and with 4 items it is 0.
        int startIndex = Math.max(0, listSize - 3 * 2);
        List<List<String>> content = new ArrayList<>();
        // Each index is tried as the user half of a pair. Roles [0,1,0,1] give two pairs, [1,0,1]
        // gives one pair from indices 1 and 2, and a user item followed by another user item adds
        // nothing.
        for (int i = startIndex; i < listSize; i++) {
            AIChatListItem itemUser = chatHistoryList.get(i);
            List<String> contentItem = new ArrayList<>();
            // 角色0为用户, 1为AI; 只收集成对的问答
            if (itemUser.getRole() == 0 && i + 1 < listSize) {
                AIChatListItem itemAI = chatHistoryList.get(i + 1);
                if (itemAI.getRole() == 1) {
                    contentItem.add(itemUser.getMsg());
                    contentItem.add(itemAI.getMsg());
                    content.add(contentItem);
                }
            }
        }
        List<String> contentCurrent = new ArrayList<>();
        contentCurrent.add(msg);
        // The pending question is paired with "None", and after serialising, the quotes around it
        // are removed, so the history ends like [["hi","hello"],["how are you",None]].
        contentCurrent.add("None");
        content.add(contentCurrent);
        String historyStr = GsonUtil.toJson(content);
        historyStr = historyStr.replace("\"None\"", "None");
        LogUtil.info(AIChatModelImplDeepSeek.TAG, "historyStr " + historyStr);

        DeepSeekService api = DeepSeekApi.create();
        // Sends the history string, the profile text, the preset id and a fixed 1; a new service
        // is created for each call.
        Call<DeepSeekResponse> call = api.process(historyStr, getUserDesc(), presetId, 1);

        // enqueue returns at once, so chat returns true right away and the reply comes later
        // through addChatMsg and the end listener.
        call.enqueue(new Callback<DeepSeekResponse>() {
            @Override
            public void onResponse(Call<DeepSeekResponse> call, Response<DeepSeekResponse> response) {
                // An HTTP failure or an empty body is only logged and clears the flag; no error or
                // end event is sent.
                if (!response.isSuccessful()) {
                    LogUtil.error(TAG, "onFailure: " + response.message());
                    isChatting = false;
                    return;
                }
                DeepSeekResponse reply = response.body();
                if (reply == null) {
                    LogUtil.error(TAG, "onFailure: " + response.message());
                    isChatting = false;
                    return;
                }
                LogUtil.debug(TAG, "onResponse: " + reply);
                // The reply is the last element of the last returned pair, so
                // [["hi","hello"],["how are you","fine"]] yields "fine"; an empty array yields no
                // reply.
                String[][] data = reply.getHistory();

                String msgReply = null;
                if (data.length > 0) {
                    final String[] doubleList = data[data.length - 1];
                    msgReply = doubleList[doubleList.length - 1];
                }

                // With no reply nothing is added and no end event fires.
                if (msgReply != null) {
                    // Stored under the sid given to chat with role 1, before the end listener is
                    // told.
                    addChatMsg(sid, 1, msgReply);
                    notifyChatEnded(sid);
                }
                isChatting = false;
            }

            @Override
            public void onFailure(Call<DeepSeekResponse> call, Throwable e) {
                LogUtil.error(TAG, "onFailure: " + e.getMessage());
                isChatting = false;
            }
        });
        return true;
    }

    @Override
    public synchronized void addChatMsg(String sid, int role, String msg) {
        AIChatListItem item = aiChatListItemMap.get(sid);
        AIChatListItem item_new = new AIChatListItem(sid, role, msg);
        aiChatListItemMap.put(sid, item_new);
        notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
    }

    @Override
    public AIChatListItem getChatListItem(String sid) {
        // A null or empty sid returns null without a lookup.
        if (TextUtils.isEmpty(sid)) return null;
        return aiChatListItemMap.get(sid);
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
        return presetId;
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
        // Changing the preset empties the map without reloading it. Only later cache calls and
        // requests use the new key.
        if (this.presetId != presetId) {
            aiChatListItemMap.clear();
            notifyChatList(new ArrayList<>());
        }
        this.presetId = presetId;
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
     * Builds a comma-separated text from the stored profile JSON, each part a localised label, a
     * colon and the field value; returns "" when nothing is stored.
     */
    private String getUserDesc() {
        String json_user = SpUtil.getInstance().getString(SpConstant.AI_DEEPSEEK_USER_DESC, "");
        if (StringUtil.isNullOrEmpty(json_user)) return "";

        MyAIProfile myAIProfile = GsonUtil.fromJson(json_user, MyAIProfile.class);

        StringBuilder builder = new StringBuilder();
        Context context = ContextUtil.getAppContext();
        // Field values are appended as they are, so a null field appears as the text null.
        builder.append(context.getString(R.string.ysai_my_nickname)).append(":").append(myAIProfile.getNickname()).append(",");
        builder.append(context.getString(R.string.ysai_my_gender)).append(":").append(myAIProfile.getGender()).append(",");
        builder.append(context.getString(R.string.ysai_city_of_residence)).append(":").append(myAIProfile.getCityOfResidence()).append(",");
        builder.append(context.getString(R.string.ysai_my_birthday)).append(":").append(myAIProfile.getBirthday()).append(",");
        builder.append(context.getString(R.string.ysai_spouse_nickname)).append(":").append(myAIProfile.getSpouseNickname()).append(",");
        builder.append(context.getString(R.string.ysai_child_nickname)).append(":").append(myAIProfile.getChildNickname()).append(",");
        builder.append(context.getString(R.string.ysai_my_profession)).append(":").append(myAIProfile.getProfession()).append(",");
        builder.append(context.getString(R.string.ysai_my_constellation)).append(":").append(myAIProfile.getConstellation()).append(",");
        builder.append(context.getString(R.string.ysai_my_mbti)).append(":").append(myAIProfile.getMbti()).append(",");
        builder.append(context.getString(R.string.ysai_interests_hobbies)).append(":").append(myAIProfile.getInterestsHobbies()).append(",");
        builder.append(context.getString(R.string.ysai_favorite_star)).append(":").append(myAIProfile.getFavoriteStars()).append(",");
        // The last field has no trailing comma.
        builder.append(context.getString(R.string.ysai_favorite_food)).append(":").append(myAIProfile.getFavoriteFoods());

        return builder.toString();
    }
}
