/*
 * Shows a fixed-layout confirm/cancel dialog on a transparent, dimmed window that touches outside
 * do not close. Each button dismisses the dialog first and then, if a listener is set, calls the
 * matching OnDialogClick method.
 */
package com.selviro.elephantnose.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.selviro.elephantnose.databinding.DialogAidingEqBinding;

/**
 * 辅听均衡弹窗
 */
public class AidEqDialogFragment extends DialogFragment {
    private OnDialogClick onDialogClick;

    public interface OnDialogClick {
        void onConfirm();
        void onCancel();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        init(builder);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    private void init(AlertDialog.Builder builder) {
        DialogAidingEqBinding binding = DialogAidingEqBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());

        // dismiss runs before the null check, so the dialog closes even when no listener is set.
        binding.tvOk.setOnClickListener(v -> {
            dismiss();
            if(null == onDialogClick){
                return;
            }
            onDialogClick.onConfirm();
        });

        binding.tvCancel.setOnClickListener(v -> {
            dismiss();
            if(null == onDialogClick){
                return;
            }
            onDialogClick.onCancel();
        });
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the listener when the view is destroyed means a recreated dialog reports
        // nothing until setOnDialogClick is called again.
        onDialogClick = null;
    }
}
