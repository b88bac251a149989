/*
 * Builds a bottom-sheet dialog that lays out the template chips in a three-column grid and hands
 * the chosen template to a callback. The constructor inflates the view, fills the adapter and
 * wires the buttons. Back and cancel only dismiss. Confirm reads the adapter's selection,
 * dismisses, then calls the listener. onCreate clears the sheet container's background each time
 * the dialog shows.
 */
package com.selviro.claw.ui.recording_summary;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selviro.claw.R;
import com.selviro.claw.databinding.DialogClawRecordingTemplateBinding;

import java.util.List;

/**
 * 选择模板底部弹窗：三列 chip 单选，确定后回调选中的模板；返回或取消直接关闭。
 */
public class ClawRecordingTemplateSheet extends BottomSheetDialog {

    /**
     * Called once per confirm tap, and only with a non-null template.
     */
    public interface OnTemplateChosen {
        void onConfirm(@androidx.annotation.NonNull ClawRecordingTemplate template);
    }

    private final DialogClawRecordingTemplateBinding binding;
    private final ClawRecordingTemplateAdapter adapter = new ClawRecordingTemplateAdapter();
    private final OnTemplateChosen listener;

    public ClawRecordingTemplateSheet(@NonNull Context context,
                                      List<ClawRecordingTemplate> templates,
                                      OnTemplateChosen listener) {
        super(context, R.style.Theme_ClawSchedule_BottomSheet);
        this.listener = listener;
        binding = DialogClawRecordingTemplateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.rvTemplates.setLayoutManager(new GridLayoutManager(context, 3));
        binding.rvTemplates.setAdapter(adapter);
        // submitList treats null as an empty list, so no check is needed here.
        adapter.submitList(templates);
        // The empty-state text shows for null or empty input, the same cases in which the grid has
        // no chips.
        binding.tvEmpty.setVisibility(templates == null || templates.isEmpty()
                ? android.view.View.VISIBLE : android.view.View.GONE);

        binding.ivBack.setOnClickListener(v -> dismiss());
        binding.stvCancel.setOnClickListener(v -> dismiss());
        binding.stvConfirm.setOnClickListener(v -> {
            // The selection is read before dismissing. With no templates it is null and the
            // listener is skipped, so confirm just closes the sheet.
            ClawRecordingTemplate selected = adapter.getSelected();
            dismiss();
            if (this.listener != null && selected != null) {
                this.listener.onConfirm(selected);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The design_bottom_sheet container is only looked up once the dialog shows. Making it
        // transparent leaves the inflated content as the only thing drawing a background.
        setOnShowListener(d -> {
            android.widget.FrameLayout sheet = findViewById(
                    com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                sheet.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }
}
