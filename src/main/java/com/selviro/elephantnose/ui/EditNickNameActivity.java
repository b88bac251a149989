/*
 * Lets the user change their nickname. The save tap reads the text field and refuses an empty
 * value or one longer than 20 characters; otherwise it asks UserViewModel to store the name. The
 * view model answers through a success or failure callback. Each outcome is shown in one reused
 * MsgDialogFragment, and after a success either dialog button closes the screen.
 */
package com.selviro.elephantnose.ui;

import androidx.lifecycle.ViewModelProvider;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.databinding.ActivityEditNickNameBinding;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.viewmodel.UserViewModel;
import com.selviro.lib.util.StringUtil;

public class EditNickNameActivity extends BaseActivity<ActivityEditNickNameBinding> {

    /**
     * Created on first use and reused for every message, so at most one result dialog is on screen
     * at a time.
     */
    private MsgDialogFragment msgDialogFragment;

    private UserViewModel viewModel;

    @Override
    protected ActivityEditNickNameBinding getViewBinding() {
        return ActivityEditNickNameBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

        binding.ivArrow.setOnClickListener(v -> finish());

        binding.tvSave.setOnClickListener(v -> {

            String newNickName = String.valueOf(binding.etNickName.getText());
            // An empty field and an over-long name both get the same generic failure text, not a
            // specific hint.
            if (StringUtil.isNullOrEmpty(newNickName)) {
                showMsgDialog(false, getString(R.string.modification_failed));
                return;
            }

            // Length counts UTF-16 chars: a 20-character name is sent, while a 21-character one is
            // refused before any request.
            if (newNickName.length() > 20) {
                showMsgDialog(false, getString(R.string.modification_failed));
                return;
            }

            // onSuccess ignores the Boolean it receives; reaching it at all is treated as success.
            viewModel.editNickname(newNickName, new UserViewModel.IDataCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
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
                }

                @Override
                public void onFail() {
                    showMsgDialog(false, getString(R.string.modification_failed));
                }
            });

        });

    }

    private void showMsgDialog(boolean isSuccess, String msg) {
        showMsgDialog(isSuccess, msg, null);
    }

    /**
     * If the dialog is already added, the new message is dropped rather than queued. The listener
     * is replaced only when one is passed, so the two-argument form leaves any earlier listener in
     * place.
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
