package com.selviro.ai.data.response;

import com.google.gson.JsonArray;

/**
 * 活动列表返回
 */
public class ActivityListResponse extends CommonResponse<JsonArray> {
}
