/*
 * Row model for one recording-card entry, with an id, title, tag and time added, filled through
 * setters after the no-argument constructor.
 */
package com.selviro.ai.data;

/**
 * 录音卡录音列表项
 */
public class CardRecordListItem {

    private long id;
    private String title;
    /**
     * Free-form text with no checks; it stays null when never set, and toString then prints null.
     */
    private String tag;
    private long addTime;

    public CardRecordListItem() {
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public String toString() {
        return "CardRecordListItem{" +
                "id=" + id +
                ", title=" + title +
                ", tag=" + tag +
                ", addTime=" + addTime +
                '}';
    }
}
