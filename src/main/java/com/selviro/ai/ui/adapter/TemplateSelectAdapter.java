/*
 * Shows summary template rows with each template's name and a check visible only when its select
 * flag is set. DiffUtil matches rows by template id and rebinds only when the select flag differs,
 * so changing the selection means submitting items whose flags changed. A tap hands the bound
 * template to the listener set through setOnItemClickListener and does nothing before one is set.
 */
package com.selviro.ai.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.data.TemplateItem;
import com.selviro.ai.databinding.AiItemSelectBinding;

/**
 * Summary template rows. The selected template shows a check; a tap hands the template to the
 * listener.
 */
public class TemplateSelectAdapter extends ListAdapter<TemplateItem, TemplateSelectAdapter.ItemViewHolder> {

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(TemplateItem item);
    }

    public TemplateSelectAdapter() {
        super(new DiffUtil.ItemCallback<TemplateItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull TemplateItem oldItem, @NonNull TemplateItem newItem) {
                return oldItem.getTemplateId() == newItem.getTemplateId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull TemplateItem oldItem, @NonNull TemplateItem newItem) {
                // Only the select flag is compared, so a renamed template with the same id and
                // flag keeps its old text on screen.
                return oldItem.isSelect() == newItem.isSelect();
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
        TemplateItem item = getItem(position);
        holder.binding.tvName.setText(item.getName());
        // INVISIBLE keeps the check's space so names line up across rows.
        holder.binding.ivSelected.setVisibility(item.isSelect() ? View.VISIBLE : View.INVISIBLE);
        // Rebinding replaces the listener so a recycled row reports its current template.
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
