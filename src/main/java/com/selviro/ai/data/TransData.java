/*
 * Holds one translation update: a role, a pid, the source text with its language and state, and
 * the translated text with its language and state. It has only a no-arg constructor, so each field
 * is filled through setters, and any field not set stays null or 0.
 */
package com.selviro.ai.data;

/**
 * 分发给宿主的翻译结果（role 为 Role 的序号）
 */
public class TransData {

    /**
     * A plain int; nothing here maps it back to an enum or checks its range.
     */
    private int role;
    private String pid;
    private String src;
    private String srcLang;
    /**
     * srcState and transState are separate, so a source text and its translation can be at
     * different stages in the same object.
     */
    private int srcState;
    private String trans;
    private String transLang;
    private int transState;

    public TransData() {
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public int getSrcState() {
        return srcState;
    }

    public void setSrcState(int srcState) {
        this.srcState = srcState;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    public String getTransLang() {
        return transLang;
    }

    public void setTransLang(String transLang) {
        this.transLang = transLang;
    }

    public int getTransState() {
        return transState;
    }

    public void setTransState(int transState) {
        this.transState = transState;
    }

    @Override
    public String toString() {
        return "TransData{" +
                "role=" + role +
                ", pid=" + pid +
                ", src=" + src +
                ", srcLang=" + srcLang +
                ", srcState=" + srcState +
                ", trans=" + trans +
                ", transLang=" + transLang +
                ", transState=" + transState +
                '}';
    }
}
