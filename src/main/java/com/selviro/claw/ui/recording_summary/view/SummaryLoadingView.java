/*
 * Inflates a spinner and a text label into this layout. The containing summary views drive it:
 * start shows the spinner while work runs, stop hides it, and showMessage hides it and puts up a
 * final message.
 */
package com.selviro.claw.ui.recording_summary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selviro.claw.R;

public class SummaryLoadingView extends LinearLayout {

    private ProgressBar progressBar;
    /**
     * Public so containers can set the label directly, which they do before each start.
     */
    public TextView tvLabel;

    public SummaryLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public SummaryLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SummaryLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SummaryLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_recording_summary_loading, this);
        progressBar = findViewById(R.id.progressBar);
        tvLabel = findViewById(R.id.tvLabel);
    }

    public void start() {
        progressBar.setVisibility(VISIBLE);
    }

    public void stop() {
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        progressBar.setVisibility(INVISIBLE);
    }

    /**
     * Replaces the label text. start does not restore it, so callers must reset tvLabel before
     * showing progress again.
     */
    public void showMessage(CharSequence msg) {
        progressBar.setVisibility(INVISIBLE);
        this.tvLabel.setText(msg);
    }

}
