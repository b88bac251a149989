package com.selviro.ai.data.response;

import java.util.List;

/**
 * 套餐列表返回
 */
public class ChargeListResponse extends CommonResponse<List<ChargeInfo>> {
}
