/*
 * Sign-in screen that turns the agreement tip into two tappable links, sets the default area code
 * from the app language, and wires the back, forgot-password, password-visibility, clear and login
 * controls. A login tap reads the three fields and requires a non-empty ID and password and a
 * ticked agreement box. It then hands the area code, ID and password to the activity-scoped
 * UserViewModel with a Retrofit callback. On success it opens the device list or a bridge target
 * and finishes the activity; any failure shows a single reused message dialog. The message dialog
 * and the area-code picker are created on first use and kept.
 */
package com.selviro.elephantnose.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.selviro.elephantnose.util.DebounceListener;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.ResponseCode;
import com.selviro.elephantnose.data.LoginResponse;
import com.selviro.elephantnose.databinding.FragmentLoginBinding;
import com.selviro.elephantnose.helper.ClawBridge;
import com.selviro.elephantnose.ui.DeviceListActivity;
import com.selviro.elephantnose.ui.WebActivity;
import com.selviro.elephantnose.ui.base.BaseFragment;
import com.selviro.elephantnose.ui.dialog.CodePickerDialogFragment;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.viewmodel.UserViewModel;
import com.selviro.lib.util.MultiLanguageUtils;
import com.selviro.lib.util.StringUtil;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends BaseFragment<FragmentLoginBinding> {

    /**
     * Obtained from the host activity's ViewModelProvider, so other fragments of that activity
     * that ask for UserViewModel get this same instance.
     */
    private UserViewModel viewModel;

    /**
     * Created on first use and then reused; while it is on screen, further messages are dropped
     * rather than queued.
     */
    private MsgDialogFragment msgDialogFragment;

    /**
     * Created on first use and reused by every later tap on the area code.
     */
    private CodePickerDialogFragment codePickerDialogFragment;

    @Override
    protected FragmentLoginBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentLoginBinding.inflate(inflater, container, false);
    }

    /**
     * Looks the controller up from the fragment's view, so it only works once that view exists, as
     * it does inside the click handlers below.
     */
    private NavController getNavController() {
        return Navigation.findNavController(getView());
    }

    @Override
    protected void initView() {
        // 初始化用户协议样式
        initAgreementStyle();

        binding.etUserId.setHint(getString(R.string.mobile_number_or_email));
        binding.etUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The default area code follows the app language: +86 for Chinese and +1 for any other
        // language.
        binding.tvPhoneCode.setText(MultiLanguageUtils.isChinese(requireContext()) ? "+86" : "+1");


        // For other languages the code is hidden with INVISIBLE, which keeps its layout space, and
        // the field asks for an email address; login still sends the hidden +1.
        if (!MultiLanguageUtils.isChinese(requireContext())) {
            binding.tvPhoneCode.setVisibility(View.INVISIBLE);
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
        binding.tvForgotPassword.setOnClickListener(v -> getNavController().navigate(R.id.action_loginFragment_to_retrievePasswordFragment));
        // The isPressed guard saves only changes made by a user tap; a checked state set from code
        // also fires this listener, but it is skipped.
        binding.cbAgreement.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            viewModel.saveAgreement(isChecked);
        });
        binding.cbPreview.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked) {
                binding.etUserPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                binding.etUserPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            // Changing the input type moves the cursor, so it is put back at the end of the
            // password.
            binding.etUserPassword.setSelection(binding.etUserPassword.getText().length());
        });
        binding.ivCancel.setOnClickListener(v -> binding.etUserId.setText(""));
        binding.btLogin.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                login();
            }
        });
        binding.tvPhoneCode.setOnClickListener(v -> showCodePickerDialog());
    }


    /**
     * Reads the ID, password and area code as text and checks them in order: an empty ID or
     * password shows an error dialog, and an unticked agreement box makes the box shake. A request
     * is sent only when both checks pass.
     */
    private void login() {
        String etUserId = String.valueOf(binding.etUserId.getText());
        String etPassword = String.valueOf(binding.etUserPassword.getText());
        String tvPhoneCode = String.valueOf(binding.tvPhoneCode.getText());

        if (StringUtil.isNullOrEmpty(etUserId) || StringUtil.isNullOrEmpty(etPassword)) {
            showMsgDialog(false, getString(R.string.error_10004));
            return;
        }


        if (!binding.cbAgreement.isChecked()) {
            jitterView(binding.cbAgreement);
            return;
        }

        // The callback may arrive after the fragment is detached, so each branch returns first
        // when isAdded is false, before any requireContext or dialog call.
        viewModel.login(tvPhoneCode, etUserId, etPassword, new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    LoginResponse loginResponse = response.body();
                    // A 2xx response still fails when the body is missing or its error code is
                    // non-zero; a missing body is reported as code -1, giving the text for -1
                    // followed by -1.
                    if (loginResponse == null || loginResponse.getErrorCode() != 0) {
                        showMsgDialog(false, ResponseCode.getCodeString(requireContext(), (loginResponse == null ? -1 : loginResponse.getErrorCode())) + " 数据异常 " + (loginResponse == null ? -1 : loginResponse.getErrorCode()));
                    } else {
                        jumpDeviceListActivity();
                    }
                } else {
                    // A non-2xx status builds its message from the sign-in and error labels, fixed
                    // text, then the HTTP code and reason, for example 500 followed by its reason
                    // text.
                    showMsgDialog(false, getString(R.string.sign_in) + getString(R.string.error) + " 请求失败 " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // Reached when no response arrives at all, such as a network error; the exception
                // message is appended.
                showMsgDialog(false, getString(R.string.sign_in) + getString(R.string.error) + " 请求异常 " + t.getMessage());
            }
        });
    }

    /**
     * Formats the agreement tip with both link names inserted, finds each name with indexOf, and
     * gives that range a click span, an underline and the primary colour. For example, a
     * 14-character privacy name starting at index 9 gets spans over 9 to 23. Both names must occur
     * in the formatted text: a missing one yields -1 and a range that setSpan rejects.
     */
    private void initAgreementStyle() {
        String privacyPolicy = getString(R.string.privacy_policy);
        String userAgreement = getString(R.string.user_agreement);

        String agreementText = getString(R.string.agreement_tip, privacyPolicy, userAgreement);
        int privacyPolicyStart = agreementText.indexOf(privacyPolicy);
        int privacyPolicyEnd = privacyPolicyStart + privacyPolicy.length();
        int userAgreementStart = agreementText.indexOf(userAgreement);
        int userAgreementEnd = userAgreementStart + userAgreement.length();


        SpannableString spannableString = new SpannableString(agreementText);


        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //隐私协议
                jumpPrivacyPolicy();
            }
        }, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //用户协议
                jumpUserAgreement();
            }
        }, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        spannableString.setSpan(new UnderlineSpan(), privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(requireContext().getColor(R.color.primary_color)), privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(requireContext().getColor(R.color.primary_color)), userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        binding.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvAgreement.setText(spannableString);
    }

    /**
     * Opens WebActivity with title and url extras. A Chinese app locale gets the page with an
     * added lang query parameter; any other language gets the plain page.
     */
    private void jumpPrivacyPolicy() {
        Intent intent = new Intent(requireContext(), WebActivity.class);
        intent.putExtra("title", getString(R.string.privacy_policy));
        Locale locale = MultiLanguageUtils.getAppLocale(requireContext());
        if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            intent.putExtra("url", "http://app.vendor.example/index.php/home/web/privacy?lang=1");
        } else {
            intent.putExtra("url", "http://app.vendor.example/index.php/home/web/privacy");
        }
        startActivity(intent);
    }

    /**
     * Works like jumpPrivacyPolicy, but opens the service agreement page and uses its own title.
     */
    private void jumpUserAgreement() {
        Intent intent = new Intent(requireContext(), WebActivity.class);
        intent.putExtra("title", getString(R.string.user_agreement));
        Locale locale = MultiLanguageUtils.getAppLocale(requireContext());
        if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            intent.putExtra("url", "http://app.vendor.example/index.php/home/web/serviceAgree?lang=1");
        } else {
            intent.putExtra("url", "http://app.vendor.example/index.php/home/web/serviceAgree");
        }
        startActivity(intent);
    }

    private void showMsgDialog(boolean isSuccess, String msg) {
        showMsgDialog(isSuccess, msg, null);
    }

    /**
     * Uses the one cached dialog and returns without showing it if it is already on screen or this
     * fragment is detached. isSuccess picks the ok or error icon, and the cancel button is always
     * hidden. A callback is set only when one is passed, so a callback from an earlier call stays
     * attached.
     */
    private void showMsgDialog(boolean isSuccess, String msg, MsgDialogFragment.OnDialogClick callback) {
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        if (msgDialogFragment.isAdded() || !isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(isSuccess ? R.drawable.ic_ok : R.drawable.ic_error);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(msg);
        if (callback != null) {
            msgDialogFragment.setOnDialogClick(callback);
        }
        msgDialogFragment.show(getChildFragmentManager(), TAG);
    }

    /**
     * When the launching intent carries xbz_return_to_claw set to true, ClawBridge builds the next
     * intent from that same intent; otherwise the device list opens. Both paths finish the host
     * activity, so Back does not return to login.
     */
    private void jumpDeviceListActivity() {
        if (requireActivity().getIntent().getBooleanExtra("xbz_return_to_claw", false)) {
            startActivity(ClawBridge.entryIntent(requireContext(), requireActivity().getIntent()));
            requireActivity().finish();
        } else {
            Intent intent = new Intent(getContext(), DeviceListActivity.class);
            startActivity(intent);
            requireActivity().finish();
        }
    }

    // 让视图抖动
    private void jitterView(View view) {
        // CycleInterpolator(4) makes the 0-to-8 offset swing four times in 300 ms, one swing every
        // 75 ms, through -8 and 8 and back to 0 at the end.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X.getName(), 0, 8);
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new CycleInterpolator(4));
        objectAnimator.start();
    }

    /**
     * Returns if the picker is already showing. The callback is set again on every call and writes
     * the chosen code with a + prefix, so 44 becomes +44; onFail leaves the current code
     * unchanged.
     */
    private void showCodePickerDialog() {
        if (codePickerDialogFragment == null) {
            codePickerDialogFragment = new CodePickerDialogFragment();
        }

        if (codePickerDialogFragment.isAdded()) {
            return;
        }
        codePickerDialogFragment.setCallBack(new CodePickerDialogFragment.ICodeCallBack() {
            @Override
            public void onResult(String phoneCode) {
                binding.tvPhoneCode.setText("+" + phoneCode);
            }

            @Override
            public void onFail() {

            }
        });
        codePickerDialogFragment.show(getChildFragmentManager(), TAG);
    }

}
