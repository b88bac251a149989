package com.selviro.ai.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 分享工具类
 * 支持从内部存储文件（/data/）中分享
 */
public class ShareUtil {
    private static final String TAG = "ShareUtils";

    // 用于异步IO和主线程界面操作
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ShareCallback {
        void onSuccess();

        void onError(String error);
    }

    /**
     * 分享文件
     * 注意：如果是 /data/ 下的文件，会自动拷贝到外部缓存目录进行分享
     *
     * @param context  上下文
     * @param filePath 文件绝对路径
     * @param mimeType 文件类型，如 "image/png", "video/mp4", "text/plain", "*" 等
     * @param title    分享对话框标题
     * @param callback 结果回调（可为 null）
     */
    public static void shareFile(Context context, String filePath, String mimeType, String title, ShareCallback callback) {
        // This returns at once. The check, the copy and the share run on the worker thread, and
        // the result arrives only through the callback.
        executor.execute(() -> {
            try {
                File sourceFile = new File(filePath);
                if (!sourceFile.exists()) {
                    postError(callback, "文件不存在");
                    return;
                }

                // 处理文件名（防止特殊字符问题）
                String fileName = sourceFile.getName().replaceAll("[:\\\\/*?|<>]", "_");
                // Illegal name characters are replaced only for the copy. For example, "a:b?.png"
                // becomes "a_b_.png". Files outside /data/ are shared under their own path.
                File finalFileToShare = sourceFile;

                // 如果是内部存储空间 (/data/...)，拷贝到外部缓存
                if (filePath.startsWith("/data/")) {
                    File shareDir = new File(context.getExternalCacheDir(), "share_temp");
                    if (!shareDir.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        shareDir.mkdirs();
                    }
                    finalFileToShare = new File(shareDir, fileName);
                    copyFile(sourceFile, finalFileToShare);
                }

                LogUtil.debug(TAG, "share file path: " + finalFileToShare.getAbsolutePath());

                // The lambda needs an effectively final reference, and finalFileToShare is
                // reassigned above.
                File finalFileToShareForStartShareIntent = finalFileToShare;
                // The Intent is started on the main thread. onSuccess means the chooser was
                // launched, not that a target was picked.
                mainHandler.post(() -> {
                    try {
                        startShareIntent(context, finalFileToShareForStartShareIntent, mimeType, title);
                        if (callback != null) callback.onSuccess();
                    } catch (Exception e) {
                        if (callback != null) callback.onError("启动分享失败: " + e.getMessage());
                    }
                });

            } catch (IOException e) {
                postError(callback, "文件处理失败: " + e.getMessage());
            }
        });
    }

    /**
     * 启动系统分享 Intent
     */
    private static void startShareIntent(Context context, File file, String mimeType, String title) {
        // The authority must match a FileProvider declared as packageName + ".provider". Files
        // outside its configured paths make getUriForFile throw, which reaches onError above.
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        LogUtil.debug(TAG, "share file uri: " + file.getAbsolutePath());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // 设置 MIME 类型，如果不确定可以用 "*"
        shareIntent.setType(mimeType);

        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The read grant flag covers URIs in the data field or in ClipData, so the URI is placed
        // in ClipData as well as in EXTRA_STREAM.
        shareIntent.setClipData(ClipData.newRawUri("File Path", fileUri));

        // 关键：添加读权限
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(shareIntent, title);
        // The flag is repeated on the chooser so that the grant reaches the app the user picks.
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // 防止在非 Activity 上下文启动报错
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(chooser);
    }

    /**
     * 简单的文件拷贝工具
     */
    private static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int len;
            // The loop ends when read returns -1 at end of file.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * When the callback is null, the error is dropped silently.
     */
    private static void postError(ShareCallback callback, String msg) {
        if (callback != null) {
            mainHandler.post(() -> callback.onError(msg));
        }
    }
}
