/*
 * Lists to-do items taken from a recording and lets the user schedule them. It switches between a
 * loading/message view and a RecyclerView backed by the schedule adapter. executeTodo shows the
 * spinner, submitTodos fills the list or falls back to the empty message, and showError shows a
 * message. removeTodo and markScheduled change rows through the adapter. Because removeTodo checks
 * the adapter's count afterwards, removing the last row swaps the list for the empty message.
 */
package com.selviro.claw.ui.recording_summary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.ui.recording_summary.ClawRecordingSummaryScheduleAdapter;
import com.selviro.claw.ui.recording_summary.ClawRecordingTodoItem;

import java.util.List;

public class SummaryTodoView extends LinearLayout {

    private SummaryLoadingView loadingView = null;
    private RecyclerView recyclerView;
    private ClawRecordingSummaryScheduleAdapter scheduleAdapter;

    public SummaryTodoView(Context context) {
        super(context);
        initView(context);
    }

    public SummaryTodoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SummaryTodoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SummaryTodoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_recording_summary_detail_todo, this);

        loadingView = findViewById(R.id.loadView);
        // Unlike the transcript view, the loading view is not hidden here, so its visibility comes
        // from the layout until a method sets it.
        loadingView.tvLabel.setText(R.string.recording_summary_detail_todo_ing);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        scheduleAdapter = new ClawRecordingSummaryScheduleAdapter();
        recyclerView.setAdapter(scheduleAdapter);
    }

    /**
     * Click handling lives in the adapter; this view only passes the listener on.
     */
    public void setOnItemClickListener(ClawRecordingSummaryScheduleAdapter.OnItemClickListener listener) {
        scheduleAdapter.setOnItemClickListener(listener);
    }

    /**
     * The adapter records taskId against the item.
     */
    public void markScheduled(ClawRecordingTodoItem item, String taskId) {
        // Only the adapter changes here; which panel is showing stays as it is, unlike removeTodo.
        scheduleAdapter.markScheduled(item, taskId);
    }

    public void executeTodo() {
        // The label is reset because showError or showEmpty may have replaced it.
        loadingView.tvLabel.setText(R.string.recording_summary_detail_todo_ing);
        loadingView.setVisibility(VISIBLE);
        loadingView.start();

        recyclerView.setVisibility(GONE);
    }

    public void showError(CharSequence msg) {
        loadingView.setVisibility(VISIBLE);
        loadingView.stop();
        loadingView.showMessage(msg);

        recyclerView.setVisibility(GONE);
    }

    public void removeTodo(ClawRecordingTodoItem item) {
        scheduleAdapter.removeTodo(item);
        // Example: with one row left, removing it drops the count to 0, and the empty message
        // replaces a blank list.
        if (scheduleAdapter.getItemCount() == 0) {
            showEmpty();
        }
    }

    public void showEmpty() {
        loadingView.setVisibility(VISIBLE);
        loadingView.stop();
        // The empty state reuses the message slot, so it looks like showError but with the fixed
        // empty text.
        loadingView.showMessage(getContext().getString(R.string.recording_summary_detail_todo_empty));

        recyclerView.setVisibility(GONE);
    }

    public void submitTodos(List<ClawRecordingTodoItem> todos) {
        // Null and empty input both count as no to-dos. In that case the adapter is not updated
        // and keeps whatever list it held before.
        if (todos == null || todos.isEmpty()) {
            showEmpty();
            return;
        }

        loadingView.setVisibility(GONE);
        loadingView.stop();

        recyclerView.setVisibility(VISIBLE);
        scheduleAdapter.submitList(todos);
    }

}
