/*
 * Uploads one recording file to the summary service on a background thread through a fixed RPC
 * sequence: check and hash the file, optionally resume a known job through a detail probe,
 * otherwise create a job, send the parts in order, then complete. Each RPC and part upload is made
 * blocking with a latch and a 60-second timeout, so the worker runs the steps strictly one after
 * another. Listener callbacks are posted to the main looper, except onPartUploaded, which runs on
 * the worker thread. cancel only sets a flag checked between steps, and any failure after cancel
 * is swallowed without onError.
 */
package com.selviro.claw.ui.recording_summary;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.business.ClawBusinessException;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.ui.recording_summary.utils.RSLog;
import com.selviro.claw.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 单条录音上传编排：create -> (UPLOADING) 顺序上传分片 -> complete。
 * externalId 冲突时换新 id 重试一次 create。
 */
public final class ClawRecordingSummaryUploader {

    private static final String TAG = "RS-Uploader";
    private static final long RPC_TIMEOUT_MS = 60000L;
    /** 服务端未返回 partSize 时使用的默认分片大小。 */
    private static final int DEFAULT_PART_SIZE = 16 * 1024 * 1024;

    public interface Listener {
        /** 0..100 进度。 */
        void onProgress(int percent);

        /** 拿到 jobId 后回调，早于 onSuccess。 */
        default void onJobCreated(String jobId) {
        }

        /** 单个分片上传成功后回调；服务端已收到而跳过的分片不回调。 */
        default void onPartUploaded(int partNumber) {
        }

        void onSuccess(String jobId);

        void onError(Throwable error);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * volatile because cancel() writes it from the caller's thread while the worker thread reads
     * it.
     */
    private volatile boolean cancelled;
    /**
     * Assigned on the first upload call and never cleared in this class.
     */
    private Thread worker;

