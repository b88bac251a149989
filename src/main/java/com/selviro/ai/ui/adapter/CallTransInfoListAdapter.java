/*
 * Binds saved call transcript items into card rows showing the title, the add time as
 * year-month-day with a 24-hour clock, and the duration formatted by DateUtil in the tag slot.
 * DiffUtil matches rows by id but never reports contents as equal, so each submitted list rebinds
 * every row that survives. The row tap and the delete icon both report the bound item to one
 * listener, and taps are ignored until setOnItemClickListener is called.
 */
package com.selviro.ai.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.data.CallTransInfoListItem;
import com.selviro.ai.databinding.AiItemCardRecordBinding;
import com.selviro.claw.utils.DateUtil;

/**
 * Saved call transcripts with title, time and duration. Row taps and delete taps go to the
 * listener.
 */
public class CallTransInfoListAdapter extends ListAdapter<CallTransInfoListItem, CallTransInfoListAdapter.ItemViewHolder> {

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(CallTransInfoListItem callTransInfoListItem);

        void onDelete(CallTransInfoListItem callTransInfoListItem);
    }

    public CallTransInfoListAdapter() {
        super(new DiffUtil.ItemCallback<CallTransInfoListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull CallTransInfoListItem oldItem, @NonNull CallTransInfoListItem newItem) {
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull CallTransInfoListItem oldItem, @NonNull CallTransInfoListItem newItem) {
                // Always false, so a change to title, time or duration is never skipped, at the
                // cost of rebinding every matched row.
                return false;
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(AiItemCardRecordBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        CallTransInfoListItem item = getItem(position);
        holder.binding.tvTitle.setText(item.getTitle());
        holder.binding.tvDateTime.setText(DateUtil.convertAbsoluteTime(item.getAddTime(), "yyyy-MM-dd HH:mm:ss"));
        holder.binding.tvTag.setText(DateUtil.convertMillisecondsToHHMMSS(item.getDuration()));
        // Listeners are reset on each bind so a recycled row reports the item it currently shows.
        holder.binding.getRoot().setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(item);
            }
        });
        // Delete only reports the item; taking it off the screen needs the listener to submit a
        // new list.
        holder.binding.ivDelete.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onDelete(item);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds the card binding so binds reach its views directly.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final AiItemCardRecordBinding binding;

        ItemViewHolder(AiItemCardRecordBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
