/*
 * Builds a modal message dialog from stored fields. onCreateDialog copies the title, message,
 * button labels, icon and cancel visibility into the layout, then wires both buttons to dismiss
 * and report to one listener. The defaults are empty strings, no icon and a visible cancel button.
 */
package com.selviro.claw.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selviro.claw.databinding.ClawDialogCommonBinding;
import com.selviro.claw.ui.base.SafeDialogFragment;

/**
 * 通用弹窗: a title (or an icon in its place), a message and confirm / cancel buttons. The setters
 * take effect the next time the dialog is built, so they are called before show().
 */
public class MsgDialogFragment extends SafeDialogFragment {

    private OnDialogClick onDialogClick;
    /**
     * A drawable resource id; 0, the default, means no icon and a visible title.
     */
    private int iconResId;
    private String title = "";
    private String msg = "";
    private String confirmText = "";
    private String cancelText = "";
    /**
     * When false the cancel button is hidden, so the user can only confirm.
     */
    private boolean isShowCancel = true;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ClawDialogCommonBinding binding = ClawDialogCommonBinding.inflate(requireActivity().getLayoutInflater());
        binding.tvMsgTitle.setText(title);
        binding.tvMsg.setText(msg);
        // Empty text keeps the label written in the layout.
        if (!TextUtils.isEmpty(confirmText)) {
            binding.tvOk.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            binding.tvCancel.setText(cancelText);
        }
        // An icon takes the title's place.
        binding.ivMsgIcon.setVisibility(iconResId != 0 ? View.VISIBLE : View.GONE);
        // Example: with iconResId 0 the icon is GONE and the title is VISIBLE. With any other id
        // the title text is still set but hidden.
        binding.tvMsgTitle.setVisibility(iconResId != 0 ? View.GONE : View.VISIBLE);
        if (iconResId != 0) {
            binding.ivMsgIcon.setImageResource(iconResId);
        }
        binding.tvCancel.setVisibility(isShowCancel ? View.VISIBLE : View.GONE);
        // Each button reads the listener before dismiss() and calls it afterwards; with no
        // listener the button only closes the dialog.
        binding.tvOk.setOnClickListener(v -> {
            OnDialogClick listener = onDialogClick;
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        binding.tvCancel.setOnClickListener(v -> {
            OnDialogClick listener = onDialogClick;
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });

        // The layout is the AlertDialog's whole content view, so no builder title or buttons are
        // used.
        Dialog dialog = new AlertDialog.Builder(requireActivity()).setView(binding.getRoot()).create();
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // This window also dims what lies behind it to 0.4 of full dark, and outside touches
            // do not close it.
            dialog.getWindow().setDimAmount(0.4f);
        }
        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setShowCancel(boolean showCancel) {
        isShowCancel = showCancel;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    public interface OnDialogClick {
        void onConfirm();

        void onCancel();
    }
}
