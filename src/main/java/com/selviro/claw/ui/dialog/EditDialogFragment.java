/*
 * Builds a modal dialog with a title and an input field with a hint, and reports the trimmed input
 * or a cancel to one listener. The setters only store values, and onCreateDialog reads them, so
 * they must be called before the dialog is built; later calls do not change a dialog already
 * shown.
 */
package com.selviro.claw.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selviro.claw.databinding.ClawDialogCommonEditBinding;
import com.selviro.claw.ui.base.SafeDialogFragment;

/**
 * Dialog with a title and one input line; confirm hands the typed text to the listener.
 */
public class EditDialogFragment extends SafeDialogFragment {

    private OnDialogClick onDialogClick;
    private String title = "";
    private String hintText = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ClawDialogCommonEditBinding binding = ClawDialogCommonEditBinding.inflate(requireActivity().getLayoutInflater());
        binding.tvMsgTitle.setText(title);
        binding.tvMsg.setHint(hintText);
        // The listener and the trimmed text are read before dismiss(), and the listener is called
        // after the dialog has closed. An input of only spaces arrives as an empty string.
        binding.tvOk.setOnClickListener(v -> {
            OnDialogClick listener = onDialogClick;
            String text = binding.tvMsg.getText().toString().trim();
            dismiss();
            if (listener != null) {
                listener.onConfirm(text);
            }
        });
        binding.tvCancel.setOnClickListener(v -> {
            OnDialogClick listener = onDialogClick;
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        Dialog dialog = new AlertDialog.Builder(requireActivity()).setView(binding.getRoot()).create();
        // Touching outside does not close it, and the transparent window background lets the
        // layout draw its own shape.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    public interface OnDialogClick {
        void onConfirm(String result);

        void onCancel();
    }
}
