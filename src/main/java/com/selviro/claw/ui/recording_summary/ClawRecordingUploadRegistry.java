/*
 * Keeps a process-wide map of running summary uploads keyed by content MD5 and lets screens watch
 * it change. startUpload rejects a null or empty MD5, a repeat of running content, and any upload
 * while another is running. Otherwise it creates an uploader, resumes from the session saved in
 * ClawLocalRecordingStore, and records the job id and finished parts there as they arrive. On
 * success or error the entry is removed and every registered listener is notified on the main
 * thread; success also deletes the local record for that MD5. Map access is guarded by the
 * instance lock, while the listener list is copy-on-write.
 */
package com.selviro.claw.ui.recording_summary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selviro.claw.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 全局单例：持有摘要上传任务并在上传状态变化时通知监听者；同一时间只允许一个上传。
 */
public final class ClawRecordingUploadRegistry {

    private static final ClawRecordingUploadRegistry INSTANCE = new ClawRecordingUploadRegistry();

    public static ClawRecordingUploadRegistry get() {
        return INSTANCE;
    }

    public interface Listener {
        void onUploadStateChanged();
    }

    public interface UploadListener extends ClawRecordingSummaryUploader.Listener {
    }

    /**
     * Listener notifications and the rejection errors are posted here, so they run on the main
     * thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets notifyChanged iterate a snapshot while listeners are added or removed.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds at most one entry, because startUpload rejects new work while it is non-empty; guarded
     * by this object's monitor.
     */
    private final Map<String, ClawRecordingSummaryUploader> uploads = new HashMap<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isUploading(String contentMd5) {
        return contentMd5 != null && uploads.containsKey(contentMd5);
    }

    public synchronized boolean isAnyUploading() {
        return !uploads.isEmpty();
    }

    public synchronized void startUpload(Context context, File file, String title,
                                         long durationMs, long recordedAtMs,
                                         String templateId, String contentMd5,
                                         UploadListener callback) {
        Context app = context.getApplicationContext();
        // A null or empty MD5 and a repeat of a running upload both report the same "already
        // running" error.
        if (contentMd5 == null || contentMd5.isEmpty() || uploads.containsKey(contentMd5)) {
            if (callback != null) {
                // The error is posted rather than called directly, so the callback runs later and
                // outside this synchronized method.
                main.post(() -> callback.onError(new IllegalStateException("upload already running")));
            }
            return;
        }
        // Any other content already uploading is rejected with the localized busy message.
        if (!uploads.isEmpty()) {
            if (callback != null) {
                main.post(() -> callback.onError(new IllegalStateException(app.getString(R.string.recording_summary_upload_busy))));
            }
            return;
        }

        ClawRecordingSummaryUploader uploader = new ClawRecordingSummaryUploader();
        // Registered before the upload begins and still under the lock, so a concurrent call sees
        // the slot as taken.
        uploads.put(contentMd5, uploader);

        // 沿用本地保存的上传会话（jobId、已传分片、externalId）续传
        ClawLocalRecordingStore store = new ClawLocalRecordingStore(app);
        ClawLocalRecordingStore.UploadSession session = store.uploadSession(contentMd5);
        String existingJobId = session == null ? null : session.jobId;
        Set<Integer> uploadedParts = session == null ? null : session.parts;
        // A saved externalId is reused. Otherwise one is built from the MD5 and the file's
        // last-modified time.
        String externalId = session == null || session.externalId.isEmpty()
                ? ClawLocalRecordingStore.externalIdOf(contentMd5, file.lastModified())
                : session.externalId;

        uploader.upload(file, title, durationMs, recordedAtMs, templateId, externalId, null,
                existingJobId, uploadedParts,
                new ClawRecordingSummaryUploader.Listener() {
                    @Override
                    public void onProgress(int percent) {
                        if (callback != null) {
                            callback.onProgress(percent);
                        }
                    }

                    @Override
                    public void onJobCreated(String jobId) {
                        // An empty job id is not stored, but listeners and the callback are still
                        // notified.
                        if (!jobId.isEmpty()) {
                            new ClawLocalRecordingStore(app).bindJobId(contentMd5, jobId);
                        }
                        notifyChanged();
                        if (callback != null) {
                            callback.onJobCreated(jobId);
                        }
                    }

                    @Override
                    public void onPartUploaded(int index) {
                        // Each finished part index is stored, so a later startUpload for the same
                        // MD5 passes it back as uploadedParts.
                        new ClawLocalRecordingStore(app).addUploadedPart(contentMd5, index);
                    }

                    @Override
                    public void onSuccess(String jobId) {
                        // The lock is taken here because this callback runs outside startUpload's
                        // synchronized block; only the map removal needs it.
                        synchronized (ClawRecordingUploadRegistry.this) {
                            uploads.remove(contentMd5);
                        }
                        ClawRecordingSummaryItem item = new ClawRecordingSummaryItem();
                        item.contentMd5 = contentMd5;
                        // A throwaway item carrying only the MD5 is enough for delete to remove
                        // this content's local record after success.
                        new ClawLocalRecordingStore(app).delete(item);
                        notifyChanged();
                        if (callback != null) {
                            callback.onSuccess(jobId);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On error the store is left untouched, so a retry for the same MD5
                        // resumes with the saved job id and parts.
                        synchronized (ClawRecordingUploadRegistry.this) {
                            uploads.remove(contentMd5);
                        }
                        notifyChanged();
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * Posts one call per listener, so listeners run on the main thread whichever thread the
     * uploader reports from.
     */
    private void notifyChanged() {
        for (Listener listener : listeners) {
            main.post(listener::onUploadStateChanged);
        }
    }
}
