/*
 * Builds a modal dialog around a rotating image that only code can close, and makes dismiss a
 * no-op while the fragment isn't attached.
 */
package com.selviro.elephantnose.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.elephantnose.databinding.DialogLoadingBinding;
import com.selviro.lib.util.AnimUtil;

/**
 * Turning spinner shown while a device connects; the caller dismisses it.
 */
public class LoadingDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        DialogLoadingBinding binding = DialogLoadingBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());
        // One turn per second, started on the inflated view before the dialog shows.
        AnimUtil.startRotateAnimation(binding.ivLoading, 1f);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets only the layout's own shape show over a 40% dim of
        // the screen behind.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        // Together with setCanceledOnTouchOutside(false), this means neither the back key nor a
        // tap outside closes the dialog; only dismiss does.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void dismiss() {
        // Called on every connect result, also when the dialog is not showing.
        if (isAdded()) {
            // Allowing state loss lets a late result close the dialog even after the activity
            // saved its state, where a plain dismiss would throw.
            super.dismissAllowingStateLoss();
        }
    }
}
