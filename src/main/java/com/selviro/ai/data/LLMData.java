/*
 * Carries one large-model output update: a state code, the text and a token total.
 */
package com.selviro.ai.data;

/**
 * 大模型结果（state 2 为结束）
 */
public class LLMData {

    private int state;
    private String text;
    /**
     * A plain int with no bounds checked here.
     */
    private int totalTokens;

    public LLMData() {
    }

    /**
     * Fills all three fields at once; the no-argument form leaves state and totalTokens at 0 and
     * text null.
     */
    public LLMData(int state, String text, int totalTokens) {
        this.state = state;
        this.text = text;
        this.totalTokens = totalTokens;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTotalTokens() {
        return totalTokens;
    }

    public void setTotalTokens(int totalTokens) {
        this.totalTokens = totalTokens;
    }

    @Override
    public String toString() {
        return "LLMData{" +
                "state=" + state +
                ", text=" + text +
                ", totalTokens=" + totalTokens +
                '}';
    }
}
