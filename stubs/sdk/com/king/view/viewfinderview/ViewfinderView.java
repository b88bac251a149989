// Stand-in for the ViewfinderView library (com.github.jenly1314:viewfinderview, needed by the served
// zxing-lite but not served itself): the scan overlay over the camera preview, a dimmed frame around a
// clear square with corner marks.
package com.king.view.viewfinderview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims everything outside a centered square two thirds of the shorter side and marks its corners
 * in white; the library's XML attributes and scan-line animation are absent here.
 */
public class ViewfinderView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x60000000);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(), height = getHeight();
        int size = Math.min(width, height) * 2 / 3;
        int left = (width - size) / 2, top = (height - size) / 2, right = left + size, bottom = top + size;
        canvas.drawRect(0, 0, width, top, maskPaint);
        canvas.drawRect(0, bottom, width, height, maskPaint);
        canvas.drawRect(0, top, left, bottom, maskPaint);
        canvas.drawRect(right, top, width, bottom, maskPaint);
        int corner = size / 8;
        float[][] marks = {{left, top, 1, 1}, {right, top, -1, 1}, {left, bottom, 1, -1}, {right, bottom, -1, -1}};
        for (float[] m : marks) {
            canvas.drawLine(m[0], m[1], m[0] + m[2] * corner, m[1], cornerPaint);
            canvas.drawLine(m[0], m[1], m[0], m[1] + m[3] * corner, cornerPaint);
        }
    }
}
