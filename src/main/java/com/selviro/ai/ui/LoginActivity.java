/*
 * Signs the user in with a phone number or email plus password, or through WeChat. Both paths end
 * in the shared loginCallback. The password form calls viewModel.login directly. The WeChat button
 * starts the WeChat flow, whose result arrives in thirdLoginCallback and is forwarded to
 * viewModel.thirdLogin. A successful login may open the AI home and always closes the screen, and
 * every failure is shown in one reused message dialog.
 */
package com.selviro.ai.ui;

import android.content.Intent;
import android.text.InputType;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.selviro.ai.FeatureAi;
import com.selviro.ai.R;
import com.selviro.ai.data.response.LoginResponse;
import com.selviro.ai.data.response.ResponseCode;
import com.selviro.ai.databinding.AiActivityLoginBinding;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.ThirdLoginManager;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.CodePickerDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.ActivityUtil;
import com.selviro.ai.util.AppUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.viewmodel.UserViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录：phone number or email with password, or WeChat when the host set a WeChat app id and
 * WeChat is installed. With extra is_auto_jump_ai the AI home opens after a login.
 */
public class LoginActivity extends BaseActivity<AiActivityLoginBinding> {

    private static final String EMAIL_REGEX = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
    /**
     * Exactly 11 digits, e.g. "13800000000"; the calling code is sent separately and is not part
     * of the input.
     */
    private static final String PHONE_REGEX = "^\\d{11}$";
    /**
     * 6 to 16 characters with no whitespace anywhere: "abc123" passes, while "abc 123" and "abc12"
     * fail.
     */
    private static final String PASSWORD_REGEX = "^[^\\s]{6,16}$";

    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    /**
     * Created on the first tap of the calling-code row and reused after that.
     */
    private CodePickerDialogFragment codePickerDialogFragment;
    private UserViewModel viewModel;
    private boolean isAutoJumpAi;

    /**
     * Receives the WeChat result. On success the openId, nickname and avatar URL go to the server
     * login with platform "wechat"; on failure the manager's message is shown.
     */
    private final ThirdLoginManager.ThirdLoginCallback thirdLoginCallback = new ThirdLoginManager.ThirdLoginCallback() {
        @Override
        public void onSuccess(ThirdLoginManager.ThirdLoginType loginType, ThirdLoginManager.ThirdUserInfo userInfo) {
            // Posted to the UI thread so the request and its dialogs run there, whatever thread
            // the manager reports on.
            runOnUiThread(() -> viewModel.thirdLogin(userInfo.getOpenId(), "wechat", userInfo.getNickName(), userInfo.getIconUrl(), loginCallback));
        }

        @Override
        public void onFail(ThirdLoginManager.ThirdLoginType loginType, String msg) {
            runOnUiThread(() -> showMsgDialog(msg));
        }
    };

    /**
     * Shared by the password and WeChat logins, so both handle outcomes the same way.
     */
    private final Callback<LoginResponse> loginCallback = new Callback<LoginResponse>() {
        @Override
        public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
            LoginResponse loginResponse = response.body();
            // An HTTP error or an empty body gets a generic failure text, an error code other than
            // 0 gets the server's code translated by ResponseCode, and only code 0 counts as
            // signed in.
            if (!response.isSuccessful() || loginResponse == null) {
                showMsgDialog(getString(R.string.ysai_response_login_fail));
                return;
            }
            if (loginResponse.getErrorCode() != 0) {
                showMsgDialog(ResponseCode.getCodeString(LoginActivity.this, loginResponse.getErrorCode()));
                return;
            }
            onLoginSuccess();
        }

