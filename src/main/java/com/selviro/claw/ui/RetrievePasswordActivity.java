/*
 * Lets a user reset a forgotten password by entering an email address or an 11-digit phone number,
 * requesting a verification code, then submitting that code with a new password typed twice. Input
 * checks run locally first (checkUserId, the password pattern, the code length), and only after
 * they pass does a request go through UserViewModel with a Retrofit callback. Each result is shown
 * in one reused message dialog. The get-code button's enabled state, its color and a 60-second
 * countdown are kept in step: every change to enabled is followed by changeGetVcodeColor, and one
 * text watcher on all four inputs recomputes both buttons.
 */
package com.selviro.claw.ui;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.selviro.claw.R;
import com.selviro.claw.constant.ApiConstant;
import com.selviro.claw.data.response.CommonResponse;
import com.selviro.claw.databinding.ActivityClawRetrievePasswordBinding;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.ClawErrorText;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.MultiLanguageUtil;
import com.selviro.claw.utils.StringUtil;
import com.selviro.claw.viewmodel.UserViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 找回密码页面
 */
public class RetrievePasswordActivity extends BaseActivity<ActivityClawRetrievePasswordBinding> {
    /**
     * One dialog instance is reused for every message; showMsgDialog decides when a new message is
     * dropped instead of shown.
     */
    private MsgDialogFragment msgDialogFragment;
    private UserViewModel viewModel;
    /**
     * Set in initView from the app language; it only picks between the phone-or-email and the
     * email-only prompts, since checkUserId accepts both formats in either language.
     */
    private boolean isChinese;


