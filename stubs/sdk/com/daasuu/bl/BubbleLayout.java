// Stand-in for the BubbleLayout library's com.daasuu.bl.BubbleLayout (not on Maven Central): a
// FrameLayout that paints a rounded bubble with an arrow on one side and keeps its children
// clear of the arrow.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private ArrowDirection arrowDirection = ArrowDirection.LEFT;
    private float arrowWidth;
    private float arrowHeight;
    private float arrowPosition;
    private float cornersRadius;
    private int bubbleColor = Color.WHITE;
    private int basePaddingLeft;
    private int basePaddingTop;
    private int basePaddingRight;
    private int basePaddingBottom;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Custom XML attributes in attrs are ignored in this stub, so arrow size, arrow position,
     * corner radius and color keep the coded defaults unless set in code. The BubbleLayout library
     * reads them from the layout's attributes.
     */
    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        arrowWidth = 8 * density;
        arrowHeight = 8 * density;
        arrowPosition = 12 * density;
        cornersRadius = 8 * density;
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
        basePaddingLeft = getPaddingLeft();
        basePaddingTop = getPaddingTop();
        basePaddingRight = getPaddingRight();
        basePaddingBottom = getPaddingBottom();
        applyArrowPadding();
    }

    public BubbleLayout setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction;
        applyArrowPadding();
        invalidate();
        return this;
    }

    public ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    public BubbleLayout setArrowPosition(float position) {
        arrowPosition = position;
        invalidate();
        return this;
    }

    public float getArrowPosition() {
        return arrowPosition;
    }

    public BubbleLayout setArrowWidth(float width) {
        arrowWidth = width;
        invalidate();
        return this;
    }

    public BubbleLayout setArrowHeight(float height) {
        arrowHeight = height;
        applyArrowPadding();
        invalidate();
        return this;
    }

    public BubbleLayout setCornersRadius(float radius) {
        cornersRadius = radius;
        invalidate();
        return this;
    }

    public BubbleLayout setBubbleColor(int color) {
        bubbleColor = color;
        invalidate();
        return this;
    }

    private void applyArrowPadding() {
        int arrow = Math.round(arrowHeight);
        super.setPadding(
                basePaddingLeft + (arrowDirection == ArrowDirection.LEFT ? arrow : 0),
                basePaddingTop + (arrowDirection == ArrowDirection.TOP ? arrow : 0),
                basePaddingRight + (arrowDirection == ArrowDirection.RIGHT ? arrow : 0),
                basePaddingBottom + (arrowDirection == ArrowDirection.BOTTOM ? arrow : 0));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        RectF body = new RectF(
                arrowDirection == ArrowDirection.LEFT ? arrowHeight : 0,
                arrowDirection == ArrowDirection.TOP ? arrowHeight : 0,
                width - (arrowDirection == ArrowDirection.RIGHT ? arrowHeight : 0),
                height - (arrowDirection == ArrowDirection.BOTTOM ? arrowHeight : 0));
        path.reset();
        path.addRoundRect(body, cornersRadius, cornersRadius, Path.Direction.CW);
        float half = arrowWidth / 2f;
        switch (arrowDirection) {
            case TOP:
                path.moveTo(arrowPosition, body.top);
                path.lineTo(arrowPosition + half, 0);
                path.lineTo(arrowPosition + arrowWidth, body.top);
                break;
            case BOTTOM:
                path.moveTo(arrowPosition, body.bottom);
                path.lineTo(arrowPosition + half, height);
                path.lineTo(arrowPosition + arrowWidth, body.bottom);
                break;
            case RIGHT:
                path.moveTo(body.right, arrowPosition);
                path.lineTo(width, arrowPosition + half);
                path.lineTo(body.right, arrowPosition + arrowWidth);
                break;
            default:
                path.moveTo(body.left, arrowPosition);
                path.lineTo(0, arrowPosition + half);
                path.lineTo(body.left, arrowPosition + arrowWidth);
                break;
        }
        path.close();
        // This stub only fills the bubble and has no stroke width or stroke color. The library can
        // also outline the bubble with a stroke.
        paint.setColor(bubbleColor);
        canvas.drawPath(path, paint);
        super.dispatchDraw(canvas);
    }
}
