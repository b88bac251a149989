/*
 * Asks for a new device name in a dialog whose input is capped at 20 characters. OK passes the
 * typed text, which may be empty, to onConfirm and Cancel calls onCancel; both dismiss the dialog
 * first and do nothing more when no listener is set.
 */
package com.selviro.elephantnose.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.selviro.elephantnose.databinding.DialogEditDeviceNameBinding;

/**
 * 输入新的设备名称
 */
public class EditDeviceNameFragment extends DialogFragment {
    private OnDialogClick onDialogClick;

    public interface OnDialogClick {
        void onConfirm(String name);
        void onCancel();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        DialogEditDeviceNameBinding binding = DialogEditDeviceNameBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());
        // LengthFilter rejects input past 20 characters, so longer pasted text is cut to the first
        // 20.
        binding.tvMsg.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        binding.tvOk.setOnClickListener(v -> {
            dismiss();
            if(null == onDialogClick){
                return;
            }
            // The text is passed as typed, without trimming.
            onDialogClick.onConfirm(binding.tvMsg.getText().toString());
        });

        binding.tvCancel.setOnClickListener(v -> {
            dismiss();
            if(null == onDialogClick){
                return;
            }
            onDialogClick.onCancel();
        });

        Dialog dialog = builder.create();
        // Touches outside do not close the dialog; the two buttons are the way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }
}
