package com.selviro.ai.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimUtil {

    /**
     * 启动旋转动画
     *
     * @param v 执行动画的view
     * @param toRoundPerS 每秒多少圈 浮点型
     */
    public static void startRotateAnimation(View v, float toRoundPerS) {
        if (v == null) return;

        RotateAnimation set = new RotateAnimation(0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Keeps the last drawn angle after cancel instead of snapping back.
        set.setFillAfter(true);
        set.setRepeatCount(Animation.INFINITE);
        set.setInterpolator(new LinearInterpolator());
        // One full turn takes 1000 / toRoundPerS ms. Example: 0.5 gives 2000 ms. 0 gives float
        // infinity, which casts to Long.MAX_VALUE.
        long duration = (long) (1000f / toRoundPerS);
        set.setDuration(duration);
        v.startAnimation(set);
    }

    /**
     * 停止动画效果
     *
     * @param v 执行动画的view
     */
    public static void stopAnimation(View v) {
        if (v == null) return;
        if (v.getAnimation() != null) {
            v.getAnimation().cancel();
        }
    }


    /**
     * 控件震动动画
     */
    public static void jitterView(View v) {
        ObjectAnimator jitter = ObjectAnimator.ofFloat(v, View.TRANSLATION_X.getName(), 0, 8);
        jitter.setDuration(300);
        // Four sine cycles of up to 8 px within 300 ms. The view ends back at offset 0.
        jitter.setInterpolator(new CycleInterpolator(4));
        jitter.start();
    }
}
