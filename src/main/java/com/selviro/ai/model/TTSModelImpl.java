/*
 * Speech synthesis via TTSModelImplIfApi, passing the domestic endpoint and false as the oversea
 * flag.
 */
package com.selviro.ai.model;

/**
 * 国内语音合成：讯飞在线合成接口（国内节点、国内密钥）
 */
public class TTSModelImpl extends TTSModelImplIfApi {

    private static final String BASE_URL = "https://tts-api.xfyun.cn/v2/tts";

    public TTSModelImpl() {
        super(BASE_URL, false);
    }
}
