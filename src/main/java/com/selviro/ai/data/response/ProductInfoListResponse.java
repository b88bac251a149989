package com.selviro.ai.data.response;

import com.google.gson.JsonArray;

/**
 * 产品列表返回
 */
public class ProductInfoListResponse extends CommonResponse<JsonArray> {
}
