/*
 * Password-reset screen: the user picks an area code, types a phone number or email, requests a
 * verification code, then submits the code and a new password entered twice. It follows the same
 * pattern as the sign-up verification screen: an activity-scoped UserViewModel makes the Retrofit
 * calls, a 60-second CountDownTimer throttles code requests, and one reused MsgDialogFragment
 * shows the results. Unlike that screen, the id and area code are read from the views each time
 * they are needed, so changes in the picker apply to the next request. The area-code label depends
 * on whether the app locale is Chinese, and a successful reset pops back to the previous
 * destination.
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
import com.selviro.elephantnose.databinding.FragmentRetrievePasswordBinding;
import com.selviro.elephantnose.ui.base.BaseFragment;
import com.selviro.elephantnose.ui.dialog.CodePickerDialogFragment;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.viewmodel.UserViewModel;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.MultiLanguageUtils;
import com.selviro.lib.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 找回密码
 */
public class RetrievePasswordFragment extends BaseFragment<FragmentRetrievePasswordBinding> {
    /**
     * Obtained in initData from the activity, so it is the same instance other fragments of that
     * activity use.
     */
    private UserViewModel viewModel;
    private MsgDialogFragment msgDialogFragment;
    /**
     * Created on first use and then reused for every later opening of the picker.
     */
    private CodePickerDialogFragment codePickerDialogFragment;
    /**
     * Same 60,000 ms countdown with 1,000 ms ticks as on sign-up. There is no tip text to hide
     * when it finishes.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(1000 * 60L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds, so 12,700 ms left shows as "12".
            String second = String.valueOf((int) (millisUntilFinished / 1000L));
            // The timer lives until onDestroy, so the binding may already be gone when it ticks.
            if (null == binding) return;
            binding.tvGetCode.setText(second + getString(R.string.second));
        }

        @Override
        public void onFinish() {
            if (null == binding) return;
            binding.tvGetCode.setEnabled(true);
            binding.tvGetCode.setText(R.string.get_verification_code);
        }
    };

    @Override
    public void onDestroy() {
        // Cancels before the fragment is destroyed so no callback runs against it afterwards.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected FragmentRetrievePasswordBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentRetrievePasswordBinding.inflate(inflater, container, false);
    }

    private NavController getNavController() {
        // Only valid while the fragment has a view.
        return Navigation.findNavController(getView());
    }

    @Override
    protected void initView() {
        binding.etUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        binding.etUserPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Sets the default area code: "+86" when the locale is Chinese and "+1" otherwise.
        binding.tvPhoneCode.setText(MultiLanguageUtils.isChinese(requireContext()) ? "+86" : "+1");

        // For a non-Chinese locale the label is hidden and the field asks for an email. The hidden
        // label still holds "+1", and that value is sent with both requests.
        if (!MultiLanguageUtils.isChinese(requireContext())) {
            binding.tvPhoneCode.setVisibility(View.GONE);
            binding.etUserId.setHint(getString(R.string.email));
        }
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(requireActivity()).get(UserViewModel.class);
    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(v -> getNavController().navigateUp());

        binding.tvGetCode.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Read at click time, so the request uses whatever the picker last set, including
                // the leading "+".
                String phoneCode = String.valueOf(binding.tvPhoneCode.getText());
                String userId = String.valueOf(binding.etUserId.getText());

                // The only check before requesting a code is that the id is non-empty. Its format
                // is not checked.
                if (StringUtil.isNullOrEmpty(userId)) {
                    showMsgDialog(false, getString(R.string.please_input_phone_or_email));
                    return;
                }

                viewModel.sendVerifyCode(
                        phoneCode,
                        userId,
                        String.valueOf(2),
                        String.valueOf(ApiConstant.getLanguageCode(MultiLanguageUtils.getAppLocale(getContext()))),
                        new Callback<CommonResponse>() {
                            @Override
                            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {

                                // The response may arrive after the view or the fragment is gone.
                                if (null == binding || !isAdded()) return;

                                if (response.isSuccessful()) {
                                    CommonResponse res = response.body();

                                    LogUtil.info(TAG, "sendVerifyCode = " + res);

                                    // Only a non-null body with errorCode 0 counts as success.
                                    // Otherwise the dialog shows code -1 and an empty message for
                                    // a missing body.
                                    if (null == res || res.getErrorCode() != 0) {
                                        showMsgDialog(false, ResponseCode.getCodeString(requireContext(), (res == null ? -1 : res.getErrorCode())) + " 数据异常 " + (res == null ? -1 : res.getErrorCode()) + " " + (res == null ? "" : res.getMessage()));
                                        return;
                                    }

                                    // The button stays disabled until the countdown's onFinish
                                    // enables it again.
                                    binding.tvGetCode.setEnabled(false);
                                    countDownTimer.start();
                                } else {
                                    // The HTTP status was not 2xx, so the status code and reason
                                    // phrase are shown.
                                    showMsgDialog(false, getString(R.string.get_verification_code) + getString(R.string.error) + " 请求失败 " + response.code() + " " + response.message());
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                                // Only a dialog is shown here, so being attached is the only
                                // requirement.
                                if (!isAdded()) return;
                                showMsgDialog(false, getString(R.string.get_verification_code) + getString(R.string.error) + " 请求异常 " + t.getMessage());
                            }
                        }
                );
            }
        });

        binding.cbPreview.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Reacts only to changes the user pressed, not to programmatic ones.
            if (!buttonView.isPressed()) return;

            if (isChecked) {
                binding.etUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                binding.etUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            // Puts the cursor back at the end of the text after the input type changes.
            binding.etUserPassword.setSelection(binding.etUserPassword.getText().length());
        });

        binding.cbPreviewAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (!buttonView.isPressed()) return;

            if (isChecked) {
                binding.etUserPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                binding.etUserPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            // Same cursor handling for the confirmation field.
            binding.etUserPasswordAgain.setSelection(binding.etUserPasswordAgain.getText().length());
        });

        binding.btRetrievePassword.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                handleResetPassword();
            }
        });

        // Lets the user replace the default area code.
        binding.tvPhoneCode.setOnClickListener(v -> showCodePickerDialog());
    }

    /**
     * 重置密码
     */
    private void handleResetPassword() {
        // All five values are read when the reset button is tapped.
        String phoneCode = String.valueOf(binding.tvPhoneCode.getText());
        String userId = String.valueOf(binding.etUserId.getText());
        String verifyCode = String.valueOf(binding.etVerifyCode.getText());
        String password = String.valueOf(binding.etUserPassword.getText());
        String passwordAgain = String.valueOf(binding.etUserPasswordAgain.getText());

        // Checks run in order: the code needs at least 4 characters, then the password format,
        // then the match. The first failure shows one dialog and stops.
        if (StringUtil.isNullOrEmpty(verifyCode) || verifyCode.length() < 4) {
            showMsgDialog(false, getString(R.string.verification_code) + getString(R.string.format_error));
            return;
        }

        // The password must be non-empty, have no spaces and be at least 6 characters, so "12345"
        // and "123 456" are both rejected.
        if (StringUtil.isNullOrEmpty(password) || StringUtil.isContainSpace(password) || password.length() < 6) {
            showMsgDialog(false, getString(R.string.password) + getString(R.string.format_error) + getString(R.string.password_format_error));
            return;
        }

        if (!password.equals(passwordAgain)) {
            showMsgDialog(false, getString(R.string.password_inconsistent_tip));
            return;
        }

        // Unlike registration, this request also sends the confirmation password.
        viewModel.resetPassword(phoneCode, userId, verifyCode, password, passwordAgain,
                new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                        // Only dialogs and navigation follow, so no binding check is needed.
                        if (!isAdded()) return;
                        if (response.isSuccessful()) {
                            CommonResponse commonResponse = response.body();

                            if (null == commonResponse || commonResponse.getErrorCode() != 0) {
                                showMsgDialog(false, ResponseCode.getCodeString(requireContext(), (commonResponse == null ? -1 : commonResponse.getErrorCode())) + " 数据异常 " + (commonResponse == null ? -1 : commonResponse.getErrorCode()) + " " + (commonResponse == null ? "" : commonResponse.getMessage()));
                                return;
                            }

                            // Confirm and cancel both leave the screen in the same way.
                            showMsgDialog(true, getString(R.string.retrieve_password_success), new MsgDialogFragment.OnDialogClick() {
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
                            // The HTTP status was not 2xx, so the status code and reason phrase
                            // are shown.
                            showMsgDialog(false, getString(R.string.retrieve_password) + getString(R.string.error) + " 请求失败 " + response.code() + " " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                        if (!isAdded()) return;
                        showMsgDialog(false, getString(R.string.retrieve_password) + getString(R.string.error) + " 请求异常 " + t.getMessage());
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
     * Uses one dialog instance with the cancel button always hidden. The icon depends on the
     * success flag.
     */
    private void showMsgDialog(boolean success, String msg, MsgDialogFragment.OnDialogClick onDialogClick) {
        if (msgDialogFragment == null)
            msgDialogFragment = new MsgDialogFragment();

        // Drops the message while the dialog is already showing, so the same fragment is never
        // added twice.
        if (msgDialogFragment.isAdded()) return;

        msgDialogFragment.setIconResId(success ? R.drawable.ic_ok : R.drawable.ic_error);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(msg);

        if (onDialogClick != null) {
            msgDialogFragment.setOnDialogClick(onDialogClick);
        }

        msgDialogFragment.show(getChildFragmentManager(), TAG);
    }

    /**
     * 页面跳转
     */
    private void jumpLoginFragment() {
        // Pops back to whatever destination opened this screen, instead of following a fixed
        // action.
        getNavController().navigateUp();
    }

    /**
     * If the picker is already showing, the tap is ignored.
     */
    private void showCodePickerDialog() {
        if (codePickerDialogFragment == null)
            codePickerDialogFragment = new CodePickerDialogFragment();

        if (codePickerDialogFragment.isAdded()) return;

        codePickerDialogFragment.setCallBack(new CodePickerDialogFragment.ICodeCallBack() {
            @Override
            public void onResult(String code) {
                // The picker returns the code without a plus sign, so "44" becomes "+44" on the
                // label, and handleResetPassword and the get-code click both read it back from
                // there.
                binding.tvPhoneCode.setText("+" + code);
            }

            @Override
            public void onFail() {
            }
        });

        // Shown through the child fragment manager, so it belongs to this fragment.
        codePickerDialogFragment.show(getChildFragmentManager(), TAG);
    }

}
