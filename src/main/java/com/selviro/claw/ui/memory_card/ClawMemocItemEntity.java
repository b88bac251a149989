/*
 * Holds one memory record with its category, text, origin and version. The constructor fills every
 * field, but only title, content and the three category fields have setters. An edit changes those
 * in place, while id, creation time, source, status and version stay as received.
 */
package com.selviro.claw.ui.memory_card;

/**
 * One memory of the memory list response, parsed with Gson; the screen also builds one for the
 * add dialog with an empty id.
 */
public class ClawMemocItemEntity {

    /**
     * The category key. Label and colour have their own setters, so changing the category does not
     * update them.
     */
    private String category;
    private String memoryId;
    private String categoryLabel;
    private String categoryColor;
    private String title;
    private String content;
    private String createdAt;
    private String source;
    private String status;
    /**
     * Version as received; it has no setter, so it changes only when a new instance is built or
     * parsed.
     */
    private int version;

    /**
     * The argument order is category, then memoryId, then label and colour. The first two are both
     * strings, so swapping them still compiles.
     */
    public ClawMemocItemEntity(String category, String memoryId, String categoryLabel,
                               String categoryColor, String title, String content,
                               String createdAt, String source, String status, int version) {
        this.category = category;
        this.memoryId = memoryId;
        this.categoryLabel = categoryLabel;
        this.categoryColor = categoryColor;
        this.title = title;
        this.content = content;
        this.createdAt = createdAt;
        this.source = source;
        this.status = status;
        this.version = version;
    }

    public String getMemoryId() {
        return memoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public void setCategoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public String getCategoryColor() {
        return categoryColor;
    }

    public void setCategoryColor(String categoryColor) {
        this.categoryColor = categoryColor;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public int getVersion() {
        return version;
    }
}
