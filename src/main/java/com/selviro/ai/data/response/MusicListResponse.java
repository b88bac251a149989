package com.selviro.ai.data.response;

import com.google.gson.JsonArray;

/**
 * 音乐列表返回
 */
public class MusicListResponse extends CommonResponse<JsonArray> {
}
