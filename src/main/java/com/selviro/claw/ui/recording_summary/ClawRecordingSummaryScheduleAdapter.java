package com.selviro.claw.ui.recording_summary;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.databinding.ItemClawRecordingSummaryScheduleBinding;

import java.util.ArrayList;
import java.util.List;

public class ClawRecordingSummaryScheduleAdapter extends ListAdapter<ClawRecordingTodoItem, ClawRecordingSummaryScheduleAdapter.ItemViewHolder> {

    public interface OnItemClickListener {
        /**
         * id is 0 for schedule, 1 for delete and 2 for edit, as sent by onBindViewHolder.
         */
        void onClick(ClawRecordingTodoItem todo, int position, int id);
    }

    private OnItemClickListener onItemClickListener;

    public ClawRecordingSummaryScheduleAdapter() {
        super(new DiffUtil.ItemCallback<ClawRecordingTodoItem>() {
            @Override
            public boolean areItemsTheSame(ClawRecordingTodoItem oldItem, ClawRecordingTodoItem newItem) {
                return oldItem.todoId.equals(newItem.todoId);
            }

            @Override
            public boolean areContentsTheSame(ClawRecordingTodoItem oldItem, ClawRecordingTodoItem newItem) {
                // An item changed in place is compared with itself here, so this check never
                // catches such edits; markScheduled refreshes its row by hand for that reason.
                return oldItem.title.equals(newItem.title) &&
                        oldItem.content.equals(newItem.content) &&
                        oldItem.startTime.equals(newItem.startTime) &&
                        oldItem.endTime.equals(newItem.endTime) &&
                        oldItem.categoryLabel.equals(newItem.categoryLabel) &&
                        oldItem.scheduled == newItem.scheduled &&
                        oldItem.scheduledTaskId.equals(newItem.scheduledTaskId);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        ItemClawRecordingSummaryScheduleBinding binding = ItemClawRecordingSummaryScheduleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ClawRecordingTodoItem todo = getItem(position);
        // Show the time row only when the item carries a time range or a date.
        String range = todo.timeRange();
        String date = todo.dateLabel();
        // The row hides only when both parts are empty; each part also hides on its own.
        holder.binding.rowTime.setVisibility((range.isEmpty() && date.isEmpty()) ? View.GONE : View.VISIBLE);
        holder.binding.tvTimeRange.setVisibility(range.isEmpty() ? View.GONE : View.VISIBLE);
        holder.binding.tvTimeRange.setText(range);
        holder.binding.tvDate.setVisibility(date.isEmpty() ? View.GONE : View.VISIBLE);
        holder.binding.tvDate.setText(date);
        // Category tag is hidden when empty and tinted with the category color.
        holder.binding.tvCategory.setVisibility(todo.categoryLabel.isEmpty() ? View.GONE : View.VISIBLE);
        holder.binding.tvCategory.setText(todo.categoryLabel);
        // A null, empty or unparsable color falls back to opaque orange.
        int categoryColor = parseColor(todo.categoryColor, 0xFFFF7A00);
        holder.binding.tvCategory.setTextColor(categoryColor);
        // The tag background is the category color at a tenth of its alpha: 0xFFFF7A00 gives alpha
        // round(255 × 0.1) = 26, i.e. 0x1AFF7A00.
        holder.binding.tvCategory.getShapeDrawableBuilder().setSolidColor(withAlpha(categoryColor, 0.1f)).intoBackground();
        holder.binding.tvTitle.setText(todo.title);
        holder.binding.tvContent.setVisibility(todo.content.isEmpty() ? View.GONE : View.VISIBLE);
        holder.binding.tvContent.setText(todo.content);

        // Once scheduled successfully, the button becomes a hollow outlined "scheduled", the edit button
        // appears, and the delete button stays.
        if (todo.scheduled) {
            // Disabled, so tapping the scheduled button sends no action 0 again.
            holder.binding.sbSchedule.setEnabled(false);
            holder.binding.sbEdit.setVisibility(View.VISIBLE);
            holder.binding.sbSchedule.setText(R.string.ysclaw_records_details_schedule_success);
            holder.binding.sbSchedule.setTextColor(0xFF9AA5BC);
            holder.binding.sbSchedule.getShapeDrawableBuilder()
                    .setSolidColor(0xFFFFFFFF)
                    .setStrokeColor(0xFFE3E6ED)
                    .setStrokeSize(dp(holder, 1))
                    .intoBackground();
        } else {
            // Every property is reset here because holders are recycled; otherwise a row once
            // bound as scheduled would keep that styling.
            holder.binding.sbSchedule.setEnabled(true);
            holder.binding.sbEdit.setVisibility(View.GONE);
            holder.binding.sbSchedule.setText(R.string.ysclaw_records_details_schedule);
            holder.binding.sbSchedule.setTextColor(0xFFFFFFFF);
            holder.binding.sbSchedule.getShapeDrawableBuilder()
                    .setSolidColor(0xFF5E62EC)
                    .setStrokeColor(0)
                    .setStrokeSize(0)
                    .intoBackground();
        }

        // Listeners are rebound on each bind and capture this item; the position is read at click
        // time and may be RecyclerView.NO_POSITION if the row is no longer bound.
        holder.binding.sbSchedule.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(todo, holder.getBindingAdapterPosition(), 0);
            }
        });

        holder.binding.sbDelete.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(todo, holder.getBindingAdapterPosition(), 1);
            }
        });

        holder.binding.sbEdit.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(todo, holder.getBindingAdapterPosition(), 2);
            }
        });
    }

    /** After a successful reminder schedule, mark the item as scheduled (hollow outlined button + edit). */
    public void markScheduled(ClawRecordingTodoItem todo, String taskId) {
        // The item object itself is changed, so the same instance in the current list now reads as
        // scheduled.
        todo.scheduled = true;
        if (taskId != null) todo.scheduledTaskId = taskId;
        // If the item is not in the current list, its flags still change but no row is refreshed.
        int index = getCurrentList().indexOf(todo);
        if (index >= 0) notifyItemChanged(index);
    }

    /** Remove an item after deletion (uses submitList so DiffUtil handles the removal). */
    public void removeTodo(ClawRecordingTodoItem todo) {
        // The current list is read-only and submitList ignores the same list instance, so a fresh
        // copy is needed.
        List<ClawRecordingTodoItem> next = new ArrayList<>(super.getCurrentList());
        // Only the first equal item is removed; if none matches, nothing is submitted.
        if (next.remove(todo)) submitList(next);
    }

    private static int parseColor(String hex, int fallbackColor) {
        if (hex == null || hex.isEmpty()) return fallbackColor;
        try {
            return Color.parseColor(hex);
        } catch (IllegalArgumentException e) {
            return fallbackColor;
        }
    }

    private static int withAlpha(int color, float alpha) {
        // Scales the existing alpha, leaving the RGB bits as they are; a color with alpha 0 stays
        // fully transparent.
        return (Math.round(Color.alpha(color) * alpha) << 24) | (color & 0x00FFFFFF);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ItemClawRecordingSummaryScheduleBinding binding;

        ItemViewHolder(ItemClawRecordingSummaryScheduleBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private static int dp(ItemViewHolder holder, float dpValue) {
        float density = holder.itemView.getResources().getDisplayMetrics().density;
        // Example: 1 dp at density 2.75 gives round(2.75) = 3 px.
        return Math.round(dpValue * density);
    }
}
