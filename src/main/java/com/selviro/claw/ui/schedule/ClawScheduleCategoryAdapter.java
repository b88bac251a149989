/*
 * Shows schedule categories as a row of selectable chips and tracks the single selection by each
 * category's sign string rather than by list position. submitList replaces the data and then
 * resolves the selection: the preferred sign if some category has it, otherwise the first
 * category's sign. Tapping an unselected chip moves selectedSign, rebinds only the old and new
 * chips, and then calls the listener. Each chip's text, background and icon colours come from the
 * category's text colour through ClawCategoryStyle, and the icon image is loaded with Glide.
 */
package com.selviro.claw.ui.schedule;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selviro.claw.databinding.ItemClawScheduleCategoryChipBinding;
import com.selviro.claw.ui.onboarding.ClawOnboardingConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClawScheduleCategoryAdapter extends RecyclerView.Adapter<ClawScheduleCategoryAdapter.CategoryViewHolder> {
    public interface OnCategoryClickListener {
        void onCategorySelected(ClawScheduleCategory category);
    }

    /**
     * Owned by the adapter and replaced as a whole by submitList, so external lists are never held
     * directly.
     */
    private final List<ClawScheduleCategory> categories = new ArrayList<>();
    private final OnCategoryClickListener listener;
    /**
     * An empty string means nothing is selected; after submitList it stays empty only when the
     * list is empty.
     */
    private String selectedSign = "";

    public ClawScheduleCategoryAdapter(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public void submitList(List<ClawScheduleCategory> value, String preferredSign) {
        categories.clear();
        if (value != null) categories.addAll(value);
        // Resolved only after the list is filled, because resolveSelectedSign searches the new
        // categories.
        selectedSign = resolveSelectedSign(preferredSign);
        notifyDataSetChanged();
    }

    /**
     * Falls back to the first category when no sign matches and returns null only for an empty
     * list; for example, after submitList([A, B], "X") the selection resolves to A's sign, so A is
     * returned.
     */
    public ClawScheduleCategory getSelectedCategory() {
        for (ClawScheduleCategory category : categories) {
            if (category.getSign().equals(selectedSign)) return category;
        }
        return categories.isEmpty() ? null : categories.get(0);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemClawScheduleCategoryChipBinding binding = ItemClawScheduleCategoryChipBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new CategoryViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        ClawScheduleCategory category = categories.get(position);
        holder.bind(category, category.getSign().equals(selectedSign));
        holder.itemView.setOnClickListener(v -> {
            // Tapping the chip that is already selected does nothing and does not notify the
            // listener.
            if (category.getSign().equals(selectedSign)) return;
            String oldSign = selectedSign;
            // The selection is updated before the two notifications, so both rebinds read the new
            // state.
            selectedSign = category.getSign();
            // If the old sign is no longer in the list, indexOf returns -1, which equals
            // RecyclerView.NO_POSITION, so notifyChanged skips it.
            notifyChanged(indexOf(oldSign));
            // The live binding position is used instead of the captured position, because earlier
            // changes may have shifted it; NO_POSITION is skipped.
            notifyChanged(holder.getBindingAdapterPosition());
            if (listener != null) listener.onCategorySelected(category);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * For example, with signs [a, b] a preferred "b" is kept, while "" or "z" gives "a"; an empty
     * list gives "".
     */
    private String resolveSelectedSign(String preferredSign) {
        if (!TextUtils.isEmpty(preferredSign)) {
            for (ClawScheduleCategory category : categories) {
                if (category.getSign().equals(preferredSign)) return preferredSign;
            }
        }
        return categories.isEmpty() ? "" : categories.get(0).getSign();
    }

    private int indexOf(String sign) {
        if (TextUtils.isEmpty(sign)) return -1;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getSign().equals(sign)) return i;
        }
        return -1;
    }

    private void notifyChanged(int index) {
        if (index != RecyclerView.NO_POSITION) notifyItemChanged(index);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final ItemClawScheduleCategoryChipBinding binding;

        CategoryViewHolder(ItemClawScheduleCategoryChipBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(ClawScheduleCategory category, boolean selected) {
            binding.titleView.setText(category.getName());
            // Masking removes the alpha byte and formats six uppercase hex digits, so 0xFF23A9B5
            // becomes "#23A9B5".
            String hex = String.format(Locale.ROOT, "#%06X", category.getTextColor() & 0xFFFFFF);
            // A selected chip is filled with the full category colour and draws its text and icon
            // in selectedText; an unselected chip uses the lighter background and text variants.
            int text = selected ? ClawCategoryStyle.selectedText(hex)
                    : ClawCategoryStyle.text(binding.getRoot().getContext(), hex);
            binding.titleView.setTextColor(text);
            binding.chipContainer.setBackground(rounded(selected
                    ? ClawCategoryStyle.color(hex)
                    : ClawCategoryStyle.background(binding.getRoot().getContext(), hex)));
            int icon = selected ? ClawCategoryStyle.selectedText(hex) : ClawCategoryStyle.color(hex);
            bindIcon(category, icon);
        }

        private void bindIcon(ClawScheduleCategory category, int color) {
            String icon = ClawOnboardingConfig.normalizeIcon(category.getIcon());
            // View holders are reused, so visibility is set both ways and a chip without an icon
            // never shows a previous category's image.
            if (TextUtils.isEmpty(icon)) {
                binding.iconView.setVisibility(View.GONE);
                return;
            }
            binding.iconView.setVisibility(View.VISIBLE);
            binding.iconView.setColorFilter(color);
            Glide.with(binding.getRoot().getContext()).load(icon).into(binding.iconView);
        }

        private GradientDrawable rounded(int color) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setCornerRadius(dp(12));
            return drawable;
        }

        private int dp(float value) {
            // Converts dp to pixels with rounding; at density 2.75, 12dp becomes 33px.
            return Math.round(value * itemView.getResources().getDisplayMetrics().density);
        }
    }
}
