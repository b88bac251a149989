/*
 * Downloads an image URL in the background and then adds it to the shared image collection.
 * downloadImageAndAddToGallery starts a DownloadFileTask, whose doInBackground streams the HTTP
 * body into a timestamped .jpg under the app's external Pictures folder and wraps the file and
 * outcome in a DownloadResult. onPostExecute, on the main thread, copies a successful file into
 * MediaStore through addImageToGallery and then notifies the optional listener.
 */
package com.selviro.elephantnose.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.selviro.lib.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadAndAddToGallery {

    public static final String TAG = "DownloadAndAddToGallery";
    private static final int BUFFER_SIZE = 4096;

    /**
     * execute() queues the task on AsyncTask's default serial executor, so downloads started here
     * run one after another. The listener may be null.
     */
    public static void downloadImageAndAddToGallery(Context context, String imageUrl, OnDownloadResultListener listener) {
        new DownloadFileTask(context, imageUrl, listener).execute();
    }

    public interface OnDownloadResultListener {
        /**
         * isSuccess is false for a failed request or copy; file is then null if the failure came
         * before the file was created, and otherwise may hold a partial download.
         */
        void onDownloadFinished(boolean isSuccess, File file);
    }

    private static class DownloadResult {
        final File file;
        final boolean isSuccess;

        DownloadResult(File file, boolean isSuccess) {
            this.file = file;
            this.isSuccess = isSuccess;
        }
    }

    private static class DownloadFileTask extends AsyncTask<Void, Void, DownloadResult> {

        private final Context mContext;
        private final String mUrl;
        private final OnDownloadResultListener mListener;
        /**
         * Static, so every task shares one client and its connection pool.
         */
        private static final OkHttpClient CLIENT = new OkHttpClient();

        DownloadFileTask(Context context, String url, OnDownloadResultListener listener) {
            mContext = context;
            mUrl = url;
            mListener = listener;
        }

        @Override
        protected DownloadResult doInBackground(Void... voids) {
            Response response = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            File downloadedFile = null;
            boolean completed = false;

            try {
                Request request = new Request.Builder().url(mUrl).build();
                response = CLIENT.newCall(request).execute();

                // A non-2xx status becomes an IOException so it takes the same logging path as
                // network errors and leaves completed false.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                inputStream = response.body().byteStream();
                // The millisecond timestamp in the name keeps downloads made at different times
                // from overwriting each other.
                File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                downloadedFile = new File(storageDir, "image_" + System.currentTimeMillis() + ".jpg");
                outputStream = new FileOutputStream(downloadedFile);

                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                // Reached only if the whole body was copied without an exception.
                completed = true;
            } catch (IOException e) {
                // Log the exception for debugging
                LogUtil.error("DownloadImage", "Error: " + e.getMessage());
            } finally {
                // Streams and the response are released whether or not the copy succeeded.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (response != null) {
                        response.close();
                    }
                } catch (IOException e) {
                    // Log the exception for debugging
                    LogUtil.error("DownloadImage", "Error closing streams" + e.getMessage());
                }
            }

            // Success means the HTTP response was successful and the whole body was read
            boolean isSuccess = completed && response != null && response.isSuccessful();
            return new DownloadResult(downloadedFile, isSuccess);
        }

        @Override
        protected void onPostExecute(DownloadResult result) {
            // Gallery insertion is skipped on failure, but the listener still runs with the same
            // result.
            if (result.isSuccess && result.file != null && result.file.exists()) {
                addImageToGallery(mContext, result.file);
            }
            if (mListener != null) {
                mListener.onDownloadFinished(result.isSuccess, result.file);
            }
        }
    }

    /**
     * Inserts a MediaStore row and writes the bytes through the returned URI; on Q and later the
     * row goes under Pictures/<package name>. If insert returns null, it instead copies the file
     * into the public Pictures folder and uses a file URI. Below Q the resulting URI is then
     * broadcast for media scanning.
     */
    private static void addImageToGallery(Context context, File imageFile) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
        // The type is fixed to JPEG, matching the .jpg name given at download, whatever the server
        // sent.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + context.getPackageName());
        }

        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                if (out != null) {
                    try (FileInputStream in = new FileInputStream(imageFile)) {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int length;
                        while ((length = (in.read(buffer))) != -1) {
                            out.write(buffer, 0, length);
                        }
                    }
                }
            } catch (IOException e) {
                // Log the exception for debugging
                LogUtil.error(TAG, "Error copying file to MediaStore" + e.getMessage());
            }
        } else {
            // Log for debugging
            LogUtil.error(TAG, "Failed to get content resolver URI");

            // The fallback copy gets its own timestamped name, separate from the downloaded file.
            String dirPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();
            // Copy the file to the Pictures directory
            File file = new File(dirPath, "image_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                try (FileInputStream in = new FileInputStream(imageFile)) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int length;
                    while ((length = (in.read(buffer))) != -1) {
                        out.write(buffer, 0, length);
                    }
                }
                uri = Uri.fromFile(file);
            } catch (IOException e) {
                // Log the exception for debugging
                LogUtil.error(TAG, "Error copying file to MediaStore" + e.getMessage());
            }
        }

        // The scan broadcast is sent only below Q; uri is the MediaStore URI, or the fallback file
        // URI when that copy succeeded.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
    }
}
