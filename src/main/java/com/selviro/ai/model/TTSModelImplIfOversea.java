/*
 * Speech synthesis via TTSModelImplIfApi, passing the Singapore endpoint and true as the oversea
 * flag.
 */
package com.selviro.ai.model;

/**
 * 海外语音合成：讯飞在线合成接口（新加坡节点、海外密钥）
 */
public class TTSModelImplIfOversea extends TTSModelImplIfApi {

    private static final String BASE_URL = "https://tts-api-sg.xf-yun.com/v2/tts";

    public TTSModelImplIfOversea() {
        super(BASE_URL, true);
    }
}
