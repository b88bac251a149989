/*
 * A ScrollView that stops its parent from intercepting touches from finger down to finger up or
 * cancel, and passes each touch event to one optional listener before scrolling handles it.
 */
package com.selviro.claw.ui.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.util.function.Consumer;

public final class ClawConversationScrollView extends ScrollView {

    private Consumer<MotionEvent> gestureListener;

    public ClawConversationScrollView(Context context) {
        this(context, null);
    }

    public ClawConversationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setGestureListener(Consumer<MotionEvent> gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        int action = ev.getActionMasked();
        if (parent != null && action == MotionEvent.ACTION_DOWN) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (gestureListener != null) gestureListener.accept(ev);
        try {
            return super.dispatchTouchEvent(ev);
        } finally {
            if (parent != null && (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view detached during a gesture never gets its up event, so the parent's lock is lifted
        // here.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
        super.onDetachedFromWindow();
    }
}
