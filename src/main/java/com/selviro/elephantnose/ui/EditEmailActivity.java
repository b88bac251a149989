/*
 * Changes an account email in two steps through UserViewModel: requesting a verification code for
 * the typed address, then submitting the address with the code. Both steps check the input locally
 * first and report every problem through one lazily created message dialog. A successful code
 * request disables the get-code button and starts a one-minute countdown that re-enables it. A
 * successful change shows a dialog whose buttons close the screen.
 */
package com.selviro.elephantnose.ui;

import android.os.CountDownTimer;

import androidx.lifecycle.ViewModelProvider;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.ApiConstant;
import com.selviro.elephantnose.constant.ResponseCode;
import com.selviro.elephantnose.data.CommonResponse;
import com.selviro.elephantnose.databinding.ActivityEditEmailBinding;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.viewmodel.UserViewModel;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.MultiLanguageUtils;
import com.selviro.lib.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditEmailActivity extends BaseActivity<ActivityEditEmailBinding> {

    private UserViewModel viewModel;
    private MsgDialogFragment msgDialogFragment;
    /**
     * Counts down 60000 ms in 1000 ms steps; for example, 42300 ms left shows 42 followed by the
     * seconds label. Both callbacks return early when binding is null.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            int second = (int) (millisUntilFinished / 1000);
            String tick = String.valueOf(second);
            if (binding == null) {
                return;
            }
            binding.tvGetCode.setText(tick + getString(R.string.second));
        }

        @Override
        public void onFinish() {
            if (binding == null) {
                return;
            }
            // On expiry the button is re-enabled and relabelled, allowing a new code request.
            binding.tvGetCode.setEnabled(true);
            binding.tvGetCode.setText(R.string.get_verification_code);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling here stops pending ticks and onFinish from touching views after the activity
        // is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected ActivityEditEmailBinding getViewBinding() {
        return ActivityEditEmailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(v -> finish());
        binding.btChange.setOnClickListener(v -> changeEmail());
        binding.tvGetCode.setOnClickListener(v -> sendVerifyCode());
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
    }

    private void changeEmail() {
        String newEmail = String.valueOf(binding.etUserId.getText());
        String verifyCode = String.valueOf(binding.etVerifyCode.getText());
        // The code is checked before the address, so with both fields empty the user is asked for
        // the code first.
        if (StringUtil.isNullOrEmpty(verifyCode)) {
            showMsgDialog(false, getString(R.string.input_verify));
            return;
        }

        if (StringUtil.isNullOrEmpty(newEmail)) {
            showMsgDialog(false, getString(R.string.please_input_email));
            return;
        }

        if (!StringUtil.isMatch(newEmail, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
            showMsgDialog(false, getString(R.string.email_format_error));
            return;
        }

        viewModel.editEmail("", newEmail, verifyCode, new UserViewModel.IDataCallBack<>() {
            @Override
            public void onSuccess(CommonResponse data) {
                // The reply can arrive after the screen is gone; no dialog is shown then.
                if (isDestroyed()) return;
                // An error code of 0 means success; any other code is turned into text by
                // ResponseCode.
                if (data.getErrorCode() == 0) {
                    // Both buttons finish the screen, so the user leaves once the change is
                    // acknowledged.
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
                    showMsgDialog(false, ResponseCode.getCodeString(EditEmailActivity.this, data.getErrorCode()));
                }
            }

            @Override
            public void onFail() {
                if (isDestroyed()) return;
                showMsgDialog(false, getString(R.string.modification_failed));
            }
        });
    }

    private void showMsgDialog(boolean isSuccess, String msg) {
        showMsgDialog(isSuccess, msg, null);
    }

    /**
     * The dialog is created on first use and reused, and a request made while it is showing is
     * dropped. The icon follows isSuccess, no cancel button is ever shown, and a null listener
     * leaves the previously set one in place.
     */
    private void showMsgDialog(boolean isSuccess, String msg, MsgDialogFragment.OnDialogClick onDialogClick) {
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setIconResId(isSuccess ? R.drawable.ic_ok : R.drawable.ic_error);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(msg);
        if (onDialogClick != null)
            msgDialogFragment.setOnDialogClick(onDialogClick);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void sendVerifyCode() {
        String email = String.valueOf(binding.etUserId.getText());

        if (StringUtil.isNullOrEmpty(email)) {
            showMsgDialog(false, getString(R.string.please_input_email));
            return;
        }

        if (!StringUtil.isMatch(email, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
            showMsgDialog(false, getString(R.string.email_format_error));
            return;
        }

        // The third argument is the fixed string "3" and the fourth is the language code for the
        // app locale, sent as text.
        viewModel.sendVerifyCode("", email, String.valueOf(3), String.valueOf(ApiConstant.getLanguageCode(MultiLanguageUtils.getAppLocale(this))), new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                LogUtil.info(TAG, "sendVerifyCode " + response);
                // The reply can arrive after the screen is gone; nothing is shown or started then.
                if (isDestroyed()) return;
                // A non-2xx HTTP reply or a missing body shows a generic get-code error, and a
                // body with a non-zero code shows its mapped message. Only code 0 disables the
                // button and starts the countdown.
                if (response.isSuccessful()) {
                    CommonResponse body = response.body();
                    LogUtil.info(TAG, "sendVerifyCode = " + body);
                    if (body != null && body.getErrorCode() == 0) {
                        binding.tvGetCode.setEnabled(false);
                        countDownTimer.start();
                    } else if (body == null) {
                        showMsgDialog(false, getString(R.string.get_verification_code) + getString(R.string.error));
                    } else {
                        showMsgDialog(false, ResponseCode.getCodeString(EditEmailActivity.this, body.getErrorCode()));
                    }
                } else {
                    showMsgDialog(false, getString(R.string.get_verification_code) + getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // Network or conversion failures land here; the error is logged before the
                // destroyed check, so it is recorded even when no dialog can be shown.
                LogUtil.info(TAG, "sendVerifyCode error " + t);
                if (isDestroyed()) return;
                showMsgDialog(false, getString(R.string.get_verification_code) + getString(R.string.error));
            }
        });
    }

}
