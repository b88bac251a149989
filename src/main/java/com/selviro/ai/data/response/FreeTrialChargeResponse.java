package com.selviro.ai.data.response;

/**
 * 免费试用资格返回：data 为可试用的套餐，无资格时为空
 */
public class FreeTrialChargeResponse extends CommonResponse<ChargeInfo> {
}
