/*
 * Holds one video-translation entry with the same shape as the interpretation items: id, sid,
 * source and translated text, their languages, a long time and a long duration. It can be built
 * fully in one constructor call or filled by setters, and nothing is checked.
 */
package com.selviro.ai.data;

/**
 * 视频翻译列表项
 */
public class VideoTranslationListItem {

    private int id;
    private String sid;
    private String src;
    private String tran;
    private String srcLang;
    private String tranLang;
    /**
     * time and duration are independent longs; their units are not fixed here.
     */
    private long time;
    private long duration;

    public VideoTranslationListItem() {
    }

    /**
     * The argument order is id, sid, src, tran, srcLang, tranLang, time, duration. Adjacent
     * Strings and longs share types, so a swapped pair compiles and lands in the wrong fields.
     */
    public VideoTranslationListItem(int id, String sid, String src, String tran, String srcLang, String tranLang, long time, long duration) {
        this.id = id;
        this.sid = sid;
        this.src = src;
        this.tran = tran;
        this.srcLang = srcLang;
        this.tranLang = tranLang;
        this.time = time;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getTran() {
        return tran;
    }

    public void setTran(String tran) {
        this.tran = tran;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public String getTranLang() {
        return tranLang;
    }

    public void setTranLang(String tranLang) {
        this.tranLang = tranLang;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Prints every field, showing unset strings as "null".
        return "VideoTranslationListItem{" +
                "id=" + id +
                ", sid=" + sid +
                ", src=" + src +
                ", tran=" + tran +
                ", srcLang=" + srcLang +
                ", tranLang=" + tranLang +
                ", time=" + time +
                ", duration=" + duration +
                '}';
    }
}
