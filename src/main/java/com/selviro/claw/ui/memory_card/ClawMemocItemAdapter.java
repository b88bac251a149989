/*
 * Shows memo entries in a RecyclerView and lets DiffUtil work out list changes from each entry's
 * memory id and its label, title and content. Each bound row tints its category tag from the
 * entry's color string, which is first normalized and written back onto the entry. Every row
 * records where it was last pressed in adapter-wide fields, and its click and long-click handlers
 * pass that position, the row view and the entry to the single registered listener.
 */
package com.selviro.claw.ui.memory_card;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.databinding.ItemClawMemoListBinding;

import java.util.Objects;

public class ClawMemocItemAdapter extends ListAdapter<ClawMemocItemEntity, RecyclerView.ViewHolder> {

    /**
     * rawX and rawY are screen coordinates from the latest ACTION_DOWN on any row.
     */
    public interface OnItemClickListener {
        void onClick(ClawMemocItemEntity item, View view, float rawX, float rawY);
        void onLongClick(ClawMemocItemEntity item, View view, float rawX, float rawY);
    }

    /**
     * May stay null; taps then do nothing, though long presses are still consumed.
     */
    private OnItemClickListener onItemClickListener;

    // 使用 DiffUtil 比较列表项
    public ClawMemocItemAdapter() {
        super(new DiffUtil.ItemCallback<ClawMemocItemEntity>() {
            @Override
            public boolean areItemsTheSame(@NonNull ClawMemocItemEntity oldItem, @NonNull ClawMemocItemEntity newItem) {
                // Identity rests on memory id alone, and two null ids count as the same item.
                return Objects.equals(oldItem.getMemoryId(), newItem.getMemoryId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull ClawMemocItemEntity oldItem, @NonNull ClawMemocItemEntity newItem) {
                // Category color is not compared, so a change of color alone does not rebind the
                // row.
                return Objects.equals(oldItem.getCategoryLabel(), newItem.getCategoryLabel()) &&
                       Objects.equals(oldItem.getTitle(), newItem.getTitle()) &&
                       Objects.equals(oldItem.getContent(), newItem.getContent());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        ItemClawMemoListBinding binding = ItemClawMemoListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemViewHolder(binding);
    }

    // 记录最后一次触摸坐标
    private float lastTouchRawX;
    /**
     * Shared by all rows, so these hold the position of the most recent press anywhere in the
     * list.
     */
    private float lastTouchRawY;

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        ClawMemocItemEntity item = getItem(position);

        viewHolder.binding.stvClass.setText(item.getCategoryLabel());

        // Must run before the parseColor calls below, which would throw on a malformed string; the
        // entity keeps the validated value afterwards.
        item.setCategoryColor(getValidatedColor(item.getCategoryColor()));

        viewHolder.binding.stvClass.setTextColor(Color.parseColor(item.getCategoryColor()));

        // Alpha Math.round(255 * 0.10f) is 26 of 255, a faint background of the tag's own color.
        int categoryBackground = ColorUtils.setAlphaComponent(Color.parseColor(item.getCategoryColor()), Math.round(255 * 0.10f));
        viewHolder.binding.stvClass.getShapeDrawableBuilder()
                .setSolidColor(categoryBackground)
                .intoBackground();

        viewHolder.binding.stvTitle.setText(item.getTitle());
        viewHolder.binding.stvContent.setText(item.getContent());

        viewHolder.binding.sllItem.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastTouchRawX = event.getRawX();
                lastTouchRawY = event.getRawY();
            }
            // Returning false leaves the event unconsumed so click and long-click still fire.
            return false;
        });

        viewHolder.binding.sllItem.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // 使用列表项本身作为触发点 v，并传递记录下来的精准触摸坐标
                onItemClickListener.onClick(item, v, lastTouchRawX, lastTouchRawY);
            }
        });

        viewHolder.binding.sllItem.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onLongClick(item, v, lastTouchRawX, lastTouchRawY);
            }
            // Returning true consumes the long press so no click follows on release.
            return true;
        });
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemClawMemoListBinding binding;
        public ItemViewHolder(ItemClawMemoListBinding itemBinding) {
            super(itemBinding.getRoot());
            binding = itemBinding;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Null, blank or non-matching input falls back to the fixed default; three-digit forms are
     * doubled, e.g. "#1a2" becomes "#11aa22", and longer forms come back trimmed.
     */
    private String getValidatedColor(String originColor) {
        if (originColor == null || originColor.trim().isEmpty()) {
            return "#FF9500";
        }

        String color = originColor.trim();

        // 正则：支持 #RGB #RRGGBB #AARRGGBB
        String regex = "^#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})$";
        if (!color.matches(regex)) {
            return "#FF9500";
        }

        // Color.parseColor 不支持 #RGB，展开为 #RRGGBB
        if (color.length() == 4) {
            char r = color.charAt(1);
            char g = color.charAt(2);
            char b = color.charAt(3);
            color = "#" + r + r + g + g + b + b;
        }

        return color;
    }
}
