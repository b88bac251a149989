/*
 * Keeps audio recordings in a "recordings" folder, with one JSON metadata record per recording
 * stored in SharedPreferences under the file's MD5 hex digest, so identical content always maps to
 * the same record whatever the file is called. Recordings come in through register, for files
 * already written to the folder, or through importFrom, which copies a content Uri to the cache,
 * checks size and duration, deduplicates by digest and moves the copy into the folder. list scans
 * the folder, fills in missing records and returns items newest first. Every mutator reads a
 * record with meta, edits fields and writes the whole record back with put. Upload progress
 * (jobId, externalId, uploaded part indexes) lives in the same record.
 */
package com.selviro.claw.ui.recording_summary;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.selviro.claw.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地录音存储：录音文件放在 getExternalFilesDir/recordings（不可用时退到 getFilesDir），
 * 并以文件 md5 为键在 SharedPreferences 里维护少量元数据（标题、时长、是否已上传、jobId 等）。
 * 列表按录制时间倒序。
 */
public final class ClawLocalRecordingStore {

    /**
     * Two hours in milliseconds; importFrom rejects longer files with tooLong.
     */
    private static final long MAX_DURATION_MS = 7200000L;
    /**
     * 1024^3 bytes; importFrom compares the copied temp file against it, so a file of exactly this
     * size still passes.
     */
    private static final long MAX_FILE_BYTES = 1073741824L;
    private static final String TAG = "ClawLocalRecordingStore";
    /**
     * SharedPreferences file holding one JSON string per MD5 key.
     */
    private static final String PREFS = "claw_local_recordings";

    /**
     * Stored fileName values are bare names resolved against this folder.
     */
    private final File dir;
    private final SharedPreferences prefs;

    /**
     * Picks external app storage when available, creates the folder if needed, then prunes records
     * whose file no longer exists. The prune runs on every construction.
     */
    public ClawLocalRecordingStore(Context context) {
        Context app = context.getApplicationContext();
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        File ext = app.getExternalFilesDir(null);
        File base = ext != null ? ext : app.getFilesDir();
        dir = new File(base, "recordings");
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        // 启动时清理孤儿 meta：SharedPreferences 存在、但文件已被系统外删除/移动的条目。
        for (String md5 : new ArrayList<>(prefs.getAll().keySet())) {
            // The key set is copied into a list before the loop so removals don't touch the
            // collection being iterated; records with no fileName are kept because there is
            // nothing to test.
            String fn = meta(md5).optString("fileName", "");
            if (!fn.isEmpty() && !new File(dir, fn).exists()) {
                prefs.edit().remove(md5).apply();
            }
        }
    }

    public File dir() {
        return dir;
    }

    /** 录音文件已落盘，登记元数据。 */
    public void register(File file) {
        if (file == null || !file.exists()) return;
        // Keying by content means registering the same bytes again updates the existing record
        // instead of adding one.
        String md5 = md5(file);
        JSONObject meta = meta(md5);
        try {
            meta.put("fileName", file.getName());
            // Each field is filled only when missing or non-positive, so re-registering keeps an
            // earlier date, title, duration and id; fileName alone is always overwritten, which
            // follows a file renamed on disk.
            if (meta.optLong("recordedAtMs", 0L) <= 0) {
                meta.put("recordedAtMs", file.lastModified());
            }
            if (meta.optString("title", "").isEmpty()) {
                // The default title is built from recordedAtMs, so it must come after that field
                // is set.
                meta.put("title", defaultTitle(meta.optLong("recordedAtMs")));
            }
            if (meta.optLong("durationMs", 0L) <= 0) {
                meta.put("durationMs", durationOf(file));
            }
            // 稳定的 externalId（同一文件同一份，不变）
            if (meta.optString("externalId", "").isEmpty()) {
                // Uses the recordedAtMs set above; because externalId is written only once, later
                // changes to recordedAtMs never alter it.
                meta.put("externalId", externalIdOf(md5, meta.optLong("recordedAtMs")));
            }
            put(md5, meta);
        } catch (JSONException ignore) {}
    }

