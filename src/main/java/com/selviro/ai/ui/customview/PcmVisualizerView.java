package com.selviro.ai.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Scrolling waveform of live PCM audio. Each frame adds one bar (its peak amplitude); the newest
 * bar is drawn at the right edge. Frames arrive only between start and stop and not while paused;
 * onSilent adds a flat bar so the wave keeps moving during a pause.
 */
public class PcmVisualizerView extends View {

    private static final int MAX_BARS = 120;

    private final float[] bars = new float[MAX_BARS];
    private int barCount = 0;
    private int barHead = 0;
    private boolean running = false;
    private boolean paused = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PcmVisualizerView(@NonNull Context context) {
        this(context, null);
    }

    public PcmVisualizerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PcmVisualizerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLUE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setWaveColor(@ColorInt int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Clears the wave and starts taking frames.
     */
    public void start() {
        barCount = 0;
        barHead = 0;
        running = true;
        paused = false;
        invalidate();
    }

    /**
     * Stops taking frames; the last wave stays on screen.
     */
    public void stop() {
        running = false;
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Adds one bar for the peak of the first len samples of a 16-bit frame.
     */
    public void onPcmFrame(short[] data, int len) {
        if (!running || paused || data == null) {
            return;
        }
        int peak = 0;
        for (int i = 0; i < Math.min(len, data.length); i++) {
            peak = Math.max(peak, Math.abs(data[i]));
        }
        addBar(Math.min(1f, peak / 32768f));
    }

    /**
     * Adds a flat bar, used while recording is paused so the wave keeps scrolling.
     */
    public void onSilent() {
        if (!running) {
            return;
        }
        addBar(0f);
    }

    private void addBar(float level) {
        bars[barHead] = level;
        barHead = (barHead + 1) % MAX_BARS;
        barCount = Math.min(barCount + 1, MAX_BARS);
        postInvalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float step = (float) width / MAX_BARS;
        paint.setStrokeWidth(Math.max(1f, step * 0.6f));
        float centerY = height / 2f;
        for (int i = 0; i < barCount; i++) {
            // Oldest bar first, so the newest ends at the right edge.
            int index = (barHead - barCount + i + MAX_BARS) % MAX_BARS;
            float x = width - (barCount - i) * step + step / 2f;
            float half = Math.max(1f, bars[index] * centerY);
            canvas.drawLine(x, centerY - half, x, centerY + half, paint);
        }
    }
}
