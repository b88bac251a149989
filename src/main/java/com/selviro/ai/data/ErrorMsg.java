/*
 * Bundles a tag, an int code and a message text describing an error, built by the constructor or
 * setters.
 */
package com.selviro.ai.data;

/**
 * 错误信息
 */
public class ErrorMsg {

    private String tag;
    private int code;
    private String message;

    public ErrorMsg() {
    }

    /**
     * Arguments go in tag, code, message order; tag and message are both Strings, so swapping them
     * still compiles.
     */
    public ErrorMsg(String tag, int code, String message) {
        this.tag = tag;
        this.code = code;
        this.message = message;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorMsg{" +
                "tag=" + tag +
                ", code=" + code +
                ", message=" + message +
                '}';
    }
}
