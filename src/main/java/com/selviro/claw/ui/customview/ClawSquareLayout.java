/*
 * Measures the height as exactly the size carried by the width spec and passes the width spec
 * through unchanged.
 */
package com.selviro.claw.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClawSquareLayout extends FrameLayout {

    public ClawSquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int exactSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        // The layout is square only when the width also resolves to that full size, as with
        // match_parent or an exact width.
        super.onMeasure(widthMeasureSpec, exactSpec);
    }
}
