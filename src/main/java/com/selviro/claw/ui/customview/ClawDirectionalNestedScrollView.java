/*
 * Vertical NestedScrollView that stops intercepting a gesture once it is clearly horizontal, so
 * horizontally scrolling children receive it. The down position is saved on ACTION_DOWN, and each
 * move compares the travel from that point with the system touch slop.
 */
package com.selviro.claw.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class ClawDirectionalNestedScrollView extends NestedScrollView {

    /**
     * Scaled touch slop in pixels, read once at construction.
     */
    private final int touchSlop;
    private float downX;
    private float downY;

    public ClawDirectionalNestedScrollView(@NonNull Context context) {
        this(context, null);
    }

    public ClawDirectionalNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClawDirectionalNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向滑动超过阈值时不拦截，交给子 View 处理
                final float dx = Math.abs(event.getX() - downX);
                final float dy = Math.abs(event.getY() - downY);
                // Example with a slop of 8: dx 20 and dy 5 returns false, while dx 6 or dy 25
                // falls through to normal vertical interception. The early return also skips super
                // for that move.
                if (dx > touchSlop && dx > dy) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
