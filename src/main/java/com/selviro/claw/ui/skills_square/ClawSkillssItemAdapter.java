/*
 * Shows skill cards through a ListAdapter, which diffs each submitted list against the current one
 * off the main thread. Items match by skill id and are rebound only when the icon URL, name or
 * summary changes. Each bound card loads its icon with Glide, shows spacers only at the list's
 * ends, and passes taps to the listener set by setOnItemClickListener.
 */
package com.selviro.claw.ui.skills_square;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selviro.claw.databinding.ItemClawSkillsCardBinding;

import java.util.Objects;

public class ClawSkillssItemAdapter extends ListAdapter<ClawSkillssListEntity, RecyclerView.ViewHolder> {

    private OnItemClickListener onItemClickListener;

    public ClawSkillssItemAdapter() {
        super(new DiffUtil.ItemCallback<ClawSkillssListEntity>() {
            @Override
            public boolean areItemsTheSame(@NonNull ClawSkillssListEntity oldItem,
                                           @NonNull ClawSkillssListEntity newItem) {
                // Objects.equals makes two null ids count as the same item.
                return Objects.equals(oldItem.getSkillId(), newItem.getSkillId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull ClawSkillssListEntity oldItem,
                                              @NonNull ClawSkillssListEntity newItem) {
                // A change confined to fields not compared here does not rebind the card.
                return Objects.equals(oldItem.getIconUrl(), newItem.getIconUrl())
                        && Objects.equals(oldItem.getName(), newItem.getName())
                        && Objects.equals(oldItem.getSummary(), newItem.getSummary());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemClawSkillsCardBinding binding = ItemClawSkillsCardBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder.
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        ClawSkillssListEntity data = getItem(position);

        // Glide replaces any earlier request on ivIcon, so a recycled card does not later show the
        // previous item's icon.
        Glide.with(viewHolder.binding.getRoot())
                .load(data.getIconUrl())
                .into(viewHolder.binding.ivIcon);

        viewHolder.binding.tvTitle.setText(data.getName());
        viewHolder.binding.tvTips.setText(data.getSummary());

        // Example with 5 items: position 0 gets the top spacer and position 4 the bottom one. A
        // single item gets both.
        viewHolder.binding.viewSpaceTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        viewHolder.binding.viewSpaceBottom.setVisibility(
                position == getItemCount() - 1 ? View.VISIBLE : View.GONE);

        // The listener field is read at tap time, so a listener set after binding still receives
        // taps; data is the item bound at this position.
        viewHolder.binding.sclItem.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(data);
            }
        });
    }

    /**
     * Passing null makes taps do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        ItemClawSkillsCardBinding binding;

        public ItemViewHolder(ItemClawSkillsCardBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface OnItemClickListener {
        void onClick(ClawSkillssListEntity item);
    }
}
