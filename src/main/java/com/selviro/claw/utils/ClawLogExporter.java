/*
 * Runs the log archive operations off the main thread and delivers each result through a Callback
 * on the main looper. Each call builds a fresh ClawLogArchive over the log directory from LogUtil
 * and a log_exports folder in the app cache. The background tasks capture only the application
 * context, not the caller's. createShareIntent turns an exported file into an ACTION_SEND intent
 * with a FileProvider content URI.
 */
package com.selviro.claw.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

public final class ClawLogExporter {
    /**
     * Shared handler that posts results to the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ClawLogExporter() {
    }

    private static ClawLogArchive archive(Context context) {
        return new ClawLogArchive(LogUtil.directory(context),
                new File(context.getCacheDir(), "claw/log_exports"));
    }

    public interface Callback<T> {
        /**
         * The error is non-null exactly when the action threw; otherwise value holds what the
         * action returned.
         */
        void complete(T value, Throwable error);
    }

    private static <T> void run(
            Callable<T> action, Callback<T> callback) {
        LogUtil.submit(() -> {
            T value = null;
            Throwable error = null;
            // Both checked and runtime exceptions are captured. Only Exception subclasses are
            // caught, so an Error skips the post below.
            try {
                value = action.call();
            } catch (Exception e) {
                error = e;
            }
            // Copied into effectively final locals so the posted lambda can capture them.
            T result = value;
            Throwable failure = error;
            MAIN.post(() -> callback.complete(result, failure));
            return null;
        });
    }

    public static void list(Context context, Callback<List<File>> callback) {
        Context application = context.getApplicationContext();
        run(() -> ClawLogArchive.list(LogUtil.directory(application)), callback);
    }

    public static void exportAll(Context context, Callback<File> callback) {
        Context application = context.getApplicationContext();
        run(() -> {
            LinkedHashMap<String, File> evidence = new LinkedHashMap<>();
            // Evidence folders are added only for debuggable builds, so other builds export logs
            // alone.
            if ((application.getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                File external = application.getExternalFilesDir(null);
                // Falls back to the cache directory when getExternalFilesDir returns null.
                File root = new File(external == null ? application.getCacheDir() : external,
                        "claw");
                // LinkedHashMap keeps insertion order, so voice-evidence entries precede
                // reply-audio entries in the zip.
                evidence.put("voice-evidence", new File(root, "voice-evidence"));
                evidence.put("reply-audio", new File(root, "reply-audio"));
            }
            return archive(application).zipAll(evidence);
        }, callback);
    }

    public static void exportFile(Context context, File source, Callback<File> callback) {
        Context application = context.getApplicationContext();
        run(() -> archive(application).snapshot(source), callback);
    }

    public static void clear(Context context, Callback<Integer> callback) {
        Context application = context.getApplicationContext();
        run(() -> archive(application).clear(), callback);
    }

    public static Intent createShareIntent(Context context, File file) throws IOException {
        // Throws IOException for any file outside the export directory, before a URI is created.
        archive(context).requireExport(file);
        Uri uri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".claw.logprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(file.getName().endsWith(".zip") ? "application/zip" : "text/plain")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Putting the URI in ClipData lets FLAG_GRANT_READ_URI_PERMISSION apply to it for the
        // receiving app.
        intent.setClipData(ClipData.newRawUri(file.getName(), uri));
        return intent;
    }
}
