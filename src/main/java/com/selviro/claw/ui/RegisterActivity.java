/*
 * Runs the sign-up screen, where an email address or an 11-digit number gets a verification code
 * and then registers with a password. Four text fields share one watcher that re-evaluates the
 * register button's enabled state and the get-code button's colour on every edit. Tapping get-code
 * validates the id, disables the button and asks the view model to send a code; a success reply
 * starts a 60-second countdown that re-enables it. Tapping register runs local checks in order
 * before calling the view model. All results are reported through one reused message dialog.
 */
package com.selviro.claw.ui;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.selviro.claw.R;
import com.selviro.claw.constant.ApiConstant;
import com.selviro.claw.data.response.CommonResponse;
import com.selviro.claw.data.response.ResponseCode;
import com.selviro.claw.databinding.ActivityClawRegisterBinding;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.AnimUtil;
import com.selviro.claw.utils.ClawErrorText;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.MultiLanguageUtil;
import com.selviro.claw.utils.StringUtil;
import com.selviro.claw.utils.ToastUtil;
import com.selviro.claw.viewmodel.UserViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity<ActivityClawRegisterBinding> {

    /**
     * Created in initData; click handlers call it, so initData must run before any request.
     */
    private UserViewModel viewModel;
    /**
     * One lazily created dialog, reused by every message; see showMsgDialog.
     */
    private MsgDialogFragment msgDialogFragment;
    /**
     * Set once in initView; picks whether hints and errors mention phone numbers or only email.
     */
    private boolean isChinese;

    //获取验证码倒计时
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, e.g. 59400 ms remaining shows 59.
            binding.tvGetVcode.setText(getString(R.string.claw_register_vcode_second, String.valueOf((int) (millisUntilFinished / 1000))));
        }

        @Override
        public void onFinish() {
            // Re-enables before recolouring, because changeGetVcodeColor reads the enabled state.
            binding.tvGetVcode.setEnabled(true);
            changeGetVcodeColor();
            binding.tvGetVcode.setText(R.string.claw_register_get_vcode);
        }
    };

    @Override
    protected ActivityClawRegisterBinding getViewBinding() {
        return ActivityClawRegisterBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Only changes hint and error wording; checkUserId and changeGetVcodeColor accept an
        // 11-digit number in either language.
        isChinese = MultiLanguageUtil.isChinese(this);
        binding.tvPhoneCode.setText("+86");
        binding.tvUserId.setHint(isChinese ? getString(R.string.claw_register_please_input_phone_or_email) : getString(R.string.claw_register_email_hint));
        initToLoginText();
        checkRegisterEnable();
        changeGetVcodeColor();
    }

    private void initToLoginText() {
        String toLogin = getString(R.string.ysclaw_to_login);
        String fullText = getString(R.string.ysclaw_have_account) + ' ' + toLogin;
        // If the texts were "Have an account?" and "Log in", fullText is "Have an account? Log
        // in", so the span covers 17 to 23.
        int toLoginStart = fullText.indexOf(toLogin);
        int toLoginEnd = toLoginStart + toLogin.length();
        Spannable spannable = new SpannableString(fullText);
        // Colours only the login part; the click listener on the whole view is what closes the
        // screen.
        spannable.setSpan(new ForegroundColorSpan(getColor(R.color.claw_primary_color)), toLoginStart, toLoginEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tvToLogin.setText(spannable);
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
    }

    @Override
    protected void initListener() {
        // Finishing returns to whatever activity opened this one.
        binding.tvToLogin.setOnClickListener(v->finish());

        binding.tvGetVcode.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                getVcode();
            }
        });

        binding.tvRegister.setOnClickListener(v->handleRegisterUser());

        binding.cbPasswordPreview.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Ignores check changes that did not come from a user touch.
            if (!buttonView.isPressed()) return;
            binding.tvPassword.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Moves the cursor back to the end after the input type swap.
            binding.tvPassword.setSelection(binding.tvPassword.getText().length());
        });

        binding.cbPasswordPreviewAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            binding.tvPasswordAgain.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            binding.tvPasswordAgain.setSelection(binding.tvPasswordAgain.getText().length());
        });

        // One instance serves all four fields; the check runs in onTextChanged, so the state
        // reflects each keystroke.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkRegisterEnable();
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

    private void getVcode() {
        String userId = String.valueOf(binding.tvUserId.getText()).trim();
        // The verify type is sent as the string "1".
        String verifyType = String.valueOf(1);
        String langCode = String.valueOf(ApiConstant.getLanguageCode(MultiLanguageUtil.getAppLocale(this)));
        String countryCode = String.valueOf(binding.tvPhoneCode.getText());
        // checkUserId shows its own dialog on failure, so returning here needs no message.
        if (!checkUserId(userId)) {
            return;
        }
        // Disabled before the request so repeated taps cannot send several code requests while one
        // is pending.
        binding.tvGetVcode.setEnabled(false);
        changeGetVcodeColor();
        viewModel.sendVerifyCode(countryCode, userId, verifyType, langCode, new Callback<CommonResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<CommonResponse<JsonObject>> call, Response<CommonResponse<JsonObject>> response) {
                if (response.isSuccessful()) {
                    CommonResponse<JsonObject> body = response.body();
                    // Success here is an error code of exactly 0, while registration uses
                    // ResponseCode.isSuccess.
                    if (body != null && body.getErrorCode() == 0) {
                        binding.tvGetVcode.setEnabled(false);
                        changeGetVcodeColor();
                        countDownTimer.start();
                        showMsgDialog(getString(R.string.claw_register_vcode_success));
                    } else {
                        // A missing body is reported as -1 so ClawErrorText still gets a code.
                        int errorCode = body == null ? -1 : body.getErrorCode();
                        showMsgDialog(ClawErrorText.format(RegisterActivity.this, errorCode));
                        // Error code 2014 leaves the button disabled; any other error code lets
                        // the user try again.
                        binding.tvGetVcode.setEnabled(errorCode == 2014 ? false : true);
                        changeGetVcodeColor();
                    }
                } else {
                    // For a non-2xx reply the HTTP status is what gets formatted.
                    showMsgDialog(ClawErrorText.format(RegisterActivity.this, response.code()));
                    binding.tvGetVcode.setEnabled(true);
                    changeGetVcodeColor();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<JsonObject>> call, Throwable t) {
                // Logs the message; the dialog below formats the throwable itself.
                LogUtil.debug(TAG,"sendVerifyCode error = "+ t.getMessage());
                showMsgDialog(ClawErrorText.format(RegisterActivity.this, t));
                binding.tvGetVcode.setEnabled(true);
                changeGetVcodeColor();
            }
        });
    }

    private void handleRegisterUser() {
        // The agreement box is checked first, so an unchecked box shakes and toasts before any
        // field is validated.
        if (!binding.cbUserAgreeCheck.isChecked()) {
            AnimUtil.jitterView(binding.cbUserAgreeCheck);
            ToastUtil.showToast(this, getString(R.string.claw_register_agree_policy_tip));
            return;
        }
        String userId = String.valueOf(binding.tvUserId.getText()).trim();
        String vcode = String.valueOf(binding.tvVcode.getText()).trim();
        // Passwords are not trimmed, unlike the id and code, so spaces reach the format check
        // below.
        String pwd = String.valueOf(binding.tvPassword.getText());
        String pwdConfirm = String.valueOf(binding.tvPasswordAgain.getText());
        String phoneCode = String.valueOf(binding.tvPhoneCode.getText());
        if (!checkUserId(userId)) {
            return;
        }
        if (StringUtil.isNullOrEmpty(vcode)) {
            showMsgDialog(getString(R.string.claw_register_please_input_vcode));
            return;
        }
        // Requires 6 to 16 non-whitespace characters: "abc12" is too short and "abc 123" fails on
        // the space.
        if (!StringUtil.isMatch(pwd, "^[^\\s]{6,16}$")) {
            showMsgDialog(getString(R.string.claw_register_password_format_error));
            return;
        }
        // Compared only after the format check, so a mismatch is reported only for a well-formed
        // password.
        if (!StringUtil.isEqual(pwd, pwdConfirm)) {
            showMsgDialog(getString(R.string.claw_register_password_inconsistency));
            return;
        }

        // The country code text is sent with every id, including email addresses.
        viewModel.registerUser(phoneCode, userId, vcode, pwd, new Callback<CommonResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<CommonResponse<JsonObject>> call, Response<CommonResponse<JsonObject>> response) {
                if (response.isSuccessful()) {
                    CommonResponse<JsonObject> body = response.body();
                    if (body != null && ResponseCode.isSuccess(body.getErrorCode())) {
                        showMsgDialog(getString(R.string.ysclaw_register_success), new MsgDialogFragment.OnDialogClick() {
                            @Override
                            public void onConfirm() {
                                // Leaving the screen happens only when the success dialog is
                                // confirmed; an unshown dialog leaves the user here.
                                finish();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else {
                        // Same -1 fallback as the code request when the body is missing.
                        int errorCode = body == null ? -1 : body.getErrorCode();
                        showMsgDialog(ClawErrorText.format(RegisterActivity.this, errorCode));
                    }
                } else {
                    showMsgDialog(ClawErrorText.format(RegisterActivity.this, response.code()));
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<JsonObject>> call, Throwable t) {
                showMsgDialog(ClawErrorText.format(RegisterActivity.this, t));
            }
        });
    }

    private boolean checkUserId(String userId) {
        if (StringUtil.isNullOrEmpty(userId)) {
            showMsgDialog(isChinese ? getString(R.string.claw_register_please_input_phone_or_email) : getString(R.string.claw_register_email_hint));
            return false;
        } else if (!StringUtil.isMatch(userId,
                "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$") && !StringUtil.isMatch(userId, "^\\d{11}$")) {
            // The error wording follows isChinese even though both formats are accepted.
            showMsgDialog(isChinese ? getString(R.string.ysclaw_phone_or_email_format_error) : getString(R.string.ysclaw_email_format_error));
            return false;
        } else {
            return true;
        }
    }

    private void checkRegisterEnable() {
        // Only checks that every field is non-empty; format rules are left to handleRegisterUser.
        boolean enable = binding.tvUserId.getText().length() > 0
                && binding.tvVcode.getText().length() > 0
                && binding.tvPassword.getText().length() > 0
                && binding.tvPasswordAgain.getText().length() > 0;
        binding.tvRegister.setEnabled(enable);
        // Dims the disabled button to 55% opacity rather than relying on state styling.
        binding.tvRegister.setAlpha(enable ? 1.0f : 0.55f);
    }

    private void changeGetVcodeColor() {
        // Uses the untrimmed text, so a trailing space makes the id look invalid here though
        // checkUserId would accept it.
        String userId = binding.tvUserId.getText().toString();
        boolean valid = StringUtil.isMatch(userId,
                "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")
                || StringUtil.isMatch(userId, "^\\d{11}$");
        // Affects colour only: an enabled button with an invalid id still looks greyed and can be
        // tapped.
        binding.tvGetVcode.setTextColor(getColor(valid && binding.tvGetVcode.isEnabled() ?
                R.color.claw_primary_color : R.color.claw_hint_text_color));
    }

    private void showMsgDialog(String msg) {
        // With no listener, confirming simply closes the dialog.
        showMsgDialog(msg, null);
    }

    private void showMsgDialog(String msg, MsgDialogFragment.OnDialogClick listener) {
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        // A message is dropped if the dialog is already on screen or the base class's isVisible
        // flag is false.
        if (!msgDialogFragment.isAdded() && isVisible) {
            msgDialogFragment.setTitle(getString(R.string.ysclaw_tip));
            msgDialogFragment.setShowCancel(false);
            msgDialogFragment.setMsg(msg);
            msgDialogFragment.setOnDialogClick(listener);
            msgDialogFragment.show(getSupportFragmentManager(), TAG);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its callbacks do not touch the views after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
