/*
 * Downloads a URL into a directory under the app's internal files directory and reports what
 * happens through a DownloadListener. saveNetworkFile starts a new thread that prepares the
 * directory with fileIsExist and calls onStart. It then enqueues an OkHttp call whose callback
 * streams the body to the file. Progress, finish and failure are reported from OkHttp's callback
 * thread, not the caller's, so a listener that touches UI has to switch threads.
 */
package com.selviro.claw.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    public static final String TAG = "DownloadUtil";

    /**
     * @param fileName 文件名
     * @param path     文件存储路径
     * @param url      网络文件路径
     * @param listener 下载监听器
     */
    public static void saveNetworkFile(String fileName, String path, String url, DownloadListener listener) {
        new Thread(() -> {
            LogUtil.info(TAG, "saveNetworkFile name = " + fileName);

            // getFilesDir() is a File, so path is appended to its string form: a path of "/apk"
            // gives .../files/apk, while "apk" would give .../filesapk.
            String filepath = ContextUtil.getAppContext().getFilesDir() + path;
            LogUtil.debug(TAG, "Save Path=" + filepath);
            // If the directory neither exists nor can be created, the thread ends without calling
            // any listener method, so the caller gets neither onStart nor onFailure.
            if (!fileIsExist(filepath)) {
                LogUtil.debug(TAG, "TargetPath isn't exist");
                return;
            }

            // 创建目标文件
            File file = new File(filepath, fileName);

            listener.onStart();

            // A new client is built for every download, and its interceptor tags the logging as
            // Download.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(ClawApiLogger.interceptor("Download"))
                    .build();
            Request request = new Request.Builder().url(url).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.error(TAG, "saveNetworkFile error = " + e.getMessage());
                    listener.onFailure();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        LogUtil.error(TAG, "Unexpected code " + response);
                        // The body is never read on this path, so closing the response here is
                        // what releases the connection.
                        response.close();
                        listener.onFailure();
                        return;
                    }

                    InputStream is = null;
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    OutputStream os = null;
                    // OkHttp reports -1 here when the server sends no length.
                    long totalLen = response.body().contentLength();
                    try {
                        is = response.body().byteStream();
                        long sum = 0;
                        os = new FileOutputStream(file);
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                            sum += len;
                            // With totalLen 2048 and full 1024-byte reads, the first chunk reports
                            // 50 and the second reports 100, which also triggers onFinish.
                            long progress = sum * 100 / totalLen;
                            if (totalLen > 0) {
                                listener.onProgress((int) progress);
                            }
                            if ((int)progress == 100) {
                                listener.onFinish(file);
                            }
                        }
                        // 长度未知时，读完即视为下载完成
                        if (totalLen == -1) {
                            listener.onFinish(file);
                        }
                    } catch (IOException e) {
                        LogUtil.error(TAG, "saveNetworkFile error = " + e.getMessage());
                        listener.onFailure();
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                LogUtil.error(TAG, "os.close error = " + e.getMessage());
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                LogUtil.error(TAG, "is.close error = " + e.getMessage());
                            }
                        }
                    }
                    LogUtil.info(TAG, "download file size = " + file.length());
                }
            });
        }).start();
    }

    /**
     * Returns true when the path already exists, even as a plain file, or when mkdirs creates it
     * together with any missing parents.
     */
    public static boolean fileIsExist(String strFile) {
        File f = new File(strFile);
        if (f.exists()) {
            return true;
        } else {
            return f.mkdirs();
        }
    }

    /**
     * onStart runs once before the request is sent. onProgress, onFinish and onFailure come later
     * from OkHttp's callback thread.
     */
    public interface DownloadListener {
        void onStart();

        void onFinish(File file);

        void onProgress(int progress);

        void onFailure();
    }
}
