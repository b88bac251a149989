/*
 * Runs a password-reset screen. The user enters an email or an 11-digit phone number, requests a
 * verification code, then submits a new password twice together with that code. One shared
 * TextWatcher on the four inputs keeps the submit button's enabled state and the get-code button's
 * colour current. The get-code click checks the user id, disables the button, asks UserViewModel
 * to send the code, and starts a 60-second countdown on success. Submitting runs ordered checks
 * before calling resetPassword, and both network callbacks report through one reusable message
 * dialog. viewModel is only assigned in initData, so both requests depend on initData having run
 * first.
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
import com.selviro.ai.databinding.AiActivityRetrievePasswordBinding;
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

public class RetrievePasswordActivity extends BaseActivity<AiActivityRetrievePasswordBinding> {

    private UserViewModel viewModel;
    /**
     * Set in initView. It only picks which prompt and error strings are shown; the id check
     * accepts both the email and the 11-digit form in either language.
     */
    private boolean isChinese;
    /**
     * Created lazily by showMsgDialog and then reused for every later message, so its settings
     * carry over between shows.
     */
    private MsgDialogFragment msgDialogFragment;
    private CodePickerDialogFragment codePickerDialogFragment = new CodePickerDialogFragment();


    /**
     * Counts down 60 seconds in 1-second ticks while the get-code button stays disabled. onFinish
     * re-enables the button. The binding null checks stop ticks from touching released views, and
     * onDestroy cancels the timer.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            // Integer division truncates the remaining milliseconds, e.g. l = 42700 shows "42".
            String sec = String.valueOf((int) (l / 1000));
            if (binding == null)
                return;
            binding.tvGetVcode.setText(getString(R.string.ysai_vcode_second, sec));
        }

        @Override
        public void onFinish() {
            if (binding == null)
                return;
            // The button is enabled before changeGetVcodeColor runs because the colour depends on
            // isEnabled().
            binding.tvGetVcode.setEnabled(true);
            changeGetVcodeColor();
            binding.tvGetVcode.setText(R.string.ysai_get_vcode);
        }
    };

    @Override
    protected AiActivityRetrievePasswordBinding getViewBinding() {
        return AiActivityRetrievePasswordBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void initView() {
        ThemeUtil.setStatusBarTransparent(getWindow());
        checkRetrievePasswordEnable();
        changeGetVcodeColor();
        isChinese = MultiLanguageUtil.isChinese(this);
        // The dial code defaults to +86 and its picker row is hidden, so the picker cannot be
        // opened from this screen and requests carry "+86".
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
        binding.llPhoneCode.setOnClickListener(view -> showCodePickerDialog());

        binding.tvGetVcode.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                String userId = String.valueOf(binding.tvUserId.getText());
                // The code-request type is the fixed value 2, passed as a string.
                String type = String.valueOf(2);
                String language = String.valueOf(ApiConstant.getLanguageCode(MultiLanguageUtil.getAppLocale(RetrievePasswordActivity.this)));
                String phoneCode=String.valueOf(binding.tvPhoneCode.getText());
                if (StringUtil.isNullOrEmpty(userId)) {
                    if (isChinese) {
                        showMsgDialog(false, getString(R.string.ysai_please_input_phone_or_email));
                    } else {
                        showMsgDialog(false, getString(R.string.ysai_please_input_email));
                    }
                    return;
                }
                if (!StringUtil.isMatch(userId, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$") && !StringUtil.isMatch(userId, "^\\d{11}$")) {
                    if (isChinese) {
                        showMsgDialog(false, getString(R.string.ysai_phone_or_email_format_error));
                    } else {
                        showMsgDialog(false, getString(R.string.ysai_email_format_error));
                    }
                    return;
                }
                // Disabling before the request blocks repeat taps while it is in flight. Every
                // outcome below re-enables the button, except success (the countdown does it
                // later) and error 2014.
                binding.tvGetVcode.setEnabled(false);
                changeGetVcodeColor();
                viewModel.sendVerifyCode(phoneCode,userId, type, language, new Callback<CommonResponse<JsonObject>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<JsonObject>> call, Response<CommonResponse<JsonObject>> response) {
                        if (response.isSuccessful()) {
                            CommonResponse<JsonObject> model = response.body();
                            LogUtil.info(TAG, "sendVerifyCode = " + model);
                            // An empty body is reported as a failure and the button is re-enabled.
                            if (model == null) {
                                showMsgDialog(false, getString(R.string.ysai_get_vcode_failed));
                                binding.tvGetVcode.setEnabled(true);
                                changeGetVcodeColor();
                                return;
                            }
                            int errorCode = model.getErrorCode();
                            // Error code 0 means success. The countdown takes over the button
                            // label until onFinish restores it.
                            if (errorCode == 0) {
                                binding.tvGetVcode.setEnabled(false);
                                changeGetVcodeColor();
                                countDownTimer.start();
                                showMsgDialog(true, getString(R.string.ysai_get_vcode_success));
                            } else {
                                // ResponseCode turns the server's error code into the text shown
                                // to the user.
                                showMsgDialog(false, ResponseCode.getCodeString(RetrievePasswordActivity.this, errorCode));
                                // error code 2014 keeps the button disabled
                                binding.tvGetVcode.setEnabled(errorCode != 2014);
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
                        LogUtil.debug(TAG, "error = " + t.getMessage());
                        showMsgDialog(false, getString(R.string.ysai_get_vcode_failed));
                        binding.tvGetVcode.setEnabled(true);
                        changeGetVcodeColor();
                    }
                });
            }
        });

        binding.tvRetrievePassword.setOnClickListener(view -> handleRetrievePassword());

        binding.cbPasswordPreview.setOnCheckedChangeListener((compoundButton, b) -> {
            // isPressed filters out check changes made from code, so only user taps switch the
            // visibility.
            if (!compoundButton.isPressed()) {
                return;
            }
            if (b) {
                // The text class is combined with the visible-password or password variation.
                // Changing the input type moves the cursor, so the next step puts it back at the
                // end of the text.
                binding.tvPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                binding.tvPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            binding.tvPassword.setSelection(binding.tvPassword.getText().length());
        });

        binding.cbPasswordPreviewAgain.setOnCheckedChangeListener((compoundButton, b) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            if (b) {
                binding.tvPasswordAgain.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                binding.tvPasswordAgain.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            binding.tvPasswordAgain.setSelection(binding.tvPasswordAgain.getText().length());
        });

        // Only onTextChanged does work. Any edit in the four fields re-checks submit readiness and
        // recolours the get-code button, since the user id's validity may have changed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkRetrievePasswordEnable();
                changeGetVcodeColor();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        binding.tvUserId.addTextChangedListener(textWatcher);
        binding.tvVcode.addTextChangedListener(textWatcher);
        binding.tvPassword.addTextChangedListener(textWatcher);
        binding.tvPasswordAgain.addTextChangedListener(textWatcher);
    }

    /**
     * Only checks that all four fields are non-empty. Format checks wait until
     * handleRetrievePassword.
     */
    private void checkRetrievePasswordEnable() {
        binding.tvRetrievePassword.setEnabled(binding.tvUserId.getText().length() > 0
                && binding.tvPassword.getText().length() > 0
                && binding.tvPasswordAgain.getText().length() > 0
                && binding.tvVcode.getText().length() > 0);
    }

    /**
     * Checks in order: user id present, user id format, password format, confirmation format,
     * equality, then code length. The first failure shows a dialog and stops, so only one error is
     * reported per tap.
     */
    private void handleRetrievePassword() {
        String phoneCode=String.valueOf(binding.tvPhoneCode.getText());
        String userId = String.valueOf(binding.tvUserId.getText());
        String vcode = String.valueOf(binding.tvVcode.getText());
        String password = String.valueOf(binding.tvPassword.getText());
        String passwordAgain = String.valueOf(binding.tvPasswordAgain.getText());

        if (StringUtil.isNullOrEmpty(userId)) {
            if (isChinese) {
                showMsgDialog(false, getString(R.string.ysai_please_input_phone_or_email));
            } else {
                showMsgDialog(false, getString(R.string.ysai_please_input_email));
            }
            return;
        }
        if (!StringUtil.isMatch(userId, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$") && !StringUtil.isMatch(userId, "^\\d{11}$")) {
            if (isChinese) {
                showMsgDialog(false, getString(R.string.ysai_phone_or_email_format_error));
            } else {
                showMsgDialog(false, getString(R.string.ysai_email_format_error));
            }
            return;
        }

        // A password must be 6 to 16 characters with no whitespace. "abc12" fails on length, and
        // "abc 123" fails on the space.
        if (!StringUtil.isMatch(password, "^[^\\s]{6,16}$")) {
            showMsgDialog(false, getString(R.string.ysai_password_format_error));
            return;
        }

        if (!StringUtil.isMatch(passwordAgain, "^[^\\s]{6,16}$")) {
            showMsgDialog(false, getString(R.string.ysai_password_format_error));
            return;
        }

        if (!password.equals(passwordAgain)) {
            showMsgDialog(false, getString(R.string.ysai_password_inconsistency));
            return;
        }

        // The code is only checked for a length of at least 4. Its content is left for the server
        // to judge.
        if (StringUtil.isNullOrEmpty(vcode) || vcode.length() < 4) {
            showMsgDialog(false, getString(R.string.ysai_vcode_format_error));
            return;
        }
        // Both password arguments receive password. passwordAgain has already been shown equal to
        // it.
        viewModel.resetPassword(phoneCode,userId, vcode, password, password, new Callback<CommonResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<CommonResponse<JsonObject>> call, Response<CommonResponse<JsonObject>> response) {
                if (response.isSuccessful()) {
                    CommonResponse<JsonObject> model = response.body();
                    if (model != null && model.getErrorCode() == 0) {
                        // On success, either dialog button closes the activity, which returns the
                        // user to the previous screen.
                        showMsgDialog(true, getString(R.string.ysai_retrieve_password_success), new MsgDialogFragment.OnDialogClick() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
                    } else if (model == null) {
                        showMsgDialog(false, getString(R.string.ysai_retrieve_password_fail));
                    } else {
                        showMsgDialog(false, ResponseCode.getCodeString(RetrievePasswordActivity.this, model.getErrorCode()));
                    }
                } else {
                    showMsgDialog(false, getString(R.string.ysai_retrieve_password_fail));
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<JsonObject>> call, Throwable t) {
                showMsgDialog(false, getString(R.string.ysai_retrieve_password_fail));
            }
        });
    }

    private void showMsgDialog(boolean success, String msg) {
        showMsgDialog(success, msg, null);
    }

    /**
     * Shows the dialog, or does nothing if it is already showing, in which case the new message is
     * dropped. The click listener is only replaced when a non-null one is given, so a listener set
     * earlier stays attached for later messages.
     */
    private void showMsgDialog(boolean success, String msg, MsgDialogFragment.OnDialogClick onDialogClick) {
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        if (msgDialogFragment.isAdded()) {
            return;
        }
        // The cancel button is always hidden, so a success listener's onCancel is not reached from
        // a cancel button.
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(msg);
        if (onDialogClick != null) {
            msgDialogFragment.setOnDialogClick(onDialogClick);
        }
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }


    /**
     * Uses the primary colour only when the user id matches the email or 11-digit pattern and the
     * button is enabled. Otherwise it uses the hint colour, so during the countdown or after error
     * 2014 the button looks inactive.
     */
    private void changeGetVcodeColor() {
        String username = binding.tvUserId.getText().toString();
        boolean valid = StringUtil.isMatch(username, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$") || StringUtil.isMatch(username, "^\\d{11}$");
        binding.tvGetVcode.setTextColor(getColor(valid && binding.tvGetVcode.isEnabled() ? R.color.ai_primary_color : R.color.ai_hint_text_color));
    }


    /**
     * The picker's result is written as "+" followed by the chosen code. onFail leaves the current
     * dial code unchanged. The isAdded check stops a second show while the dialog is open.
     */
    private void showCodePickerDialog(){
        if (codePickerDialogFragment == null) {
            codePickerDialogFragment = new CodePickerDialogFragment();
        }
        if (codePickerDialogFragment.isAdded()) {
            return;
        }
        codePickerDialogFragment.setCallBack(new CodePickerDialogFragment.ICodeCallBack() {
            @Override
            public void onResult(String code) {
                binding.tvPhoneCode.setText("+"+code);
            }

            @Override
            public void onFail() {

            }
        });
        codePickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
