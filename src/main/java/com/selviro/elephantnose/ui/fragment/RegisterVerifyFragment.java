/*
 * Second step of sign-up: it takes the user id and area code passed in its arguments, lets the
 * user request a verification code, then sends that code and a new password through the
 * activity-scoped UserViewModel. A successful code request disables the get-code button and starts
 * a 60-second countdown, and the countdown's finish enables the button again. Every Retrofit
 * callback checks that the fragment is still added before it touches the UI. Every error and the
 * success message go through one reused MsgDialogFragment, and closing the success dialog
 * navigates to the login screen.
 */
package com.selviro.elephantnose.ui.fragment;

import android.os.CountDownTimer;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.selviro.elephantnose.util.DebounceListener;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.ApiConstant;
import com.selviro.elephantnose.constant.ResponseCode;
import com.selviro.elephantnose.data.CommonResponse;
import com.selviro.elephantnose.databinding.FragmentRegisterVerifyBinding;
import com.selviro.elephantnose.ui.base.BaseFragment;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.viewmodel.UserViewModel;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.MultiLanguageUtils;
import com.selviro.lib.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 注册 输入验证码
 */
public class RegisterVerifyFragment extends BaseFragment<FragmentRegisterVerifyBinding> {
    /**
     * Read from the "user_id" and "area_id" arguments in initData and passed unchanged to both the
     * code request and the registration request.
     */
    private String userId, phoneCode;
    private UserViewModel viewModel;
    private MsgDialogFragment msgDialogFragment;
    /**
     * Runs 60,000 ms in total and ticks every 1,000 ms. It is created once per fragment, so each
     * successful code request restarts the same instance.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(1000 * 60L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 59,400 ms left shows as "59" followed by
            // the localized seconds text.
            String second = String.valueOf((int) (millisUntilFinished / 1000L));
            // The timer is only cancelled in onDestroy, so a tick can arrive after the view and
            // its binding are gone.
            if (null == binding) return;
            binding.tvGetCode.setText(second + getString(R.string.second));
        }

        @Override
        public void onFinish() {
            if (null == binding) return;
            // Lets the user ask for a new code and hides the tip that named the id the code was
            // sent to.
            binding.tvGetCode.setEnabled(true);
            binding.tvGetCode.setText(R.string.get_verification_code);
            binding.tvInputVerifyTip.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onDestroy() {
        // Stops the timer before the fragment is destroyed, so no later tick or finish callback
        // runs against it.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected FragmentRegisterVerifyBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentRegisterVerifyBinding.inflate(inflater, container, false);
    }

    private NavController getNavController() {
        // Resolves the controller from the fragment's root view, so it only works while that view
        // exists.
        return Navigation.findNavController(getView());
    }

    @Override
    protected void initView() {
        // Both password fields start masked, and the two preview checkboxes switch them later.
        binding.etUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        binding.etUserPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void initData() {
        // Without arguments this returns early, which also skips getting the view model below.
        if (null == getArguments()) return;
        userId = getArguments().getString("user_id");
        phoneCode = getArguments().getString("area_id");
        // Scoped to the activity, so every fragment of the same activity gets the same
        // UserViewModel instance.
        viewModel = new ViewModelProvider(requireActivity()).get(UserViewModel.class);
    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(v -> getNavController().navigateUp());

        binding.tvGetCode.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Sends the literal "1" as the third argument, where the password-reset screen
                // sends "2". The last argument is the language code that ApiConstant derives from
                // the app's current locale.
                viewModel.sendVerifyCode(
                        phoneCode,
                        userId,
                        String.valueOf(1),
                        String.valueOf(ApiConstant.getLanguageCode(MultiLanguageUtils.getAppLocale(getContext()))),
                        new Callback<CommonResponse>() {
                            @Override
                            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {

                                // The response can arrive after the view is destroyed or the
                                // fragment is detached, and the code below needs both the binding
                                // and a context.
                                if (null == binding || !isAdded()) return;

                                if (response.isSuccessful()) {
                                    CommonResponse res = response.body();

                                    LogUtil.info(TAG, "sendVerifyCode = " + res);

                                    // Only an errorCode of 0 counts as success. A missing body is
                                    // shown with code -1 and an empty message, for example
                                    // getCodeString(-1) + " 数据异常 -1 ".
                                    if (null == res || res.getErrorCode() != 0) {
                                        showMsgDialog(false, ResponseCode.getCodeString(requireContext(), (res == null ? -1 : res.getErrorCode())) + " 数据异常 " + (res == null ? -1 : res.getErrorCode()) + " " + (res == null ? "" : res.getMessage()));
                                        return;
                                    }

                                    // The button stays disabled until the countdown's onFinish
                                    // enables it again.
                                    binding.tvGetCode.setEnabled(false);
                                    binding.tvInputVerifyTip.setVisibility(View.VISIBLE);
                                    binding.tvInputVerifyTip.setText(getString(R.string.input_verify_tip, userId));
                                    countDownTimer.start();
                                } else {
                                    // The request reached the server but the HTTP status was not
                                    // 2xx, so the status code and reason phrase are shown.
                                    showMsgDialog(false, getString(R.string.get_verification_code) + getString(R.string.error) + " 请求失败 " + response.code() + " " + response.message());
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                                LogUtil.debug(TAG, "error = " + t.getMessage());
                                // A transport failure only needs an attached fragment, because the
                                // dialog is shown through the child fragment manager.
                                if (!isAdded()) return;
                                showMsgDialog(false, getString(R.string.get_verification_code) + getString(R.string.error) + " 请求异常 " + t.getMessage());
                            }
                        }
                );
            }
        });

        binding.cbPreview.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Ignores changes that were not made by a press, such as a programmatic setChecked, so
            // only the user's taps switch the masking.
            if (!buttonView.isPressed()) return;

            if (isChecked) {
                binding.etUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                binding.etUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            // Moves the cursor back to the end of the text after the input type changes.
            binding.etUserPassword.setSelection(binding.etUserPassword.getText().length());
        });

        binding.cbPreviewAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (!buttonView.isPressed()) return;

            if (isChecked) {
                binding.etUserPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                binding.etUserPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            binding.etUserPasswordAgain.setSelection(binding.etUserPasswordAgain.getText().length());
        });

        binding.btRegister.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                handleRegisterUser();
            }
        });

    }

    /**
     * 注册
     */
    private void handleRegisterUser() {
        // All three values are read when Register is tapped, not while the user types.
        String verifyCode = String.valueOf(binding.etVerifyCode.getText());
        String password = String.valueOf(binding.etUserPassword.getText());
        String passwordAgain = String.valueOf(binding.etUserPasswordAgain.getText());

        // The only rule for the code is a minimum length of 4, so "123" is rejected and any 4 or
        // more characters pass.
        if (StringUtil.isNullOrEmpty(verifyCode) || verifyCode.length() < 4) {
            showMsgDialog(false, getString(R.string.verification_code) + getString(R.string.format_error));
            return;
        }

        // The password must be non-empty, contain no spaces as StringUtil defines them, and have
        // at least 6 characters. For example, "ab 123" fails because of the space and "abc12"
        // fails on length.
        if (StringUtil.isNullOrEmpty(password) || StringUtil.isContainSpace(password) || password.length() < 6) {
            showMsgDialog(false, getString(R.string.password) + getString(R.string.format_error) + getString(R.string.password_format_error));
            return;
        }

        // Checked last, so a mismatch is only reported once the first password is already valid.
        if (!password.equals(passwordAgain)) {
            showMsgDialog(false, getString(R.string.password_inconsistent_tip));
            return;
        }

        // 发起注册
        viewModel.registerUser(
                phoneCode,
                userId,
                verifyCode,
                password,
                new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                        // This path shows dialogs and navigates but never touches the binding, so
                        // an isAdded check is enough.
                        if (!isAdded()) return;
                        if (response.isSuccessful()) {
                            CommonResponse commonResponse = response.body();

                            LogUtil.info(TAG, "registerUser commonResponse = " + commonResponse);

                            // Uses the same success rule as the code request: a non-null body with
                            // errorCode 0.
                            if (null == commonResponse || commonResponse.getErrorCode() != 0) {
                                showMsgDialog(false, ResponseCode.getCodeString(requireContext(), (commonResponse == null ? -1 : commonResponse.getErrorCode())) + " 数据异常 " + (commonResponse == null ? -1 : commonResponse.getErrorCode()) + " " + (commonResponse == null ? "" : commonResponse.getMessage()));
                                return;
                            }

                            // Confirm and cancel both lead to the login screen, so closing the
                            // dialog either way leaves this flow.
                            showMsgDialog(true, getString(R.string.sign_up_success), new MsgDialogFragment.OnDialogClick() {
                                @Override
                                public void onConfirm() {
                                    jumpLoginFragment();
                                }

                                @Override
                                public void onCancel() {
                                    jumpLoginFragment();
                                }
                            });
                        } else {
                            showMsgDialog(false, getString(R.string.sign_up_fail) + " 请求失败 " + response.code() + " " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                        if (!isAdded()) return;
                        showMsgDialog(false, getString(R.string.sign_up_fail) + " 请求异常 " + t.getMessage());
                    }
                }
        );
    }

    /**
     * 消息弹窗
     */
    private void showMsgDialog(boolean success, String msg) {
        // Shows a dialog with no click handler attached.
        showMsgDialog(success, msg, null);
    }

    /**
     * Reuses one dialog instance. The icon shows whether the message is a success or an error, and
     * the cancel button is always hidden.
     */
    private void showMsgDialog(boolean success, String msg, MsgDialogFragment.OnDialogClick onDialogClick) {
        if (msgDialogFragment == null)
            msgDialogFragment = new MsgDialogFragment();

        // If the dialog is already showing, the new message is dropped, which avoids adding the
        // same fragment twice.
        if (msgDialogFragment.isAdded()) return;

        msgDialogFragment.setIconResId(success ? R.drawable.ic_ok : R.drawable.ic_error);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(msg);

        if (onDialogClick != null) {
            msgDialogFragment.setOnDialogClick(onDialogClick);
        }

        // Uses the child fragment manager so the dialog belongs to this fragment.
        msgDialogFragment.show(getChildFragmentManager(), TAG);
    }

    /* 页面跳转 */
    private void jumpLoginFragment() {
        // Goes to login through the navigation graph's action from this screen.
        getNavController().navigate(R.id.action_registerVerifyFragment_to_loginFragment);
    }

}
