/*
 * Builds a dialog with a title, one text field showing a hint, and confirm and cancel buttons; the
 * title and hint are copied from fields set before show. Confirm closes the dialog and passes the
 * field's text, with leading and trailing whitespace removed, to onConfirm; cancel closes it and
 * calls onCancel.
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

import com.selviro.ai.databinding.AiDialogEditBinding;

/**
 * 输入弹窗：a title, one text field and confirm/cancel. Confirm hands the trimmed text to the
 * listener.
 */
public class EditDialogFragment extends DialogFragment {

    private OnDialogClick onDialogClick;
    private String title = "";
    private String hintText = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        AiDialogEditBinding binding = AiDialogEditBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());
        binding.tvTitle.setText(title);
        // The hint is only a placeholder; the field starts empty.
        binding.etInput.setHint(hintText);

        binding.tvOk.setOnClickListener(v -> {
            dismiss();
            if (onDialogClick != null) {
                // Nothing typed, or only spaces, gives onConfirm an empty string, so the listener
                // has to handle that case itself.
                onDialogClick.onConfirm(binding.etInput.getText().toString().trim());
            }
        });
        binding.tvCancel.setOnClickListener(v -> {
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onCancel();
            }
        });

        Dialog dialog = builder.create();
        // Outside taps do not close the dialog; a back press still does, without calling either
        // callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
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
        void onConfirm(String text);

        void onCancel();
    }
}
