/*
 * Lets the user pick a transcription language from a three-column grid in a bottom sheet, using
 * the list from IflyLanguageConstant.getRaasrLanguageList. It follows the same flow as the
 * template sheet. The first entry is preselected and taps move the selection. Confirm reports the
 * choice and closes the sheet, and a confirm flag stops onCancel from reporting afterwards.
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
import com.selviro.ai.databinding.AiBottomSheetItemSelectBinding;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.ui.adapter.LanguageGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class TranscribeLangBottomSheet extends BottomSheetDialogFragment {

    /**
     * Nulled in onDestroyView; views are used only between onCreateView and that point.
     */
    private AiBottomSheetItemSelectBinding binding;
    private LanguageGridAdapter adapter;
    private List<LanguageListItem> languageList;
    private LanguageListItem selectedLanguage;

    private OnDialogClickListener listener;
    private boolean isConfirmed = false; // 标记是否已确认

    public static TranscribeLangBottomSheet newInstance() {
        return new TranscribeLangBottomSheet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = AiBottomSheetItemSelectBinding.inflate(inflater, container, false);

        // 设置标题
        binding.tvTitle.setText(R.string.ysai_language_select);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLanguageList();
        // 设置点击事件监听
        binding.tvConfirm.setOnClickListener(v -> {
            // Confirm with no listener or no selected language just closes the sheet.
            if (listener != null && selectedLanguage != null) {
                // Marked before the dismiss so that a later cancel event is not reported to the
                // listener.
                isConfirmed = true;
                listener.onConfirm(selectedLanguage);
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

    private void initLanguageList() {
        languageList = IflyLanguageConstant.getRaasrLanguageList();
        // 默认选择第一个
        if (languageList != null && !languageList.isEmpty()) {
            // Every flag is cleared before the first entry is marked, so exactly one item starts
            // selected whatever state the returned items carry.
            for (LanguageListItem item : languageList) {
                item.setIsSelect(false);
            }
            languageList.get(0).setIsSelect(true);
            selectedLanguage = languageList.get(0);
        }

        adapter = new LanguageGridAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3);
        binding.rvItems.setLayoutManager(gridLayoutManager);
        binding.rvItems.setAdapter(adapter);
        // The copy holds the same item objects, so the in-place flag changes below appear after
        // the redraw.
        adapter.submitList(new ArrayList<>(languageList));
        // 设置点击事件
        adapter.setOnItemClickListener(item -> {
            selectedLanguage = item;
            // 更新选中状态
            for (LanguageListItem i : languageList) {
                // Items are matched on their lang value with equals: tapping one marks every entry
                // with that lang and clears the rest.
                i.setIsSelect(i.getLang().equals(item.getLang()));
            }
            // A full redraw is needed because the list itself is unchanged; only flags inside its
            // items changed.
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
        void onConfirm(LanguageListItem selectedLanguage);

        void onCancel();
    }
}
