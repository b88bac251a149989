/*
 * Shows transcript blocks in a RecyclerView list. Each item is a string array whose first element
 * is a time label and whose second is the text, and submitList with DiffUtil works out which rows
 * changed.
 */
package com.selviro.claw.ui.recording_summary;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.databinding.ItemClawRecordingSummaryOriginBinding;

import java.util.Arrays;

/**
 * Transcript rows. Each block is {start time, text}; a block without a time shows the text only.
 */
public class ClawRecordingSummaryOriginAdapter
        extends ListAdapter<String[], ClawRecordingSummaryOriginAdapter.Holder> {

    public ClawRecordingSummaryOriginAdapter() {
        super(new DiffUtil.ItemCallback<String[]>() {
            @Override
            public boolean areItemsTheSame(@NonNull String[] oldItem, @NonNull String[] newItem) {
                // Identity and contents use the same Arrays.equals check. Two identical blocks
                // count as the same item, and an edited block is seen as one removed row and one
                // inserted row rather than as a change.
                return Arrays.equals(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull String[] oldItem, @NonNull String[] newItem) {
                return Arrays.equals(oldItem, newItem);
            }
        });
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemClawRecordingSummaryOriginBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String[] block = getItem(position);
        // Short arrays fall back to empty strings: an empty array gives a blank row, and a
        // one-element array gives a time with no text.
        String time = block.length > 0 ? block[0] : "";
        String text = block.length > 1 ? block[1] : "";
        holder.binding.tvTime.setText(time);
        // Rows are reused, so visibility is set on every bind rather than only when the time is
        // empty.
        holder.binding.tvTime.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
        holder.binding.tvTimeRange.setText(text);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ItemClawRecordingSummaryOriginBinding binding;

        Holder(ItemClawRecordingSummaryOriginBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
