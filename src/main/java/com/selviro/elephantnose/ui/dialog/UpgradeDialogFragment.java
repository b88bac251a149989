/*
 * Shows upgrade progress in a dialog that cannot be cancelled: a rotating background, a
 * percentage, and then a success or failure result. The inflated binding is kept in a field so
 * that setProgress, onUpgradeSuccess and onUpgradeFail can update it later. Each of these posts
 * its change to a view, so callers need not be on the main thread, but they must call only after
 * the dialog has been created. setVersion must be called before the dialog is shown, because the
 * version is formatted into the tips text once during init.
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

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.UpgradeError;
import com.selviro.elephantnose.databinding.DialogUpgradeBinding;
import com.selviro.lib.util.AnimUtil;

public class UpgradeDialogFragment extends DialogFragment {

    public static final String TAG = "UpgradeDialogFragment";

    private OnDialogClick onDialogClick;
    /**
     * Holds the last value shown, so repeated values can be skipped.
     */
    private int progress;
    private DialogUpgradeBinding binding;
    private String version = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        init(builder);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        //不可取消
        setCancelable(false);
        return dialog;
    }

    private void init(AlertDialog.Builder builder) {
        binding = DialogUpgradeBinding.inflate(requireActivity().getLayoutInflater());

        AnimUtil.startRotateAnimation(binding.ivBgUpgrade, 0.2f);

        binding.tvTips.setText(getString(R.string.upgrading_wait, version));

        builder.setView(binding.getRoot());

        // The cancel icon only reports to the listener and does not dismiss the dialog, leaving
        // that to the caller.
        binding.ivCancel.setOnClickListener(v -> {
            if (onDialogClick == null) {
                return;
            }
            onDialogClick.cancel();
        });
    }

    public void setProgress(int progress) {

        // Equal values are skipped, so a call with 0 right after a reset draws nothing new.
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;
        binding.tvProgress.post(() -> {
            binding.tvProgress.setText(String.valueOf(progress));
        });
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void onUpgradeSuccess() {
        binding.ivResult.post(() -> {
            binding.ivResult.setImageResource(R.drawable.image_ok);
            binding.ivResult.setVisibility(View.VISIBLE);
            binding.tvProgress.setVisibility(View.INVISIBLE);
            binding.tvPercent.setVisibility(View.INVISIBLE);
            binding.tvTips.setText(getString(R.string.upgrading_success, version));
            // Stopping the rotation marks the end of the upgrade, and the result icon replaces the
            // percentage.
            AnimUtil.stopAnimation(binding.ivBgUpgrade);
        });
    }

    public void onUpgradeFail(UpgradeError upgradeError) {
        binding.ivResult.post(() -> {
            binding.ivResult.setImageResource(R.drawable.image_error);
            binding.ivResult.setVisibility(View.VISIBLE);
            binding.tvProgress.setVisibility(View.INVISIBLE);
            binding.tvPercent.setVisibility(View.INVISIBLE);
            // Low battery gets its own message. Every other error shows the general failure text
            // with the version.
            if (upgradeError == UpgradeError.LOW_BATTERY) {
                binding.tvTips.setText(getString(R.string.battery_low_tip));
            } else {
                binding.tvTips.setText(getString(R.string.upgrading_fail, version));
            }
            AnimUtil.stopAnimation(binding.ivBgUpgrade);
        });
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.onDialogClick = null;
        // Progress goes back to 0, so the first nonzero value in the next session is shown.
        this.progress = 0;
    }

    public interface OnDialogClick {
        /**
         * 取消
         */
        void cancel();
    }
}
