/*
 * Presents a fixed set of meeting-minutes templates in a three-column grid inside a bottom sheet
 * and reports the chosen one. onViewCreated builds the list with the first template preselected.
 * Taps on a grid item move the selection, and the confirm button passes the current choice to the
 * listener and closes the sheet. A flag set on confirm keeps onCancel from also reporting, so a
 * confirmed showing does not produce both callbacks.
 */
package com.selviro.ai.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.selviro.ai.R;
import com.selviro.ai.data.TemplateItem;
import com.selviro.ai.databinding.AiBottomSheetItemSelectBinding;
import com.selviro.ai.ui.adapter.TemplateSelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议纪要模板列表
 */
public class TemplateSelectBottomSheet extends BottomSheetDialogFragment {

    /**
     * Valid only between onCreateView and onDestroyView, where it is nulled.
     */
    private AiBottomSheetItemSelectBinding binding;
    private List<TemplateItem> templateList;
    private OnDialogClickListener listener;
    private TemplateSelectAdapter adapter;
    private TemplateItem selectedTemplate;
    private boolean isConfirmed = false; // 标记是否已确认

    public static TemplateSelectBottomSheet newInstance() {
        return new TemplateSelectBottomSheet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the custom bottom sheet theme; setStyle takes effect only when it is called
        // before the dialog is created, which is why it sits here.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = AiBottomSheetItemSelectBinding.inflate(inflater, container, false);

        // 设置标题
        binding.tvTitle.setText(R.string.ysai_template_selection);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTemplateList();
        // 设置点击事件监听
        binding.tvConfirm.setOnClickListener(v -> {
            // Without a listener or a selection, confirm just closes the sheet.
            if (listener != null && selectedTemplate != null) {
                // Set before the callback and the dismiss, so a later cancel event on this
                // instance is not reported after a confirm.
                isConfirmed = true;
                listener.onConfirm(selectedTemplate);
            }
            dismiss();
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // 用户取消时调用onCancel回调
        if (listener != null && !isConfirmed) {
            listener.onCancel();
        }
    }

    private void initTemplateList() {
        // Display order follows insertion, not id order: for example, 1010 and 1020 appear after
        // 1090. The id travels with the TemplateItem that the listener receives, and the labels
        // come from string resources.
        templateList = new ArrayList<>();
        templateList.add(new TemplateItem(1000, getString(R.string.ysai_general)));//通用
        templateList.add(new TemplateItem(1030, getString(R.string.ysai_interview)));//面试
        templateList.add(new TemplateItem(1040, getString(R.string.ysai_lecture)));//课程
        templateList.add(new TemplateItem(1050, getString(R.string.ysai_speech)));//演讲
        templateList.add(new TemplateItem(1060, getString(R.string.ysai_course)));//讨论课
        templateList.add(new TemplateItem(1070, getString(R.string.ysai_video)));//视频课
        templateList.add(new TemplateItem(1080, getString(R.string.ysai_report)));//队会汇报
        templateList.add(new TemplateItem(1090, getString(R.string.ysai_discussion)));//研究室讨论会
        templateList.add(new TemplateItem(1010, getString(R.string.ysai_sales)));//售前销售
        templateList.add(new TemplateItem(1020, getString(R.string.ysai_weekly_meeting)));//周例会
        templateList.add(new TemplateItem(1140, getString(R.string.ysai_formal_meeting)));//正式会议
        templateList.add(new TemplateItem(1100, getString(R.string.ysai_after_sales_support)));//售后支持
        templateList.add(new TemplateItem(1120, getString(R.string.ysai_supplier_interview)));//供应商访谈
        templateList.add(new TemplateItem(1130, getString(R.string.ysai_pre_shift_meeting_steel)));//班前会（钢铁）

        // 默认选择第一个
        if (!templateList.isEmpty()) {
            // The list always has entries here, so the general template (id 1000) starts selected
            // and confirm works without any tap.
            templateList.get(0).setSelect(true);
            selectedTemplate = templateList.get(0);
        }

        adapter = new TemplateSelectAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3);
        binding.rvItems.setLayoutManager(gridLayoutManager);
        binding.rvItems.setAdapter(adapter);
        // The adapter gets a copy of the list, but the copy holds the same TemplateItem objects,
        // so the flag changes below appear once the grid is redrawn.
        adapter.submitList(new ArrayList<>(templateList));

        // 设置点击事件
        adapter.setOnItemClickListener(templateItem -> {
            selectedTemplate = templateItem;

            // 更新选中状态
            for (TemplateItem item : templateList) {
                // Items are matched by templateId: tapping the item with id 1040 sets its flag and
                // clears 1000 and all others, leaving one selected item.
                item.setSelect(item.getTemplateId() == templateItem.getTemplateId());
            }
            // The flags change in place with no new list submitted, so a full redraw refreshes
            // every cell.
            adapter.notifyDataSetChanged();
        });
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    public interface OnDialogClickListener {
        void onConfirm(TemplateItem selectedTemplate);

        void onCancel();
    }
}