        @Override
        public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
            // A transport failure, such as no connection, is reported as a network error.
            showMsgDialog(getString(R.string.ysai_activation_failed_network_error));
        }
    };

    @Override
    protected AiActivityLoginBinding getViewBinding() {
        return AiActivityLoginBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Read once here and used later by onLoginSuccess.
        isAutoJumpAi = getIntent().getBooleanExtra("is_auto_jump_ai", false);
        String weChatAppId = SettingsManager.getInstance().getWeChatAppId();
        // WeChat is initialised only with a non-empty app id; otherwise the icon keeps the
        // visibility set in the layout.
        if (!StringUtil.isNullOrEmpty(weChatAppId)) {
            ThirdLoginManager.getInstance().initWeChat(getApplicationContext(), weChatAppId, SettingsManager.getInstance().getWeChatAppSecret());
            binding.ivWechat.setVisibility(ThirdLoginManager.getInstance().isWeChatInstalled() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
        // Registered on the singleton, which is why onDestroy removes it, so a closed screen is no
        // longer called.
        ThirdLoginManager.getInstance().addThirdLoginCallback(thirdLoginCallback);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.llPhoneCode.setOnClickListener(v -> showCodePickerDialog());
        binding.cbPasswordPreview.setOnCheckedChangeListener((buttonView, isChecked) -> {
            binding.etPassword.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            binding.etPassword.setSelection(binding.etPassword.getText().length());
        });
        binding.tvAgreement.setOnClickListener(v -> AppUtil.jumpUserAgreement(this));
        binding.tvRegister.setOnClickListener(v -> ActivityUtil.jump(this, RegisterActivity.class));
        binding.tvForgetPassword.setOnClickListener(v -> ActivityUtil.jump(this, RetrievePasswordActivity.class));
        binding.tvLogin.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                login();
            }
        });
        binding.ivWechat.setOnClickListener(v -> {
            // The agreement is checked first and then the WeChat install, each with its own
            // message.
            if (!binding.cbUserAgreeCheck.isChecked()) {
                showMsgDialog(getString(R.string.ysai_agree_policy_tip));
                return;
            }
            if (!ThirdLoginManager.getInstance().isWeChatInstalled()) {
                showMsgDialog(getString(R.string.ysai_wechat_not_install));
                return;
            }
            // The result comes back later through thirdLoginCallback.
            ThirdLoginManager.getInstance().weChatLogin();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThirdLoginManager.getInstance().removeThirdLoginCallback(thirdLoginCallback);
    }

    /**
     * Checks the input in order (account, password, agreement) and shows the first problem.
     */
    private void login() {
        String userId = binding.etUserId.getText().toString().trim();
        // The password is not trimmed, so a leading or trailing space makes it fail
        // PASSWORD_REGEX.
        String password = binding.etPassword.getText().toString();
        if (!(StringUtil.isMatch(userId, EMAIL_REGEX) || StringUtil.isMatch(userId, PHONE_REGEX))) {
            showMsgDialog(getString(R.string.ysai_phone_or_email_format_error));
            return;
        }
        if (!StringUtil.isMatch(password, PASSWORD_REGEX)) {
            showMsgDialog(getString(R.string.ysai_password_format_error));
            return;
        }
        if (!binding.cbUserAgreeCheck.isChecked()) {
            showMsgDialog(getString(R.string.ysai_agree_policy_tip));
            return;
        }
        // The shown calling code is sent along even when the user id is an email.
        viewModel.login(binding.tvPhoneCode.getText().toString(), userId, password, loginCallback);
    }

    private void onLoginSuccess() {
        if (isAutoJumpAi) {
            // Happens only when the caller set is_auto_jump_ai; otherwise the screen just closes.
            FeatureAi.getInstance().startAIHome();
        }
        finish();
    }

    private void showCodePickerDialog() {
        if (codePickerDialogFragment == null) {
            codePickerDialogFragment = new CodePickerDialogFragment();
        }
        // Prevents the same fragment from being shown twice by quick taps.
        if (codePickerDialogFragment.isAdded()) {
            return;
        }
        codePickerDialogFragment.setCallBack(new CodePickerDialogFragment.ICodeCallBack() {
            @Override
            public void onResult(String code) {
                // The label keeps the "+" prefix, and login sends it as it is.
                binding.tvPhoneCode.setText("+" + code);
            }

            @Override
            public void onFail() {

            }
        });
        codePickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showMsgDialog(String msg) {
        // A newer message is dropped while one is already showing.
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
