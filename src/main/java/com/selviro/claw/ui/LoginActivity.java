/*
 * Signs a user in with a phone number or email plus a password, or through WeChat, and then opens
 * the next screen. When redirectBeforeInit keeps this page, initView, initData and initListener
 * set up the form. The login button's enabled state is recomputed from both text fields and from
 * the progress indicator. A password login sends errors to a Retrofit callback and ends through a
 * separate success action. A WeChat login goes through ThirdLoginManager's callback and then a
 * server-side third-party login. Both paths end in jumpAfterLogin, which may forward the
 * target_intent extra before finishing.
 */
package com.selviro.claw.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.data.response.LoginResponse;
import com.selviro.claw.data.response.ResponseCode;
import com.selviro.claw.databinding.ActivityClawLoginBinding;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.manager.ThirdLoginManager;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.dialog.LoadingDialogFragment;
import com.selviro.claw.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.ActivityUtil;
import com.selviro.claw.utils.AnimUtil;
import com.selviro.claw.utils.ClawErrorText;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.MultiLanguageUtil;
import com.selviro.claw.utils.StringUtil;
import com.selviro.claw.utils.ToastUtil;
import com.selviro.claw.viewmodel.UserViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Phone/email and password login page, with optional WeChat login.
 */
public class LoginActivity extends BaseActivity<ActivityClawLoginBinding> {
    /**
     * Set in initView from the current language. It only picks between phone-or-email and
     * email-only wording in the hint and messages; validation accepts a phone number in either
     * language.
     */
    private boolean isChinese;
    private UserViewModel viewModel;

    /**
     * Created once and reused; the isAdded checks in showLoadingDialog and hideLoadingDialog keep
     * it from being shown twice or dismissed when absent.
     */
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    /**
     * Created on the first message and reused after that.
     */
    private MsgDialogFragment msgDialogFragment;

    /**
     * initData re-reads this from the is_auto_jump_ai extra with the same default of true. When it
     * is false, a successful login only finishes this page.
     */
    private boolean isAutoJumpAi = true;
    /**
     * Optional intent from the target_intent extra. It is started after login only when it
     * resolves to an activity in this app's own package.
     */
    private Intent targetIntent;

    /**
     * Posts ThirdLoginManager callback work to the main looper, where the view and dialog calls
     * run.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns false to keep this built-in page when FeatureClaw allows it. Otherwise it passes the
     * same target_intent extra into FeatureClaw's login intent, starts that intent with
     * FLAG_ACTIVITY_CLEAR_TOP, finishes this activity and returns true.
     */
    @Override
    protected boolean redirectBeforeInit() {
        FeatureClaw featureClaw = FeatureClaw.getInstance();
        if (featureClaw.isBuiltInLoginAllowed()) {
            return false;
        }

        Intent targetIntent;
        // The typed getParcelableExtra overload exists from API 33; older releases need the
        // untyped form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            targetIntent = getIntent().getParcelableExtra("target_intent", Intent.class);
        } else {
            targetIntent = getIntent().getParcelableExtra("target_intent");
        }

        startActivity(featureClaw.createClawLoginIntent(this, targetIntent)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        return true;
    }

    @Override
    protected ActivityClawLoginBinding getViewBinding() {
        return ActivityClawLoginBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        isChinese = MultiLanguageUtil.isChinese(this);

        // The phone code is fixed at +86 and its selector row is hidden, yet login still sends
        // this text as the phone code.
        binding.tvPhoneCode.setText("+86");
        binding.llPhoneCode.setVisibility(View.GONE);
        binding.tvUserId.setHint(isChinese ? getString(R.string.ysclaw_please_input_phone_or_email) : getString(R.string.ysclaw_please_input_email));

        initRegisterText();
        checkLoginEnable();
    }