    /**
     * Runs 60 seconds with one-second ticks; it is started only after the server accepts a code
     * request, and its onFinish is what re-enables the button after that success.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left is shown as 59.
            String second = String.valueOf((int) (millisUntilFinished / 1000));
            binding.tvGetVcode.setText(getString(R.string.claw_retrieve_vcode_second, second));
        }

        @Override
        public void onFinish() {
            // The button is re-enabled before changeGetVcodeColor runs, because the color depends
            // on the enabled state.
            binding.tvGetVcode.setEnabled(true);
            changeGetVcodeColor();
            binding.tvGetVcode.setText(R.string.claw_retrieve_get_vcode);
        }
    };

    @Override
    protected ActivityClawRetrievePasswordBinding getViewBinding() {
        return ActivityClawRetrievePasswordBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        isChinese = MultiLanguageUtil.isChinese(this);
        // The country code row is hidden, so this fixed value is what both the code request and
        // the reset request send as the country code.
        binding.tvPhoneCode.setText("+86");
        binding.llPhoneCode.setVisibility(View.GONE);
        binding.tvUserId.setHint(isChinese ? getString(R.string.claw_retrieve_please_input_phone_or_email) : getString(R.string.claw_retrieve_email_hint));
        // Sets the starting state of both buttons for the still-empty fields.
        checkRetrievePasswordEnable();
        changeGetVcodeColor();
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
    }

    @Override
    protected void initListener() {
        binding.tvGetVcode.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                getVcode();
            }
        });
        binding.tvRetrievePassword.setOnClickListener(v -> handleRetrievePassword());
        binding.cbPasswordPreview.setOnCheckedChangeListener((view, isChecked) -> {
            // Only user taps change the input type; calls to setChecked from code are ignored.
            if (!view.isPressed()) {
                return;
            }
            binding.tvPassword.setInputType(isChecked ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            binding.tvPassword.setSelection(binding.tvPassword.getText().length());
        });
        binding.cbPasswordPreviewAgain.setOnCheckedChangeListener((view, isChecked) -> {
            if (!view.isPressed()) {
                return;
            }
            binding.tvPasswordAgain.setInputType(isChecked ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
            binding.tvPasswordAgain.setSelection(binding.tvPasswordAgain.getText().length());
        });
        // One watcher is shared by all four inputs, so any edit recomputes whether the reset
        // button is usable and whether the get-code text is highlighted.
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

    /**
     * Validates the identifier, then disables the button while the request is pending so repeated
     * taps cannot send another request, and asks the server to send a code.
     */
    private void getVcode() {
        String username = String.valueOf(binding.tvUserId.getText()).trim();
        String type = String.valueOf(2);
        String languageCode = String.valueOf(ApiConstant.getLanguageCode(MultiLanguageUtil.getAppLocale(this)));
        String countryCode = String.valueOf(binding.tvPhoneCode.getText());
        if (!checkUserId(username)) {
            return;
        }
        binding.tvGetVcode.setEnabled(false);
        changeGetVcodeColor();
        
        viewModel.sendVerifyCode(countryCode, username, type, languageCode, new Callback<CommonResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<CommonResponse<JsonObject>> call, Response<CommonResponse<JsonObject>> response) {
                if (response.isSuccessful()) {
                    CommonResponse<JsonObject> body = response.body();
                    // Error code 0 means accepted: the countdown starts and keeps the button
                    // disabled until it finishes.
                    if (body != null && body.getErrorCode() == 0) {
                        binding.tvGetVcode.setEnabled(false);
                        changeGetVcodeColor();
                        countDownTimer.start();
                        showMsgDialog(getString(R.string.claw_retrieve_vcode_success));
                    } else {
                        // A missing body is reported as error -1.
                        int errorCode = body == null ? -1 : body.getErrorCode();
                        showMsgDialog(ClawErrorText.format(RetrievePasswordActivity.this, errorCode));
                        // For error 2014 the button stays disabled; any other business error
                        // re-enables it for another try.
                        binding.tvGetVcode.setEnabled(errorCode == 2014 ? false : true);
                        changeGetVcodeColor();
                    }
                } else {
                    // For an HTTP error the status code is formatted as the message and the button
                    // is re-enabled.
                    showMsgDialog(ClawErrorText.format(RetrievePasswordActivity.this, response.code()));
                    binding.tvGetVcode.setEnabled(true);
                    changeGetVcodeColor();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<JsonObject>> call, Throwable t) {
                LogUtil.debug(TAG, "sendVerifyCode error = " + t.getMessage());
                showMsgDialog(ClawErrorText.format(RetrievePasswordActivity.this, t));
                binding.tvGetVcode.setEnabled(true);
                changeGetVcodeColor();
            }
        });
    }

    /**
     * Checks run in this order: identifier, password format, password match, code length. The
     * first one that fails shows its message and stops. For example "abc12" fails the 6 to 16
     * character rule, and "abc 1234" fails because whitespace is not allowed.
     */
    private void handleRetrievePassword() {
        String countryCode = String.valueOf(binding.tvPhoneCode.getText());
        String username = String.valueOf(binding.tvUserId.getText()).trim();
        String vcode = String.valueOf(binding.tvVcode.getText()).trim();
        String passwordStr = String.valueOf(binding.tvPassword.getText());
        String passwordAgainStr = String.valueOf(binding.tvPasswordAgain.getText());
        if (!checkUserId(username)) {
            return;
        }
        if (!StringUtil.isMatch(passwordStr, "^[^\\s]{6,16}$") || !StringUtil.isMatch(passwordAgainStr, "^[^\\s]{6,16}$")) {
            showMsgDialog(getString(R.string.claw_retrieve_password_format_error));
            return;
        }
        if (!StringUtil.isEqual(passwordStr, passwordAgainStr)) {
            showMsgDialog(getString(R.string.claw_retrieve_password_inconsistency));
            return;
        }
        // Only a minimum length is checked: "123" is rejected, while "1234" or any longer code
        // passes.
        if (StringUtil.isNullOrEmpty(vcode) || vcode.length() < 4) {
            showMsgDialog(getString(R.string.claw_retrieve_vcode_format_error));
            return;
        }

        viewModel.resetPassword(countryCode, username, vcode, passwordStr, passwordAgainStr, new Callback<CommonResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<CommonResponse<JsonObject>> call, Response<CommonResponse<JsonObject>> response) {
                if (response.isSuccessful()) {
                    CommonResponse<JsonObject> body = response.body();
                    // On success either dialog button closes the page.
                    if (body != null && body.getErrorCode() == 0) {
                        // 密码重置成功
                        showMsgDialog(getString(R.string.ysclaw_retrieve_password_success), new MsgDialogFragment.OnDialogClick() {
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
                        int errorCode = body == null ? -1 : body.getErrorCode();
                        showMsgDialog(ClawErrorText.format(RetrievePasswordActivity.this, errorCode));
                    }
                } else {
                    showMsgDialog(ClawErrorText.format(RetrievePasswordActivity.this, response.code()));
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<JsonObject>> call, Throwable t) {
                showMsgDialog(ClawErrorText.format(RetrievePasswordActivity.this, t));
            }
        });
    }

    /**
     * Returns false after showing a message when the trimmed identifier is empty, or is neither an
     * email nor exactly 11 digits; for example "13800000000" passes and "1380000000" (10 digits)
     * fails.
     */
    private boolean checkUserId(String userId) {
        if (StringUtil.isNullOrEmpty(userId)) {
            showMsgDialog(isChinese ? getString(R.string.claw_retrieve_please_input_phone_or_email) : getString(R.string.claw_retrieve_email_hint));
            return false;
        }
        if (!StringUtil.isMatch(userId, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")
                && !StringUtil.isMatch(userId, "^\\d{11}$")) {
            showMsgDialog(isChinese ? getString(R.string.claw_retrieve_phone_or_email_format_error) : getString(R.string.claw_retrieve_email_format_error));
            return false;
        }
        return true;
    }

    /**
     * Enables the reset button only when all four fields are non-empty; the text is not trimmed,
     * so whitespace counts as content here. The disabled state is shown at 55% opacity.
     */
    private void checkRetrievePasswordEnable() {
        boolean enable = true;
        if (binding.tvUserId.getText().length() <= 0
                || binding.tvPassword.getText().length() <= 0
                || binding.tvPasswordAgain.getText().length() <= 0
                || binding.tvVcode.getText().length() <= 0) {
            enable = false;
        }
        binding.tvRetrievePassword.setEnabled(enable);
        binding.tvRetrievePassword.setAlpha(enable ? 1f : 0.55f);
    }

    /**
     * Highlights the get-code text only when the raw identifier already looks like an email or an
     * 11-digit phone and the button is enabled; it has to be called after every setEnabled on that
     * button.
     */
    private void changeGetVcodeColor() {
        String username = binding.tvUserId.getText().toString();
        boolean isEmail = StringUtil.isMatch(username, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        boolean isPhone = StringUtil.isMatch(username, "^\\d{11}$");
        boolean checkedUserId = isEmail || isPhone;
        int colorRes = checkedUserId && binding.tvGetVcode.isEnabled() ? R.color.claw_primary_color : R.color.claw_hint_text_color;
        binding.tvGetVcode.setTextColor(getColor(colorRes));
    }

    private void showMsgDialog(String msg) {
        showMsgDialog(msg, null);
    }

    /**
     * Does nothing when the dialog is already showing or the inherited isVisible flag is false, so
     * a message that arrives then is lost. The click listener is only replaced when one is given.
     */
    private void showMsgDialog(String msg, MsgDialogFragment.OnDialogClick click) {
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        if (msgDialogFragment.isAdded()) {
            return;
        }
        if (!isVisible) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysclaw_tip));
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(msg);
        if (click != null) {
            msgDialogFragment.setOnDialogClick(click);
        }
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps later ticks or the finish from touching views after the page
        // is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
