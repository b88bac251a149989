/*
 * Gson model of one chat WebSocket frame. data is kept as an undecoded JsonElement, so turning it
 * into a concrete type is left to the code that reads message.
 */
package com.selviro.claw.data.response;

import com.google.gson.JsonElement;

/**
 * 聊天 WebSocket 帧 {message(事件类型), code, data}。
 */
public class ClawWsEnvelope {
    private String message;
    private int code;
    private JsonElement data;

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }

    public JsonElement getData() { return data; }
    public void setData(JsonElement data) { this.data = data; }
}
