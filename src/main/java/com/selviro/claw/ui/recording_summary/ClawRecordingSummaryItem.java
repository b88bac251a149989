package com.selviro.claw.ui.recording_summary;

/**
 * One row of the recording list: a recording kept on the device (local, with its file and
 * content md5) or a summary job that lives only on the server. jobId is never null; it is empty
 * until the recording has been uploaded.
 */
public final class ClawRecordingSummaryItem {

    public String filePath = "";
    public String contentMd5 = "";
    public String title = "";
    public long durationMs;
    public long recordedAtMs;
    public boolean uploaded;
    public String jobId = "";
    public boolean local;

    public static ClawRecordingSummaryItem ofLocal(String filePath, String contentMd5, String title,
                                                   long durationMs, long recordedAtMs,
                                                   boolean uploaded, String jobId) {
        ClawRecordingSummaryItem item = new ClawRecordingSummaryItem();
        item.filePath = filePath == null ? "" : filePath;
        item.contentMd5 = contentMd5 == null ? "" : contentMd5;
        item.title = title == null ? "" : title;
        item.durationMs = durationMs;
        item.recordedAtMs = recordedAtMs;
        item.uploaded = uploaded;
        item.jobId = jobId == null ? "" : jobId;
        item.local = true;
        return item;
    }

    public static ClawRecordingSummaryItem ofRemote(String jobId, String title, long durationMs,
                                                    long recordedAtMs) {
        ClawRecordingSummaryItem item = new ClawRecordingSummaryItem();
        item.jobId = jobId == null ? "" : jobId;
        item.title = title == null ? "" : title;
        item.durationMs = durationMs;
        item.recordedAtMs = recordedAtMs;
        item.uploaded = true;
        return item;
    }
}
