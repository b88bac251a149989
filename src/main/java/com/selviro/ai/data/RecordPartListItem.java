/*
 * Holds one recorded segment: a pid, its text, a long time value and an int role. It is built
 * either empty or with all four values at once.
 */
package com.selviro.ai.data;

/**
 * 录音分段
 */
public class RecordPartListItem {

    private String pid;
    private String text;
    /**
     * Stored as a long; the unit is not fixed here.
     */
    private long time;
    private int role;

    public RecordPartListItem() {
    }

    /**
     * Sets all four fields; the no-arg form leaves text null, time 0 and role 0.
     */
    public RecordPartListItem(String pid, String text, long time, int role) {
        this.pid = pid;
        this.text = text;
        this.time = time;
        this.role = role;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public String toString() {
        return "RecordPartListItem{" +
                "pid=" + pid +
                ", text=" + text +
                ", time=" + time +
                ", role=" + role +
                '}';
    }
}
