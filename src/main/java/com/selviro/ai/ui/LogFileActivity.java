/*
 * Lists the files returned by LogUtil.getLogFiles and shares a tapped file as plain text. The
 * activity's files list is the adapter's only data. initData replaces its contents, notifies the
 * adapter and shows the empty-state view when no file was found. Each row shows the file name,
 * last-modified time and size in kilobytes.
 */
package com.selviro.ai.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.databinding.AiActivityLogFileBinding;
import com.selviro.ai.databinding.AiItemCardRecordBinding;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.claw.utils.DateUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.claw.utils.ShareUtil;
import com.selviro.ai.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志文件：the AI module's log files (newest first, as LogUtil lists them); a tap shares one.
 * Opened by a long press on the settings title.
 */
public class LogFileActivity extends BaseActivity<AiActivityLogFileBinding> {

    /**
     * Backing list for LogFileAdapter; only initData changes it, and it notifies the adapter
     * afterwards.
     */
    private final List<File> files = new ArrayList<>();

    @Override
    protected AiActivityLogFileBinding getViewBinding() {
        return AiActivityLogFileBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(new LogFileAdapter());
    }

    @Override
    protected void initData() {
        files.clear();
        files.addAll(LogUtil.getLogFiles());
        // Relies on initView having already attached the adapter to rv_content.
        binding.rvContent.getAdapter().notifyDataSetChanged();
        binding.llNoRecord.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
    }

    private void shareFile(File file) {
        // Shares by absolute path as text/plain and passes the file name along.
        ShareUtil.shareFile(this, file.getAbsolutePath(), "text/plain", file.getName(), new ShareUtil.ShareCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String error) {
                // Only failures are reported; a successful share needs no feedback.
                ToastUtil.showToast(LogFileActivity.this, error);
            }
        });
    }

    private class LogFileAdapter extends RecyclerView.Adapter<LogFileAdapter.ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            AiItemCardRecordBinding itemBinding = AiItemCardRecordBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            // Reuses the record-card layout with its delete icon hidden, because log files can
            // only be shared here.
            itemBinding.ivDelete.setVisibility(View.GONE);
            return new ItemViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            File file = files.get(position);
            holder.itemBinding.tvTitle.setText(file.getName());
            holder.itemBinding.tvDateTime.setText(DateUtil.convertAbsoluteTime(file.lastModified(), "yyyy-MM-dd HH:mm:ss"));
            // Rounds up to whole kilobytes: 1 byte shows 1 KB, 1024 bytes show 1 KB, 1025 bytes
            // show 2 KB and an empty file shows 0 KB.
            holder.itemBinding.tvTag.setText((file.length() + 1023) / 1024 + " KB");
            // The listener captures this row's File, and a later rebind replaces it with the new
            // row's file.
            holder.itemBinding.getRoot().setOnClickListener(v -> shareFile(file));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            final AiItemCardRecordBinding itemBinding;

            ItemViewHolder(AiItemCardRecordBinding itemBinding) {
                super(itemBinding.getRoot());
                this.itemBinding = itemBinding;
            }
        }
    }
}
