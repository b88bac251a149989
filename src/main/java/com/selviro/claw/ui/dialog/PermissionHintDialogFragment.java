package com.selviro.claw.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selviro.claw.databinding.ClawDialogPermissionsBinding;
import com.selviro.claw.ui.base.SafeDialogFragment;

/**
 * Banner at the top of the screen that says why a permission is asked for while the system
 * prompt is open; it has no buttons and is dismissed by its owner once the prompt answers.
 */
public class PermissionHintDialogFragment extends SafeDialogFragment {

    private String title = "";
    private String msg = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ClawDialogPermissionsBinding binding = ClawDialogPermissionsBinding.inflate(requireActivity().getLayoutInflater());
        binding.tvMsgTitle.setText(title);
        binding.tvMsg.setText(msg);
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.TOP);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
