/*
 * Reads bundled asset files: getJson joins an asset's text lines into one string, and getFile
 * copies an asset into the app's private files directory and returns that File.
 */
package com.selviro.claw.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class AssetUtil {
    /**
     * readLine strips line terminators, so the lines are joined with no separator. If opening or
     * reading fails, the exception is printed and whatever was read so far is returned, which is
     * an empty string when the open itself failed.
     */
    public static String getJson(String file, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            //通过管理器打开文件并读取
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(file)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static File getFile(Context context, String name) {
        // The returned File sits in the application context's files directory under the asset's
        // name, the same name passed to openFileOutput below.
        File file = new File(ContextUtil.getAppContext().getFilesDir(), name);

        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(name);
            // MODE_PRIVATE truncates any earlier copy, so each call rewrites the file from the
            // asset.
            os = context.openFileOutput(file.getName(), Context.MODE_PRIVATE);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // On failure the File is still returned, so it may be missing or only partly written.
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
