/*
 * Bundles the text to speak with a tag, a spokenMan value and an int speed. It is built in one
 * call or through setters.
 */
package com.selviro.ai.data;

/**
 * 语音合成请求
 */
public class TTSRequest {

    private String tag;
    private String text;
    private String spokenMan;
    /**
     * No range is enforced, so the value is passed on as set; a no-arg instance has 0.
     */
    private int speed;

    public TTSRequest() {
    }

    /**
     * The argument order is tag, text, spokenMan, speed. Three are Strings, so a swap still
     * compiles.
     */
    public TTSRequest(String tag, String text, String spokenMan, int speed) {
        this.tag = tag;
        this.text = text;
        this.spokenMan = spokenMan;
        this.speed = speed;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSpokenMan() {
        return spokenMan;
    }

    public void setSpokenMan(String spokenMan) {
        this.spokenMan = spokenMan;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "TTSRequest{" +
                "tag=" + tag +
                ", text=" + text +
                ", spokenMan=" + spokenMan +
                ", speed=" + speed +
                '}';
    }
}
