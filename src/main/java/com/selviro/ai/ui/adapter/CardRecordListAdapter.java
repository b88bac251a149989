/*
 * Lists card records, each row with a title, formatted add time, tag and delete icon.
 * onBindViewHolder fills each row and attaches two handlers that report the bound item to the one
 * OnItemClickListener: a tap on the row calls onClick, and a tap on the delete icon calls
 * onDelete.
 */
package com.selviro.ai.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.data.CardRecordListItem;
import com.selviro.ai.databinding.AiItemCardRecordBinding;
import com.selviro.claw.utils.DateUtil;
import com.selviro.ai.util.StringUtil;

public class CardRecordListAdapter extends ListAdapter<CardRecordListItem, RecyclerView.ViewHolder> {
    
    private OnItemClickListener onItemClickListener;
    
    public interface OnItemClickListener {
        void onClick(CardRecordListItem item);

        void onDelete(CardRecordListItem item);
    }
    
    public CardRecordListAdapter() {
        super(new DiffUtil.ItemCallback<CardRecordListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull CardRecordListItem oldItem, @NonNull CardRecordListItem newItem) {
                // Rows match on id, but contents never compare equal, so a submitted list rebinds
                // every kept row.
                return oldItem.getId() == newItem.getId();
            }
            
            @Override
            public boolean areContentsTheSame(@NonNull CardRecordListItem oldItem, @NonNull CardRecordListItem newItem) {
                return false;
            }
        });
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AiItemCardRecordBinding binding = AiItemCardRecordBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemViewHolder(binding);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        CardRecordListItem item = getItem(position);

        itemViewHolder.binding.tvTitle.setText(item.getTitle());
        // The add time is rendered through DateUtil with the pattern yyyy-MM-dd HH:mm:ss.
        itemViewHolder.binding.tvDateTime.setText(DateUtil.convertAbsoluteTime(item.getAddTime(), "yyyy-MM-dd HH:mm:ss"));

        String tag = item.getTag();
        // A null or empty tag shows the fixed placeholder text instead of a blank label.
        if (StringUtil.isNullOrEmpty(tag)) {
            itemViewHolder.binding.tvTag.setText("无标签");
        } else {
            itemViewHolder.binding.tvTag.setText(tag);
        }

        // Listeners are replaced on every bind so the lambdas capture the item now at this
        // position. The null check runs at tap time, so a listener set later still takes effect.
        itemViewHolder.binding.getRoot().setOnClickListener(view -> {
            if (onItemClickListener == null) {
                return;
            }
            onItemClickListener.onClick(item);
        });

        itemViewHolder.binding.ivDelete.setOnClickListener(view -> {
            if (onItemClickListener == null) {
                return;
            }
            onItemClickListener.onDelete(item);
        });
    }
    
    /**
     * One listener serves all rows; null turns taps into no-ops.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        AiItemCardRecordBinding binding;

        public ItemViewHolder(AiItemCardRecordBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
