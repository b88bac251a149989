package com.selviro.ai.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast;

    /**
     * 显示短提示；新的提示替换正在显示的一条
     */
    public static void showToast(Context context, String msg) {
        if (context == null || msg == null) {
            return;
        }
        HandlerUtil.getInstance().runTaskOnMainThread(() -> {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        });
    }
}
