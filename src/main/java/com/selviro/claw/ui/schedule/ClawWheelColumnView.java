/*
 * Vertical wheel picker for an integer in [minValue, maxValue] that draws five rows around the
 * current value. Its state is value plus offsetY, a sub-row scroll distance. Drags and flings add
 * to offsetY through applyScrollDelta, which moves value one row each time the offset crosses a
 * full row and notifies the listener. When a gesture ends, a fling driven frame by frame by
 * flingRunnable or settleToNearest takes over, and a short animation returns offsetY to zero. With
 * wrapping on, values cycle modulo the range; with it off, they are clamped.
 */
package com.selviro.claw.ui.schedule;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import androidx.core.content.ContextCompat;

import com.selviro.claw.R;

import java.util.Locale;
import java.util.function.IntFunction;

public class ClawWheelColumnView extends View {

    public interface OnWheelValueChangedListener {
        void onValueChanged(int value);
    }

    /**
     * Caps a fling's travel at twelve rows in either direction.
     */
    private static final int FLING_MAX_ROWS = 12;
    private static final int ROW_HEIGHT_DP = 36;
    private static final int DEFAULT_WIDTH_DP = 70;
    private static final int DEFAULT_HEIGHT_DP = 126;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF selectedRect = new RectF();

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;

    private int minValue;
    private int maxValue = 59;
    private int value;
    private float rowHeight;
    /**
     * Pixels the rows are shifted from rest; negative means scrolled up toward larger values.
     * Dragging keeps it within one row height of zero.
     */
    private float offsetY;
    private float lastY;
    private boolean dragging;
    private boolean wrappingEnabled = true;
    private int lastScrollerY;
    private ValueAnimator settleAnimator;
    private OnWheelValueChangedListener listener;
    private IntFunction<String> valueFormatter;
    private VelocityTracker velocityTracker;
    /**
     * Feeds each frame the change in the scroller position since the previous frame, then settles
     * once the scroller reports it has finished.
     */
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                settleToNearest();
                return;
            }
            int currentY = scroller.getCurrY();
            applyScrollDelta(currentY - lastScrollerY);
            lastScrollerY = currentY;
            postOnAnimation(this);
        }
    };

    public ClawWheelColumnView(Context context) {
        this(context, null);
    }

    public ClawWheelColumnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClawWheelColumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        scroller = new OverScroller(context, new DecelerateInterpolator());
        rowHeight = dp(ROW_HEIGHT_DP);

        textPaint.setColor(0xffaeb1bc);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(18));

        selectedTextPaint.setColor(ContextCompat.getColor(context, R.color.claw_home_primary));
        selectedTextPaint.setTextAlign(Paint.Align.CENTER);
        selectedTextPaint.setFakeBoldText(true);
        selectedTextPaint.setTextSize(sp(20));

        selectedBackgroundPaint.setColor(0xfff0f1ff);

        setClickable(true);
    }

    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        // maxValue is raised to at least minValue; setValue then re-normalizes the current value
        // into the new range and may notify the listener.
        this.maxValue = Math.max(minValue, maxValue);
        setValue(value);
    }

    public void setCompactDimensions(float rowHeightDp, float textSizeSp, float selectedTextSizeSp) {
        rowHeight = dp(rowHeightDp);
        textPaint.setTextSize(sp(textSizeSp));
        selectedTextPaint.setTextSize(sp(selectedTextSizeSp));
        invalidate();
    }

    public void setValue(int value) {
        int normalizedValue = normalize(value);
        // An unchanged value only redraws and does not notify; offsetY is left as is.
        if (this.value == normalizedValue) {
            invalidate();
            return;
        }
        this.value = normalizedValue;
        invalidate();
        notifyValueChanged();
    }

    public int getValue() {
        return value;
    }

    public void setWrappingEnabled(boolean wrappingEnabled) {
        // Stops any motion and resets the offset so a scroll begun under one mode cannot finish
        // under the other; the value is not re-normalized here.
        cancelSettleAnimation();
        cancelFling();
        this.wrappingEnabled = wrappingEnabled;
        offsetY = 0f;
        invalidate();
    }

    public void setOnWheelValueChangedListener(OnWheelValueChangedListener listener) {
        this.listener = listener;
    }

    public void setValueFormatter(IntFunction<String> valueFormatter) {
        this.valueFormatter = valueFormatter;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(dp(DEFAULT_WIDTH_DP), widthMeasureSpec);
        int height = resolveSize(dp(DEFAULT_HEIGHT_DP), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        selectedRect.set(0, centerY - rowHeight / 2f, getWidth(), centerY + rowHeight / 2f);
        canvas.drawRoundRect(selectedRect, dp(16), dp(16), selectedBackgroundPaint);
        // Rows from two above to two below the value are drawn at centerY + i * rowHeight +
        // offsetY. With rowHeight 72 and offsetY 40, row 0 lies 40 px below center and row -1 lies
        // 32 px above it, so row -1 gets the selected paint.
        for (int i = -2; i <= 2; i++) {
            int currentValue = value + i;
            // Without wrapping, rows beyond the range are left blank; with wrapping, range 0..59
            // and value 0, row -1 shows 59.
            if (!wrappingEnabled && (currentValue < minValue || currentValue > maxValue)) {
                continue;
            }
            float y = centerY + i * rowHeight + offsetY;
            if (y < -rowHeight || y > getHeight() + rowHeight) {
                continue;
            }
            Paint paint = Math.abs(y - centerY) < rowHeight / 2f ? selectedTextPaint : textPaint;
            canvas.drawText(formatValue(normalize(currentValue)), centerX, getBaseline(y, paint), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ensureVelocityTracker(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelSettleAnimation();
                cancelFling();
                // Asks ancestors not to steal the vertical drag, for example a scrolling parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                if (!dragging && Math.abs(dy) > touchSlop / 3f) {
                    dragging = true;
                }
                applyScrollDelta(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Velocity is read before the tracker is recycled on the next line.
                settleByVelocity();
                recycleVelocityTracker();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Always reports the gesture as handled.
        return true;
    }

    private void ensureVelocityTracker(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void normalizeOffsetDuringDrag() {
        // Scrolling up a full row or more advances to the next value and keeps the remainder:
        // rowHeight 72 and offsetY -80 give value + 1 and offsetY -8. Each step notifies once.
        while (offsetY <= -rowHeight) {
            value = normalize(value + 1);
            offsetY += rowHeight;
            notifyValueChanged();
        }
        while (offsetY >= rowHeight) {
            value = normalize(value - 1);
            offsetY -= rowHeight;
            notifyValueChanged();
        }
    }

    private void settleByVelocity() {
        if (velocityTracker != null) {
            // Units of 1000 give velocity in pixels per second, matching the scaled minimum fling
            // velocity.
            velocityTracker.computeCurrentVelocity(1000);
            float velocityY = velocityTracker.getYVelocity();
            if (Math.abs(velocityY) > minFlingVelocity) {
                startFling(velocityY);
                performClick();
                return;
            }
        }
        settleToNearest();
        performClick();
    }

    private void startFling(float velocityY) {
        cancelFling();
        lastScrollerY = 0;
        int maxFling = Math.round(rowHeight * FLING_MAX_ROWS);
        int minY = -maxFling;
        int maxY = maxFling;
        if (!wrappingEnabled) {
            // Without wrapping, the fling range ends where the value would hit a bound: value 5,
            // maxValue 10, rowHeight 72 and offsetY 0 give minY -360, five rows up.
            minY = Math.max(minY, Math.round((value - maxValue) * rowHeight - offsetY));
            maxY = Math.min(maxY, Math.round((value - minValue) * rowHeight - offsetY));
        }
        // The scroller starts at 0 each time, and lastScrollerY is reset to match, so
        // flingRunnable sees only deltas.
        scroller.fling(0, 0, 0, Math.round(velocityY), 0, 0, minY, maxY);
        postOnAnimation(flingRunnable);
    }

    private void applyScrollDelta(float delta) {
        offsetY += delta;
        if (!wrappingEnabled) {
            // Clamps so the offset cannot move past the range: at value == maxValue the lower
            // bound is 0, so the wheel cannot scroll further up.
            offsetY = Math.max((value - maxValue) * rowHeight, Math.min(offsetY, (value - minValue) * rowHeight));
        }
        normalizeOffsetDuringDrag();
        invalidate();
    }

    private void settleToNearest() {
        // A release moved past 18% of a row, or past the touch slop if larger, commits to the
        // neighbour. With rowHeight 72, offsetY -20 advances the value and leaves +52 for the
        // animation to bring back to zero.
        float threshold = Math.max(touchSlop, rowHeight * 0.18f);
        if (offsetY <= -threshold && (wrappingEnabled || value < maxValue)) {
            value = normalize(value + 1);
            offsetY += rowHeight;
            notifyValueChanged();
        } else if (offsetY >= threshold && (wrappingEnabled || value > minValue)) {
            value = normalize(value - 1);
            offsetY -= rowHeight;
            notifyValueChanged();
        }
        animateOffsetToZero();
    }

    private void animateOffsetToZero() {
        cancelSettleAnimation();
        // Animates from the current offset, so a fling or drag remainder eases out over 150 ms
        // instead of jumping.
        settleAnimator = ValueAnimator.ofFloat(offsetY, 0f);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(animation -> {
            offsetY = (float) animation.getAnimatedValue();
            invalidate();
        });
        settleAnimator.start();
    }

    private void cancelSettleAnimation() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void cancelFling() {
        removeCallbacks(flingRunnable);
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the posted fling callback and any animator so neither touches the view after
        // detach.
        cancelSettleAnimation();
        cancelFling();
        recycleVelocityTracker();
        offsetY = 0f;
        super.onDetachedFromWindow();
    }

    private int normalize(int rawValue) {
        if (!wrappingEnabled) {
            return Math.max(minValue, Math.min(rawValue, maxValue));
        }
        int count = maxValue - minValue + 1;
        // Guards against a non-positive count, which can occur only if maxValue - minValue + 1
        // overflows.
        if (count <= 0) {
            return minValue;
        }
        // Java's remainder keeps the sign of the dividend, so negatives are shifted up by count:
        // range 0..59 maps -1 to 59 and 61 to 1.
        int offset = (rawValue - minValue) % count;
        return minValue + (offset < 0 ? offset + count : offset);
    }

    private void notifyValueChanged() {
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }

    private String formatValue(int currentValue) {
        if (valueFormatter == null) {
            // Without a formatter, values are zero-padded to two digits, e.g. 5 becomes "05".
            return String.format(Locale.CHINA, "%02d", currentValue);
        }
        return valueFormatter.apply(currentValue);
    }

    private float getBaseline(float centerY, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent puts the text's vertical
        // middle on the given y.
        return centerY - (metrics.ascent + metrics.descent) / 2f;
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private float sp(float value) {
        // scaledDensity also follows the user's font-size setting, unlike density used by dp.
        return value * getResources().getDisplayMetrics().scaledDensity;
    }
}
