/*
 * Shows LanguageListItem rows with each language's name resource and a check visible only when the
 * item's select flag is set. DiffUtil matches rows by getLang and rebinds only when the select
 * flag differs, so moving the selection means submitting items whose flags changed. A tap passes
 * the bound item to the listener set through setOnItemClickListener and does nothing before one is
 * set.
 */
package com.selviro.ai.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.databinding.AiItemSelectBinding;
import com.selviro.ai.language.LanguageListItem;

import java.util.Objects;

/**
 * Language rows of the language pop-ups. The item marked as selected shows a check; a tap hands the
 * item to the listener.
 */
public class LanguageListAdapter extends ListAdapter<LanguageListItem, LanguageListAdapter.ItemViewHolder> {

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(LanguageListItem item);
    }

    public LanguageListAdapter() {
        super(new DiffUtil.ItemCallback<LanguageListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull LanguageListItem oldItem, @NonNull LanguageListItem newItem) {
                // Objects.equals lets two null getLang values match as the same item.
                return Objects.equals(oldItem.getLang(), newItem.getLang());
            }

            @Override
            public boolean areContentsTheSame(@NonNull LanguageListItem oldItem, @NonNull LanguageListItem newItem) {
                // Only the select flag is compared, so a name change alone does not rebind.
                // Objects mutated in place and resubmitted compare equal to themselves, and no row
                // redraws.
                return oldItem.getIsSelect() == newItem.getIsSelect();
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(AiItemSelectBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        LanguageListItem item = getItem(position);
        // The int overload of setText reads the value as a string resource id.
        holder.binding.tvName.setText(item.getLangNameResId());
        // INVISIBLE keeps the check's space, so names line up across selected and unselected rows.
        holder.binding.ivSelected.setVisibility(item.getIsSelect() ? View.VISIBLE : View.INVISIBLE);
        // Rebinding replaces the listener so a recycled row reports its current item.
        holder.binding.getRoot().setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(item);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds the row binding so binds reach its views directly.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final AiItemSelectBinding binding;

        ItemViewHolder(AiItemSelectBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
