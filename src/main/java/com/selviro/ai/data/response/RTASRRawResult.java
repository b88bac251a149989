/*
 * Outer message of the real-time transcription stream. Its data field is itself JSON text that
 * must be parsed again, for example into RTASRRawData.
 */
package com.selviro.ai.data.response;

/**
 * 实时转写原始结果：data 为 JSON 字符串
 */
public class RTASRRawResult {

    private String action;
    private String code;
    private String data;
    private String sid;

    public String getAction() {
        return action;
    }

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getSid() {
        return sid;
    }
}
