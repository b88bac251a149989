/*
 * Holds one schedule entry as the UI shows it: a fixed id, plus mutable title, note, category
 * label, formatted time text, start and end epoch millis, repeat mode and backend id, with public
 * display flags for completion, category code and color. The five-argument constructor gives an
 * entry with zero times and an empty repeat mode and backend id.
 */
package com.selviro.claw.ui.schedule;

public class ClawScheduleItem {
    /**
     * Public and written directly by callers; false by default, since neither constructor sets it.
     */
    public boolean completed;
    public String categoryCode = "";
    public String categoryColor = "";
    /**
     * True by default; nothing in this class changes it.
     */
    public boolean editable = true;

    /**
     * Final and without a setter, so the id stays the same for the object's whole life.
     */
    private final String id;
    private String title;
    private String note;
    private String category;
    /**
     * Display text kept apart from the millis fields; the setters do not keep the two in sync.
     */
    private String timeRange;
    /**
     * Epoch milliseconds; 0 when the short constructor is used.
     */
    private long startAtMillis;
    private long endAtMillis;
    private String repeatMode;
    private String backendId;

    public ClawScheduleItem(String id, String title, String note, String category, String timeRange,
                            long startAtMillis, long endAtMillis, String repeatMode, String backendId) {
        this.id = id;
        this.title = title;
        this.note = note;
        this.category = category;
        this.timeRange = timeRange;
        this.startAtMillis = startAtMillis;
        this.endAtMillis = endAtMillis;
        this.repeatMode = repeatMode;
        this.backendId = backendId;
    }

    /**
     * Delegates with 0L start and end and empty repeat mode and backend id.
     */
    public ClawScheduleItem(String id, String title, String note, String category, String timeRange) {
        this(id, title, note, category, timeRange, 0L, 0L, "", "");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public long getStartAtMillis() {
        return startAtMillis;
    }

    public void setStartAtMillis(long startAtMillis) {
        this.startAtMillis = startAtMillis;
    }

    public long getEndAtMillis() {
        return endAtMillis;
    }

    public void setEndAtMillis(long endAtMillis) {
        this.endAtMillis = endAtMillis;
    }

    public String getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(String repeatMode) {
        this.repeatMode = repeatMode;
    }

    public String getBackendId() {
        return backendId;
    }

    public void setBackendId(String backendId) {
        this.backendId = backendId;
    }
}