    /**
     * Builds the no-account prompt, a space and the register text, and colours only the register
     * part. start comes from indexOf, so the first occurrence is coloured. For example, a
     * 10-character prompt and an 8-character register text give start 11 and end 19.
     */
    private void initRegisterText() {
        String registerText = getString(R.string.ysclaw_to_register);
        String message = getString(R.string.ysclaw_no_account) + " " + registerText;
        int start = message.indexOf(registerText);
        int end = start + registerText.length();

        Spannable spannable = new SpannableString(message);
        spannable.setSpan(new ForegroundColorSpan(getColor(R.color.claw_primary_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tvRegister.setText(spannable);
    }

    /**
     * Reads the launch extras and gets the UserViewModel scoped to this activity. The WeChat
     * button is visible, and initWeChat is called, only when both the app id and the app secret in
     * SettingsManager are non-empty.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        isAutoJumpAi = intent.getBooleanExtra("is_auto_jump_ai", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            targetIntent = intent.getParcelableExtra("target_intent", Intent.class);
        } else {
            targetIntent = intent.getParcelableExtra("target_intent");
        }

        viewModel = new ViewModelProvider(this).get(UserViewModel.class);

        String appId = SettingsManager.getInstance().getWeChatAppId();
        String appSecret = SettingsManager.getInstance().getWeChatAppSecret();
        boolean hasWechatConfig = !StringUtil.isNullOrEmpty(appId) && !StringUtil.isNullOrEmpty(appSecret);
        binding.llWechat.setVisibility(hasWechatConfig ? View.VISIBLE : View.GONE);

        if (hasWechatConfig) {
            ThirdLoginManager.getInstance().initWeChat(this, appId, appSecret);
        }
    }

    @Override
    protected void initListener() {
        binding.tvLogin.setOnClickListener(v -> login());
        binding.tvRegister.setOnClickListener(v -> {
            Intent intent = new Intent(this, RegisterActivity.class);
            // Forwards is_auto_jump_ai to the register page; target_intent is not forwarded.
            intent.putExtra("is_auto_jump_ai", isAutoJumpAi);
            startActivity(intent);
        });
        binding.tvForgetPassword.setOnClickListener(v -> ActivityUtil.jump(this, RetrievePasswordActivity.class));
        binding.llWechat.setOnClickListener(v -> wechatLogin());

        binding.cbPasswordPreview.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Ignores check changes not made by touching the box, such as programmatic setChecked
            // calls.
            if (!buttonView.isPressed()) return;
            if (isChecked) {
                binding.tvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                binding.tvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Puts the cursor back at the end of the text after the input type changes.
            binding.tvPassword.setSelection(binding.tvPassword.getText().length());
        });

        // Shared by both fields, so every edit in either field rechecks whether login can be
        // enabled.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkLoginEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        binding.tvUserId.addTextChangedListener(textWatcher);
        binding.tvPassword.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A WeChat start time above zero that is more than 500 ms old when this page resumes is
        // treated as a cancelled WeChat login. The time is cleared and the loading dialog is
        // hidden. For example, a start at t=1000 and a resume at t=1300 gives 300 ms and is
        // ignored.
        if (binding != null && ThirdLoginManager.getInstance().getWechatLoginStartTime() > 0
                && System.currentTimeMillis() - ThirdLoginManager.getInstance().getWechatLoginStartTime() > 500L) {
            ThirdLoginManager.getInstance().resetWechatLoginStartTime();
            onWechatLoginCanceled();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the WeChat start time and unregisters the callback added in wechatLogin, so it
        // does not stay registered with ThirdLoginManager after this page is gone.
        if (binding != null) {
            ThirdLoginManager.getInstance().resetWechatLoginStartTime();
            ThirdLoginManager.getInstance().removeThirdLoginCallback(thirdLoginCallback);
        }
        super.onDestroy();
    }

    private void onWechatLoginCanceled() {
        hideLoadingDialog();
    }

    /**
     * Requires a checked agreement box and an installed WeChat. The callback is registered before
     * the login starts, so a result cannot arrive before anything is listening. If weChatLogin
     * returns false, a failure message is shown without the loading dialog.
     */
    private void wechatLogin() {
        if (!binding.cbUserAgreeCheck.isChecked()) {
            AnimUtil.jitterView(binding.cbUserAgreeCheck);
            ToastUtil.showToast(this, getString(R.string.ysclaw_agree_policy_tip));
            return;
        }

        if (!ThirdLoginManager.getInstance().isWeChatInstalled()) {
            ToastUtil.showToast(this, getString(R.string.ysclaw_wechat_not_install));
            return;
        }

        ThirdLoginManager.getInstance().addThirdLoginCallback(thirdLoginCallback);
        if (ThirdLoginManager.getInstance().weChatLogin()) {
            showLoadingDialog();
        } else {
            showMsgDialog(getString(R.string.ysclaw_login_fail));
        }
    }

    private void checkLoginEnable() {
        // isShown is true only if the indicator and all its ancestors are visible, so the button
        // stays disabled while a password login is running.
        boolean enable = binding.tvUserId.getText().length() > 0
                && binding.tvPassword.getText().length() > 0
                && !binding.progressLogin.isShown();
        binding.tvLogin.setEnabled(enable);
        // A disabled button is drawn at 55% opacity.
        binding.tvLogin.setAlpha(enable ? 1f : 0.55f);
    }

    /**
     * Checks, in order, a non-empty trimmed id, the id format and the agreement box; the first
     * failure shows a message and stops. Only the id is trimmed, and the password is sent as
     * typed.
     */
    private void login() {
        String userId = String.valueOf(binding.tvUserId.getText()).trim();
        String password = String.valueOf(binding.tvPassword.getText());
        String phoneCode = String.valueOf(binding.tvPhoneCode.getText());

        if (StringUtil.isNullOrEmpty(userId)) {
            showMsgDialog(isChinese ? getString(R.string.ysclaw_please_input_phone_or_email) : getString(R.string.ysclaw_please_input_email));
            return;
        }

        String emailRegex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        String phoneRegex = "^\\d{11}$";
        if (!StringUtil.isMatch(userId, emailRegex) && !StringUtil.isMatch(userId, phoneRegex)) {
            showMsgDialog(isChinese ? getString(R.string.ysclaw_phone_or_email_format_error) : getString(R.string.ysclaw_email_format_error));
            return;
        }

        if (!binding.cbUserAgreeCheck.isChecked()) {
            AnimUtil.jitterView(binding.cbUserAgreeCheck);
            ToastUtil.showToast(this, getString(R.string.ysclaw_agree_policy_tip));
            return;
        }

        // Showing the progress indicator also disables the button through checkLoginEnable, which
        // blocks a second submission until a result arrives.
        setLoading(true);

        // User type 1 is sent as a string; the WeChat path sends the same value.
        String userType = String.valueOf(1);
        viewModel.login(userType, phoneCode, userId, password, new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    LoginResponse body = response.body();
                    // On a success code the loading state is left as it is. Clearing it and
                    // navigating are left to the action passed as the last argument to
                    // viewModel.login.
                    if (body != null && ResponseCode.isSuccess(body.getErrorCode())) {
                        return;
                    }
                    setLoading(false);
                    // A missing body is reported with code -1.
                    int errorCode = body == null ? -1 : body.getErrorCode();
                    showMsgDialog(ClawErrorText.format(LoginActivity.this, errorCode));
                } else {
                    setLoading(false);
                    // A response outside the 2xx range is reported by its HTTP status code.
                    showMsgDialog(ClawErrorText.format(LoginActivity.this, response.code()));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                setLoading(false);
                showMsgDialog(ClawErrorText.format(LoginActivity.this, t));
            }
        }, () -> {
            // Success action given to viewModel.login: it ends the loading state and leaves the
            // page.
            setLoading(false);
            jumpAfterLogin();
        });
    }

    /**
     * Sends the WeChat open id, nickname and icon to the server as a third-party login. Unlike
     * login, it does not touch the progress indicator; the WeChat callback hides the loading
     * dialog just before calling this.
     */
    private void thirdLogin(String openId, String userType, String nickName, String iconUrl) {
        viewModel.thirdLogin(openId, userType, nickName, iconUrl, new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    LoginResponse body = response.body();
                    if (body != null && ResponseCode.isSuccess(body.getErrorCode())) {
                        jumpAfterLogin();
                        return;
                    }
                    int errorCode = body == null ? -1 : body.getErrorCode();
                    showMsgDialog(ClawErrorText.format(LoginActivity.this, errorCode));
                } else {
                    showMsgDialog(ClawErrorText.format(LoginActivity.this, response.code()));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                showMsgDialog(ClawErrorText.format(LoginActivity.this, t));
            }
        });
    }

    /**
     * Always finishes this page. With auto-jump on, it first starts either the target intent, if
     * it belongs to this app, or the home screen.
     */
    private void jumpAfterLogin() {
        if (isAutoJumpAi) {
            if (targetIntent != null && isOwnActivity(targetIntent)) {
                // URI grant flags are removed before the supplied intent is relaunched, so
                // starting it does not hand on URI access through this activity.
                targetIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                startActivity(targetIntent);
            } else {
                startActivity(new Intent(this, ClawHomeActivity.class));
            }
        }
        finish();
    }

    /**
     * An intent counts as own only when the package manager resolves it and the resolved
     * component's package equals this app's. An unresolvable intent therefore falls back to the
     * home screen.
     */
    private boolean isOwnActivity(Intent intent) {
        ComponentName component = intent.resolveActivity(getPackageManager());
        return component != null && getPackageName().equals(component.getPackageName());
    }

    /**
     * Visibility must change before checkLoginEnable runs, because that method reads the
     * indicator's visibility to decide the button state.
     */
    private void setLoading(boolean loading) {
        binding.progressLogin.setVisibility(loading ? View.VISIBLE : View.GONE);
        binding.tvLogin.setText(loading ? R.string.ysclaw_logging_in : R.string.ysclaw_login);
        checkLoginEnable();
    }

    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) return;
        // Not cancelable by the user; hideLoadingDialog dismisses it.
        loadingDialogFragment.setCancelable(false);
        loadingDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void hideLoadingDialog() {
        if (!loadingDialogFragment.isAdded()) return;
        loadingDialogFragment.dismiss();
    }

    private void showMsgDialog(String errorMsg) {
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        // The message is dropped, not queued, when a message dialog is already showing or when the
        // base class's isVisible flag is false.
        if (!msgDialogFragment.isAdded() && isVisible) {
            msgDialogFragment.setTitle(getString(R.string.ysclaw_tip));
            msgDialogFragment.setMsg(errorMsg);
            msgDialogFragment.setShowCancel(false);
            msgDialogFragment.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Only WeChat successes are handled. They are posted to the main thread, hide the loading
     * dialog and start the server-side login. Failures of any type wait 500 ms, the same window
     * onResume uses, before hiding the dialog and showing the error.
     */
    private final ThirdLoginManager.ThirdLoginCallback thirdLoginCallback = new ThirdLoginManager.ThirdLoginCallback() {
        @Override
        public void onSuccess(ThirdLoginManager.ThirdLoginType loginType, ThirdLoginManager.ThirdUserInfo thirdUserInfo) {
            LogUtil.debug(TAG, "thirdLoginCallback onSuccess " + loginType + " " + thirdUserInfo);
            if (loginType == ThirdLoginManager.ThirdLoginType.WECHAT) {
                mainHandler.post(() -> {
                    hideLoadingDialog();
                    thirdLogin(thirdUserInfo.getOpenId(), String.valueOf(1),
                            thirdUserInfo.getNickName(), thirdUserInfo.getIconUrl());
                });
            }
        }

        @Override
        public void onFail(ThirdLoginManager.ThirdLoginType loginType, String errorMsg) {
            LogUtil.debug(TAG, "thirdLoginCallback onFail " + loginType + " " + errorMsg);
            mainHandler.postDelayed(() -> {
                hideLoadingDialog();
                showMsgDialog(ClawErrorText.formatDetail(LoginActivity.this, errorMsg));
            }, 500);
        }
    };
}
