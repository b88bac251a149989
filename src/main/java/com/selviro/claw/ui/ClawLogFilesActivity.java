/*
 * Lists log files with their count and total size. The user can share one file or all of them
 * through a chooser, or clear them after a confirmation dialog. Each asynchronous ClawLogExporter
 * call takes a new generation number and marks the screen busy. Its callback is ignored unless
 * that number is still current and the activity is alive, so a late result cannot overwrite newer
 * state.
 */
package com.selviro.claw.ui;

import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.databinding.ActivityClawLogFilesBinding;
import com.selviro.claw.databinding.ItemClawLogFileBinding;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.utils.ClawLogExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ClawLogFilesActivity extends BaseActivity<ActivityClawLogFilesBinding> {
    private final LogAdapter adapter = new LogAdapter();
    /**
     * Incremented by every reload, export and clear; a callback holding an older value is dropped.
     */
    private int generation;
    /**
     * Set from the start of an operation until its callback runs. export and clear refuse to start
     * while it is set.
     */
    private boolean busy;

    @Override protected ActivityClawLogFilesBinding getViewBinding() {
        return ActivityClawLogFilesBinding.inflate(getLayoutInflater());
    }

    @Override protected void initView() {
        ((TextView) findViewById(R.id.tvPageTitle))
            .setText(R.string.claw_logs_title);
        binding.logsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.logsRecyclerView.setAdapter(adapter);
    }

    @Override protected void initData() {}

    @Override protected void initListener() {
        findViewById(R.id.ivPageBack).setOnClickListener(v -> finish());
        binding.btnExportAllLogs.setOnClickListener(v -> export(null));
        binding.btnClearLogs.setOnClickListener(v -> new AlertDialog.Builder(this)
            .setTitle(R.string.claw_logs_clear)
            .setMessage(R.string.claw_logs_clear_message)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.claw_logs_clear, (d, w) -> clear())
            .show());
    }

    @Override protected void onResume() {
        super.onResume();
        // Skipped while busy, because reload would increment generation and the running export or
        // clear would then discard its own result.
        if (!busy) reload();
    }

    private boolean current(int requested) {
        return requested == generation && !isFinishing() && !isDestroyed();
    }

    /**
     * Both buttons stay disabled while loading and whenever the list is empty, so neither export
     * nor clear can start with nothing to act on.
     */
    private void loading(boolean value) {
        busy = value;
        binding.logProgress.setVisibility(value ? View.VISIBLE : View.GONE);
        binding.btnExportAllLogs.setEnabled(!value && !adapter.files.isEmpty());
        binding.btnClearLogs.setEnabled(!value && !adapter.files.isEmpty());
    }

    private void reload() {
        final int id = ++generation;
        loading(true);
        ClawLogExporter.list(this, (files, error) -> {
            if (!current(id)) return;
            // A load error keeps the previous list on screen and only shows a toast.
            if (error != null) { toast(R.string.claw_logs_load_failed); }
            else {
                adapter.files.clear();
                adapter.files.addAll(files);
                adapter.notifyDataSetChanged();
                // The summary is built from the returned files. Three files of 1,000 bytes each
                // give a count of 3 and 3,000 bytes formatted for the device.
                long bytes = 0L; for (File item : files) bytes += item.length();
                binding.tvLogSummary.setText(getString(R.string.claw_logs_summary,
                    files.size(), Formatter.formatFileSize(this, bytes)));
            }
            binding.tvLogsEmpty.setVisibility(adapter.files.isEmpty()
                ? View.VISIBLE : View.GONE);
            loading(false);
        });
    }

    private void export(File selected) {
        if (busy) return;
        final int id = ++generation;
        loading(true);
        // Progress is cleared before the chooser opens. Any exception while building or launching
        // the share intent shows the same toast as an export error. The read-URI grant lets the
        // receiving app open the shared file.
        ClawLogExporter.Callback<File> callback = (file, error) -> {
            if (!current(id)) return;
            loading(false);
            if (error != null) { toast(R.string.claw_logs_export_failed); return; }
            try {
                android.content.Intent intent = android.content.Intent.createChooser(
                    ClawLogExporter.createShareIntent(this, file),
                    getString(R.string.claw_logs_share));
                intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) { toast(R.string.claw_logs_export_failed); }
        };
        // A null file means export everything, which is what the export-all button passes.
        if (selected == null) ClawLogExporter.exportAll(this, callback);
        else ClawLogExporter.exportFile(this, selected, callback);
    }

    private void clear() {
        if (busy) return;
        final int id = ++generation;
        loading(true);
        ClawLogExporter.clear(this, (ignored, error) -> {
            if (!current(id)) return;
            loading(false);
            if (error != null) toast(R.string.claw_logs_clear_failed);
            // The list is reloaded even after a failed clear, so it shows whatever files remain.
            reload();
        });
    }

    private void toast(int message) { Toast.makeText(this, message, Toast.LENGTH_SHORT).show(); }

    private static final class LogRow extends RecyclerView.ViewHolder {
        final ItemClawLogFileBinding row;
        LogRow(ItemClawLogFileBinding view) { super(view.getRoot()); row = view; }
    }

    /**
     * An inner class, so rows can reach the activity's context and export. reload fills files
     * directly and then refreshes the whole set.
     */
    private final class LogAdapter extends RecyclerView.Adapter<LogRow> {
        final List<File> files = new ArrayList<>();
        @Override public LogRow onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LogRow(ItemClawLogFileBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
        }
        @Override public void onBindViewHolder(LogRow holder, int position) {
            File file = files.get(position);
            holder.row.tvLogFileName.setText(file.getName());
            Date modified = new Date(file.lastModified());
            String date = DateFormat.getDateFormat(ClawLogFilesActivity.this).format(modified)
                + " " + DateFormat.getTimeFormat(ClawLogFilesActivity.this).format(modified);
            holder.row.tvLogFileInfo.setText(getString(R.string.claw_logs_file_info,
                date, Formatter.formatFileSize(ClawLogFilesActivity.this, file.length())));
            // Tapping a row shares only that file; export ignores the tap while another operation
            // is busy.
            holder.itemView.setOnClickListener(v -> export(file));
        }
        @Override public int getItemCount() { return files.size(); }
    }
}
