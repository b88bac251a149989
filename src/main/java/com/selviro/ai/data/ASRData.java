/*
 * Carries one speech-recognition update as a status code plus text, and can copy itself with
 * clone.
 */
package com.selviro.ai.data;

/**
 * 语音识别结果（status 0 开始，1 中间，2 结束）
 */
public class ASRData implements Cloneable {

    private int status;
    private String text;

    public ASRData() {
    }

    public ASRData(int status, String text) {
        this.status = status;
        this.text = text;
    }

    /**
     * The getter and setter use the name state while the field and toString say status; both refer
     * to the same value.
     */
    public int getState() {
        return status;
    }

    public void setState(int status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public ASRData clone() {
        // A shallow copy; text is an immutable String, so the copy does not change when the
        // original is changed.
        try {
            return (ASRData) super.clone();
        } catch (CloneNotSupportedException e) {
            return new ASRData(status, text);
        }
    }

    @Override
    public String toString() {
        return "ASRData{" +
                "status=" + status +
                ", text=" + text +
                '}';
    }
}
