/*
 * Starts an explicit activity, and does nothing when the activity or the target class is null.
 */
package com.selviro.ai.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtil {

    public static void jump(Activity activity, Class<?> target) {
        if (activity == null || target == null) {
            return;
        }
        activity.startActivity(new Intent(activity, target));
    }
}
