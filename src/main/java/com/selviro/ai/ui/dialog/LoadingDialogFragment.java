/*
 * Shows a loading dialog whose text comes from setLoadingText. It closes on dismiss or, when
 * dismissTime is positive, by itself after that many milliseconds through a main-thread Handler
 * task. Both dismiss and onDestroyView remove that task, so a timer from an earlier show does not
 * close a later one.
 */
package com.selviro.ai.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.ai.databinding.AiDialogLoadingBinding;
import com.selviro.ai.util.StringUtil;

/**
 * 加载框
 */
public class LoadingDialogFragment extends DialogFragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AiDialogLoadingBinding binding;
    private String loadingText = "";
    /**
     * Milliseconds after which the dialog closes by itself; 0 keeps it open until dismiss.
     */
    private long dismissTime = 0;

    /**
     * A single Runnable instance, so removeCallbacks can find and remove exactly the task posted
     * in onCreateDialog.
     */
    private final Runnable dismissTask = this::dismiss;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        binding = AiDialogLoadingBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());
        if (!StringUtil.isNullOrEmpty(loadingText)) {
            binding.tvLoading.setText(loadingText);
        }
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.2f);
        // For example, setDismissTime(3000) before show closes the dialog about three seconds
        // after it is built.
        if (dismissTime > 0) {
            handler.postDelayed(dismissTask, dismissTime);
        }
        return dialog;
    }

    /**
     * Text under the spinner; updates the open dialog at once.
     */
    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        if (binding != null && loadingText != null) {
            binding.tvLoading.setText(loadingText);
        }
    }

    public void setDismissTime(long dismissTime) {
        this.dismissTime = dismissTime;
    }

    /**
     * Callers dismiss without checking whether the dialog is shown; a dialog that is not added has
     * nothing to close.
     */
    @Override
    public void dismiss() {
        handler.removeCallbacks(dismissTask);
        if (!isAdded()) {
            return;
        }
        // Allows state loss, so a dismiss that arrives after the host has saved its state, such as
        // one from the timer, does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(dismissTask);
        // Cleared so that a setLoadingText call after close only stores the text for the next
        // show.
        binding = null;
    }
}
