/*
 * Shows a configurable message dialog with an optional icon, title, message and confirm and cancel
 * buttons. Callers set the fields through the setters before showing. onCreateDialog then inflates
 * the layout and copies the fields into the views once, so later setter calls do not change a
 * dialog that is already open. Button taps forward to the OnDialogClick callback, and
 * onDestroyView restores the defaults so one instance can be configured and shown again.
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
import androidx.fragment.app.FragmentManager;

import com.selviro.ai.R;
import com.selviro.ai.databinding.AiDialogCommonBinding;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

/**
 * 通用弹窗
 */
public class MsgDialogFragment extends DialogFragment {

    /**
     * Receives the button taps; it is nulled in onDestroyView, so it must be set again before each
     * show.
     */
    private OnDialogClick onDialogClick;
    /**
     * Drawable resource id; 0 means no icon, and then the text title is shown instead.
     */
    private int iconResId;
    private String title = "";
    private String msg = "";
    private String confirmText = "";
    private String cancelText = "";
    private boolean isShowCancel = true;
    /**
     * When false, the confirm button leaves the dialog open and only calls onConfirm; cancel
     * dismisses either way.
     */
    private boolean isConfirmDismiss = true;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        initCommonStyle(builder);

        Dialog dialog = builder.create();

        // Outside taps are ignored; only the buttons, or back while the dialog is cancelable,
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout's own background show, and the screen
        // behind is dimmed to 0.4.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);

        return dialog;
    }

    private void initCommonStyle(AlertDialog.Builder builder) {

        AiDialogCommonBinding binding = AiDialogCommonBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());

        binding.tvMsgTitle.setText(title);
        binding.tvMsg.setText(msg);

        // A null or empty text keeps the label that the layout defines.
        if (!StringUtil.isNullOrEmpty(confirmText)) {
            binding.tvOk.setText(confirmText);
        }

        if (!StringUtil.isNullOrEmpty(cancelText)) {
            binding.tvCancel.setText(cancelText);
        }

        // The icon replaces the title: a non-zero iconResId shows the image and hides tvMsgTitle,
        // while 0 shows the title and hides the image.
        if (iconResId != 0) {
            binding.ivMsgIcon.setVisibility(View.VISIBLE);
            binding.tvMsgTitle.setVisibility(View.GONE);
            binding.ivMsgIcon.setImageResource(iconResId);
        } else {
            binding.ivMsgIcon.setVisibility(View.GONE);
            binding.tvMsgTitle.setVisibility(View.VISIBLE);
        }

        if (isShowCancel) {
            binding.tvCancel.setVisibility(View.VISIBLE);
            binding.viewWidthLine.setVisibility(View.VISIBLE);
        } else {
            binding.tvCancel.setVisibility(View.GONE);
            // The divider becomes INVISIBLE rather than GONE, so it keeps its space in the layout
            // while hidden.
            binding.viewWidthLine.setVisibility(View.INVISIBLE);
        }

        binding.tvOk.setOnClickListener(v -> {
            // When enabled, the dismiss comes before the callback, so onConfirm runs while the
            // dialog is already closing.
            if (isConfirmDismiss) {
                dismiss();
            }

            if (onDialogClick == null) {
                return;
            }

            onDialogClick.onConfirm();
        });

        binding.tvCancel.setOnClickListener(v -> {
            dismiss();

            if (onDialogClick == null) {
                return;
            }

            onDialogClick.onCancel();
        });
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

    public void setConfirmDismiss(boolean confirmDismiss) {
        isConfirmDismiss = confirmDismiss;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores every option so a reused instance does not carry over the previous
        // configuration; confirmText goes back to the standard confirm string, not to empty.
        onDialogClick = null;
        iconResId = 0;
        isShowCancel = true;
        title = "";
        msg = "";
        confirmText = getString(R.string.ysai_confirm);
        cancelText = "";
        isConfirmDismiss = true;
        // Undoes any setCancelable(false) that a caller applied for the last showing.
        setCancelable(true);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // An IllegalStateException from showing is logged under the given tag instead of reaching
        // the caller; dismiss below does the same.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            // 记录日志
            LogUtil.error(tag, "DialogFragment show error: " + e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
            // 记录日志
            LogUtil.error("DialogFragment", "DialogFragment dismiss error: " + e.getMessage());
        }
    }

    public interface OnDialogClick {
        void onConfirm();

        void onCancel();
    }
}
