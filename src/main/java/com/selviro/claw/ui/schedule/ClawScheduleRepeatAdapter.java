/*
 * Shows the four repeat choices as a single-select row of chips and tracks which one is chosen.
 * The constructor fixes the option order. setSelectedMode sets the choice from outside and redraws
 * every chip, while a tap on an unselected chip moves the selection and redraws only the old and
 * new chips. A selected chip gets a filled primary-color background with contrasting text; the
 * others get a light background with primary-color text.
 */
package com.selviro.claw.ui.schedule;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.databinding.ItemClawScheduleRepeatChipBinding;

import java.util.ArrayList;
import java.util.List;

public class ClawScheduleRepeatAdapter extends RecyclerView.Adapter<ClawScheduleRepeatAdapter.RepeatViewHolder> {
    /**
     * Lowercase mode strings, the same form ClawScheduleProjection produces when it lowercases
     * backend repeat types.
     */
    public static final String REPEAT_DAILY = "daily";
    public static final String REPEAT_WEEKLY = "weekly";
    public static final String REPEAT_MONTHLY = "monthly";
    public static final String REPEAT_ONCE = "once";

    private final List<RepeatOption> options = new ArrayList<>();

    /**
     * Starts at daily, so getSelectedMode returns daily before any selection is made.
     */
    private String selectedMode = REPEAT_DAILY;

    public ClawScheduleRepeatAdapter() {
        // The order added here is the display order and the positions that indexOf returns.
        options.add(new RepeatOption(REPEAT_DAILY, R.string.claw_schedule_repeat_daily));
        options.add(new RepeatOption(REPEAT_WEEKLY, R.string.claw_schedule_repeat_weekly));
        options.add(new RepeatOption(REPEAT_MONTHLY, R.string.claw_schedule_repeat_monthly));
        options.add(new RepeatOption(REPEAT_ONCE, R.string.claw_schedule_repeat_once));
    }

    public void setSelectedMode(String mode) {
        // Null or empty input is ignored and keeps the current selection; a mode that matches no
        // option is still stored, leaving no chip highlighted.
        if (!TextUtils.isEmpty(mode)) {
            selectedMode = mode;
            notifyDataSetChanged();
        }
    }

    public String getSelectedMode() {
        return selectedMode;
    }

    @NonNull
    @Override
    public RepeatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemClawScheduleRepeatChipBinding binding = ItemClawScheduleRepeatChipBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new RepeatViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RepeatViewHolder holder, int position) {
        RepeatOption option = options.get(position);
        boolean selected = option.mode.equals(selectedMode);
        holder.bind(option, selected);
        // The listener is replaced on every bind and captures this row's option.
        holder.itemView.setOnClickListener(v -> {
            if (option.mode.equals(selectedMode)) {
                return;
            }
            // Looked up before selectedMode changes so the old chip can be redrawn; NO_POSITION if
            // the old mode was not one of the options.
            int previousPosition = indexOf(selectedMode);
            selectedMode = option.mode;
            notifyChanged(previousPosition);
            // Takes the holder's live position instead of the bind-time one, which may be stale;
            // NO_POSITION for a detached holder is skipped by notifyChanged.
            notifyChanged(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    private int indexOf(String mode) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).mode.equals(mode)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Skips NO_POSITION, which notifyItemChanged cannot handle.
     */
    private void notifyChanged(int position) {
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    static class RepeatViewHolder extends RecyclerView.ViewHolder {
        private final ItemClawScheduleRepeatChipBinding binding;

        RepeatViewHolder(@NonNull ItemClawScheduleRepeatChipBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(RepeatOption option, boolean selected) {
            binding.titleView.setText(option.titleRes);
            binding.titleView.setTextColor(selected
                    ? binding.getRoot().getContext().getColor(R.color.text_init_btn) : binding.getRoot().getContext().getColor(R.color.claw_home_primary));
            binding.getRoot().setBackground(backgroundDrawable(selected));
        }

        @NonNull
        private GradientDrawable backgroundDrawable(boolean selected) {
            GradientDrawable drawable = new GradientDrawable();
            // An 18dp radius converted to pixels.
            drawable.setCornerRadius(dp(18));
            drawable.setColor(selected
                    ? binding.getRoot().getContext().getColor(R.color.claw_home_primary)
                    : Color.parseColor("#F0F2FF"));
            return drawable;
        }

        private int dp(float value) {
            // Converts dp to pixels by display density and rounds; for example 18 at density 2.75
            // is 49.5, which rounds to 50.
            return Math.round(value * itemView.getResources().getDisplayMetrics().density);
        }
    }

    /**
     * Pairs a mode string with the string resource for its title.
     */
    private static class RepeatOption {
        private final String mode;
        private final int titleRes;

        RepeatOption(String mode, int titleRes) {
            this.mode = mode;
            this.titleRes = titleRes;
        }
    }
}
