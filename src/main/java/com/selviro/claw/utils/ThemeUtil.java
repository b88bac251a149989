/*
 * Thin wrappers over Android and AndroidX calls that read or set the night mode and style the
 * status bar of a given window.
 */
package com.selviro.claw.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * 深色模式与状态栏外观。
 */
public class ThemeUtil {

    public static boolean isDarkMode(Context context) {
        // The mask keeps only the night bits of uiMode, so other UI mode bits such as the device
        // type do not affect the check.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** mode 为 AppCompatDelegate.MODE_NIGHT_* 之一。 */
    public static void changeNightMode(int mode) {
        // Applies to every AppCompat activity of the process, not just one window.
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    /** light 为 true 时状态栏图标用深色（适合浅色背景）。 */
    public static void setStatusBarLightMode(Window window, boolean light) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(light);
    }

    /** 内容延伸到状态栏下方，状态栏透明。 */
    public static void setStatusBarTransparent(Window window) {
        // The translucent flag must be cleared and the system bar background flag set, or
        // setStatusBarColor below has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
