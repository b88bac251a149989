/*
 * First registration step: it turns the agreement tip into two links, sets a default area code
 * from the app language, and checks the entered ID before moving on. A Next tap needs a ticked
 * agreement box and an ID that is either eleven digits or an email address. It then passes the ID
 * and the displayed area code to the verify destination as navigation arguments. Failures shake
 * the checkbox or show one reused error dialog, and the area-code picker is likewise created once
 * and kept.
 */
package com.selviro.elephantnose.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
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

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.databinding.FragmentRegisterBinding;
import com.selviro.elephantnose.ui.WebActivity;
import com.selviro.elephantnose.ui.base.BaseFragment;
import com.selviro.elephantnose.ui.dialog.CodePickerDialogFragment;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.viewmodel.UserViewModel;
import com.selviro.lib.util.MultiLanguageUtils;
import com.selviro.lib.util.StringUtil;

import java.util.Locale;

public class RegisterFragment extends BaseFragment<FragmentRegisterBinding> {

    /**
     * Scoped to the host activity; here it is used only to store the agreement choice.
     */
    private UserViewModel viewModel;

    private MsgDialogFragment msgDialogFragment;

    private CodePickerDialogFragment codePickerDialogFragment;

    @Override
    protected FragmentRegisterBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentRegisterBinding.inflate(inflater, container, false);
    }

    private NavController getNavController() {
        return Navigation.findNavController(getView());
    }

    @Override
    protected void initView() {
        // 初始化用户协议样式
        initAgreementStyle();
        binding.tvPhoneCode.setText(MultiLanguageUtils.isChinese(requireContext()) ? "+86" : "+1");
        // For other languages the area code is removed from the layout with GONE and the field
        // asks for an email address, yet Next still sends the hidden +1 as area_id.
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
        // The agreement check runs before the format check, so an unticked box shakes even when
        // the ID is malformed.
        binding.btNext.setOnClickListener(v -> {
            if (!binding.cbAgreement.isChecked()) {
                jitterView(binding.cbAgreement);
                return;
            }
            String tvPhoneCode = String.valueOf(binding.tvPhoneCode.getText());
            String userId = String.valueOf(binding.etUserId.getText());

            String userRegexPhone = "^\\d{11}$";
            String userRegexEmail = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
            if (!StringUtil.isMatch(userId, userRegexPhone)
                    && !StringUtil.isMatch(userId, userRegexEmail)) {
                showMsgDialog(getString(R.string.mobile_number_or_email) + getString(R.string.format_error));
                return;
            }

            // The destination receives these under the keys user_id and area_id; area_id is the
            // displayed text with its + prefix, for example +86.
            Bundle bundle = new Bundle();
            bundle.putString("user_id", userId);
            bundle.putString("area_id", tvPhoneCode);
            getNavController().navigate(R.id.action_registerFragment_to_registerVerifyFragment, bundle);
        });
        // Only a user tap is saved; a checked state set from code reaches this listener with
        // isPressed false and is ignored.
        binding.cbAgreement.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            viewModel.saveAgreement(isChecked);
        });
        binding.tvPhoneCode.setOnClickListener(v -> showCodePickerDialog());
        binding.ivCancel.setOnClickListener(v -> binding.etUserId.setText(""));
    }

    /**
     * Chinese app locale adds a lang query parameter to the privacy page URL; other languages get
     * the plain page.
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
     * Same choice as jumpPrivacyPolicy, but for the service agreement page and title.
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

    /**
     * Always shows the error icon and no cancel button; returns without showing while the one
     * reused dialog is already on screen.
     */
    private void showMsgDialog(String msg) {
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(R.drawable.ic_error);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.show(getChildFragmentManager(), TAG);
    }

    // 让视图抖动
    private void jitterView(View view) {
        // Over 300 ms the four interpolator cycles swing the view between -8 and 8 along x, 75 ms
        // per cycle, and it ends back at 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X.getName(), 0, 8);
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new CycleInterpolator(4));
        objectAnimator.start();
    }

    /**
     * Each link name is found by indexOf in the formatted tip and gets click, underline and colour
     * spans. For example, a name of length 12 at index 20 is styled from 20 to 32. Both names must
     * occur in the text, or indexOf gives -1 and setSpan rejects the range.
     */
    private void initAgreementStyle() {
        // 获取用户协议的文本内容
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
                // 点击事件
                jumpPrivacyPolicy();
            }
        }, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 点击事件
                jumpUserAgreement();
            }
        }, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new UnderlineSpan(), privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(requireContext().getColor(R.color.primary_color)), privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new UnderlineSpan(), userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(requireContext().getColor(R.color.primary_color)), userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what passes taps on the text to the two ClickableSpans.
        binding.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvAgreement.setText(spannableString);
    }

    /**
     * Returns while the picker is already showing. Otherwise it sets the callback again, which
     * writes the chosen code as + plus the code, and shows the picker; onFail leaves the code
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
