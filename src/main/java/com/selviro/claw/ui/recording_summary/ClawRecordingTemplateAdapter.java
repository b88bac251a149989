/*
 * Shows recording templates as chips and keeps one selected template id, tracked by id rather than
 * by position. submitList replaces the data and picks the starting selection. onBindViewHolder
 * colors each chip by whether its id matches that id, and wires a click that moves the selection
 * and redraws only the old and new rows. getSelected reads the current choice back for the dialog
 * that hosts the list.
 */
package com.selviro.claw.ui.recording_summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.shape.view.ShapeTextView;
import com.selviro.claw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板 chip 列表，单选。选中与未选中使用不同的背景色和文字色。
 */
public final class ClawRecordingTemplateAdapter
        extends RecyclerView.Adapter<ClawRecordingTemplateAdapter.ChipViewHolder> {

    private final List<ClawRecordingTemplate> templates = new ArrayList<>();
    /**
     * Empty means nothing is selected; submitList resets it to an empty string, never null.
     */
    private String selectedId = "";

    public void submitList(List<ClawRecordingTemplate> data) {
        templates.clear();
        if (data != null) {
            templates.addAll(data);
        }
        // 默认选中 isDefault，否则第一个
        selectedId = "";
        // The loop does not break, so if several items are flagged default the last one wins;
        // defaults at positions 1 and 3 select position 3.
        for (ClawRecordingTemplate t : templates) {
            if (t.isDefault) {
                selectedId = t.templateId;
            }
        }
        // Falls back to the first item only when no default was found; with an empty list the id
        // stays empty.
        if (selectedId.isEmpty() && !templates.isEmpty()) {
            selectedId = templates.get(0).templateId;
        }
        // Full refresh because the data and possibly every chip's selected state changed.
        notifyDataSetChanged();
    }

    /** 当前选中的模板；找不到时取第一个，列表为空时返回 null。 */
    @androidx.annotation.Nullable
    public ClawRecordingTemplate getSelected() {
        for (ClawRecordingTemplate t : templates) {
            if (t.templateId.equals(selectedId)) {
                return t;
            }
        }
        // Reached when the selected id is empty or no longer in the list.
        return templates.isEmpty() ? null : templates.get(0);
    }

    @NonNull
    @Override
    public ChipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The chip layout's root view must be a ShapeTextView, or this cast fails.
        ShapeTextView chip = (ShapeTextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_claw_recording_template_chip, parent, false);
        return new ChipViewHolder(chip);
    }

    @Override
    public void onBindViewHolder(@NonNull ChipViewHolder holder, int position) {
        ClawRecordingTemplate item = templates.get(position);
        boolean selected = item.templateId.equals(selectedId);
        holder.chip.setText(item.name);

        Context ctx = holder.chip.getContext();
        // 按选中态重设背景色与文字色
        holder.chip.getShapeDrawableBuilder()
                .setSolidColor(ContextCompat.getColor(ctx, selected
                        ? R.color.claw_recording_summary_main
                        : R.color.claw_recording_template_chip_bg))
                .intoBackground();
        holder.chip.setTextColor(ContextCompat.getColor(ctx, selected
                ? R.color.claw_memoc_dialog_confirm
                : R.color.claw_recording_summary_home_text));

        // The lambda captures this bind's item; a later bind of the same holder replaces the
        // listener, so the captured item matches the row's data.
        holder.itemView.setOnClickListener(v -> {
            // Tapping the already selected chip does nothing, so the selection cannot be cleared
            // from the UI.
            if (item.templateId.equals(selectedId)) {
                return;
            }
            // The old id is kept so its row can be redrawn as unselected; only two rows are
            // notified instead of the whole list.
            String old = selectedId;
            selectedId = item.templateId;
            // indexOf gives -1 when the old id is empty or missing, which equals NO_POSITION, so
            // notifyChanged skips it.
            notifyChanged(indexOf(old));
            // Uses the current adapter position rather than the bind-time one, since the row may
            // have moved; a NO_POSITION result is skipped.
            notifyChanged(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    private int indexOf(String id) {
        for (int i = 0; i < templates.size(); i++) {
            if (templates.get(i).templateId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private void notifyChanged(int pos) {
        if (pos != RecyclerView.NO_POSITION) {
            notifyItemChanged(pos);
        }
    }

    static final class ChipViewHolder extends RecyclerView.ViewHolder {
        final ShapeTextView chip;

        ChipViewHolder(ShapeTextView chip) {
            super(chip);
            this.chip = chip;
        }
    }
}