    /**
     * knownJobId 非空时先经 resumeByDetail 探测服务端状态并续传，探测无果再走 create；
     * knownParts 为已上传成功的分片号，续传时并入服务端 receivedParts 一起跳过。
     */
    public void upload(File file, String title, long durationMs, long meetingStartedAtMs,
                String templateId, String externalId, String language, String knownJobId,
                Set<Integer> knownParts, Listener listener) {
        // A second call on the same instance returns at once, with no listener callback.
        if (worker != null) return;
        cancelled = false;
        worker = new Thread(() -> run(file, title, durationMs, meetingStartedAtMs, templateId,
                externalId, language, knownJobId, knownParts, listener), "claw-rs-upload");
        worker.start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void run(File file, String title, long durationMs, long meetingStartedAtMs,
                     String templateId, String externalId, String language, String knownJobId,
                     Set<Integer> knownParts, Listener listener) {
        try {
            // Limits checked before any network call: a non-empty file, a duration above 0 and at
            // most 7,200,000 ms (two hours), and at most 1,073,741,824 bytes.
            if (!file.exists() || file.length() <= 0) throw new IllegalStateException("audio file missing");
            if (durationMs <= 0 || durationMs > 2 * 60 * 60L * 1000L) {
                throw new IllegalStateException("duration out of range: " + durationMs);
            }
            if (file.length() > 1024L * 1024L * 1024L) throw new IllegalStateException("file exceeds 1GB");
            progress(listener, 0);

            // The whole file is hashed before create; cancel is only noticed once hashing ends.
            String sha256 = sha256Hex(file);
            checkCancelled();

            if (knownJobId != null && !knownJobId.isEmpty()) {
                // true means the resume path has already reported success; false falls through to
                // a fresh create.
                if (resumeByDetail(knownJobId, knownParts, file, listener)) return;
            }

            JsonObject created;
            try {
                created = awaitRpc("rpcCreateRecordingSummary",
                        createRequest(file.getName(), file.length(), sha256, title, durationMs,
                                meetingStartedAtMs, templateId, externalId, language));
            } catch (ClawBusinessException conflict) {
                // Only the external-id conflict is retried, and only when an externalId was sent;
                // every other business error reaches onError.
                if (!"MEETING_EXTERNAL_ID_CONFLICT".equals(conflict.businessCode)
                        || externalId == null || externalId.isEmpty()) {
                    throw conflict;
                }
                RSLog.log("RS-Uploader externalId conflict, retry with fresh id");
                // The retry id is the original plus a dash and the current epoch millis; a second
                // conflict is not caught and fails the upload.
                String retryId = externalId + "-" + System.currentTimeMillis();
                created = awaitRpc("rpcCreateRecordingSummary",
                        createRequest(file.getName(), file.length(), sha256, title, durationMs,
                                meetingStartedAtMs, templateId, retryId, language));
            }

            String jobId = optString(created, "jobId");
            // An empty reply becomes an empty object in awaitRpc, so it fails here rather than in
            // parsing.
            if (jobId.isEmpty()) throw new IllegalStateException("create returned no jobId");
            main.post(() -> listener.onJobCreated(jobId));
            String status = optString(created, "status");
            // Server values win; without them the file is split by ceiling division. Example: a 40
            // MiB file with the 16 MiB default gives (40 + 16 - 1) / 16 = 3 parts of 16, 16 and 8
            // MiB, and totalParts is never below 1.
            int partSize = (int) Math.min(Integer.MAX_VALUE,
                    optLong(created, "partSize", DEFAULT_PART_SIZE));
            int totalParts = (int) Math.max(1, optLong(created, "totalParts",
                    (file.length() + partSize - 1) / partSize));
            Set<Integer> received = receivedParts(created);
            RSLog.log("RS-Uploader create jobId=" + jobId + " status=" + status
                    + " deduplicated=" + (created.has("deduplicated") && created.get("deduplicated").getAsBoolean())
                    + " partSize=" + partSize + " totalParts=" + totalParts + " received=" + received);

            // Any other status is taken as a job the server already holds, so success is reported
            // without sending bytes.
            if ("UPLOADING".equals(status)) {
                uploadParts(file, jobId, partSize, totalParts, received, listener);
                checkCancelled();
                awaitRpc("rpcCompleteRecordingSummary", completeRequest(jobId));
            } else {
                RSLog.log("RS-Uploader dedupe hit jobId=" + jobId + " status=" + status);
            }

            progress(listener, 100);
            main.post(() -> listener.onSuccess(jobId));
        } catch (Throwable error) {
            // Cancellation surfaces as the IOException from checkCancelled or any failure after
            // cancel; either way the listener hears nothing.
            if (cancelled) return;
            LogUtil.error(TAG, "upload failed: " + error);
            main.post(() -> listener.onError(error));
        }
    }

    /**
     * 查询 jobId 在服务端的状态。返回 true=已续传完成（必要时补传分片并 complete）或服务端已在处理，
     * 已回调 onSuccess；返回 false=探测失败或状态为空/EXPIRED/FAILED，由 run 走 create 新建。
     */
    private boolean resumeByDetail(String knownJobId, Set<Integer> knownParts,
                                   File file, Listener listener) throws Exception {
        JsonObject detail;
        try {
            // Any probe failure, including a timeout, is logged and falls back to create instead
            // of failing the upload.
            detail = awaitRpc("rpcFetchRecordingSummaryDetail", detailRequest(knownJobId));
        } catch (Throwable error) {
            RSLog.log("RS-Uploader resume probe failed jobId=" + knownJobId + " " + error);
            return false;
        }
        // 兼容带 data 信封的返回
        if (detail.has("data") && detail.get("data").isJsonObject()) {
            detail = detail.getAsJsonObject("data");
        }
        // A missing or null status reads as empty, which sends the upload back to create.
        String status = optString(detail, "status");
        RSLog.log("RS-Uploader resume probe jobId=" + knownJobId + " status=" + status);
        // Posted before the status check, so for an empty, EXPIRED or FAILED status the listener
        // later gets a second onJobCreated with the new job id.
        main.post(() -> listener.onJobCreated(knownJobId));
        if ("UPLOADING".equals(status)) {
            int partSize = (int) Math.min(Integer.MAX_VALUE, optLong(detail, "partSize", DEFAULT_PART_SIZE));
            int totalParts = (int) Math.max(1, optLong(detail, "totalParts", (file.length() + partSize - 1) / partSize));
            Set<Integer> received = receivedParts(detail);
            // Parts the caller already recorded are merged in, so they are skipped even if the
            // server does not list them.
            if (knownParts != null) received.addAll(knownParts);
            uploadParts(file, knownJobId, partSize, totalParts, received, listener);
            checkCancelled();
            awaitRpc("rpcCompleteRecordingSummary", completeRequest(knownJobId));
        } else if (status.isEmpty() || "EXPIRED".equals(status)
                || "FAILED".equals(status)) {
            return false;
        }
        // Reached after complete for UPLOADING and for every other status, which is treated as the
        // server already processing the job.
        progress(listener, 100);
        main.post(() -> listener.onSuccess(knownJobId));
        return true;
    }

    private void uploadParts(File file, String jobId, int partSize, int totalParts,
                             Set<Integer> received, Listener listener) throws Exception {
        // One buffer of partSize bytes is reused for every part.
        byte[] buffer = new byte[partSize];
        try (FileInputStream input = new FileInputStream(file)) {
            for (int part = 1; part <= totalParts; part++) {
                checkCancelled();
                // Parts are 1-based; needed is partSize except for the last part, which takes the
                // rest of the file.
                int needed = (int) Math.min(partSize, file.length() - (long) (part - 1) * partSize);
                // Skipped parts are still read so the sequential stream stays at the next part's
                // offset; a short read means the stream ended before the expected length.
                int read = readFully(input, buffer, needed);
                if (read != needed) throw new IOException("short read part " + part);
                if (received.contains(part)) {
                    // Parts cover 0 to 95 percent, leaving the rest for complete. Example with 4
                    // parts: 23, 47, 71, 95.
                    progress(listener, part * 95 / totalParts);
                    continue;
                }
                // 最后一个分片可能短于 partSize，按实际读取长度截断
                byte[] putBytes = read == partSize ? buffer : Arrays.copyOf(buffer, read);
                awaitPart(jobId, part, putBytes);
                // Called directly on the worker thread, unlike the other listener methods.
                listener.onPartUploaded(part);
                progress(listener, part * 95 / totalParts);
            }
        }
    }

    private void awaitPart(String jobId, int part, byte[] data) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        ClawBusinessManager.uploadRecordingSummaryPart(jobId, part, data, (unused, error) -> {
            failure.set(error);
            latch.countDown();
        });
        // Nothing here aborts the pending call on timeout; a late reply only touches this call's
        // own latch and reference.
        if (!latch.await(RPC_TIMEOUT_MS, TimeUnit.MILLISECONDS)) throw new IOException("part " + part + " upload timeout");
        // Exceptions are rethrown as they are, so a ClawBusinessException keeps its businessCode
        // for the conflict check; other Throwables are wrapped in IOException.
        if (failure.get() != null) throw (failure.get() instanceof Exception ? (Exception) failure.get() : new IOException(failure.get()));
    }

