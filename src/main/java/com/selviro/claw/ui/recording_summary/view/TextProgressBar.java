/*
 * Overlays a text label on a progress bar that has three states. normalState shows a full bar.
 * progressState starts an empty bar that updateProgress then fills. errorState swaps in an error
 * drawable at full. The normal and progress states restore the drawable captured at inflation,
 * which undoes the error state.
 */
package com.selviro.claw.ui.recording_summary.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selviro.claw.R;

public class TextProgressBar extends FrameLayout {

    private ProgressBar progressBar;
    private TextView tvLabel;
    /**
     * Captured once at inflation so the other states can replace the error drawable.
     */
    private Drawable defaultProgressDrawable;

    public TextProgressBar(Context context) {
        // The constructors chain down to the three-argument one, so init runs exactly once.
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_text_progress, this);
        progressBar = findViewById(R.id.progressBar);
        tvLabel = findViewById(R.id.tvLabel);
        defaultProgressDrawable = progressBar.getProgressDrawable();
    }

    public void showText(int resId) {
        tvLabel.setText(resId);
    }

    public void showText(String text) {
        tvLabel.setText(text);
    }

    public void normalState() {
        progressBar.setProgressDrawable(defaultProgressDrawable);
        // 100 fills the bar only while its max is the ProgressBar default of 100; a different max
        // in the layout changes that.
        progressBar.setProgress(100);
    }

    public void progressState() {
        progressBar.setProgressDrawable(defaultProgressDrawable);
        progressBar.setProgress(0);
    }

    public void errorState() {
        // A fresh drawable is loaded on each call, and the setProgress that follows sets how full
        // it is.
        Drawable errorDrawable = ContextCompat.getDrawable(getContext(), R.drawable.text_progress_bar_error);
        progressBar.setProgressDrawable(errorDrawable);
        progressBar.setProgress(100);
    }

    public void updateProgress(int progress) {
        // ProgressBar clamps values outside its min and max, so for example 150 with max 100 shows
        // as full.
        progressBar.setProgress(progress);
    }

}
