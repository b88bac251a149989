package com.selviro.claw.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    public static final String TAG = "BitmapUtil";

    /**
     * Returns the absolute path of the saved JPEG, or "" when the directory can't be made or
     * writing fails. targetPath is appended to the files dir path as is, so it must start with a
     * separator.
     */
    public static String saveBitmap(String fileName, String targetPath, Bitmap bitmap, Context mContext) {
        LogUtil.debug(TAG, "Ready to save picture");
        // Resolve the target directory inside the app's private files dir
        targetPath = mContext.getFilesDir()+targetPath;
        LogUtil.debug(TAG, "Save Path="+targetPath);

        // fileIsExist also creates a missing directory, so false here means mkdirs failed.
        if (!fileIsExist(targetPath)) {
            LogUtil.debug(TAG,"TargetPath isn't exist");
            return "";
        }
        File saveFile = new File(targetPath, fileName);
        try {
            FileOutputStream saveImgOut = new FileOutputStream(saveFile);

            // compress into the file as JPEG, quality 80
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, saveImgOut);
            saveImgOut.flush();
            saveImgOut.close();
            LogUtil.debug(TAG,"The picture is save to your phone!");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return saveFile.getAbsolutePath();
    }

    /**
     * check for file directory, creating it if missing
     *
     * @param dirStr path
     * @return boolean
     */
    public static boolean fileIsExist(String dirStr) {
        File dir = new File(dirStr);
        if (dir.exists()) {
            return true;
        }
        return dir.mkdirs();
    }

}
