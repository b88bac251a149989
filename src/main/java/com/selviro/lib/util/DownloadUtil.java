package com.selviro.lib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Saves a downloaded body into the app's files directory ("download/"), on its own thread.
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    public static void saveNetworkFile(String fileName, Response<ResponseBody> response, DownloadListener listener) {
        new Thread(() -> {
            ResponseBody body = response.body();
            if (body == null) {
                listener.onFailure();
                return;
            }
            File dir = new File(ContextUtil.getAppContext().getFilesDir(), "download");
            // Several downloads may run at once: another may make the directory first.
            if (!dir.mkdirs() && !dir.isDirectory()) {
                LogUtil.error(TAG, "saveNetworkFile no directory " + dir);
                listener.onFailure();
                return;
            }
            File file = new File(dir, fileName);
            listener.onStart();
            long totalLen = body.contentLength();
            byte[] buffer = new byte[4096];
            try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(file)) {
                long sum = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    sum += len;
                    if (totalLen > 0) {
                        listener.onProgress((int) (sum * 100 / totalLen));
                    }
                }
            } catch (IOException e) {
                LogUtil.error(TAG, "saveNetworkFile error = " + e.getMessage());
                listener.onFailure();
                return;
            }
            // One finish at a time: a caller downloading several files starts its work when the last ends.
            synchronized (DownloadUtil.class) {
                listener.onFinish(file);
            }
        }).start();
    }

    public interface DownloadListener {
        void onStart();

        void onFinish(File file);

        void onProgress(int progress);

        void onFailure();
    }
}
