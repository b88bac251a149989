/*
 * Mutable record of one recording's job, timing, status and preview text. copy yields a separate
 * instance for independent edits.
 */
package com.selviro.claw.data.response;

public final class ClawRecordingSummary {
    public String jobId = "";
    public long recordedAt;
    public long durationMs;
    public String status = "";
    public String title = "";
    public String todoPreview = "";
    /**
     * Typed as Object, so copy shares this reference and does not clone it.
     */
    public Object insights;

    /**
     * The copy is shallow. The strings are immutable, but insights points to the same object in
     * both instances.
     */
    public ClawRecordingSummary copy() {
        final ClawRecordingSummary copy = new ClawRecordingSummary();
        copy.jobId = jobId;
        copy.recordedAt = recordedAt;
        copy.durationMs = durationMs;
        copy.status = status;
        copy.title = title;
        copy.todoPreview = todoPreview;
        copy.insights = insights;
        return copy;
    }
}
