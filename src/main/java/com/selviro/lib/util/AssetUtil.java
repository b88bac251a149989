package com.selviro.lib.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a packaged asset whole into a string.
 */
public class AssetUtil {
    /**
     * The whole asset file as UTF-8 text; an empty string when it can't be read.
     */
    public static String getJson(String fileName, Context context) {
        // try-with-resources closes the stream on success and on error.
        try (InputStream is = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding happens once, at the end, so a multi-byte character split between two
            // 4096-byte reads stays whole.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            LogUtil.error("AssetUtil", "getJson " + fileName + " error = " + e.getMessage());
            return "";
        }
    }
}
