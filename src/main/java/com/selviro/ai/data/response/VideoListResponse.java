package com.selviro.ai.data.response;

import com.google.gson.JsonArray;

/**
 * 视频列表返回
 */
public class VideoListResponse extends CommonResponse<JsonArray> {
}
