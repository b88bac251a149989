/*
 * Shows a recording's original transcript, switching between a loading/message view and a
 * RecyclerView. showLoading shows the spinner with the in-progress label. showError shows a
 * message in the same place. submitTranscript shows the list and hands the blocks to the adapter.
 * After any of these three calls, one of the two views is visible and the other is GONE.
 */
package com.selviro.claw.ui.recording_summary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.ui.recording_summary.ClawRecordingSummaryOriginAdapter;

import java.util.List;

public class SummaryOriginView extends LinearLayout {

    private SummaryLoadingView loadingView;
    private RecyclerView recyclerView;
    private ClawRecordingSummaryOriginAdapter originAdapter;

    public SummaryOriginView(Context context) {
        super(context);
        initView(context);
    }

    public SummaryOriginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SummaryOriginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SummaryOriginView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_recording_summary_detail_origin, this);

        loadingView = findViewById(R.id.loadView);
        loadingView.tvLabel.setText(R.string.recording_summary_detail_origin_ing);

        // Starts hidden, so only the list area shows until showLoading or showError is called.
        loadingView.setVisibility(GONE);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        originAdapter = new ClawRecordingSummaryOriginAdapter();
        recyclerView.setAdapter(originAdapter);
    }

    public void showLoading() {
        // The label is reset here because an earlier showError may have replaced it with an error
        // message.
        loadingView.tvLabel.setText(R.string.recording_summary_detail_origin_ing);
        loadingView.setVisibility(VISIBLE);
        loadingView.start();
        recyclerView.setVisibility(GONE);
    }

    public void showError(CharSequence msg) {
        loadingView.setVisibility(VISIBLE);
        loadingView.stop();
        // stop already hides the spinner, and showMessage hides it again before swapping in the
        // message text.
        loadingView.showMessage(msg);
        recyclerView.setVisibility(GONE);
    }

    /**
     * Each String[] is one transcript block, and the adapter decides how it becomes a row.
     */
    public void submitTranscript(List<String[]> blocks) {
        loadingView.setVisibility(GONE);
        loadingView.stop();
        recyclerView.setVisibility(VISIBLE);
        originAdapter.submitList(blocks);
    }

}