    /**
     * 从外部 Uri 导入录音：先拷贝到缓存目录，超过 1GB 或 2h 的拒绝，
     * 按 md5 去重，新文件移入录音目录并登记元数据。
     *
     * 处理顺序：拷贝 → 大小 → 时长 → md5 去重 → 改名/拷贝落盘。
     */
    public ImportResult importFrom(Context context, Uri uri) {
        // Early returns leave ok and all flags false; callers tell rejections apart by tooLarge
        // and tooLong, and a plain false means a null Uri or a failed copy or move.
        ImportResult result = new ImportResult();
        if (uri == null) {
            return result;
        }
        String ext = extensionOf(context, uri);
        // The guessed extension is kept on the temp name so durationOf can apply its wav fallback
        // by suffix.
        File tmp = new File(context.getCacheDir(), "import_" + System.currentTimeMillis() + "." + ext);
        // A failed copy can leave a partial temp file behind, so it is removed here.
        if (!copy(context, uri, tmp)) {
            if (tmp.exists()) {
                //noinspection ResultOfMethodCallIgnored
                tmp.delete();
            }
            return result;
        }

        if (tmp.length() > MAX_FILE_BYTES) {
            //noinspection ResultOfMethodCallIgnored
            tmp.delete();
            result.tooLarge = true;
            return result;
        }

        // durationOf returns 0 when the length cannot be determined, so such files pass this
        // check.
        long durationMs = durationOf(tmp);
        if (durationMs > MAX_DURATION_MS) {
            //noinspection ResultOfMethodCallIgnored
            tmp.delete();
            result.tooLong = true;
            return result;
        }

        String md5 = md5(tmp);

        JSONObject meta = meta(md5);
        File target;
        // A duplicate needs both a stored fileName and that file still present; a record whose
        // file has vanished falls through and is overwritten by the fresh import.
        if (!meta.optString("fileName", "").isEmpty()
                && new File(dir, meta.optString("fileName")).exists()) {
            result.duplicate = true;
            //noinspection ResultOfMethodCallIgnored
            tmp.delete();
            // The duplicate reuses the existing file and record unchanged, so its title, date and
            // upload state are what the caller gets back.
            target = new File(dir, meta.optString("fileName"));
        } else {
            target = new File(dir, "imported_" + System.currentTimeMillis() + "." + ext);
            // renameTo is tried first; renameByCopy covers the case where it fails. On failure
            // both paths are deleted so no half-written file is later listed.
            if (!tmp.renameTo(target) && !renameByCopy(tmp, target)) {
                //noinspection ResultOfMethodCallIgnored
                tmp.delete();
                //noinspection ResultOfMethodCallIgnored
                target.delete();
                return result;
            }
            try {
                meta.put("fileName", target.getName());
                // Unlike register, the date is the import time rather than the file's mtime, and
                // title and duration are always replaced; an existing externalId is kept.
                meta.put("recordedAtMs", System.currentTimeMillis());
                meta.put("title", defaultTitle(meta.optLong("recordedAtMs")));
                meta.put("durationMs", durationOf(target));
                if (meta.optString("externalId", "").isEmpty()) {
                    meta.put("externalId", externalIdOf(md5, meta.optLong("recordedAtMs")));
                }
                put(md5, meta);
            } catch (JSONException ignore) {}
        }
        // ok is set for fresh and duplicate imports alike.
        result.item = itemOf(md5, meta, target);
        result.ok = true;
        return result;
    }

