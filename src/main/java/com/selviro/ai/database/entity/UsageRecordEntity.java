/*
 * Room entity for the usage_record table. Each row records one usage amount for a feature over a
 * start and end time, tagged with a caller-supplied record id, a UsageType, a creation time and an
 * upload flag. Fields are private, so Room reaches each column only through its public getter and
 * setter pair.
 */
package com.selviro.ai.database.entity;

import com.selviro.claw.constant.UsageType;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 用量记录（uploadStatus 0 待上传，1 已上传）
 */
@Entity(tableName = "usage_record")
public class UsageRecordEntity {

    /**
     * This is the local row key, which Room assigns on insert when it is left at 0. It is separate
     * from record_id, a string the caller sets and which is not a key here.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long id;

    @ColumnInfo(name = "record_id")
    private String recordId;

    @ColumnInfo(name = "feature_id")
    private String featureId;

    @ColumnInfo(name = "usage_type")
    private UsageType usageType;

    /**
     * value is a long stored exactly as set. Its unit depends on usageType and is not fixed by
     * this class.
     */
    @ColumnInfo(name = "value")
    private long value;

    @ColumnInfo(name = "start_time")
    private long startTime;

    @ColumnInfo(name = "end_time")
    private long endTime;

    @ColumnInfo(name = "create_time")
    private long createTime;

    /**
     * The field defaults to 0 when a record is built without calling setUploadStatus, so a freshly
     * created record starts in the pending state. It moves to 1 only when a caller sets it.
     */
    @ColumnInfo(name = "upload_status")
    private int uploadStatus;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public UsageType getUsageType() {
        return usageType;
    }

    public void setUsageType(UsageType usageType) {
        this.usageType = usageType;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

}
