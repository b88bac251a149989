/*
 * Room entity for the simul_interp_info table. Each row holds a title, a start and end time, a
 * source and a target language, and four string payload columns. Every column sits in a private
 * field, so Room reads and writes it through the matching public getter and setter, and each field
 * needs both accessors to stay mapped.
 */
package com.selviro.ai.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 同声传译记录
 */
@Entity(tableName = "simul_interp_info")
public class SimulInterpInfoEntity {

    /**
     * With autoGenerate, Room treats an id of 0 as unset and assigns the next row id on insert. A
     * new object can therefore be inserted with its id left at the default 0, and the id is only
     * meaningful after the row has been stored or read back.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long id;

    @ColumnInfo(name = "title")
    private String title;

    /**
     * Both times are plain longs stored as given. Nothing in this class checks that end_time is
     * not earlier than start_time, or that either one was set at all; an unset time stays 0.
     */
    @ColumnInfo(name = "start_time")
    private long startTime;

    @ColumnInfo(name = "end_time")
    private long endTime;

    /**
     * The language columns are plain strings with no format enforced here. A field never set is
     * written as NULL.
     */
    @ColumnInfo(name = "src_language")
    private String srcLanguage;

    @ColumnInfo(name = "tran_language")
    private String tranLanguage;

    /**
     * The four payload columns are nullable strings stored verbatim. A record can be saved before
     * any of them is filled and updated later through the setters.
     */
    @ColumnInfo(name = "data")
    private String data;

    @ColumnInfo(name = "text_data")
    private String textData;

    @ColumnInfo(name = "summary_data")
    private String summaryData;

    @ColumnInfo(name = "mind_map_data")
    private String mindMapData;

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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getSrcLanguage() {
        return srcLanguage;
    }

    public void setSrcLanguage(String srcLanguage) {
        this.srcLanguage = srcLanguage;
    }

    public String getTranLanguage() {
        return tranLanguage;
    }

    public void setTranLanguage(String tranLanguage) {
        this.tranLanguage = tranLanguage;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTextData() {
        return textData;
    }

    public void setTextData(String textData) {
        this.textData = textData;
    }

    public String getSummaryData() {
        return summaryData;
    }

    public void setSummaryData(String summaryData) {
        this.summaryData = summaryData;
    }

    public String getMindMapData() {
        return mindMapData;
    }

    public void setMindMapData(String mindMapData) {
        this.mindMapData = mindMapData;
    }

}
