/*
 * Row model for a call-translation record, with an id, title, time added and duration, filled
 * through setters after the no-argument constructor.
 */
package com.selviro.ai.data;

/**
 * 通话翻译记录列表项
 */
public class CallTransInfoListItem {

    private long id;
    private String title;
    /**
     * addTime and duration are bare longs; nothing here fixes their units, so the code that fills
     * them and the code that displays them must agree.
     */
    private long addTime;
    private long duration;

    public CallTransInfoListItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "CallTransInfoListItem{" +
                "id=" + id +
                ", title=" + title +
                ", addTime=" + addTime +
                ", duration=" + duration +
                '}';
    }
}
