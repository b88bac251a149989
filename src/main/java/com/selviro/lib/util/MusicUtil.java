/*
 * Reads an audio file's embedded cover art and decodes it into a bitmap.
 */
package com.selviro.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

public class MusicUtil {
    /**
     * The cover picture embedded in an audio file, or null when it has none.
     */
    public static Bitmap getAlbumPicture(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A bad or unreadable path throws IllegalArgumentException here, which the
            // RuntimeException catch below turns into null.
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Always runs, freeing the native retriever. Errors from release are ignored so
                // they can't replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
