/*
 * Renders schedule items as a vertical timeline in a RecyclerView, with ListAdapter diffing each
 * submitted list by item id and then by displayed content. setCategories indexes the categories
 * twice, by name and by "code:"-prefixed code. onBindViewHolder looks each item up by its category
 * code when it has one, and by its category name otherwise. The view holder then draws the
 * connector lines, time, title, note, a rounded category chip and a dot whose drawable depends on
 * completion. Clicks on the row and on its card are both passed through
 * ClawScheduleActionPopup.bindClick, and they reach the listener with the item and the view.
 */
package com.selviro.claw.ui.schedule;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ClawScheduleAdapter extends ListAdapter<ClawScheduleItem, ClawScheduleAdapter.ScheduleViewHolder> {

    /**
     * Receives the bound item together with the view the action came from.
     */
    public interface OnScheduleActionListener {
        void onScheduleLongClick(ClawScheduleItem item, View anchorView);
    }

    /**
     * Rows are matched by getId, and Objects.equals makes two null ids count as the same row.
     * Contents compare every field bind reads, plus the times, repeat mode and backend id, so a
     * change in any one of them rebinds the row.
     */
    private static final DiffUtil.ItemCallback<ClawScheduleItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<ClawScheduleItem>() {
        @Override
        public boolean areItemsTheSame(ClawScheduleItem oldItem, ClawScheduleItem newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(ClawScheduleItem oldItem, ClawScheduleItem newItem) {
            return Objects.equals(oldItem.getTitle(), newItem.getTitle())
                    && Objects.equals(oldItem.getNote(), newItem.getNote())
                    && Objects.equals(oldItem.getCategory(), newItem.getCategory())
                    && Objects.equals(oldItem.categoryCode, newItem.categoryCode)
                    && Objects.equals(oldItem.categoryColor, newItem.categoryColor)
                    && oldItem.completed == newItem.completed
                    && Objects.equals(oldItem.getTimeRange(), newItem.getTimeRange())
                    && oldItem.getStartAtMillis() == newItem.getStartAtMillis()
                    && oldItem.getEndAtMillis() == newItem.getEndAtMillis()
                    && Objects.equals(oldItem.getRepeatMode(), newItem.getRepeatMode())
                    && Objects.equals(oldItem.getBackendId(), newItem.getBackendId());
        }
    };

    private final OnScheduleActionListener listener;
    /**
     * Names and codes share one map, and the "code:" prefix keeps them apart. For example, a
     * category named "WORK" is stored under "WORK", while one with code "WORK" is stored under
     * "code:WORK". A later category with the same key overwrites the earlier one.
     */
    private final Map<String, ClawScheduleCategory> categoryMap = new HashMap<>();

    public ClawScheduleAdapter(OnScheduleActionListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    /**
     * Replaces the whole index, and a null list simply leaves it empty. A full refresh is needed
     * because the item list itself is unchanged, so DiffUtil would not rebind chips whose category
     * lookup now resolves differently.
     */
    public void setCategories(List<ClawScheduleCategory> categories) {
        categoryMap.clear();
        if (categories != null) {
            for (ClawScheduleCategory category : categories) {
                categoryMap.put(category.getName(), category);
                categoryMap.put("code:" + category.getCode(), category);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_claw_daily_schedule_timeline, parent, false);
        return new ScheduleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleViewHolder holder, int position) {
        ClawScheduleItem item = getItem(position);
        // Only the row at position 0 hides its upper connector, so the timeline starts at the
        // first dot.
        boolean first = position == 0;
        // An empty categoryCode looks up the item's category name. Otherwise the key is "code:"
        // plus the code, so code "WORK" looks up "code:WORK". A miss passes null, and bind then
        // shows the item's own category text.
        holder.bind(item, first, categoryMap.get(item.categoryCode.isEmpty()
                ? item.getCategory()
                : "code:" + item.categoryCode));
        // Built on every bind so it captures the item now at this position. The null check lets
        // the adapter run without a listener.
        View.OnClickListener longClick = v -> {
            if (listener != null) {
                listener.onScheduleLongClick(item, v);
            }
        };
        ClawScheduleActionPopup.bindClick(holder.itemView, longClick);
        ClawScheduleActionPopup.bindClick(holder.cardView, longClick);
    }

    static class ScheduleViewHolder extends RecyclerView.ViewHolder {
        private final View lineTop;
        private final View lineBottom;
        private final View dot;
        private final View cardView;
        private final TextView timeView;
        private final TextView categoryView;
        private final TextView titleView;
        private final TextView noteView;

        /**
         * Views are resolved once per holder and reused across binds, so every id must exist in
         * item_claw_daily_schedule_timeline.
         */
        ScheduleViewHolder(View itemView) {
            super(itemView);
            lineTop = itemView.findViewById(R.id.lineTop);
            lineBottom = itemView.findViewById(R.id.lineBottom);
            dot = itemView.findViewById(R.id.timelineDot);
            cardView = itemView.findViewById(R.id.scheduleCard);
            timeView = itemView.findViewById(R.id.tvTimeRange);
            categoryView = itemView.findViewById(R.id.tvCategory);
            titleView = itemView.findViewById(R.id.tvScheduleTitle);
            noteView = itemView.findViewById(R.id.tvScheduleNote);
        }

        void bind(ClawScheduleItem item, boolean first, ClawScheduleCategory category) {
            // The bottom connector is always shown, even on the last row; only the top one depends
            // on position.
            lineTop.setVisibility(first ? View.INVISIBLE : View.VISIBLE);
            lineBottom.setVisibility(View.VISIBLE);
            // Completed rows take the line colour from a resource, and all other rows use a fixed
            // ARGB literal.
            int lineColor = item.completed
                    ? itemView.getContext().getColor(R.color.claw_schedule_completed_line)
                    : 0x606A70FF;
            lineTop.setBackgroundColor(lineColor);
            lineBottom.setBackgroundColor(lineColor);
            timeView.setText(item.getTimeRange());
            timeView.setTextColor(itemView.getContext().getColor(item.completed
                    ? R.color.claw_schedule_completed_time
                    : R.color.claw_home_primary));
            categoryView.setText(category == null ? item.getCategory() : category.getName());
            titleView.setText(item.getTitle());
            String note = item.getNote();
            noteView.setText(note);
            // A null or empty note is hidden with GONE, so the card takes no space for it.
            noteView.setVisibility(StringUtil.isNullOrEmpty(note) ? View.GONE : View.VISIBLE);

            // The fallback comes from the resolved category's text colour, or from
            // defaultTextColor by name when no category matched. It is masked to 24-bit RGB, so
            // 0xFFFF7A00 becomes "#FF7A00", and ClawCategoryStyle.resolve weighs it against the
            // item's own categoryColor. That one resolved string drives both the chip background
            // and the chip text colour.
            int fallbackTextColor = category == null ? defaultTextColor(item.getCategory()) : category.getTextColor();
            String color = ClawCategoryStyle.resolve(item.categoryColor,
                    String.format(Locale.ROOT, "#%06X", 0xFFFFFF & fallbackTextColor));
            categoryView.setBackground(rounded(ClawCategoryStyle.background(itemView.getContext(), color), dp(12)));
            categoryView.setTextColor(ClawCategoryStyle.text(itemView.getContext(), color));

            dot.setBackgroundResource(item.completed
                    ? R.drawable.claw_schedule_dot_muted
                    : R.drawable.claw_schedule_dot_active);
        }

        /**
         * A new drawable is created per call, so chips never share mutable drawable state.
         */
        private GradientDrawable rounded(int color, int radius) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setCornerRadius(radius);
            return drawable;
        }

        /**
         * Only three literal category names get their own colours. Every other name, including
         * null, gets 0xFF6063EE, which is the same value as ClawScheduleCategory's default text
         * colour.
         */
        private int defaultTextColor(String category) {
            if ("工作".equals(category)) return 0xFFFF7A00;
            if ("生日".equals(category)) return 0xFFFF9500;
            if ("出行".equals(category)) return 0xFF23A9B5;
            return 0xFF6063EE;
        }

        /**
         * Rounds dp to pixels with the screen density; for example, 12 at density 2.75 gives 33.
         */
        private int dp(float value) {
            return Math.round(value * itemView.getResources().getDisplayMetrics().density);
        }
    }
}
