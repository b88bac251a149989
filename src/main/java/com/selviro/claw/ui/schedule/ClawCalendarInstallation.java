/*
 * Ties calendar sync state to an installation UUID kept in a file in the no-backup directory and
 * checks it against the id stored in SharedPreferences. If the two differ or the file cannot be
 * used, the mirror switch preferences are cleared and the instance is not ready. ensureReady later
 * resets calendar data through the DAO, stores the file's id and may raise a reconfirmation
 * notice, after which needsReconfirmation and acknowledge manage that notice. Instances are cached
 * per no-backup directory path.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;
import android.content.SharedPreferences;

import com.selviro.claw.R;
import com.selviro.claw.database.dao.TimerDao;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UTFDataFormatException;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class ClawCalendarInstallation {
    static final String METADATA = "claw_calendar_installation";
    static final String ID = "installation_id";
    static final String SWITCHES = "claw_sdk_calendar_mirror";
    private static final String NOTICE = "reset_notice";
    /**
     * Keyed by the no-backup directory path, or by package name when that directory cannot be
     * obtained.
     */
    private static final Map<String, ClawCalendarInstallation> INSTANCES = new HashMap<>();

    private final Context context;
    private final SharedPreferences metadata;
    private final Exception failure;
    private final String id;
    /**
     * Read without locking by isReady and set under the lock by ensureReady.
     */
    private volatile boolean ready;
    private boolean resetClaimed;

    /**
     * Once set, every later ensureReady stores the notice as false.
     */
    private boolean acknowledged;

    static synchronized ClawCalendarInstallation get(Context context) {
        File directory = null;
        try {
            directory = context.getNoBackupFilesDir();
        } catch (RuntimeException ignored) {
            // Treated as an unavailable directory below.
        }
        String key = directory == null
                ? context.getPackageName() + ":unavailable" : directory.getAbsolutePath();
        ClawCalendarInstallation installation = INSTANCES.get(key);
        if (installation == null) {
            // The constructor looks up the directory again, and any failure there is recorded in
            // failure rather than thrown.
            installation = new ClawCalendarInstallation(context);
            INSTANCES.put(key, installation);
        }
        return installation;
    }

    ClawCalendarInstallation(Context context) {
        Exception initFailure = null;
        String value = "";
        this.context = context.getApplicationContext();
        metadata = this.context.getSharedPreferences(METADATA, Context.MODE_PRIVATE);
        try {
            value = readOrCreate(this.context.getNoBackupFilesDir());
            // Ready only when the stored id matches the installation file.
            ready = value.equals(metadata.getString(ID, ""));
            // A failed commit becomes an IOException so it is handled like any other setup
            // failure.
            if (!ready && !this.context.getSharedPreferences(SWITCHES, Context.MODE_PRIVATE)
                    .edit().clear().commit()) throw new IOException("Cannot reset calendar sync switches");
        } catch (Exception e) {
            // Any failure leaves the instance not ready and keeps the exception for ensureReady to
            // rethrow; clearing the switches is tried again and a failure there is attached as
            // suppressed.
            initFailure = e;
            ready = false;
            try {
                this.context.getSharedPreferences(SWITCHES, Context.MODE_PRIVATE)
                        .edit().clear().commit();
            } catch (RuntimeException clearFailure) {
                initFailure.addSuppressed(clearFailure);
            }
        }
        // Empty when setup failed.
        id = value;
        failure = initFailure;
    }

    /**
     * The static lock serializes callers within the process, and the file lock also covers other
     * processes opening the same file.
     */
    private static synchronized String readOrCreate(File directory) throws IOException {
        if (directory == null || !directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Calendar installation directory unavailable");
        }
        try (RandomAccessFile file = new RandomAccessFile(
                new File(directory, "claw_calendar_installation.id"), "rw");
             FileLock ignored = file.getChannel().lock()) {
            // writeUTF stores a 2-byte length and then the text, so a 36-character UUID takes 38
            // bytes; empty or oversized files are rewritten without reading.
            if (file.length() > 0L && file.length() <= 128L) {
                try {
                    // Accept only a canonical UUID that fills the whole file.
                    String value = file.readUTF();
                    // UUID.fromString accepts non-canonical forms that toString would print
                    // differently, and the pointer check rejects trailing bytes.
                    if (UUID.fromString(value).toString().equals(value)
                            && file.getFilePointer() == file.length()) return value;
                } catch (EOFException | UTFDataFormatException | IllegalArgumentException invalid) {
                    // Invalid content is replaced with a new id below.
                }
            }
            String value = UUID.randomUUID().toString();
            // The file is truncated and rewritten, and force(true) flushes content and metadata to
            // storage before the new id is returned.
            file.setLength(0L);
            file.seek(0L);
            file.writeUTF(value);
            file.getChannel().force(true);
            return value;
        }
    }

    boolean isReady() { return ready; }

    /** Lets only the first caller handle the reset while not ready. */
    synchronized boolean claimReset() {
        // Returns true once while not ready; later callers get false.
        if (ready || resetClaimed) return false;
        resetClaimed = true;
        return true;
    }

    boolean needsReconfirmation() { return metadata.getBoolean(NOTICE, false); }

    synchronized void acknowledge() {
        acknowledged = true;
        // Written asynchronously with apply.
        metadata.edit().putBoolean(NOTICE, false).apply();
    }

    /** Resets the calendar data once and records this installation's id. */
    synchronized void ensureReady(TimerDao dao) {
        if (ready) return;
        // A setup failure is rethrown on every call, wrapped with the localized restore-failed
        // message.
        if (failure != null) throw new IllegalStateException(
                context.getString(R.string.claw_calendar_sync_restore_failed), failure);
        // Read before the reset, since an existing id means earlier calendar data is being
        // replaced.
        boolean hadId = metadata.contains(ID);
        boolean resetMetadata = dao.resetCalendarInstallation();
        // The notice is raised unless already acknowledged, when a previous id existed, the DAO
        // reported a metadata reset, or a notice was already pending; a failed commit throws and
        // ready stays false, so the next call resets again.
        if (!metadata.edit().putString(ID, id)
                .putBoolean(NOTICE, !acknowledged
                        && (hadId || resetMetadata || metadata.getBoolean(NOTICE, false))).commit()) {
            throw new IllegalStateException(
                    context.getString(R.string.claw_calendar_sync_restore_failed));
        }
        ready = true;
    }
}
