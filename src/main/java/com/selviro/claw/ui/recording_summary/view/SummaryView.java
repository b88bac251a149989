/*
 * Shows a generated summary text, switching between the loading view while the summary is
 * produced, the text itself, and an error message. executeSummary, showResult and showError each
 * leave exactly one of the loading view and the content text visible.
 */
package com.selviro.claw.ui.recording_summary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selviro.claw.R;

public class SummaryView extends LinearLayout {

    /**
     * Public, so callers can reach the loading view and the text directly without going through
     * the visibility switching below.
     */
    public SummaryLoadingView loadingView = null;
    public TextView stv_content = null;

    public SummaryView(Context context) {
        super(context);
        initView(context);
    }

    public SummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SummaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_recording_summary_detail_summary, this);

        loadingView = findViewById(R.id.loadView);
        loadingView.tvLabel.setText(R.string.recording_summary_detail_summary_ing);
        stv_content = findViewById(R.id.stv_content);
    }

    public void executeSummary() {
        // The label is reset because an earlier showError may have replaced it.
        loadingView.tvLabel.setText(R.string.recording_summary_detail_summary_ing);
        loadingView.setVisibility(VISIBLE);
        loadingView.start();

        stv_content.setVisibility(GONE);
    }

    public void showResult(String content) {
        loadingView.setVisibility(GONE);
        loadingView.stop();

        stv_content.setVisibility(VISIBLE);
        // Every '#' is removed, so "## Key points" becomes " Key points" with the leading space
        // kept. content must not be null, or replace throws.
        stv_content.setText(content.replace("#", ""));
    }

    public void showError(CharSequence msg) {
        loadingView.setVisibility(VISIBLE);
        loadingView.stop();
        loadingView.showMessage(msg);

        stv_content.setVisibility(GONE);
    }

}
