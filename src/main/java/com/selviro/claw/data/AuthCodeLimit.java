/*
 * A plain holder for the two limit values, with an empty constructor for filling field by field
 * and one that sets both.
 */
package com.selviro.claw.data;

/**
 * 授权码限定：品牌 bid 与产品 pid。
 */
public class AuthCodeLimit {
    private String bid;
    private String pid;

    public AuthCodeLimit() {
    }

    public AuthCodeLimit(String bid, String pid) {
        this.bid = bid;
        this.pid = pid;
    }

    public String getBid() { return bid; }
    public void setBid(String bid) { this.bid = bid; }

    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }
}
