package com.selviro.ai.data.response;

/**
 * 文本审核结果（result 0 通过）
 */
public class TextReviewData {

    private int result;
    private String msg;

    public TextReviewData() {
    }

    public int getResult() {
        return result;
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
