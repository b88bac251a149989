package com.selviro.ai.data.response;

import com.google.gson.JsonArray;

/**
 * 轮播列表返回
 */
public class BannerListResponse extends CommonResponse<JsonArray> {
}
