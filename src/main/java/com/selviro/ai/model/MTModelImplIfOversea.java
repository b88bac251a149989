/*
 * Runs the same translation flow as MTModelImplIf against the oversea endpoint, with true
 * selecting the oversea keys.
 */
package com.selviro.ai.model;

/**
 * 海外文本翻译：讯飞机器翻译接口（海外节点、海外密钥）
 */
public class MTModelImplIfOversea extends MTModelImplIf {

    private static final String BASE_URL = "https://itrans-api-sg.xf-yun.com/v1/its";

    public MTModelImplIfOversea() {
        super(BASE_URL, true);
    }
}
