/*
 * Result of a text review: an int result and a message. result has no getter, so callers read it
 * only through isThrough, where 0 passes and any other value, such as 1, does not. A missing
 * result reads as 0.
 */
package com.selviro.ai.data.response;

/**
 * 文本审核结果（result 0 通过）
 */
public class TextReviewData {

    private int result;
    private String msg;

    public TextReviewData() {
    }

    /**
     * True when the text passed the review (result 0).
     */
    public boolean isThrough() {
        return result == 0;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "TextReviewData{" +
                "result=" + result +
                ", msg=" + msg +
                '}';
    }
}
