/*
 * Runs non-streaming chat through an LLMModel and keeps the conversation as chat items keyed by
 * session id. chat() records the waiting session in currentChatTag and sends a system prompt, up
 * to three earlier items and the new question. The text listener set in initLLM then stores the
 * finished answer under that session and reports it to the end listener. Every change to the map
 * sends a fresh copy of its values to the list listener, and the list can be restored from, saved
 * to and cleared in shared preferences under the chat cache key.
 */
package com.selviro.ai.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AIChatModelImplIfApi implements AIChatModel {
	private static final String TAG = "AIChatModelImplIfApi";
	/**
	 * Session whose reply is awaited; while it is null an arriving answer is dropped.
	 */
	private String currentChatTag;
	private final LLMModel llmModel;
	private final Map<String, AIChatListItem> aiChatListItemMap = new LinkedHashMap<>();
	private AIChatModel.IDataCallback<List<AIChatListItem>> chatListListener;
	private AIChatModel.IDataCallback<String> chatEndListener;

	public AIChatModelImplIfApi() {
		llmModel = new LLMModelImplIfApi();
		initLLM();
	}

	private void initLLM() {
		llmModel.setLLMTextListener(llmData->{
			// Only the finished answer (state 2) is handled; other states are ignored.
			if (llmData.getState()!=2) return;
			String answer = llmData.getText();
			LogUtil.debug(TAG, "LLM reply: " + answer);
			if (answer!=null&&currentChatTag!=null) {
				// Removing the entry first makes the following put append the reply at the end of
				// the LinkedHashMap order instead of at the session's old position.
				aiChatListItemMap.remove(currentChatTag);
				addChatMsg(currentChatTag, 1, answer);
				notifyChatEnded(currentChatTag);
				currentChatTag = null;
			}
		});

		llmModel.setErrorListener(errorMsg->{
			LogUtil.error(TAG, "LLM error: " + errorMsg.getMessage());
			if (currentChatTag!=null) {
				// Clearing the tag keeps a later answer from being stored for the failed session.
				currentChatTag = null;
			}
		});
	}

	@Override public void setErrorListener(IDataCallback<ErrorMsg> callback) {
		if (callback==null) return;
		llmModel.setErrorListener(callback::onResult);
	}


	@Override public void fetchCacheList() {
		String cacheData = SpUtil.getInstance().getString(SpConstant.AI_CHAT_CACHE, "");
		if (TextUtils.isEmpty(cacheData)) return;
		try{
			// A parse failure is caught and logged below, leaving the in-memory list unchanged.
			List<AIChatListItem> cacheList = GsonUtil.fromJson(cacheData,new TypeToken<List<AIChatListItem>>() {}.getType());
			if (cacheList!=null) {
				// A successful restore replaces everything held in memory rather than merging.
				aiChatListItemMap.clear();
				for(AIChatListItem item : cacheList) {
					aiChatListItemMap.put(item.getSid(), item);
				}
				notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
			}
		} catch (Exception e) {
			LogUtil.error(TAG,"fetchCacheList error: "+e.getMessage());
		}
	}

	@Override public void saveCacheList() {
		List<AIChatListItem> chatList = new ArrayList<>(aiChatListItemMap.values());
		if (chatList.isEmpty()) return;
		SpUtil.getInstance().putString(SpConstant.AI_CHAT_CACHE,GsonUtil.toJson(chatList));
	}

	@Override public void clearCacheList() {
		aiChatListItemMap.clear();
		SpUtil.getInstance().putString(SpConstant.AI_CHAT_CACHE,"");
		notifyChatList(new ArrayList<>());
	}

	@Override public boolean isChatting() {
		return llmModel.isChatting();
	}

	@Override public synchronized boolean chat(String sessionId, String text) {
		// Only one request at a time; while llmModel is busy the call is refused with false.
		if (llmModel.isChatting()) return false;
		currentChatTag = sessionId;

		//封装消息
		List<ChatGptMessages> chatGptMessages = new ArrayList<>();
		ChatGptMessages rolePreset = new ChatGptMessages("system","You are a assistant.");
		ChatGptMessages question = new ChatGptMessages("user",text);

		chatGptMessages.add(rolePreset);
		//上下文最多只保留三条消息
		ArrayList<AIChatListItem> chatContext = new ArrayList<>(aiChatListItemMap.values());
		int contentSize = chatContext.size();
		// At most the last three stored items go in as context, e.g. with 5 items indices 2 to 4,
		// with 2 items indices 0 and 1; role 0 becomes user and any other role assistant.
		for (int i = Math.max(0, contentSize-3); i<contentSize; i++) {
			AIChatListItem item = chatContext.get(i);
			if (item.getRole()==0) {
				chatGptMessages.add(new ChatGptMessages("user", item.getMsg()));
			}else{
				chatGptMessages.add(new ChatGptMessages("assistant", item.getMsg()));
			}
		}

		chatGptMessages.add(question);

		// Returns true once the messages are handed over; the answer and any error arrive later
		// through the listeners set in initLLM.
		llmModel.chat(chatGptMessages);
		return true;
	}

	@Override public void addChatMsg(String uuid, int role, String msg) {
		AIChatListItem newMsg = new AIChatListItem(uuid,role,msg);
		// An existing item with this id is replaced at its current position.
		aiChatListItemMap.put(uuid,newMsg);
		notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
	}

	@Override public AIChatListItem getChatListItem(String uuid) {
		return aiChatListItemMap.get(uuid);
	}

	@Override public void setChatListItemPlayState(String uuid, boolean isPlaying) {
		AIChatListItem item = aiChatListItemMap.get(uuid);
		if (null!=item) {
			// Mutates the stored item in place rather than copying it.
			item.setPlaying(isPlaying);
			notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
		}
	}

	@Override public void setChatMsgListener(IDataCallback<List<AIChatListItem>> listener) {
		chatListListener = listener;
	}

	@Override public void setChatEndListener(IDataCallback<String> listener) {
		chatEndListener = listener;
	}

	private void notifyChatList(List<AIChatListItem> chatList) {
		if (chatListListener!=null) chatListListener.onResult(chatList);
	}

	private void notifyChatEnded(String sessionId) {
		if (chatEndListener!=null) chatEndListener.onResult(sessionId);
	}

	private void notifyError(ErrorMsg errorMsg) {

	}

	@Override public int getRolePreset() {
		return 0;
	}

	@Override public void setRolePreset(int rolePreset) {

	}

	@Override public void onClean() {

	}

	@Override public boolean isStream() {
		return false;
	}
}
