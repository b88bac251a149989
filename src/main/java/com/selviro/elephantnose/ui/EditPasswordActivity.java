/*
 * Lets the user change their password using three fields: old, new and repeated new. On tap the
 * fields are checked in a fixed order, and the first failed check shows its own message and stops.
 * Only input that passes every check goes to UserViewModel.editPassword. Its reply carries an
 * error code, where 0 means success and any other code is turned into text by ResponseCode. Two
 * checkboxes show or mask the new-password fields, and every message goes through one reused
 * MsgDialogFragment.
 */
package com.selviro.elephantnose.ui;

import android.text.InputType;

import androidx.lifecycle.ViewModelProvider;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.ResponseCode;
import com.selviro.elephantnose.data.CommonResponse;
import com.selviro.elephantnose.databinding.ActivityEditPasswordBinding;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.viewmodel.UserViewModel;
import com.selviro.lib.util.StringUtil;

public class EditPasswordActivity extends BaseActivity<ActivityEditPasswordBinding> {

    private MsgDialogFragment msgDialogFragment;

    private UserViewModel viewModel;

    @Override
    protected ActivityEditPasswordBinding getViewBinding() {
        return ActivityEditPasswordBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Both new-password fields start masked; the checkboxes below switch each one between
        // masked and visible.
        binding.etUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        binding.etUserPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
    }

    @Override
    protected void initListener() {

        binding.ivArrow.setOnClickListener(v -> finish());

        binding.cbPreview.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed is true only for a touch, so a checked state set from code does not change
            // the field's input type.
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked) {
                binding.etUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                binding.etUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // typed text.
            binding.etUserPassword.setSelection(binding.etUserPassword.getText().length());
        });

        binding.cbPreviewAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked) {
                binding.etUserPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                binding.etUserPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            binding.etUserPasswordAgain.setSelection(binding.etUserPasswordAgain.getText().length());
        });

        binding.btChangePassword.setOnClickListener(v -> {
            String oldPassword = String.valueOf(binding.etUserOldPassword.getText());
            String newPassword = String.valueOf(binding.etUserPassword.getText());
            String confirmPassword = String.valueOf(binding.etUserPasswordAgain.getText());
            // Empty fields are checked in screen order (old, new, then confirmation), so only the
            // first empty one is reported.
            if (StringUtil.isNullOrEmpty(oldPassword)) {
                showMsgDialog(false, getString(R.string.input_old_password));
                return;
            }
            if (StringUtil.isNullOrEmpty(newPassword)) {
                showMsgDialog(false, getString(R.string.input_password));
                return;
            }
            if (StringUtil.isNullOrEmpty(confirmPassword)) {
                showMsgDialog(false, getString(R.string.please_confirm_password));
                return;
            }

            // Both the old and the new password must have at least 6 characters and no spaces; for
            // example "abc12" fails on length. The confirmation field is not checked here, but the
            // next step requires it to equal the new password.
            if (StringUtil.isContainSpace(newPassword)
                    || StringUtil.isContainSpace(oldPassword)
                    || newPassword.length() < 6
                    || oldPassword.length() < 6) {
                // The message is built from three string resources joined with no separator.
                showMsgDialog(false, getString(R.string.password) + getString(R.string.format_error) + getString(R.string.password_format_error));
                return;
            }
            if (!newPassword.equals(confirmPassword)) {
                showMsgDialog(false, getString(R.string.password_inconsistent_tip));
                return;
            }

            // confirmPassword is sent as the new password; after the equality check above it holds
            // the same text as newPassword.
            viewModel.editPassword(oldPassword, confirmPassword, new UserViewModel.IDataCallBack<CommonResponse>() {
                @Override
                public void onSuccess(CommonResponse data) {
                    // Code 0 means the change was accepted; any other code is shown as the text
                    // ResponseCode maps it to.
                    if (data.getErrorCode() == 0) {
                        showMsgDialog(true, getString(R.string.modification_successful), new MsgDialogFragment.OnDialogClick() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
                    } else {
                        showMsgDialog(false, ResponseCode.getCodeString(EditPasswordActivity.this, data.getErrorCode()));
                    }
                }

                @Override
                public void onFail() {
                    // A failure reported by the view model gets only the generic text, with no
                    // error code to map.
                    showMsgDialog(false, getString(R.string.modification_failed));
                }
            });

        });

    }

    private void showMsgDialog(boolean isSuccess, String msg) {
        showMsgDialog(isSuccess, msg, null);
    }

    /**
     * Reuses one dialog and returns without showing if it is already added, so a second message
     * while one is open is lost. A null callback leaves the existing listener unchanged.
     */
    private void showMsgDialog(boolean isSuccess, String msg, MsgDialogFragment.OnDialogClick callback) {

        if (null == msgDialogFragment) {
            msgDialogFragment = new MsgDialogFragment();
        }

        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setIconResId(isSuccess ? R.drawable.ic_ok : R.drawable.ic_error);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(msg);
        if (null != callback) {
            msgDialogFragment.setOnDialogClick(callback);
        }
        msgDialogFragment.show(getSupportFragmentManager(), TAG);

    }

}
