/*
 * Shows simultaneous interpretation items as rows with the source text and, below a divider line,
 * the translation. Rows are matched by sid and their contents always count as changed, so every
 * submitList rebinds each row whose sid remains. The play control of the shared chat layout is
 * hidden once when a holder is created, and no click listener is attached.
 */
package com.selviro.ai.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.data.SimulInterpListItem;
import com.selviro.ai.databinding.ItemChatABinding;

import java.util.Objects;

/**
 * Simultaneous interpretation rows: the recognised text with its translation under it. Rows have
 * no playback button.
 */
public class SimulInterpListAdapter extends ListAdapter<SimulInterpListItem, SimulInterpListAdapter.ItemViewHolder> {

    public SimulInterpListAdapter() {
        super(new DiffUtil.ItemCallback<SimulInterpListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull SimulInterpListItem oldItem, @NonNull SimulInterpListItem newItem) {
                // Objects.equals makes two null sids the same item.
                return Objects.equals(oldItem.getSid(), newItem.getSid());
            }

            // Partial results change the text of the same sid, so the row is always rebound.
            @Override
            public boolean areContentsTheSame(@NonNull SimulInterpListItem oldItem, @NonNull SimulInterpListItem newItem) {
                return false;
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Hiding flPlay here is enough because every holder comes through this method and binding
        // never shows it again.
        ItemChatABinding binding = ItemChatABinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        binding.flPlay.setVisibility(View.GONE);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        SimulInterpListItem item = getItem(position);
        holder.binding.tvSrc.setText(item.getSrc());
        // A null or empty translation hides both the translation and the divider with GONE, so the
        // row shrinks to the source text; they reappear on a later bind once text arrives.
        boolean hasTranslation = !TextUtils.isEmpty(item.getTran());
        holder.binding.tvTrans.setText(item.getTran());
        holder.binding.tvTrans.setVisibility(hasTranslation ? View.VISIBLE : View.GONE);
        holder.binding.viewLine.setVisibility(hasTranslation ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the chat row binding so binds reach its views directly.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ItemChatABinding binding;

        ItemViewHolder(ItemChatABinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
