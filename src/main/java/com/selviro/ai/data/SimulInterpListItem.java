/*
 * Holds one simultaneous-interpretation entry: an int id, a sid, the source and translated text
 * with their languages, and two long times. It is set all at once through the eight-argument
 * constructor or field by field through setters. No values are validated, so empty texts or unset
 * languages pass through as given.
 */
package com.selviro.ai.data;

/**
 * 同声传译列表项（time 为添加时间，recordTime 为录音时长位置）
 */
public class SimulInterpListItem {

    /**
     * An int id, which is 0 for an instance made with the no-arg constructor.
     */
    private int id;
    private String sid;
    private String src;
    private String tran;
    private String srcLang;
    private String tranLang;
    /**
     * time and recordTime are both longs and are set separately; the class does not relate one to
     * the other.
     */
    private long time;
    private long recordTime;

    public SimulInterpListItem() {
    }

    /**
     * The argument order is id, sid, src, tran, srcLang, tranLang, time, recordTime. Swapping the
     * two longs or the two language arguments still compiles but stores them in the wrong fields.
     */
    public SimulInterpListItem(int id, String sid, String src, String tran, String srcLang, String tranLang, long time, long recordTime) {
        this.id = id;
        this.sid = sid;
        this.src = src;
        this.tran = tran;
        this.srcLang = srcLang;
        this.tranLang = tranLang;
        this.time = time;
        this.recordTime = recordTime;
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

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    @Override
    public String toString() {
        return "SimulInterpListItem{" +
                "id=" + id +
                ", sid=" + sid +
                ", src=" + src +
                ", tran=" + tran +
                ", srcLang=" + srcLang +
                ", tranLang=" + tranLang +
                ", time=" + time +
                ", recordTime=" + recordTime +
                '}';
    }
}
