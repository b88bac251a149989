package com.selviro.ai.data.response;

import com.google.gson.JsonObject;

/**
 * 产品详情返回
 */
public class ProductInfoResponse extends CommonResponse<JsonObject> {
}
