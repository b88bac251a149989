/*
 * Binds category chips in a list. Each chip shows its label. The selected chip gets white text on
 * a solid category color, and the others get colored text on a faint tint of that color. Selection
 * is a key held by the adapter. Rows are diffed by category key for identity and by label for
 * content. setSelectedCategoryKey does not refresh rows, so the caller must notify the adapter
 * afterwards.
 */
package com.selviro.claw.ui.memory_card;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.databinding.ItemClawMemoClassBinding;

import java.util.Objects;

public class ClawMemocClassAdapter extends ListAdapter<ClawMemocClassEntity, RecyclerView.ViewHolder> {

    private OnItemClickListener onItemClickListener;

    private String selectedCategoryKey = "";

    public ClawMemocClassAdapter() {
        super(new DiffUtil.ItemCallback<ClawMemocClassEntity>() {
            @Override
            public boolean areItemsTheSame(@NonNull ClawMemocClassEntity o, @NonNull ClawMemocClassEntity n) {
                return Objects.equals(o.getCategoryKey(), n.getCategoryKey());
            }

            @Override
            public boolean areContentsTheSame(@NonNull ClawMemocClassEntity o, @NonNull ClawMemocClassEntity n) {
                // Only the label is compared, so a change to color alone does not rebind a row
                // through the diff.
                return Objects.equals(o.getLabel(), n.getLabel());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        ItemClawMemoClassBinding binding = ItemClawMemoClassBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            final int position
    ) {
        ItemViewHolder h = (ItemViewHolder) holder;
        ClawMemocClassEntity item = getItem(position);

        // Objects.equals also treats a null key as selected when the selected key is null. The
        // initial "" selects an item whose key is "".
        boolean isSelected = Objects.equals(item.getCategoryKey(), selectedCategoryKey);

        h.binding.stvClass.setText(item.getLabel());

        // The normalized color is written back into the entity, so the list's item is changed and
        // later binds read the already-valid value.
        item.setColor(getValidatedColor(item.getColor()));

        String textHex = 
                isSelected ? "#FFFFFF" : item.getColor();
        h.binding.stvClass.setTextColor(Color.parseColor(textHex));

        int bgColor;
        int parsedColor = Color.parseColor(item.getColor());
        if (isSelected) {
            bgColor = parsedColor;
        } else {
            // The alpha is Math.round(25.5f) = 26 (0x1A). Example: "#32ADE6" unselected gives
            // 0x1A32ADE6. An 8-digit color has its own alpha replaced.
            bgColor = ColorUtils.setAlphaComponent(Color.parseColor(item.getColor()), Math.round(255f * 0.1f));
        }
        h.binding.stvClass.getShapeDrawableBuilder().setSolidColor(bgColor).intoBackground();

        h.binding.stvClass.setOnClickListener(v -> {
            // The position is read at click time because the bound position can be stale after
            // list changes. NO_POSITION means the holder is being removed or is not yet laid out.
            int pos = h.getAdapterPosition();
            if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                onItemClickListener.onClick(getItem(pos), pos);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Only stores the key. Rows keep their old look until the adapter is notified.
     */
    public void setSelectedCategoryKey(String key) {
        selectedCategoryKey = key;
    }

    private String getValidatedColor(String color) {
        // Null or blank input gets the default "#FF9500".
        if (color == null || color.trim().isEmpty()) {
            return "#FF9500";
        }
        
        String trimmedColor = color.trim();
        
        if (trimmedColor.matches("^#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})$")) {
            if (trimmedColor.length() == 4) {
                // Color.parseColor only accepts the long #RRGGBB form
                char r = trimmedColor.charAt(1);
                char g = trimmedColor.charAt(2);
                char b = trimmedColor.charAt(3);
                // Example: "#abc" becomes "#aabbcc".
                return "#" + r + r + g + g + b + b;
            }
            return trimmedColor;
        }
        
        // Anything else, such as "red" or "#12345", gets the default, so Color.parseColor in
        // onBindViewHolder only ever receives a string the pattern accepted.
        return "#FF9500";
    }

    public interface OnItemClickListener {
        void onClick(final ClawMemocClassEntity classEntity, final int position);
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemClawMemoClassBinding binding;

        public ItemViewHolder(ItemClawMemoClassBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
