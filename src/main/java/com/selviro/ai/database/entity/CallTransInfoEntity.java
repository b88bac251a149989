/*
 * Maps one row of the call_trans_info table to a mutable object with a getter and setter per
 * column, which Room reads and fills through the Entity annotation.
 */
package com.selviro.ai.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 通话翻译记录
 */
@Entity(tableName = "call_trans_info")
public class CallTransInfoEntity {

    /**
     * autoGenerate lets the database assign the key, so an entity left at id 0 is inserted under a
     * fresh id. The object itself keeps 0 unless setId is called with the returned value.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long id;

    @ColumnInfo(name = "title")
    private String title;

    /**
     * addTime and duration are primitive longs, so an unset value is 0 and they are never null;
     * this class fixes no unit for them.
     */
    @ColumnInfo(name = "add_time")
    private long addTime;

    @ColumnInfo(name = "duration")
    private long duration;

    /**
     * All String columns, from file_path on, may hold null; nothing here checks or normalizes
     * them.
     */
    @ColumnInfo(name = "file_path")
    private String filePath;

    @ColumnInfo(name = "lang_our")
    private String langOur;

    @ColumnInfo(name = "lang_other")
    private String langOther;

    /**
     * list_data, text_data, summary_data and mind_map_data are kept as plain strings; any
     * structure inside them is handled by the code that fills them.
     */
    @ColumnInfo(name = "list_data")
    private String listData;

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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLangOur() {
        return langOur;
    }

    public void setLangOur(String langOur) {
        this.langOur = langOur;
    }

    public String getLangOther() {
        return langOther;
    }

    public void setLangOther(String langOther) {
        this.langOther = langOther;
    }

    public String getListData() {
        return listData;
    }

    public void setListData(String listData) {
        this.listData = listData;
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
