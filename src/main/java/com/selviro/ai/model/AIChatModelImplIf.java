/*
 * Sends chat prompts to a streaming text-generation LLM and gathers the replies into an in-memory
 * list of chat items keyed by session id. chat() starts an asynchronous run with the session id as
 * user context. llmCallbacks then receives each chunk, appends it to that session's item through
 * addChatMsg, and on the final chunk clears isChatting and reports the session to the end
 * listener. Every change to the map sends a fresh copy of its values to the list listener. The
 * list can be restored from, saved to and cleared in shared preferences under the chat cache key.
 */
package com.selviro.ai.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkchain.core.LLM;
import com.iflytek.sparkchain.core.LLMCallbacks;
import com.iflytek.sparkchain.core.LLMConfig;
import com.iflytek.sparkchain.core.LLMError;
import com.iflytek.sparkchain.core.LLMEvent;
import com.iflytek.sparkchain.core.LLMFactory;
import com.iflytek.sparkchain.core.LLMResult;
import com.iflytek.sparkchain.core.Memory;
import com.selviro.ai.R;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AIChatModelImplIf implements AIChatModel {
	public static final String TAG = "AIChatModelImplIf";
	private final LLM llm;
	/**
	 * One item per session id; LinkedHashMap keeps first-insertion order, so replacing an entry
	 * with put leaves it at its old place in the list sent to listeners.
	 */
	private final Map<String, AIChatListItem> aiChatListItemMap = new LinkedHashMap<>();
	private AIChatModel.IDataCallback<List<AIChatListItem>> chatListListener;
	private AIChatModel.IDataCallback<String> chatEndListener;
	private boolean isChatting = false;

	private final LLMCallbacks llmCallbacks = new LLMCallbacks() {
		@Override public void onLLMResult(LLMResult llmResult, Object usrContext) {
			LogUtil.debug(TAG, "onLLMResult sid:" + llmResult.getSid());
			String content = llmResult.getContent();
			LogUtil.error(TAG, "onLLMResult:" + content);
			int status = llmResult.getStatus();   // 识别结束与否的标志位
			// The user context is the session id that chat() passed to arun, so for runs started
			// here the cast holds.
			String sid = (String) usrContext;

			if (null!=content) {
				// Each chunk is appended to the session's stored text, e.g. chunks "Hel" then "lo"
				// leave "Hello".
				addChatMsg(sid, 1, content);
			}

			// Status 2 marks the last chunk of the run.
			if (status == 2) {
				LogUtil.error(TAG, "completionTokens:"+llmResult.getCompletionTokens()+"promptTokens:"+llmResult.getPromptTokens()+"totalTokens:"+llmResult.getTotalTokens());
				// 识别结束
				isChatting = false;
				notifyChatEnded(sid);
			}
		}

		@Override public void onLLMEvent(LLMEvent llmEvent, Object usrContext) {
			LogUtil.debug(TAG, "onLLMEvent\n");
			Log.w(TAG, "onLLMEvent: " + llmEvent.getEventID() + " " + llmEvent.getEventMsg());
		}

		@Override public void onLLMError(LLMError llmError, Object usrContext) {
			LogUtil.debug(TAG, "onLLMError\n");
			String err = "errCode:" + llmError.getErrCode() + "errDesc:" + llmError.getErrMsg();
			LogUtil.debug(TAG, "onLLMError sid:" + llmError.getSid());
			LogUtil.error(TAG, err);
			String sid = (String) usrContext;
			// The localized error text is appended after whatever reply text already arrived, and
			// the end listener is not called on this path.
			addChatMsg(sid, 1, ContextUtil.getAppContext().getString(R.string.ysai_generate_error_content));
			isChatting = false;
		}
	};

	public AIChatModelImplIf() {
		// The SDK keeps a window memory of size 5 between runs; the callbacks are registered once
		// here and serve every run.
		llm = LLMFactory.textGeneration(LLMConfig.builder().domain("generalv3.5").url("ws(s)://spark-api.xf-yun.com/v3.5/chat"),Memory.windowMemory(5));
		llm.registerLLMCallbacks(llmCallbacks);
	}

	@Override public int getRolePreset() {
		return 0;
	}

	@Override public void setRolePreset(int rolePreset) {

	}

	@Override public boolean isStream() {
		return true;
	}

	@Override public void setErrorListener(IDataCallback<ErrorMsg> callback) {

	}

	@Override public void onClean() {
		if (null!=llm) {
			llm.stop();
		}
	}

	@Override public void fetchCacheList() {
		// 获取缓存数据
		String jsonData = SpUtil.getInstance().getString(SpConstant.AI_CHAT_CACHE, "");
		if (TextUtils.isEmpty(jsonData)) return;
		List<AIChatListItem> cacheDataList = GsonUtil.fromJson(jsonData, new TypeToken<List<AIChatListItem>>() {}.getType());

		for(AIChatListItem chatListItem: cacheDataList) {
			// Cached items are merged in: an entry with the same session id is overwritten, and
			// other entries already in memory stay.
			aiChatListItemMap.put(chatListItem.getSid(), chatListItem);
		}
		notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
	}

	@Override public void saveCacheList() {
		// 缓存数据
		List<AIChatListItem> cacheDataList = new ArrayList<>(aiChatListItemMap.values());
		// An empty map leaves the stored cache as it was, which is why clearCacheList writes the
		// empty string itself.
		if (cacheDataList.isEmpty()) return;
		SpUtil.getInstance().putString(SpConstant.AI_CHAT_CACHE, GsonUtil.toJson(cacheDataList, new TypeToken<List<AIChatListItem>>() {}.getType()));
	}

	@Override public void clearCacheList() {
		if (null!=llm) {
			// Also drops the SDK's conversation memory, so the next run starts without earlier
			// context.
			llm.clearHistory();
		}
		aiChatListItemMap.clear();
		SpUtil.getInstance().putString(SpConstant.AI_CHAT_CACHE, "");
		notifyChatList(new ArrayList<>());
	}

	/**
	 * 是否聊天中
	 *
	 * @return true:聊天中, false:聊天结束
	 */
	@Override public boolean isChatting() {
		return isChatting;
	}

	/**
	 * 开始聊天
	 *
	 * @param sessionId 会话id
	 * @param msg       聊天内容
	 * @return true:开始聊天成功, false:开始聊天失败
	 */
	@Override
	public synchronized boolean chat(String sessionId, String msg) {
		// Set before the run starts so isChatting() reports true while the request is pending; it
		// is reset below only if arun fails to start.
		isChatting = true;
		String locationExtra = " 当前位置："+ SettingsManager.getInstance().getSimpleLocation().getAddressStr();
		if (isNeedAddLocation(msg)) {
			msg = msg + locationExtra;
		}

		// The session id goes in as user context and comes back in every callback; a non-zero code
		// means the run did not start.
		int code = llm.arun(msg, sessionId);
		if (0 != code) {
			LogUtil.error(TAG, "chat failed: " + code);
			isChatting = false;
			return false;
		} else {
			return true;
		}
	}

	@Override public void addChatMsg(String sessionId, int role, String text) {
		AIChatListItem chatListItem = aiChatListItemMap.get(sessionId);
		if (null != chatListItem) {
			// Concatenates onto the stored message; the new item takes the role passed in, not the
			// old item's role.
			text = chatListItem.getMsg() + text;
		}

		chatListItem = new AIChatListItem(sessionId, role, text);
		aiChatListItemMap.put(sessionId, chatListItem);
		notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
	}

	@Override public AIChatListItem getChatListItem(String sessionId) {
		if (TextUtils.isEmpty(sessionId)) return null;
		return aiChatListItemMap.get(sessionId);
	}

	@Override public void setChatListItemPlayState(String sessionId, boolean isPlaying) {
		if (TextUtils.isEmpty(sessionId)) return;
		AIChatListItem chatListItem = aiChatListItemMap.get(sessionId);
		if (null != chatListItem) {
			// Rebuilt from session id, role and message only, then flagged; the copy replaces the
			// old item at the same position.
			AIChatListItem chatListItemNew = new AIChatListItem(sessionId, chatListItem.getRole(), chatListItem.getMsg());
			chatListItemNew.setPlaying(isPlaying);
			aiChatListItemMap.put(sessionId, chatListItemNew);
			notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
		}
	}

	@Override public void setChatMsgListener(IDataCallback<List<AIChatListItem>> listener) {
		chatListListener = listener;
	}

	@Override public void setChatEndListener(IDataCallback<String> listener) {
		chatEndListener = listener;
	}

	/**
	 * Listeners receive a copy of the map's values, so changes they make to the list do not reach
	 * the map.
	 */
	private void notifyChatList(List<AIChatListItem> chatList) {
		if (null == chatList || null == chatListListener) return;
		chatListListener.onResult(chatList);
	}

	private void notifyChatEnded(String sessionId) {
		if (TextUtils.isEmpty(sessionId) || null == chatEndListener) return;
		chatEndListener.onResult(sessionId);
	}

	private boolean isNeedAddLocation(String text) {
		return false;
	}
}
