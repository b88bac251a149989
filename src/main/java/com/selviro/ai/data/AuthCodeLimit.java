/*
 * Holds one bid and pid pair, set by the constructor or setters.
 */
package com.selviro.ai.data;

/**
 * 授权码 bid/pid 白名单项
 */
public class AuthCodeLimit {

    /**
     * equals and hashCode are not overridden, so two objects holding the same pair count as
     * different in sets or lookups.
     */
    private String bid;
    private String pid;

    public AuthCodeLimit() {
    }

    public AuthCodeLimit(String bid, String pid) {
        this.bid = bid;
        this.pid = pid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @Override
    public String toString() {
        return "AuthCodeLimit{" +
                "bid=" + bid +
                ", pid=" + pid +
                '}';
    }
}
