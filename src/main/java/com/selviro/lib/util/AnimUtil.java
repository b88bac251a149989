/*
 * Starts and stops animations on a view. Each method does nothing for a null view.
 */
package com.selviro.lib.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimUtil {

    /**
     * Endless rotation about the view centre.
     *
     * @param toRoundPerS turns per second
     */
    public static void startRotateAnimation(View v, float toRoundPerS) {
        if (v == null) return;
        // Pivot at half the width and half the height of the view itself, so it turns about its
        // centre.
        RotateAnimation rotate = new RotateAnimation(0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        // One turn in milliseconds: 1 turn per second gives 1000 ms, 2 gives 500. A rate of zero
        // divides to infinity, which the cast turns into Long.MAX_VALUE.
        rotate.setDuration((long) (1000f / toRoundPerS));
        v.startAnimation(rotate);
    }

    /**
     * Turns the view from one angle to another once; the view keeps the end angle.
     */
    public static void startRotationAnimation(View v, float from, float to, long durationMillis) {
        if (v == null) return;
        // This is an ObjectAnimator on the rotation property, not a view Animation, so
        // stopAnimation does not stop it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.ROTATION, from, to);
        animator.setDuration(durationMillis);
        animator.start();
    }

    public static void stopAnimation(View v) {
        if (v == null) return;
        if (v.getAnimation() != null) {
            // Cancel, then clear: this stops the endless rotation and drops the transform that
            // setFillAfter had kept.
            v.getAnimation().cancel();
        }
        v.clearAnimation();
    }
}
