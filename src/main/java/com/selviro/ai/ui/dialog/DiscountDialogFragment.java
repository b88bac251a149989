/*
 * Shows a fixed tip title, the text from setHintText and an activate-now button in the shared
 * common dialog layout, with its icon hidden. Activate closes the dialog and calls onConfirm;
 * cancel closes it and calls onCancel. setHintText must be called before the dialog is shown,
 * because the text is copied into the view only when the dialog is built.
 */
package com.selviro.ai.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.ai.R;
import com.selviro.ai.databinding.AiDialogCommonBinding;

/**
 * 专属折扣弹窗：tells the user about a discount and offers to activate now.
 */
public class DiscountDialogFragment extends DialogFragment {

    private OnDialogClick onDialogClick;
    /**
     * Starts empty, so a dialog shown without setHintText has a blank message.
     */
    private String hintText = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        AiDialogCommonBinding binding = AiDialogCommonBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());
        binding.ivMsgIcon.setVisibility(View.GONE);
        binding.tvMsgTitle.setText(R.string.ysai_tip);
        binding.tvMsg.setText(hintText);
        binding.tvOk.setText(R.string.ysai_activate_now);
        binding.tvOk.setOnClickListener(v -> {
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onConfirm();
            }
        });
        binding.tvCancel.setOnClickListener(v -> {
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onCancel();
            }
        });
        Dialog dialog = builder.create();
        // Outside taps no longer close the dialog, so the user must pick a button; a back press
        // can still close it, and then neither callback runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    public interface OnDialogClick {
        void onConfirm();

        void onCancel();
    }
}
