/*
 * Binds timer tasks to RecyclerView rows showing title, category chip, interval rule and repeat
 * window, plus an enable switch. The host pushes tasks, busy task ids and categories in through
 * submit() and setCategories(), each causing a full rebind; a row's repeat days come from the
 * supplied function keyed by task id. Switch changes and card clicks go back through the Listener,
 * and rows of busy tasks get a disabled switch and ignore card clicks.
 */
package com.selviro.claw.ui.timer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.data.response.ClawTimerTask;
import com.selviro.claw.databinding.ItemClawTimerTaskBinding;
import com.selviro.claw.ui.schedule.ClawCategoryStyle;
import com.selviro.claw.ui.schedule.ClawScheduleActionPopup;
import com.selviro.claw.ui.schedule.ClawScheduleCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public final class ClawTimerTaskAdapter
        extends RecyclerView.Adapter<ClawTimerTaskAdapter.Holder> {
    /**
     * Row input callbacks: toggle reports the switch's new checked value, actions reports a card
     * click with the clicked view as anchor.
     */
    public interface Listener {
        void toggle(ClawTimerTask task, boolean enabled);
        void actions(ClawTimerTask task, View anchor);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ItemClawTimerTaskBinding binding;
        Holder(ItemClawTimerTaskBinding value) {
            super(value.getRoot());
            binding = value;
        }
    }

    private final Listener listener;
    /**
     * Maps a task id to its repeat days for the window text.
     */
    private final Function<String, Set<Integer>> days;
    private final List<ClawTimerTask> tasks = new ArrayList<>();
    /**
     * Ids of tasks with a request in progress.
     */
    private final Set<String> pending = new HashSet<>();
    private final Map<String, ClawScheduleCategory> categories = new HashMap<>();
    /**
     * Context of the RecyclerView, set when a view holder is created and used for fallback
     * categories during binding.
     */
    private Context context;

    public ClawTimerTaskAdapter(
            Listener listener,
            Function<String, Set<Integer>> days
    ) {
        this.listener = listener;
        this.days = days;
    }

    public void setCategories(@Nullable List<ClawScheduleCategory> values) {
        // A null or empty list leaves the previous categories in place instead of clearing them.
        if (values == null || values.isEmpty()) return;
        categories.clear();
        for (ClawScheduleCategory category : values) {
            categories.put(category.getCode(), category);
        }
        notifyDataSetChanged();
    }

    public void submit(List<ClawTimerTask> values, Set<String> busyIds) {
        tasks.clear();
        tasks.addAll(values);
        pending.clear();
        pending.addAll(busyIds);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        context = parent.getContext();
        // Fallback categories fill the map only if none were set before a holder is created; a
        // later setCategories() call replaces them.
        if (categories.isEmpty()) {
            for (ClawScheduleCategory category :
                    ClawScheduleCategory.timerFallbacks(context)) {
                categories.put(category.getCode(), category);
            }
        }
        return new Holder(ItemClawTimerTaskBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ClawTimerTask task = tasks.get(position);
        ItemClawTimerTaskBinding binding = holder.binding;
        ClawScheduleCategory matched = categories.get(task.categoryCode);
        String category = matched != null
                ? matched.getName()
                : ClawTimerPresentation.label(binding.getRoot().getContext(), task);
        // With no category for the task's code, the chip takes its name from ClawTimerPresentation
        // and its default colour from entry 9 of the fallback list.
        ClawScheduleCategory fallback = matched != null
                ? matched
                : ClawScheduleCategory.timerFallbacks(context).get(9);
        // The fallback text colour is masked to its RGB bits and written as six hex digits, e.g.
        // 0xFF1A2B3C becomes "#1A2B3C", then passed to resolve together with the task's own
        // colour.
        String style = ClawCategoryStyle.resolve(task.categoryColor,
                String.format(Locale.ROOT, "#%06X",
                        0xFFFFFF & fallback.getTextColor()));
        binding.timerTitle.setText(task.title);
        binding.timerCategory.setText(category);
        binding.timerCategory.setTextColor(
                ClawCategoryStyle.text(binding.getRoot().getContext(), style));
        GradientDrawable background = new GradientDrawable();
        background.setColor(
                ClawCategoryStyle.background(binding.getRoot().getContext(), style));
        background.setCornerRadius(dp(binding.getRoot(), 10));
        binding.timerCategory.setBackground(background);
        // Enabled tasks use one accent for both texts and both icons; disabled tasks use a grey.
        int content = Color.parseColor(task.enabled ? "#635DF8" : "#B2B3BE");
        binding.timerIntervalText.setText(
                ClawTimerPresentation.ruleText(binding.getRoot().getContext(), task));
        binding.timerRepeatText.setText(ClawTimerPresentation.windowText(
                binding.getRoot().getContext(), task, days.apply(task.taskId)));
        binding.timerIntervalText.setTextColor(content);
        binding.timerRepeatText.setTextColor(content);
        binding.timerBellIcon.setImageTintList(ColorStateList.valueOf(content));
        binding.timerClockIcon.setImageTintList(ColorStateList.valueOf(content));
        // The old listener is removed before setChecked, so a recycled row's listener, bound to
        // another task, does not fire a toggle while the state is restored.
        binding.timerEnabled.setOnCheckedChangeListener(null);
        binding.timerEnabled.setChecked(task.enabled);
        binding.timerEnabled.setEnabled(!pending.contains(task.taskId));
        binding.timerEnabled.setContentDescription(binding.getRoot().getContext()
                .getString(task.enabled
                                ? R.string.claw_timer_a11y_enabled
                                : R.string.claw_timer_a11y_disabled,
                        task.title));
        // The lambda captures the task bound here, so toggle reports this row's task with the
        // user's new value.
        binding.timerEnabled.setOnCheckedChangeListener(
                (button, checked) -> listener.toggle(task, checked));
        ClawScheduleActionPopup.bindClick(binding.timerCard, origin -> {
            if (!pending.contains(task.taskId)) listener.actions(task, origin);
        });
    }

    private static int dp(View view, int value) {
        // E.g. 10 dp at density 2.75 gives 27.5, which rounds to 28 px.
        return Math.round(value
                * view.getResources().getDisplayMetrics().density);
    }
}
