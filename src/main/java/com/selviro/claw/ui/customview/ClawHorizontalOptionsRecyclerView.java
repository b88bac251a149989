/*
 * Keeps a scrolling parent from taking touch gestures away from this list, in one of two modes.
 * With isolation on and a vertically scrolling layout manager, the parent is barred from
 * intercepting for the whole gesture. With a horizontal layout manager, the parent is barred until
 * the finger moves mostly vertically past the touch slop. A width change also triggers a deferred
 * full rebind.
 */
package com.selviro.claw.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

public class ClawHorizontalOptionsRecyclerView extends RecyclerView {

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean isolateVerticalGestures;

    public ClawHorizontalOptionsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIsolateVerticalGestures(boolean isolateVerticalGestures) {
        this.isolateVerticalGestures = isolateVerticalGestures;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first layout, where the old width is 0, as well as height-only changes and
        // lists that do not scroll horizontally.
        if (oldw <= 0 || w == oldw || getLayoutManager() == null || !getLayoutManager().canScrollHorizontally()) {
            return;
        }

        // Posted so the refresh runs after the current layout pass rather than inside it.
        post(() -> {
            Adapter<?> adapter = getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // This check comes first, so the horizontal handling below applies only when isolation is
        // off or the list cannot scroll vertically.
        if (isolateVerticalGestures && getLayoutManager() != null && getLayoutManager().canScrollVertically()) {
            ViewParent parent = getParent();
            int action = e.getActionMasked();
            if (parent != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            try {
                return super.dispatchTouchEvent(e);
            } finally {
                // Released only after super has handled the up or cancel event, and in finally so
                // that an exception still frees the parent.
                if (parent != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
        }

        if (getLayoutManager() == null || !getLayoutManager().canScrollHorizontally()) {
            return super.dispatchTouchEvent(e);
        }

        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(e.getX() - downX);
            float dy = Math.abs(e.getY() - downY);
            // Gives the gesture back once vertical travel exceeds both the slop and the horizontal
            // travel: with slop 24, dx 10 and dy 30 free the parent, while dx 40 and dy 30 keep it
            // blocked.
            if (dy > touchSlop && dy > dx) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        try {
            return super.dispatchTouchEvent(e);
        } finally {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
    }
}