    /** 同步等待 RPC 回调，返回解析后的 JSON 对象；空响应返回空对象。 */
    private JsonObject awaitRpc(String serviceName, JsonObject body) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        ClawBusinessManager.rpc(serviceName, body.toString(), (raw, error) -> {
            result.set(raw);
            failure.set(error);
            latch.countDown();
        });
        if (!latch.await(RPC_TIMEOUT_MS, TimeUnit.MILLISECONDS)) throw new IOException(serviceName + " timeout");
        if (failure.get() != null) throw (failure.get() instanceof Exception ? (Exception) failure.get() : new IOException(failure.get()));
        String raw = result.get();
        if (raw == null || raw.isEmpty()) return new JsonObject();
        // A reply that is not a JSON object throws here and fails the calling step.
        return JsonParser.parseString(raw).getAsJsonObject();
    }

    /** 业务参数放在 _requestBody 中，信封同级带 device_sn / tenant_code。 */
    private JsonObject createRequest(String fileName, long contentLength, String sha256,
                                     String title, long durationMs, long meetingStartedAtMs,
                                     String templateId, String externalId, String language) {
        JsonObject data = new JsonObject();
        data.addProperty("fileName", fileName);
        data.addProperty("contentLength", contentLength);
        data.addProperty("contentSha256", sha256);
        data.addProperty("durationMs", durationMs);
        // A null title becomes empty and an empty language defaults to follow_audio; externalId
        // and templateId are left out entirely when empty.
        data.addProperty("title", title == null ? "" : title);
        if (externalId != null && !externalId.isEmpty()) data.addProperty("externalId", externalId);
        data.addProperty("userId", ClawBusinessManager.getResolvedUserId());
        data.addProperty("deviceSn", ClawBusinessManager.getResolvedDeviceSn());
        data.addProperty("meetingStartedAt", iso8601(meetingStartedAtMs));
        data.addProperty("language", language == null || language.isEmpty() ? "follow_audio" : language);
        if (templateId != null && !templateId.isEmpty()) data.addProperty("templateId", templateId);
        // Device default zone id, the same zone iso8601 uses for meetingStartedAt.
        data.addProperty("timezone", TimeZone.getDefault().getID());
        JsonObject json = new JsonObject();
        json.addProperty("device_sn", ClawBusinessManager.getResolvedDeviceSn());
        json.addProperty("tenant_code", ClawBusinessManager.getResolvedTenantCode());
        json.add("_requestBody", data);
        return json;
    }

