/*
 * Sets the parent's disallow-intercept flag once on ACTION_DOWN, and the flag holds for the rest
 * of the gesture. Nested scrolling is off, so this list's scrolling is not passed on to
 * nested-scrolling ancestors.
 */
package com.selviro.claw.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 不参与嵌套滚动，触摸期间阻止父布局拦截事件的列表。
 */
public final class ClawIsolatedRecyclerView extends RecyclerView {

    public ClawIsolatedRecyclerView(Context context) {
        this(context, null);
    }

    public ClawIsolatedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClawIsolatedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        int action = event.getActionMasked();
        if (parent != null && action == MotionEvent.ACTION_DOWN) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        try {
            return super.dispatchTouchEvent(event);
        } finally {
            // Cleared in finally, after super has handled the final event, so the parent can
            // intercept again even if dispatch throws.
            if (parent != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }
}
