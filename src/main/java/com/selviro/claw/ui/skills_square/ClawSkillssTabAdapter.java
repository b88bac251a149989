/*
 * Shows category tabs through a ListAdapter diffed by category id and name. The tab whose id
 * equals selectedCategoryId is drawn selected when bound. Taps are forwarded to the listener set
 * by setOnItemClickListener. The selected id is read only in onBindViewHolder, so callers must
 * rebind rows after changing it.
 */
package com.selviro.claw.ui.skills_square;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.databinding.ItemClawSkillsTabBinding;

import java.util.Objects;

public class ClawSkillssTabAdapter extends ListAdapter<ClawSkillssTabEntity, RecyclerView.ViewHolder> {

    private OnItemClickListener onItemClickListener;
    /**
     * Compared with Objects.equals against each tab's id when a row binds.
     */
    private String selectedCategoryId = "";

    public ClawSkillssTabAdapter() {
        super(new DiffUtil.ItemCallback<ClawSkillssTabEntity>() {
            @Override
            public boolean areItemsTheSame(@NonNull ClawSkillssTabEntity oldItem,
                                           @NonNull ClawSkillssTabEntity newItem) {
                return Objects.equals(oldItem.getCategoryId(), newItem.getCategoryId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull ClawSkillssTabEntity oldItem,
                                              @NonNull ClawSkillssTabEntity newItem) {
                // Selection is not part of this comparison, so submitting the same list after a
                // selection change does not rebind any row.
                return Objects.equals(oldItem.getName(), newItem.getName());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemClawSkillsTabBinding binding = ItemClawSkillsTabBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        ClawSkillssTabEntity data = getItem(position);

        // Setting the selected state on every bind clears the highlight that a recycled row kept
        // from an earlier tab.
        viewHolder.binding.stvText.setSelected(Objects.equals(data.getCategoryId(), selectedCategoryId));
        viewHolder.binding.stvText.setText(data.getName());

        // Example with 4 tabs: position 0 gets the left spacer and position 3 the right one.
        viewHolder.binding.viewSpaceLeft.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        viewHolder.binding.viewSpaceRight.setVisibility(
                position == getItemCount() - 1 ? View.VISIBLE : View.GONE);

        // The listener is read at tap time; a null listener means taps are ignored.
        viewHolder.binding.stvText.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(data);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * This does not notify the adapter; rows already on screen keep their old state until they are
     * rebound.
     */
    public void setSelectedCategoryId(String selectedCategoryId) {
        this.selectedCategoryId = selectedCategoryId;
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        ItemClawSkillsTabBinding binding;

        public ItemViewHolder(ItemClawSkillsTabBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface OnItemClickListener {
        void onClick(ClawSkillssTabEntity item);
    }
}
