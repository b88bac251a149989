package com.selviro.ai.model;

/**
 * 海外语音合成（旧版通话翻译使用）：与 TTSModelImplIfOversea 相同的海外合成接口
 */
public class TTSModelImplOversea extends TTSModelImplIfOversea {
}