    /** 列出本地录音（仅音频文件），按录制时间倒序。 */
    public List<ClawRecordingSummaryItem> list() {
        List<ClawRecordingSummaryItem> out = new ArrayList<>();
        // Case-insensitive suffix filter; any other file in the folder is skipped and its record
        // left alone.
        File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".wav")
                || name.toLowerCase().endsWith(".aac")
                || name.toLowerCase().endsWith(".mp3")
                || name.toLowerCase().endsWith(".m4a")
                || name.toLowerCase().endsWith(".amr")
                || name.toLowerCase().endsWith(".flac")
                || name.toLowerCase().endsWith(".ogg")
                || name.toLowerCase().endsWith(".wma")
                || name.toLowerCase().endsWith(".aiff"));
        // listFiles returns null when the folder cannot be read, giving an empty list.
        if (files == null) return out;
        for (File f : files) {
            // Every call hashes every recording in full, so cost grows with the total size of the
            // folder.
            String md5 = md5(f);
            // Files that could not be hashed are left out of the list.
            if (md5.isEmpty()) continue;
            JSONObject meta = meta(md5);
            // Files placed in the folder without register get a record on first listing, dated by
            // their mtime.
            if (meta.optString("fileName", "").isEmpty()) {
                try {
                    meta.put("fileName", f.getName());
                    meta.put("recordedAtMs", f.lastModified());
                    meta.put("title", defaultTitle(meta.optLong("recordedAtMs")));
                    meta.put("durationMs", durationOf(f));
                    put(md5, meta);
                } catch (JSONException ignore) {}
            }
            // 元数据里还没有 externalId 的：列表加载时补齐。
            if (meta.optString("externalId", "").isEmpty()) {
                try {
                    meta.put("externalId", externalIdOf(md5, meta.optLong("recordedAtMs")));
                    put(md5, meta);
                } catch (JSONException ignore) {}
            }
            out.add(itemOf(md5, meta, f));
        }
        // Newest recordedAtMs first; the sort is stable, so ties keep the listFiles order, which
        // is unspecified.
        Collections.sort(out,
                (a, b) -> Long.compare(b.recordedAtMs, a.recordedAtMs));
        return out;
    }

    /**
     * Changes only the stored title; the file on disk keeps its name. The title is trimmed and
     * blank titles are rejected.
     */
    public boolean rename(ClawRecordingSummaryItem item, String title) {
        if (item == null || title == null || title.trim().isEmpty()) return false;
        JSONObject meta = meta(item.contentMd5);
        try {
            meta.put("title", title.trim());
            put(item.contentMd5, meta);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Removes the record even when the file delete fails. Returns true if the file was deleted or
     * the record had no fileName, e.g. false when the file existed but could not be removed.
     */
    public boolean delete(ClawRecordingSummaryItem item) {
        if (item == null || item.contentMd5.isEmpty()) return false;
        JSONObject meta = meta(item.contentMd5);
        String fn = meta.optString("fileName", "");
        boolean ok = !fn.isEmpty() && new File(dir, fn).delete();
        prefs.edit().remove(item.contentMd5).apply();
        return ok || fn.isEmpty();
    }

    /** 记下 jobId，便于后续查询服务端总结。 */
    public void bindJobId(String md5, String jobId) {
        // Ignores null or empty arguments.
        if (md5 == null || md5.isEmpty() || jobId == null || jobId.isEmpty()) return;
        JSONObject meta = meta(md5);
        try {
            // jobId 变了：旧的已上传分片记录不再适用，全清。
            if (!jobId.equals(meta.optString("jobId", ""))) {
                meta.remove("uploadedParts");
            }
            meta.put("jobId", jobId);
            put(md5, meta);
        } catch (JSONException ignore) {}
    }

    /**
     * Returns null when neither jobId nor externalId is stored. parts holds indexes already
     * uploaded under the current jobId, since bindJobId clears them when the job changes.
     */
    public UploadSession uploadSession(String md5) {
        if (md5 == null || md5.isEmpty()) return null;
        JSONObject meta = meta(md5);
        String jobId = meta.optString("jobId", "");
        String externalId = meta.optString("externalId", "");
        if (jobId.isEmpty() && externalId.isEmpty()) return null;
        UploadSession out = new UploadSession();
        out.jobId = jobId;
        out.externalId = externalId;
        try {
            JSONArray parts = meta.optJSONArray("uploadedParts");
            if (parts != null) {
                for (int i = 0; i < parts.length(); i++) {
                    // getInt throws on a non-integer entry; the catch keeps the indexes read so
                    // far.
                    out.parts.add(parts.getInt(i));
                }
            }
        } catch (JSONException ignore) {}
        return out;
    }

    public void addUploadedPart(String md5, int partIndex) {
        // Zero and negative indexes are dropped, so only positive part numbers are recorded.
        if (md5 == null || md5.isEmpty() || partIndex <= 0) return;
        JSONObject meta = meta(md5);
        try {
            JSONArray parts = meta.optJSONArray("uploadedParts");
            if (parts == null) parts = new JSONArray();
            // Linear scan makes repeated reports of the same part a no-op.
            for (int i = 0; i < parts.length(); i++) {
                if (parts.getInt(i) == partIndex) return;
            }
            parts.put(partIndex);
            meta.put("uploadedParts", parts);
            put(md5, meta);
        } catch (JSONException ignore) {}
    }

    /** externalId = md5 + "-" + recordedAtMs（recordedAtMs 无效时用当前时间）。 */
    static String externalIdOf(String md5, long recordedAtMs) {
        // For example md5 "abc" and 1500 give "abc-1500"; with 0 the current time is used, so the
        // result varies between calls and stays stable only because callers store it once.
        return md5 + "-" + (recordedAtMs > 0 ? recordedAtMs : System.currentTimeMillis());
    }

    /** 标记为已上传，jobId 非空时一并记下。 */
    public void markUploaded(ClawRecordingSummaryItem item, String jobId) {
        if (item == null || item.contentMd5.isEmpty()) return;
        markUploaded(item.contentMd5, jobId);
    }

    /**
     * Sets uploaded to true and never back; a null or empty jobId leaves any stored jobId
     * untouched.
     */
    public void markUploaded(String md5, String jobId) {
        if (md5 == null || md5.isEmpty()) return;
        JSONObject meta = meta(md5);
        try {
            meta.put("uploaded", true);
            if (jobId != null && !jobId.isEmpty()) {
                meta.put("jobId", jobId);
            }
            put(md5, meta);
        } catch (JSONException ignore) {}
    }

    /**
     * Fallbacks for missing fields (title from the date, recordedAtMs from the file's mtime) are
     * used for the item only and are not saved.
     */
    private ClawRecordingSummaryItem itemOf(String md5, JSONObject meta, File file) {
        return ClawRecordingSummaryItem.ofLocal(
                file.getAbsolutePath(),
                md5,
                meta.optString("title", defaultTitle(meta.optLong("recordedAtMs", file.lastModified()))),
                meta.optLong("durationMs", 0L),
                meta.optLong("recordedAtMs", file.lastModified()),
                meta.optBoolean("uploaded", false),
                meta.optString("jobId", ""));
    }

    /**
     * Missing or unparseable entries yield a fresh empty object, so callers always get something
     * writable and a corrupt record is replaced on its next put.
     */
    private JSONObject meta(String md5) {
        try {
            String raw = prefs.getString(md5, "");
            if (raw == null || raw.isEmpty()) return new JSONObject();
            return new JSONObject(raw);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void put(String md5, JSONObject meta) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following meta call sees the change.
        prefs.edit().putString(md5, meta.toString()).apply();
    }

    /**
     * Reads the file in 8 KB chunks and returns 32 lowercase hex characters, or "" on any failure,
     * which is logged.
     */
    static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                md.update(buf, 0, len);
            }
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x formats a negative byte as its unsigned value, e.g. -1 becomes "ff",
                // keeping two characters per byte.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.error(TAG, "md5 failed: " + e);
            return "";
        }
    }

    /**
     * Asks MediaMetadataRetriever for the duration and always releases it; a failed open or
     * non-numeric value throws a RuntimeException and falls to the wav estimate, otherwise 0.
     */
    static long durationOf(File file) {
        try {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            String text;
            try {
                r.setDataSource(file.getAbsolutePath());
                text = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                try {
                    r.release();
                } catch (IOException ignore) {}
            }
            if (text != null) return Long.parseLong(text);
        } catch (RuntimeException ignore) {}
        // wav 兜底：去掉 44 字节头，按每秒 32000 字节估算
        if (file.getName().toLowerCase().endsWith(".wav")) {
            long dataBytes = Math.max(0, file.length() - 44L);
            // Example: a 320,044-byte file has 320,000 data bytes, giving 10,000 ms; files under
            // 44 bytes give 0.
            return dataBytes * 1000L / 32000L;
        }
        return 0L;
    }

    /**
     * The output file is created before the null-stream check, so dst can exist even on failure;
     * importFrom deletes it.
     */
    private static boolean copy(Context context, Uri uri, File dst) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(dst)) {
            if (in == null) return false;
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            LogUtil.error(TAG, "import copy failed: " + e);
            return false;
        }
    }

    /** cacheDir → dir 跨文件系统时 renameTo 失败，回落到拷贝+删除。 */
    private static boolean renameByCopy(File src, File dst) {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            //noinspection ResultOfMethodCallIgnored
            src.delete();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 优先从 ContentResolver 的 mimeType 取扩展名，再退到 uri 路径，路径里没有扩展名时默认 wav。 */
    private static String extensionOf(Context context, Uri uri) {
        // For example a Uri typed audio/mpeg gives "mp3"; with no usable type, a last segment
        // "voice.M4A" gives "m4a" and one without a dot gives "wav".
        String ext = "";
        String type = context.getContentResolver().getType(uri);
        if (type != null) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        if (ext == null || ext.isEmpty()) {
            String seg = uri.getLastPathSegment();
            int dot = seg == null ? -1 : seg.lastIndexOf('.');
            ext = dot >= 0 ? seg.substring(dot + 1) : "wav";
        }
        return ext.toLowerCase();
    }

    private static String defaultTitle(long ms) {
        // Uses the default locale; a non-positive time means the current time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());
        return sdf.format(new Date(ms > 0 ? ms : System.currentTimeMillis()));
    }

    /** importFrom 的结果。ok=true 表示导入成功（包括命中已导入过的同一份）。 */
    public static final class ImportResult {
        public boolean ok;
        public boolean duplicate;  // md5 命中已导入过同一份
        public boolean tooLarge;   // 超过 1GB
        public boolean tooLong;    // 超过 2h
        /**
         * Set only when ok is true.
         */
        public ClawRecordingSummaryItem item;
    }

    public static final class UploadSession {
        /**
         * Fields start as empty values so callers need no null checks; parts is a mutable set
         * filled by uploadSession.
         */
        public String jobId = "";
        public String externalId = "";
        public final Set<Integer> parts = new HashSet<>();
    }
}
