/*
 * Shows a message dialog with either a title or an icon, a message, a confirm button and an
 * optional cancel button, and reports the choice through OnDialogClick. The setters store values
 * in fields that initCommonStyle reads when onCreateDialog runs, so they must be called before the
 * dialog is shown. onDestroyView resets every field to its default, so a reused instance must be
 * configured again.
 */
package com.selviro.elephantnose.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.elephantnose.databinding.DialogCommonBinding;

public class MsgDialogFragment extends DialogFragment {
    private OnDialogClick onDialogClick;
    /**
     * Zero means no icon. Any other value is a drawable resource that takes the title's place.
     */
    private int iconResId;
    private boolean isShowCancel = true;
    private String title = "";
    private String msg = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        initCommonStyle(builder);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    private void initCommonStyle(AlertDialog.Builder builder) {
        DialogCommonBinding binding = DialogCommonBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());

        binding.tvMsgTitle.setText(title);
        binding.tvMsg.setText(msg);

        // The icon and the title never show together: a nonzero icon hides the title text even
        // when a title was set.
        if (iconResId != 0) {
            binding.ivMsgIcon.setVisibility(View.VISIBLE);
            binding.tvMsgTitle.setVisibility(View.GONE);
            binding.ivMsgIcon.setImageResource(iconResId);
        } else {
            binding.ivMsgIcon.setVisibility(View.GONE);
            binding.tvMsgTitle.setVisibility(View.VISIBLE);
        }

        //是否显示取消按钮
        if (isShowCancel) {
            binding.tvCancel.setVisibility(View.VISIBLE);
            binding.viewWidthLine.setVisibility(View.VISIBLE);
        } else {
            binding.tvCancel.setVisibility(View.GONE);
            // The divider becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
            binding.viewWidthLine.setVisibility(View.INVISIBLE);
        }

        //确定
        binding.tvOk.setOnClickListener(v -> {
            // Both buttons dismiss before calling back, so the dialog closes even when no listener
            // is set.
            dismiss();
            if (onDialogClick == null) {
                return;
            }
            onDialogClick.onConfirm();
        });

        //取消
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

    public void setIconResId(int resId) {
        this.iconResId = resId;
    }

    public void setShowCancel(boolean showCancel) {
        isShowCancel = showCancel;
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.onDialogClick = null;
        this.iconResId = 0;
        this.isShowCancel = true;
        this.title = "";
        this.msg = "";
    }

    public interface OnDialogClick {
        /**
         * 确定
         */
        void onConfirm();

        /**
         * 取消
         */
        void onCancel();
    }
}
