/*
 * Lets a user reset a password by requesting a verification code for an email or 11-digit phone
 * account, then submitting that code with a new password entered twice. One text watcher on the
 * four inputs keeps the submit button enabled only while every field is filled, and recolors the
 * get-code button. A get-code tap validates the account, disables the button and calls the view
 * model; a successful reply starts a 60-second countdown that re-enables the button when it ends.
 * Submit runs local checks in a fixed order before the reset call, and results are shown through
 * one reused message dialog.
 */
package com.selviro.ai.ui;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.selviro.ai.R;
import com.selviro.ai.constant.ApiConstant;
import com.selviro.ai.data.response.CommonResponse;
import com.selviro.ai.data.response.ResponseCode;
import com.selviro.ai.databinding.AiActivityEditPasswordBinding;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.CodePickerDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;
import com.selviro.ai.viewmodel.UserViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPasswordActivity extends BaseActivity<AiActivityEditPasswordBinding> {

    private UserViewModel viewModel;
    private MsgDialogFragment msgDialogFragment;
    /**
     * Set from the app language in initView. It only picks hints and error texts that mention a
     * phone; validation accepts phone numbers in every language.
     */
    private boolean isChinese;
    /**
     * 选择手机国家区号弹窗
     */
    private CodePickerDialogFragment codePickerDialogFragment = new CodePickerDialogFragment();
    /**
     * Runs for 60000 ms in total and ticks once per 1000 ms, showing the remaining seconds on the
     * get-code button. It is cancelled in onDestroy.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42700 ms left shows "42".
            String second = String.valueOf((int) (millisUntilFinished / 1000));
            // Ticks can still arrive when no binding is available, so the label update is skipped
            // then.
            if (binding == null) {
                return;
            }
            binding.tvGetVcode.setText(getString(R.string.ysai_vcode_second, second));
        }

        @Override
        public void onFinish() {
            if (binding == null) {
                return;
            }
            // The button is enabled before recoloring because changeGetVcodeColor reads isEnabled
            // to choose the color.
            binding.tvGetVcode.setEnabled(true);
            changeGetVcodeColor();
            binding.tvGetVcode.setText(R.string.ysai_get_vcode);
        }
    };

    @Override
    protected AiActivityEditPasswordBinding getViewBinding() {
        return AiActivityEditPasswordBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer here prevents further tick and finish callbacks after the activity is
        // gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void initView() {
        ThemeUtil.setStatusBarTransparent(getWindow());
        // Run once on the initial empty fields, so submit starts disabled and the get-code label
        // starts in the hint color.
        checkRetrievePasswordEnable();
        changeGetVcodeColor();
        isChinese = MultiLanguageUtil.isChinese(this);
        // The country-code row is hidden, so the user cannot open the picker. "+86" is therefore
        // the code both requests send.
        binding.tvPhoneCode.setText("+86");
        binding.llPhoneCode.setVisibility(View.GONE);
        if (isChinese) {
            binding.tvUserId.setHint(getString(R.string.ysai_please_input_phone_or_email));
        } else {
            binding.tvUserId.setHint(getString(R.string.ysai_please_input_email));
        }
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(view -> finish());

        binding.llPhoneCode.setOnClickListener(view -> showCodePickerDialog());

        binding.tvGetVcode.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                String account = String.valueOf(binding.tvUserId.getText());
                String type = String.valueOf(2);
                String language = String.valueOf(ApiConstant.getLanguageCode(MultiLanguageUtil.getAppLocale(EditPasswordActivity.this)));
                String phoneCode = String.valueOf(binding.tvPhoneCode.getText());

                if (StringUtil.isNullOrEmpty(account)) {
                    if (isChinese) {
                        showMsgDialog(false, getString(R.string.ysai_please_input_phone_or_email));
                    } else {
                        showMsgDialog(false, getString(R.string.ysai_please_input_email));
                    }
                    return;
                }

                if (!StringUtil.isMatch(account, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$") && !StringUtil.isMatch(account, "^\\d{11}$")) {
                    if (isChinese) {
                        showMsgDialog(false, getString(R.string.ysai_phone_or_email_format_error));
                    } else {
                        showMsgDialog(false, getString(R.string.ysai_email_format_error));
                    }
                    return;
                }

                // Disabling before the request means repeat taps cannot send a second request
                // while this one is pending.
                binding.tvGetVcode.setEnabled(false);
                changeGetVcodeColor();
                viewModel.sendVerifyCode(phoneCode, account, type, language, new Callback<CommonResponse<JsonObject>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<JsonObject>> call, Response<CommonResponse<JsonObject>> response) {
                        if (response.isSuccessful()) {
                            CommonResponse<JsonObject> body = response.body();
                            LogUtil.info(TAG, "sendVerifyCode = " + body);
                            // A null body returns here with no dialog and no change to the button.
                            if (body == null) {
                                return;
                            }
                            int errorCode = body.getErrorCode();
                            // Error code 0 is success. The button stays disabled until the
                            // countdown's onFinish re-enables it.
                            if (errorCode == 0) {
                                binding.tvGetVcode.setEnabled(false);
                                changeGetVcodeColor();
                                countDownTimer.start();
                                showMsgDialog(true, getString(R.string.ysai_get_vcode_success));
                            } else {
                                showMsgDialog(false, ResponseCode.getCodeString(EditPasswordActivity.this, errorCode));
                                // Error code 2014 leaves the button disabled; every other error
                                // code re-enables it so the user can retry.
                                binding.tvGetVcode.setEnabled(errorCode != 2014);
                                changeGetVcodeColor();
                            }
                        } else {
                            // A non-2xx HTTP reply is reported with the generic failure text and
                            // re-enables the button.
                            showMsgDialog(false, getString(R.string.ysai_get_vcode_failed));
                            binding.tvGetVcode.setEnabled(true);
                            changeGetVcodeColor();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<JsonObject>> call, Throwable t) {
                        LogUtil.debug(TAG, "error = " + t.getMessage());
                        showMsgDialog(false, getString(R.string.ysai_get_vcode_failed));
                        binding.tvGetVcode.setEnabled(true);
                        changeGetVcodeColor();
                    }
                });
            }
        });

        binding.tvRetrievePassword.setOnClickListener(view -> handleRetrievePassword());

        binding.cbPasswordPreview.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only real user taps toggle visibility; checked-state changes made from code do not
            // reach this branch.
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked) {
                binding.tvPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                binding.tvPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            // After the input type changes, the cursor is moved to the end of the current text.
            binding.tvPassword.setSelection(binding.tvPassword.getText().length());
        });

        binding.cbPasswordPreviewAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked) {
                binding.tvPasswordAgain.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                binding.tvPasswordAgain.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            binding.tvPasswordAgain.setSelection(binding.tvPasswordAgain.getText().length());
        });

        // One watcher is shared by all four fields, so any edit rechecks the submit button and
        // recolors the get-code button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkRetrievePasswordEnable();
                changeGetVcodeColor();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        binding.tvUserId.addTextChangedListener(textWatcher);
        binding.tvVcode.addTextChangedListener(textWatcher);
        binding.tvPassword.addTextChangedListener(textWatcher);
        binding.tvPasswordAgain.addTextChangedListener(textWatcher);
    }

    private void checkRetrievePasswordEnable() {
        // Only non-empty is checked here; formats are validated when submit is tapped.
        boolean enable = binding.tvUserId.getText().length() > 0 && binding.tvPassword.getText().length() > 0
                && binding.tvPasswordAgain.getText().length() > 0
                && binding.tvVcode.getText().length() > 0;
        binding.tvRetrievePassword.setEnabled(enable);
    }

    /**
     * The checks run in a fixed order and the first failure shows its message and stops: account
     * present, account format, password format, confirmation format, equality, then
     * verification-code length.
     */
    private void handleRetrievePassword() {
        String phoneCode = String.valueOf(binding.tvPhoneCode.getText());
        String account = String.valueOf(binding.tvUserId.getText());
        String vcode = String.valueOf(binding.tvVcode.getText());
        String password = String.valueOf(binding.tvPassword.getText());
        String passwordAgain = String.valueOf(binding.tvPasswordAgain.getText());

        if (StringUtil.isNullOrEmpty(account)) {
            if (isChinese) {
                showMsgDialog(false, getString(R.string.ysai_please_input_phone_or_email));
            } else {
                showMsgDialog(false, getString(R.string.ysai_please_input_email));
            }
            return;
        }

        // Uses the same email-or-11-digit rule as the get-code tap, so a resubmit is rejected if
        // the account was edited into an invalid value.
        if (!StringUtil.isMatch(account, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$") && !StringUtil.isMatch(account, "^\\d{11}$")) {
            if (isChinese) {
                showMsgDialog(false, getString(R.string.ysai_phone_or_email_format_error));
            } else {
                showMsgDialog(false, getString(R.string.ysai_email_format_error));
            }
            return;
        }

        // Requires 6 to 16 characters with no whitespace. "abc123" passes; "abc 123" and any
        // 17-character value fail.
        if (!StringUtil.isMatch(password, "^[^\\s]{6,16}$")) {
            showMsgDialog(false, getString(R.string.ysai_password_format_error));
            return;
        }

        if (!StringUtil.isMatch(passwordAgain, "^[^\\s]{6,16}$")) {
            showMsgDialog(false, getString(R.string.ysai_password_format_error));
            return;
        }

        // Equality is compared only after both values pass the format rule.
        if (!password.equals(passwordAgain)) {
            showMsgDialog(false, getString(R.string.ysai_password_inconsistency));
            return;
        }

        // The code only has to be at least 4 characters long; no upper length or digits-only rule
        // is applied.
        if (StringUtil.isNullOrEmpty(vcode) || vcode.length() < 4) {
            showMsgDialog(false, getString(R.string.ysai_vcode_format_error));
            return;
        }

        // The phone code is sent even when the account is an email.
        viewModel.resetPassword(phoneCode,account, vcode, password, password, new Callback<CommonResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<CommonResponse<JsonObject>> call, Response<CommonResponse<JsonObject>> response) {
                if (response.isSuccessful()) {
                    CommonResponse<JsonObject> body = response.body();
                    // Success requires both a body and error code 0. Confirming or cancelling the
                    // dialog then closes the activity.
                    if (body != null && body.getErrorCode() == 0) {
                        showMsgDialog(true, getString(R.string.ysai_modification_successful), new MsgDialogFragment.OnDialogClick() {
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
                        // A missing body gets the generic failure text; otherwise ResponseCode
                        // maps the server's error code to a message.
                        showMsgDialog(false, body == null ? getString(R.string.ysai_modification_failed)
                                : ResponseCode.getCodeString(EditPasswordActivity.this, body.getErrorCode()));
                    }
                } else {
                    showMsgDialog(false, getString(R.string.ysai_modification_failed));
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<JsonObject>> call, Throwable t) {
                showMsgDialog(false, getString(R.string.ysai_modification_failed));
            }
        });
    }


    /**
     * Shows a message dialog without changing the click listener.
     */
    private void showMsgDialog(boolean isSuccess, String msg) {
        showMsgDialog(isSuccess, msg, null);
    }

    private void showMsgDialog(boolean isSuccess, String msg, MsgDialogFragment.OnDialogClick listener) {
        // A single dialog instance is created on first use and reused for every later message.
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        // If the dialog is already showing, the new message is dropped rather than queued.
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(msg);
        // The listener is set only when one is given, so a listener set by an earlier call stays
        // on the reused dialog.
        if (listener != null) {
            msgDialogFragment.setOnDialogClick(listener);
        }
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Gives the get-code button the primary color only when the account matches a valid format and
     * the button is enabled.
     */
    private void changeGetVcodeColor() {
        String userId = binding.tvUserId.getText().toString();
        boolean isEmail = StringUtil.isMatch(userId, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        boolean isPhone = StringUtil.isMatch(userId, "^\\d{11}$");
        boolean idOk = isEmail || isPhone;
        // For example, a valid email while the countdown runs gives the hint color, because the
        // button is disabled.
        binding.tvGetVcode.setTextColor(getColor(idOk && binding.tvGetVcode.isEnabled() ? R.color.ai_primary_color : R.color.ai_hint_text_color));
    }

    /**
     * 显示选择手机国家区号
     */
    private void showCodePickerDialog() {
        // The field is initialized at declaration, so this branch only runs if it has been set to
        // null.
        if (codePickerDialogFragment == null) {
            codePickerDialogFragment = new CodePickerDialogFragment();
        }
        // Returns early when the picker is already added, which prevents showing the same fragment
        // twice.
        if (codePickerDialogFragment.isAdded()) {
            return;
        }
        codePickerDialogFragment.setCallBack(new CodePickerDialogFragment.ICodeCallBack() {
            @Override
            public void onResult(String code) {
                // The picker returns the code without a plus sign, so a result of "44" displays as
                // "+44".
                binding.tvPhoneCode.setText("+" + code);
            }

            @Override
            public void onFail() {

            }
        });
        codePickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

}