    /** detail 请求不带 _requestBody，参数与 device_sn / tenant_code 同级平铺。 */
    private JsonObject detailRequest(String jobId) {
        JsonObject json = new JsonObject();
        json.addProperty("job_id", jobId);
        json.addProperty("device_sn", ClawBusinessManager.getResolvedDeviceSn());
        json.addProperty("tenant_code", ClawBusinessManager.getResolvedTenantCode());
        return json;
    }

    private JsonObject completeRequest(String jobId) {
        JsonObject data = new JsonObject();
        data.addProperty("jobId", jobId);
        JsonObject json = new JsonObject();
        json.addProperty("device_sn", ClawBusinessManager.getResolvedDeviceSn());
        json.addProperty("tenant_code", ClawBusinessManager.getResolvedTenantCode());
        json.add("_requestBody", data);
        return json;
    }

    /**
     * A missing or non-array receivedParts gives an empty, mutable set, which resumeByDetail
     * extends with known parts.
     */
    private static Set<Integer> receivedParts(JsonObject task) {
        Set<Integer> result = new HashSet<>();
        if (task.has("receivedParts") && task.get("receivedParts").isJsonArray()) {
            JsonArray parts = task.getAsJsonArray("receivedParts");
            for (int i = 0; i < parts.size(); i++) result.add(parts.get(i).getAsInt());
        }
        return result;
    }

    private void checkCancelled() throws IOException {
        // Thrown as IOException so it reaches the same catch in run, which then stays silent
        // because cancelled is set.
        if (cancelled) throw new IOException("cancelled");
    }

    private void progress(Listener listener, int percent) {
        // Clamped to 0..100 before posting.
        int clamped = Math.max(0, Math.min(100, percent));
        main.post(() -> listener.onProgress(clamped));
    }

    private static String iso8601(long millis) {
        // A new formatter per call, in the device default zone with an offset such as +08:00; a
        // timestamp of 0 or below is replaced by the current time.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
                .format(new Date(millis > 0 ? millis : System.currentTimeMillis()));
    }

    private static String optString(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static long optLong(JsonObject json, String key, long fallback) {
        // Missing, null or non-numeric values fall back, since Gson's getAsLong failures are
        // RuntimeExceptions.
        try {
            return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsLong() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static String sha256Hex(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (FileInputStream input = new FileInputStream(file)) {
                byte[] buffer = new byte[256 * 1024];
                int read;
                while ((read = input.read(buffer)) > 0) digest.update(buffer, 0, read);
            }
            byte[] value = digest.digest();
            StringBuilder text = new StringBuilder(value.length * 2);
            // Two lower-case hex digits per byte, 64 characters in all for SHA-256.
            for (byte item : value) text.append(String.format(Locale.US, "%02x", item));
            return text.toString();
        } catch (NoSuchAlgorithmException error) {
            throw new IOException(error);
        }
    }

    private static int readFully(FileInputStream input, byte[] buffer, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int read = input.read(buffer, total, length - total);
            // Stops at end of stream and returns fewer than length bytes; uploadParts treats that
            // as an error.
            if (read < 0) break;
            total += read;
        }
        return total;
    }

}
