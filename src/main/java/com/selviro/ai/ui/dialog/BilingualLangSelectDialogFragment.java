/*
 * Shows two NumberPicker wheels, one filled from the source list and one from the target list,
 * each starting on the item whose language code matches the code passed in. The caller must call
 * setLanguageList and setOnDialogClick before showing, because onCreateDialog reads the lists and
 * codes only once, when it builds the wheels. Confirm closes the dialog and hands the items at the
 * two wheels' current values to the listener; cancel only closes it.
 */
package com.selviro.ai.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.ai.databinding.AiDialogBilingualLangSelectBinding;
import com.selviro.ai.language.LanguageListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 双语选择弹窗：two wheels, our side's language and the other side's; both start on the given
 * languages.
 */
public class BilingualLangSelectDialogFragment extends DialogFragment {

    private OnDialogClick onDialogClick;
    private List<LanguageListItem> srcList = new ArrayList<>();
    private List<LanguageListItem> tranList = new ArrayList<>();
    private String srcLanguage;
    private String tranLanguage;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        AiDialogBilingualLangSelectBinding binding = AiDialogBilingualLangSelectBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());
        fill(binding.npSrc, srcList, srcLanguage);
        fill(binding.npTran, tranList, tranLanguage);
        binding.tvOk.setOnClickListener(v -> {
            dismiss();
            // Both lists must be non-empty, because an empty list leaves its wheel unconfigured
            // and its value would index nothing.
            if (onDialogClick != null && !srcList.isEmpty() && !tranList.isEmpty()) {
                onDialogClick.onConfirm(srcList.get(binding.npSrc.getValue()), tranList.get(binding.npTran.getValue()));
            }
        });
        binding.tvCancel.setOnClickListener(v -> dismiss());
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    /**
     * Selects the last item whose code equals selectedLang, or index 0 when none matches or
     * selectedLang is null; an empty list leaves the picker untouched.
     */
    private void fill(android.widget.NumberPicker picker, List<LanguageListItem> list, String selectedLang) {
        if (list.isEmpty()) {
            return;
        }
        String[] names = new String[list.size()];
        int selected = 0;
        for (int i = 0; i < list.size(); i++) {
            names[i] = getString(list.get(i).getLangNameResId());
            if (list.get(i).getLang().equals(selectedLang)) {
                selected = i;
            }
        }
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(selected);
    }

    /**
     * Null lists are ignored and the previous ones kept; the language codes are stored as given,
     * null included.
     */
    public void setLanguageList(List<LanguageListItem> srcList, List<LanguageListItem> tranList, String srcLanguage, String tranLanguage) {
        if (srcList != null) {
            this.srcList = srcList;
        }
        if (tranList != null) {
            this.tranList = tranList;
        }
        this.srcLanguage = srcLanguage;
        this.tranLanguage = tranLanguage;
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    public interface OnDialogClick {
        void onConfirm(LanguageListItem srcLanguageItem, LanguageListItem tranLanguageItem);
    }
}
