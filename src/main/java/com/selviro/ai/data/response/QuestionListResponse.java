package com.selviro.ai.data.response;

import com.google.gson.JsonArray;

/**
 * 问题列表返回
 */
public class QuestionListResponse extends CommonResponse<JsonArray> {
}
