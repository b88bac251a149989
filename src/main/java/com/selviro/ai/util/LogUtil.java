package com.selviro.ai.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every call goes to logcat and is also appended to a per-day text file.
 */
public class LogUtil {
    /**
     * One thread writes all file lines, so they keep the order in which they were logged.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    private static volatile Context appContext;
    private static volatile String appTag = "FeatureAiLog";

    public static void initialize(Context context) {
        // Only the application context is kept, so no Activity stays referenced.
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static void setLogTag(String appTag) {
        // A null or blank tag is ignored and the previous tag stays in place.
        if (appTag != null && !appTag.trim().isEmpty()) {
            LogUtil.appTag = appTag;
        }
    }

    public static void debug(String featureName, String msg) {
        log("D", featureName, msg);
    }

    public static void info(String featureName, String msg) {
        log("I", featureName, msg);
    }

    public static void warn(String featureName, String msg) {
        log("W", featureName, msg);
    }

    public static void error(String featureName, String msg) {
        log("E", featureName, msg);
    }

    private static void log(String level, String featureName, String msg) {
        String tag = appTag + " " + featureName;
        // A null message is logged as "null".
        String message = String.valueOf(msg);
        switch (level) {
            case "D":
                Log.d(tag, message);
                break;
            case "W":
                Log.w(tag, message);
                break;
            case "E":
                Log.e(tag, message);
                break;
            // Any unrecognised level is logged as info.
            default:
                Log.i(tag, message);
                break;
        }

        writeDiagnostic(level, tag, message);
    }

    public static void writeDiagnostic(String level, String tag, String message) {
        String dir = getLogDir();
        // When no context is known yet, lines go to logcat only.
        if (dir == null) {
            return;
        }

        Date now = new Date();
        // Characters other than letters, digits, ".", "_" and "-" become "_". The tag "My App"
        // gives YS_AI_yyyy_MM_dd_My_App.txt.
        String fileName = "YS_AI_" + format(now, "yyyy_MM_dd") + "_" +
                appTag.replaceAll("[^\\p{L}\\p{N}._-]", "_") + ".txt";
        File out = new File(dir, fileName);
        // The timestamp is taken on the calling thread, so it records the call time, not the time
        // of the write.
        String line = format(now, "yyyy-MM-dd HH:mm:ss.SSS") + " " + level + "/" + tag + ": " + message + "\n";
        IO.execute(() -> {
            try {
                File parent = out.getParentFile();
                if (parent == null || (!parent.isDirectory() && !parent.mkdirs())) {
                    throw new IOException("Log directory unavailable");
                }
                try (FileOutputStream stream = new FileOutputStream(out, true)) {
                    stream.write(line.getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException | SecurityException failure) {
                // Reported directly to logcat: going through log() here would queue yet another
                // file write.
                Log.e("AiLogFiles", "Cannot write log: " + failure.getClass().getSimpleName());
            }
        });
    }

    public static String getLogDir() {
        Context context = appContext != null ? appContext : ContextUtil.getAppContext();
        // The trailing separator lets callers append file names directly.
        return context == null ? null : directory(context).getAbsolutePath() + File.separator;
    }

    static File directory(Context context) {
        // The external files directory is null when shared storage is unavailable. Internal
        // storage is used instead.
        File root = context.getExternalFilesDir(null);
        return new File(root == null ? context.getFilesDir() : root, "ai/log");
    }

    public static List<File> getLogFiles() {
        String dir = getLogDir();
        if (dir == null) {
            return Collections.emptyList();
        }
        File[] files = new File(dir).listFiles(File::isFile);
        if (files == null) {
            return Collections.emptyList();
        }
        // Newest first: file names start with the date.
        List<File> list = new ArrayList<>(Arrays.asList(files));
        list.sort((a, b) -> b.getName().compareTo(a.getName()));
        return list;
    }

    public static String getCurrentLogFilePrefix() {
        return getCurrentLogFilePrefix(new Date());
    }

    public static String getCurrentLogFilePrefix(Date now) {
        String dir = getLogDir();
        // Returns an empty string when no context is available. The prefix matches today's file
        // for any tag.
        return dir == null ? "" : dir + "YS_AI_" + format(now, "yyyy_MM_dd") + "_";
    }

    private static String format(Date value, String pattern) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(value);
    }
}
