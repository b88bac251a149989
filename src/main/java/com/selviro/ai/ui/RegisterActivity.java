/*
 * Drives a sign-up screen where the user enters an email address or an 11-digit number, requests a
 * verification code, types a password twice and submits. A text watcher on the four inputs keeps
 * the register button's enabled state and the get-code button's color in step with what is typed.
 * getVcode and handleRegisterUser check the input locally with the same pattern, then pass the
 * values to UserViewModel with Retrofit callbacks. Results are reported through one reused message
 * dialog. A 60-second countdown locks the get-code button after a code is sent, and onDestroy
 * cancels it.
 */
package com.selviro.ai.ui;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.selviro.ai.R;
import com.selviro.ai.constant.ApiConstant;
import com.selviro.ai.data.response.CommonResponse;
import com.selviro.ai.data.response.ResponseCode;
import com.selviro.ai.databinding.AiActivityRegisterBinding;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.CodePickerDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.AnimUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.UserViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity<AiActivityRegisterBinding> {

    private UserViewModel viewModel;
    /**
     * Created eagerly and reused. showCodePickerDialog still recreates it if it is ever null, and
     * skips showing it while it is already added.
     */
    private CodePickerDialogFragment codePickerDialogFragment = new CodePickerDialogFragment();
    /**
     * Read once in initView. It picks between the phone-or-email and the email-only wording of
     * hints and error dialogs, while the accepted input patterns stay the same either way.
     */
    private boolean isChinese;

    @Override
    protected AiActivityRegisterBinding getViewBinding() {
        return AiActivityRegisterBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        ThemeUtil.setStatusBarTransparent(getWindow());
        String toLogin = getString(R.string.ysai_to_login);

        // The link text is appended to the prompt, and its first occurrence in the joined string
        // marks the colored range. For example, a 17-character prompt and a 6-character link give
        // start 17 and end 23, so only the link is tinted.
        String content = getString(R.string.ysai_have_account) + toLogin;
        int start = content.indexOf(toLogin);
        int end = start + toLogin.length();

        Spannable spannable = new SpannableString(content);
        spannable.setSpan(new ForegroundColorSpan(getColor(R.color.ai_primary_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.tvToLogin.setText(spannable);

        // This hint is only a default; the locale check below replaces it.
        binding.tvUserId.setHint(R.string.ysai_please_input_email);
        binding.tvUserId.setInputType(InputType.TYPE_CLASS_TEXT);

        // Both run once here so the button states match the empty fields before any text watcher
        // fires.
        checkRegisterEnable();
        changeGetVcodeColor();

        isChinese = MultiLanguageUtil.isChinese(this);
        // The dial prefix defaults to "+86" and its row is hidden. Unless that row is made
        // visible, this default is the prefix both requests send.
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
        binding.tvToLogin.setOnClickListener(v -> {
            finish();
        });

        binding.llPhoneCode.setOnClickListener(v -> {
            showCodePickerDialog();
        });

        binding.tvGetVcode.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                getVcode();
            }
        });

        binding.tvRegister.setOnClickListener(v -> {
            handleRegisterUser();
        });

        // The isPressed check ignores changes not caused by a touch, so only a user tap switches
        // between visible and masked input. setSelection then puts the cursor back at the end
        // after the input type changes.
        binding.cbPasswordPreview.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }

            if (isChecked) {
                binding.tvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                binding.tvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            binding.tvPassword.setSelection(binding.tvPassword.getText().length());
        });

        binding.cbPasswordPreviewAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked) {
                binding.tvPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                binding.tvPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            binding.tvPasswordAgain.setSelection(binding.tvPasswordAgain.getText().length());
        });

        // One watcher is shared by all four fields. Only onTextChanged acts, and it re-evaluates
        // both buttons on each edit.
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

    /**
     * Counts down 60 seconds in 1-second ticks; for example, millisUntilFinished 59,980 truncates
     * to 59. The binding checks skip the update when a callback arrives while the binding is null.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String seconds = String.valueOf((int) (millisUntilFinished / 1000));
            if (binding == null) {
                return;
            }
            binding.tvGetVcode.setText(getString(R.string.ysai_vcode_second, seconds));
        }

        @Override
        public void onFinish() {
            if (binding == null) {
                return;
            }
            // The button is re-enabled before recoloring because changeGetVcodeColor reads the
            // enabled state.
            binding.tvGetVcode.setEnabled(true);
            changeGetVcodeColor();
            binding.tvGetVcode.setText(R.string.ysai_get_vcode);
        }
    };

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no tick or finish callback runs against a destroyed
        // screen.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void getVcode() {
        String email = String.valueOf(binding.tvUserId.getText());
        // The request type is always the string "1". The language code comes from the app locale,
        // and the phone prefix is sent even for email input.
        String type = String.valueOf(1);
        String lang = String.valueOf(ApiConstant.getLanguageCode(MultiLanguageUtil.getAppLocale(this)));
        String code = String.valueOf(binding.tvPhoneCode.getText());
        if (StringUtil.isNullOrEmpty(email)) {
            if (isChinese) {
                showMsgDialog(false, getString(R.string.ysai_please_input_phone_or_email));
            } else {
                showMsgDialog(false, getString(R.string.ysai_please_input_email));
            }
            return;
        } else if (!(StringUtil.isMatch(email, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$") || StringUtil.isMatch(email, "^\\d{11}$"))) {
            if (isChinese) {
                showMsgDialog(false, getString(R.string.ysai_phone_or_email_format_error));
            } else {
                showMsgDialog(false, getString(R.string.ysai_email_format_error));
            }
            return;
        }
        // Disabling the button before the call stops a second request while one is pending. The
        // null-body, HTTP-error and network-failure paths re-enable it, while success keeps it
        // disabled until the countdown ends.
        binding.tvGetVcode.setEnabled(false);
        changeGetVcodeColor();

        viewModel.sendVerifyCode(code, email, type, lang, new Callback<CommonResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<CommonResponse<JsonObject>> call, Response<CommonResponse<JsonObject>> response) {
                if (response.isSuccessful()) {
                    CommonResponse<JsonObject> commonResponse = response.body();
                    LogUtil.info(TAG, "sendVerifyCode = " + commonResponse);
                    if (commonResponse == null) {
                        showMsgDialog(false, getString(R.string.ysai_get_vcode_failed));
                        binding.tvGetVcode.setEnabled(true);
                        changeGetVcodeColor();
                        return;
                    }
                    int errorCode = commonResponse.getErrorCode();
                    if (errorCode == 0) {
                        // The button is already disabled at this point and is set again before the
                        // timer starts; onFinish is what re-enables it.
                        binding.tvGetVcode.setEnabled(false);
                        changeGetVcodeColor();
                        countDownTimer.start();
                        showMsgDialog(true, getString(R.string.ysai_get_vcode_success));
                    } else {
                        // ResponseCode turns the server's error code into the dialog message.
                        showMsgDialog(false, ResponseCode.getCodeString(RegisterActivity.this, errorCode));
                        // error code 2014 keeps the button disabled
                        binding.tvGetVcode.setEnabled(commonResponse.getErrorCode() != 2014);

                        changeGetVcodeColor();
                    }
                } else {
                    showMsgDialog(false, getString(R.string.ysai_get_vcode_failed));
                    binding.tvGetVcode.setEnabled(true);
                    changeGetVcodeColor();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<JsonObject>> call, Throwable t) {
                // Network or conversion failures land here, and only the exception message is
                // logged.
                LogUtil.debug(TAG, "error = " + t.getMessage());
                showMsgDialog(false, getString(R.string.ysai_get_vcode_failed));
                binding.tvGetVcode.setEnabled(true);
                changeGetVcodeColor();
            }

        });
    }

    private void handleRegisterUser() {
        // The agreement checkbox is not part of checkRegisterEnable, so it is checked here at
        // submit time. The box shakes and a toast appears instead of a dialog.
        if (!binding.cbUserAgreeCheck.isChecked()) {
            AnimUtil.jitterView(binding.cbUserAgreeCheck);
            ToastUtil.showToast(this, getString(R.string.ysai_agree_policy_tip));
            return;
        }

        String phoneCode = String.valueOf(binding.tvPhoneCode.getText());
        String email = String.valueOf(binding.tvUserId.getText());
        String vcode = String.valueOf(binding.tvVcode.getText());
        String password = String.valueOf(binding.tvPassword.getText());
        String confirmPassword = String.valueOf(binding.tvPasswordAgain.getText());

        if (StringUtil.isNullOrEmpty(email)) {
            if (isChinese) {
                showMsgDialog(false, getString(R.string.ysai_please_input_phone_or_email));
            } else {
                showMsgDialog(false, getString(R.string.ysai_please_input_email));
            }
            return;
        } else if (!(StringUtil.isMatch(email, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$") || StringUtil.isMatch(email, "^\\d{11}$"))) {
            if (isChinese) {
                showMsgDialog(false, getString(R.string.ysai_phone_or_email_format_error));
            } else {
                showMsgDialog(false, getString(R.string.ysai_email_format_error));
            }
            return;
        } else if (StringUtil.isNullOrEmpty(vcode) || vcode.length() < 4) {
            showMsgDialog(false, getString(R.string.ysai_vcode_error));
            return;
        } else if (!StringUtil.isMatch(password, "^[^\\s]{6,16}$")) {
            showMsgDialog(false, getString(R.string.ysai_password_format_error));
            return;
        } else if (!StringUtil.isEqual(password, confirmPassword)) {
            showMsgDialog(false, getString(R.string.ysai_password_inconsistency));
            return;
        }

        viewModel.registerUser(phoneCode, email, vcode, password, new Callback<CommonResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<CommonResponse<JsonObject>> call, Response<CommonResponse<JsonObject>> response) {
                if (response.isSuccessful()) {
                    CommonResponse<JsonObject> commonResponse = response.body();
                    LogUtil.info(TAG, "registerUser commonResponse = " + commonResponse);
                    // A null body and a nonzero error code both end here. Only the error-code case
                    // uses a server-specific message.
                    if (commonResponse == null || commonResponse.getErrorCode() != 0) {
                        showMsgDialog(false, commonResponse == null
                                ? getString(R.string.ysai_register_fail)
                                : ResponseCode.getCodeString(RegisterActivity.this, commonResponse.getErrorCode()));
                        return;
                    }

                    // The success dialog closes this screen from its confirm button; cancel does
                    // nothing.
                    showMsgDialog(true, getString(R.string.ysai_register_success), new MsgDialogFragment.OnDialogClick() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    showMsgDialog(false, getString(R.string.ysai_register_fail));
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<JsonObject>> call, Throwable t) {
                showMsgDialog(false, getString(R.string.ysai_register_fail));
            }
        });
    }

    private void showCodePickerDialog() {
        if (codePickerDialogFragment == null) {
            codePickerDialogFragment = new CodePickerDialogFragment();
        }
        // isAdded stops the same fragment instance from being shown twice, which a fragment
        // manager rejects.
        if (codePickerDialogFragment.isAdded()) {
            return;
        }
        codePickerDialogFragment.setCallBack(new CodePickerDialogFragment.ICodeCallBack() {
            @Override
            public void onResult(String code) {
                // The picker returns the code without a plus sign, so one is prefixed.
                binding.tvPhoneCode.setText("+" + code);
            }

            @Override
            public void onFail() {

            }
        });
        codePickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void checkRegisterEnable() {
        String username = String.valueOf(binding.tvUserId.getText());
        String vcode = String.valueOf(binding.tvVcode.getText());
        String password = String.valueOf(binding.tvPassword.getText());
        String passwordAgain = String.valueOf(binding.tvPasswordAgain.getText());

        // Only non-emptiness is checked here; the format rules are applied in handleRegisterUser.
        binding.tvRegister.setEnabled((username.length() > 0) && (password.length() > 0) && (passwordAgain.length() > 0) && (vcode.length() > 0));
    }

    /**
     * Changes only the text color, never the enabled state. The primary color needs both matching
     * input and an enabled button, so during the countdown the text stays the hint color even for
     * a valid address.
     */
    private void changeGetVcodeColor() {
        boolean enable = true;
        String email = binding.tvUserId.getText().toString();
        if (!(StringUtil.isMatch(email, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$") || StringUtil.isMatch(email, "^\\d{11}$"))) {
            enable = false;
        }
        if (enable && binding.tvGetVcode.isEnabled()) {
            binding.tvGetVcode.setTextColor(getColor(R.color.ai_primary_color));
        } else {
            binding.tvGetVcode.setTextColor(getColor(R.color.ai_hint_text_color));
        }
    }

    /**
     * Shared by every message. While it is showing, later messages are dropped by the isAdded
     * check.
     */
    private MsgDialogFragment msgDialogFragment;

    private void showMsgDialog(boolean isSuccess, String content) {
        showMsgDialog(isSuccess, content, null);
    }

    private void showMsgDialog(boolean isSuccess, String content, MsgDialogFragment.OnDialogClick onDialogClick) {
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(content);
        // When no callback is passed, the fragment keeps whatever listener it already held.
        if (onDialogClick != null) {
            msgDialogFragment.setOnDialogClick(onDialogClick);
        }
        // Any exception from show is logged, and the message is simply not displayed.
        try {
            msgDialogFragment.show(getSupportFragmentManager(), TAG);
        } catch (Exception e) {
            LogUtil.error(TAG, "show error");
        }
    }
}
