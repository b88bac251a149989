package com.selviro.ai.data.response;

import com.google.gson.JsonArray;

/**
 * 产品分类列表返回
 */
public class ProductCateListResponse extends CommonResponse<JsonArray> {
}
