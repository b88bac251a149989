package com.selviro.ai.data.response;

import com.google.gson.JsonArray;

/**
 * 反馈列表返回
 */
public class FeedbackListResponse extends CommonResponse<JsonArray> {
}
