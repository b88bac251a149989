/*
 * Mutable schedule entry with its time window, category, repeat mode and version. String fields
 * start as "" rather than null, and copy duplicates every field into a new instance.
 */
package com.selviro.claw.data.response;

public final class ClawScheduleTask {
    public String taskId = "";
    public String title = "";
    public String content = "";
    public String categoryCode = "";
    public String categoryLabel = "";
    public String categoryColor = "";
    /**
     * Default used when nothing overrides it.
     */
    public String timezone = "Asia/Shanghai";
    public long startAtMillis;
    public long endAtMillis;
    /**
     * Default repeat mode; this class does not check the allowed values.
     */
    public String repeatType = "ONCE";
    public long version;
    /**
     * Boxed so the value can be absent (null), unlike the primitive version and time fields.
     */
    public Long updatedAtMillis;
    public boolean enabled = true;
    public boolean completed;

    /**
     * All fourteen fields are copied. Each one is a primitive, a String or a boxed Long, so the
     * copy shares no mutable state with the original.
     */
    public ClawScheduleTask copy() {
        final ClawScheduleTask copy = new ClawScheduleTask();
        copy.taskId = taskId;
        copy.title = title;
        copy.content = content;
        copy.categoryCode = categoryCode;
        copy.timezone = timezone;
        copy.categoryLabel = categoryLabel;
        copy.categoryColor = categoryColor;
        copy.startAtMillis = startAtMillis;
        copy.endAtMillis = endAtMillis;
        copy.version = version;
        copy.updatedAtMillis = updatedAtMillis;
        copy.repeatType = repeatType;
        copy.enabled = enabled;
        copy.completed = completed;
        return copy;
    }
}
