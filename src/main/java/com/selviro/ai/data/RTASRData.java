/*
 * Carries one real-time recognition or translation update. It holds a source text with its
 * language and state, a translated text with its own language and state, and the tag, sid, pid and
 * role values. Fields come from the eight-argument constructor or from setters, but pid and role
 * can only come from setters.
 */
package com.selviro.ai.data;

/**
 * 实时识别/翻译结果（dataState/tranState：0 开始，1 中间结果，2 最终结果）
 */
public class RTASRData {

    private String tag;
    private String sid;
    /**
     * The int default is 0, so a no-arg instance already reads as the start state.
     */
    private int dataState;
    private String srcLang;
    private String data;
    /**
     * Tracked apart from dataState, so a final source text can sit beside an intermediate
     * translation.
     */
    private int tranState;
    private String transLang;
    private String transData;
    /**
     * Neither pid nor role is in the eight-argument constructor, so they stay null and 0 unless
     * set afterwards.
     */
    private String pid;
    private int role;

    public RTASRData() {
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getDataState() {
        return dataState;
    }

    public void setDataState(int dataState) {
        this.dataState = dataState;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getTranState() {
        return tranState;
    }

    public void setTranState(int tranState) {
        this.tranState = tranState;
    }

    public String getTransLang() {
        return transLang;
    }

    public void setTransLang(String transLang) {
        this.transLang = transLang;
    }

    public String getTransData() {
        return transData;
    }

    public void setTransData(String transData) {
        this.transData = transData;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Takes fields in declaration order, up to and including transData.
     */
    public RTASRData(String tag, String sid, int dataState, String srcLang, String data, int tranState, String transLang, String transData) {
        this.tag = tag;
        this.sid = sid;
        this.dataState = dataState;
        this.srcLang = srcLang;
        this.data = data;
        this.tranState = tranState;
        this.transLang = transLang;
        this.transData = transData;
    }

    @Override
    public String toString() {
        // Includes pid and role, so they show even when the constructor left them at their
        // defaults.
        return "RTASRData{" +
                "tag=" + tag +
                ", sid=" + sid +
                ", dataState=" + dataState +
                ", srcLang=" + srcLang +
                ", data=" + data +
                ", tranState=" + tranState +
                ", transLang=" + transLang +
                ", transData=" + transData +
                ", pid=" + pid +
                ", role=" + role +
                '}';
    }
}
