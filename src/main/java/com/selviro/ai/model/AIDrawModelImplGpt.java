/*
 * Generates an image from a text prompt and keeps the results as chat items keyed by session id.
 * chat() posts the prompt to an image-generation API, takes the first returned URL, downloads that
 * file through DownloadUtil, and then stores an item holding the prompt and the local file path.
 * isChatting lets only one request run at a time. Every failure branch of the response and the
 * download clears it, so the next call can proceed. Items are restored from, saved to and cleared
 * in shared preferences under the draw cache key, and each change sends a copy of the list to the
 * listener.
 */
package com.selviro.ai.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.api.ChatGptAzureApi;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.request.ImageGenerationAzureRequestBody;
import com.selviro.ai.data.response.GptDrawResponse;
import com.selviro.claw.utils.DownloadUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AIDrawModelImplGpt implements AIDrawModel {
	public static final String TAG = "AIDrawModelImplGpt";
	/**
	 * One item per session id; LinkedHashMap keeps first-insertion order for the list sent to the
	 * listener.
	 */
	private final Map<String, AIChatListItem> aiChatListItemMap = new LinkedHashMap<>();
	private AIDrawModel.IDataCallback<List<AIChatListItem>> chatListListener;
	/**
	 * True while a request or its download is in flight.
	 */
	private boolean isChatting = false;

	@Override public void fetchCacheList() {
		// 获取缓存数据
		String jsonData = SpUtil.getInstance().getString(SpConstant.AI_DRAW_CACHE, "");
		if (TextUtils.isEmpty(jsonData)) return;
		List<AIChatListItem> cacheDataList = GsonUtil.fromJson(jsonData, new TypeToken<List<AIChatListItem>>() {}.getType());

		for (AIChatListItem chatListItem: cacheDataList) {
			// Merges cached items: the same session id overwrites, and other entries in memory
			// stay.
			aiChatListItemMap.put(chatListItem.getSid(), chatListItem);
		}

		notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
	}

	@Override public void saveCacheList() {
		// 缓存数据
		List<AIChatListItem> cacheDataList = new ArrayList<>(aiChatListItemMap.values());
		// An empty map leaves the stored cache untouched, so clearCacheList writes the empty
		// string itself.
		if (cacheDataList.isEmpty()) return;

		SpUtil.getInstance().putString(SpConstant.AI_DRAW_CACHE, GsonUtil.toJson(cacheDataList, new TypeToken<List<AIChatListItem>>() {}.getType()));
	}

	@Override public void clearCacheList() {
		aiChatListItemMap.clear();
		SpUtil.getInstance().putString(SpConstant.AI_DRAW_CACHE, "");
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
	@Override public synchronized boolean chat(String sessionId, String msg) {
		// Refuses a second request while one is still running.
		if (isChatting) return false;
		isChatting = true;

		ImageGenerationAzureRequestBody imageGenerationAzureRequestBody = new ImageGenerationAzureRequestBody();
		imageGenerationAzureRequestBody.setPrompt(msg);

		// The call is queued asynchronously, so the true returned below only means the request was
		// sent; the item shows up later through the list listener.
		ChatGptAzureApi.create().imageGeneration("2024-04-01-preview", imageGenerationAzureRequestBody).enqueue(new Callback<GptDrawResponse>() {
			@Override public void onResponse(Call<GptDrawResponse> call, Response<GptDrawResponse> response) {
				// Each early return below resets isChatting so that a failed request does not
				// block later calls.
				if (!response.isSuccessful()) {
					isChatting = false;
					return;
				}

				GptDrawResponse body = response.body();
				if (body == null) {
					isChatting = false;
					return;
				}

				List<GptDrawResponse.DataBean> data = body.getData();
				if (data == null || data.isEmpty()) {
					isChatting = false;
					return;
				}

				// Only the first image in the response is used.
				String url = data.get(0).getUrl();
				if (TextUtils.isEmpty(url)) {
					isChatting = false;
					return;
				}

				// Downloads the image, passing the session id and the images/ai directory; the
				// item is added only once the file exists locally.
				DownloadUtil.saveNetworkFile(sessionId, "/images/ai/", url, new DownloadUtil.DownloadListener() {
					@Override public void onStart() {
						LogUtil.info(TAG, "ChatDraw onStart result ");
					}

					@Override public void onProgress(int currentProgress) {
						LogUtil.info(TAG, "ChatDraw onProgress result " + currentProgress);
					}

					@Override public void onFinish(File file) {
						if (file == null) {
							isChatting = false;
							return;
						}

						LogUtil.info(TAG, "ChatDraw onFinish result " + file.getAbsolutePath());
						// Stored with role 0, the prompt as message, and the downloaded file's
						// absolute path.
						addChatMsg(sessionId, 0, msg, file.getAbsolutePath());
						isChatting = false;
					}

					@Override public void onFailure() {
						LogUtil.error(TAG, "ChatDraw onFailure result ");
						isChatting = false;
					}
				});
			}

			@Override public void onFailure(Call<GptDrawResponse> call, Throwable t) {
				LogUtil.error(TAG, "Chat onFailure result " + t.getMessage());
				isChatting = false;
			}
		});
		return true;
	}

	@Override public void addChatMsg(String sessionId, int role, String text) {
		// An empty file path makes this a plain text item of type 0.
		addChatMsg(sessionId, role, text, "");
	}

	private void addChatMsg(String sessionId, int role, String text, String filePath) {
		// An existing item is reused and mutated, so its role stays as first created, e.g. an item
		// made with role 0 keeps role 0 even if a later call passes 1.
		AIChatListItem chatListItem = aiChatListItemMap.get(sessionId);
		if (null == chatListItem) {
			chatListItem = new AIChatListItem(sessionId, role, text);
		}

		// Type 0 marks a text-only item; type 1 also carries the file path.
		if (TextUtils.isEmpty(filePath)) {
			chatListItem.setType(0);
			chatListItem.setMsg(text);
		} else {
			chatListItem.setType(1);
			chatListItem.setMsg(text);
			chatListItem.setFilePath(filePath);
		}

		// A put on an existing id keeps the item's position in the list.
		aiChatListItemMap.put(sessionId, chatListItem);
		notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
	}

	@Override public AIChatListItem getChatListItem(String sessionId) {
		if (TextUtils.isEmpty(sessionId)) return null;
		return aiChatListItemMap.get(sessionId);
	}

	@Override public void setChatMsgListener(IDataCallback<List<AIChatListItem>> listener) {
		chatListListener = listener;
	}

	private void notifyChatList(List<AIChatListItem> chatList) {
		if (null == chatList || null == chatListListener) return;
		chatListListener.onResult(chatList);
	}

	@Override public void setErrorListener(IDataCallback<ErrorMsg> callback) {

	}

	@Override public void onClean() {

	}
}
