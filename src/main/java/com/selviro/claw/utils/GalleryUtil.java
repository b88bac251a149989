/*
 * Downloads an image on an AsyncTask and copies it into the shared image gallery.
 * downloadImageAndAddToGallery runs DownloadFileTask, whose background step saves the body to the
 * app's external Pictures folder. onPostExecute then runs on the main thread: it passes a complete
 * file to addImageToGallery and reports the outcome to the listener. addImageToGallery writes
 * through MediaStore, falls back to a direct file copy in the public Pictures folder when the
 * insert yields no uri, and asks for a media scan below Android 10.
 */
package com.selviro.claw.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GalleryUtil {
    public static final String TAG = "DownloadAndAddToGallery";
    private static final int BUFFER_SIZE = 4096;

    /**
     * Returns at once; the result arrives later through the listener, which may be null.
     */
    public static void downloadImageAndAddToGallery(Context context, String url,OnDownloadResultListener listener) {
        new DownloadFileTask(context, url, listener).execute();
    }

    public static void addImageToGallery(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // Every file is labelled image/jpeg, whatever the downloaded bytes are.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Set only from Android 10, where this column exists; it places the image under
            // Pictures/<package name>.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + context.getPackageName());
        }

        Uri uri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (uri != null) {
            // The source file is copied in 4096-byte chunks into the new MediaStore entry.
            try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
                if (outputStream != null) {
                    try (InputStream inputStream = new FileInputStream(file)) {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.error(TAG, "Error copying file to MediaStore" + e.getMessage());
            }
        } else {
            LogUtil.error(TAG, "Failed to get content resolver URI");
            // When insert returns null, the image is copied straight into the public Pictures
            // directory as image_<millis>.jpg, and uri is set to that file only if the copy
            // finishes.
            String targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File targetFile = new File(targetPath, "image_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream outputStream = new FileOutputStream(targetFile);
                 InputStream inputStream = new FileInputStream(file)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                uri = Uri.fromFile(targetFile);
            } catch (IOException e) {
                LogUtil.error(TAG, "Error copying file to MediaStore" + e.getMessage());
            }
        }
        // Below Android 10, a media scan is requested for the inserted uri or the fallback file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(scanIntent);
        }
    }

    private static class DownloadFileTask extends AsyncTask<Void, Void, DownloadResult> {
        /**
         * One client, with its Gallery logging interceptor, is shared by every task.
         */
        private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
                .addInterceptor(ClawApiLogger.interceptor("Gallery"))
                .build();
        private final Context mContext;
        private final String mUrl;
        private final OnDownloadResultListener mListener;

        DownloadFileTask(Context context, String url, OnDownloadResultListener listener) {
            this.mContext = context;
            this.mUrl = url;
            this.mListener = listener;
        }

        @Override
        protected DownloadResult doInBackground(Void... voids) {
            Response response = null;
            File file = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            boolean completed = false;

            try {
                Request request = new Request.Builder().url(mUrl).build();
                // execute blocks until the response arrives, which is acceptable because
                // doInBackground runs off the main thread.
                response = CLIENT.newCall(request).execute();

                if (response.isSuccessful()) {
                    inputStream = response.body().byteStream();
                    // The download goes to the app-specific external Pictures directory as
                    // image_<millis>.jpg. That file is kept after the gallery copy and is the one
                    // handed to the listener.
                    File targetDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    file = new File(targetDir, "image_" + System.currentTimeMillis() + ".jpg");

                    outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    completed = true;
                } else {
                    // A non-2xx status becomes an IOException, so it follows the same logging path
                    // as network errors.
                    throw new IOException("Unexpected code " + response);
                }
            } catch (IOException e) {
                LogUtil.error("DownloadImage", "Error: " + e.getMessage());
            } finally {
                // The output file is closed first, then the body stream and the response.
                try {
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                    if (response != null) response.close();
                } catch (IOException e) {
                    LogUtil.error("DownloadImage", "Error closing streams" + e.getMessage());
                }
            }
            // The success flag is set only once the whole body has been written. The file is null
            // when no response arrived or the status was not 2xx.
            return new DownloadResult(file, completed);
        }

        @Override
        protected void onPostExecute(DownloadResult result) {
            // Only a complete, existing file reaches the gallery. An error in the middle of the
            // stream leaves completed false but file set, so the listener can receive a partial
            // file with success false.
            if (result.isSuccess && result.file != null && result.file.exists()) {
                addImageToGallery(mContext, result.file);
            }

            if (mListener != null) {
                // The listener is called whether or not the gallery copy ran, since
                // addImageToGallery reports nothing back.
                mListener.onDownloadFinished(result.isSuccess, result.file);
            }
        }
    }

    /**
     * Called once per download on the main thread, after any gallery copy.
     */
    public interface OnDownloadResultListener {
        void onDownloadFinished(boolean success, File file);
    }

    /**
     * Carries the saved file, and whether the whole body was written, from doInBackground to
     * onPostExecute.
     */
    private static class DownloadResult {
        final File file;
        final boolean isSuccess;

        DownloadResult(File file, boolean isSuccess) {
            this.file = file;
            this.isSuccess = isSuccess;
        }
    }
}
