/*
 * Builds a plain modal dialog from the loading layout. It has no text, listeners or setters, so a
 * caller only shows and dismisses it.
 */
package com.selviro.claw.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selviro.claw.databinding.ClawDialogLoadingBinding;
import com.selviro.claw.ui.base.SafeDialogFragment;

/**
 * Modal progress spinner shown while a request runs; callers choose whether back cancels it.
 */
public class LoadingDialogFragment extends SafeDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ClawDialogLoadingBinding binding = ClawDialogLoadingBinding.inflate(requireActivity().getLayoutInflater());
        Dialog dialog = new AlertDialog.Builder(requireActivity()).setView(binding.getRoot()).create();
        // Touches outside are ignored, and whether back closes it follows the fragment's
        // cancelable setting. The transparent window leaves only the layout visible.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
