package com.selviro.claw.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    public static void jump(Activity activity, Class<? extends Activity> target) {
        activity.startActivity(new Intent(activity, target));
    }
}
