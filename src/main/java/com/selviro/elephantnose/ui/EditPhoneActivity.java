/*
 * Lets the user change the phone number on the account, which needs a verification code. The user
 * picks a dial code through CodePickerDialogFragment (the default depends on the app language),
 * types a number and taps to request a code. Once the server accepts that request, the request
 * button is disabled and a 60-second countdown runs on it. The change tap checks the code and the
 * number, then sends the dial code, number and code through UserViewModel.editPhone. Error code 0
 * counts as success, other codes become text through ResponseCode, and every message goes through
 * one reused MsgDialogFragment.
 */
package com.selviro.elephantnose.ui;

import android.os.CountDownTimer;

import androidx.lifecycle.ViewModelProvider;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.ApiConstant;
import com.selviro.elephantnose.constant.ResponseCode;
import com.selviro.elephantnose.data.CommonResponse;
import com.selviro.elephantnose.databinding.ActivityEditPhoneBinding;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.CodePickerDialogFragment;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.viewmodel.UserViewModel;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.MultiLanguageUtils;
import com.selviro.lib.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPhoneActivity extends BaseActivity<ActivityEditPhoneBinding> {

    private MsgDialogFragment msgDialogFragment;

    /**
     * Reused like the message dialog; its result writes the chosen dial code into the label that
     * both taps read.
     */
    private CodePickerDialogFragment codePickerDialogFragment;

    private UserViewModel viewModel;

    /**
     * Runs for 60 s with one tick per second and counts down on the request button. For example, a
     * tick with 42,700 ms left shows "42" followed by the seconds text, because integer division
     * drops the remainder. onFinish re-enables the button and restores its label.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String procedure = String.valueOf((int) (millisUntilFinished / 1000));
            // Checked before any view is touched, in case binding is not set when a tick arrives.
            if (null == binding) {
                return;
            }
            binding.tvGetCode.setText(procedure + getString(R.string.second));
        }

        @Override
        public void onFinish() {
            if (null == binding) {
                return;
            }
            binding.tvGetCode.setEnabled(true);
            binding.tvGetCode.setText(R.string.get_verification_code);
        }
    };

    @Override
    protected void onDestroy() {
        // Stopping the timer first keeps later ticks from touching this screen's views once it is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected ActivityEditPhoneBinding getViewBinding() {
        return ActivityEditPhoneBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Starts with +86 when the app language is Chinese and +1 otherwise; every request sends
        // this label's text as the dial code.
        binding.tvPhoneCode.setText(MultiLanguageUtils.isChinese(this) ? "+86" : "+1");
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
    }

    @Override
    protected void initListener() {

        binding.ivArrow.setOnClickListener(v -> finish());

        binding.btChange.setOnClickListener(v -> {

            String phoneCode = String.valueOf(binding.tvPhoneCode.getText());
            String phoneId = String.valueOf(binding.etUserId.getText());
            String verifyCode = String.valueOf(binding.etVerifyCode.getText());
            // Checks run in this order: verification code, then number, then number format; only
            // the first failure is reported.
            if (StringUtil.isNullOrEmpty(verifyCode)) {
                showMsgDialog(false, getString(R.string.input_verify));
                return;
            }
            if (StringUtil.isNullOrEmpty(phoneId)) {
                showMsgDialog(false, getString(R.string.please_input_phone));
                return;
            }
            // Digits only, with no plus sign, spaces or dashes: exactly 11 for +86, and 10 or 11
            // for the other dial codes, so a ten-digit number on the default +1 passes.
            if (!StringUtil.isMatch(phoneId, "+86".equals(phoneCode) ? "^\\d{11}$" : "^\\d{10,11}$")) {
                showMsgDialog(false, getString(R.string.error_10010));
                return;
            }

            // The dial code is sent with its leading plus sign, exactly as read from the label.
            viewModel.editPhone(phoneCode, phoneId, verifyCode, new UserViewModel.IDataCallBack<CommonResponse>() {
                @Override
                public void onSuccess(CommonResponse data) {
                    // The reply can arrive after the screen is gone; no dialog is shown then.
                    if (isDestroyed()) return;
                    // Error code 0 means the change was accepted; after that either dialog button
                    // closes the screen.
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
                        showMsgDialog(false, ResponseCode.getCodeString(EditPhoneActivity.this, data.getErrorCode()));
                    }
                }

                @Override
                public void onFail() {
                    if (isDestroyed()) return;
                    showMsgDialog(false, getString(R.string.modification_failed));
                }
            });

        });

        binding.tvGetCode.setOnClickListener(v -> {
            String phoneCode = String.valueOf(binding.tvPhoneCode.getText());
            String phoneId = String.valueOf(binding.etUserId.getText());
            // The same digit rule applies before a code is requested. An empty number gets the
            // same message as a badly formed one.
            if (StringUtil.isNullOrEmpty(phoneId) || !StringUtil.isMatch(phoneId, "+86".equals(phoneCode) ? "^\\d{11}$" : "^\\d{10,11}$")) {
                showMsgDialog(false, getString(R.string.error_10010));
                return;
            }
            // Requests a code for the typed number, passing the literal 3 and the app-locale
            // language code as strings. The Retrofit callback is handed over directly, so HTTP
            // status and body are checked here rather than in the view model.
            viewModel.sendVerifyCode(phoneCode, phoneId, String.valueOf(3), String.valueOf(ApiConstant.getLanguageCode(MultiLanguageUtils.getAppLocale(this))), new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // The reply can arrive after the screen is gone; nothing is shown or started then.
                    if (isDestroyed()) return;
                    // A non-2xx response, a missing body and a non-zero error code each stop with
                    // a message, and none of them starts the countdown.
                    if (response.isSuccessful()) {
                        CommonResponse commonResponse = response.body();
                        LogUtil.info(TAG, "sendVerifyCode = " + commonResponse);
                        if (commonResponse == null) {
                            showMsgDialog(false, getString(R.string.get_verification_code) + getString(R.string.error));
                            return;
                        }
                        if (commonResponse.getErrorCode() != 0) {
                            showMsgDialog(false, ResponseCode.getCodeString(EditPhoneActivity.this, commonResponse.getErrorCode()));
                            return;
                        }
                        // The button is disabled only after the server accepts the request, and it
                        // stays disabled until the timer's onFinish.
                        binding.tvGetCode.setEnabled(false);
                        countDownTimer.start();
                    } else {
                        showMsgDialog(false, getString(R.string.get_verification_code) + getString(R.string.error));
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    if (isDestroyed()) return;
                    showMsgDialog(false, getString(R.string.get_verification_code) + getString(R.string.error));
                }
            });
        });

        binding.tvPhoneCode.setOnClickListener(v -> {
            showCodePickerDialog();
        });

    }

    private void showMsgDialog(boolean isSuccess, String msg) {
        showMsgDialog(isSuccess, msg, null);
    }

    /**
     * Single reused dialog: a message that arrives while one is showing is dropped, and a null
     * callback leaves the earlier listener in place.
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

    private void showCodePickerDialog() {

        if (null == codePickerDialogFragment) {
            codePickerDialogFragment = new CodePickerDialogFragment();
        }

        if (codePickerDialogFragment.isAdded()) {
            return;
        }

        codePickerDialogFragment.setCallBack(new CodePickerDialogFragment.ICodeCallBack() {
            @Override
            public void onResult(String code) {
                // The label gets a plus sign in front of the picked code. A new dial code changes
                // which digit rule the next check applies.
                binding.tvPhoneCode.setText("+" + code);
            }

            @Override
            public void onFail() {

            }
        });
        codePickerDialogFragment.show(getSupportFragmentManager(), TAG);

    }
}
