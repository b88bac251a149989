/*
 * Shows a consent dialog whose tip text holds two tappable phrases, the privacy policy and the
 * user agreement. Each phrase opens WebActivity with a title and a page address. Agree and
 * disagree both dismiss the dialog and report through OnDialogClick. initDialog builds the styled
 * text before it attaches the view to the builder, and onCreateDialog turns off both touch-outside
 * and back-key cancellation, so the user must pick a button.
 */
package com.selviro.elephantnose.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.databinding.DialogPolicyBinding;
import com.selviro.elephantnose.ui.WebActivity;
import com.selviro.lib.util.MultiLanguageUtils;

import java.util.Locale;

public class PolicyDialogFragment extends DialogFragment {
    private OnDialogClick onDialogClick;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        initDialog(builder);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        //不可取消
        setCancelable(false);
        return dialog;
    }

    private void initDialog(AlertDialog.Builder builder) {
        DialogPolicyBinding binding = DialogPolicyBinding.inflate(requireActivity().getLayoutInflater());

        initAgreementStyle(binding);

        builder.setView(binding.getRoot());

        binding.btAgree.setOnClickListener(v -> {
            dismiss();
            if (onDialogClick == null) {
                return;
            }
            onDialogClick.onConfirm();
        });

        binding.tvDisagree.setOnClickListener(v -> {
            dismiss();
            if (onDialogClick == null) {
                return;
            }
            onDialogClick.onCancel();
        });
    }

    private void initAgreementStyle(DialogPolicyBinding binding) {
        String privacy = getString(R.string.privacy_policy);
        String agreement = getString(R.string.user_agreement);

        String content = getString(R.string.policy_agree_tip);

        // Both phrases must appear word for word inside policy_agree_tip in every language.
        // indexOf returns -1 for a missing phrase, and setSpan then throws.
        int privacyStart = content.indexOf(privacy);
        int privacyEnd = privacyStart + privacy.length();

        int agreementStart = content.indexOf(agreement);
        int agreementEnd = agreementStart + agreement.length();

        SpannableString spannableString = new SpannableString(content);//这里的content 是你要显示的全部内容

        // Each phrase gets two spans. The ClickableSpan handles the tap, and its updateDrawState
        // is overridden without calling super, so it only turns off the underline and applies no
        // link color. The ForegroundColorSpan supplies the color instead.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                jumpPrivacyPolicy();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(requireContext().getColor(R.color.primary_color)), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                jumpUserAgreement();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(requireContext().getColor(R.color.primary_color)), agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes touches to the ClickableSpans, and the transparent highlight
        // removes the tint shown on press.
        binding.tvPolicyTip.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvPolicyTip.setText(spannableString);
        binding.tvPolicyTip.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * 跳转到用户协议
     */
    private void jumpUserAgreement() {
        Intent intent = new Intent(getContext(), WebActivity.class);
        Locale appLocale = MultiLanguageUtils.getAppLocale(getContext());
        // When the app locale's language is Chinese, the address carries a language query
        // parameter; any other language uses the plain address.
        String linkUrl = Locale.CHINESE.getLanguage().equals(appLocale.getLanguage()) ? "http://app.vendor.example/index.php/home/web/serviceAgree?lang=1" : "http://app.vendor.example/index.php/home/web/serviceAgree";
        // WebActivity receives the page heading in the title extra and the address in the url
        // extra.
        intent.putExtra("title", getString(R.string.user_agreement));
        intent.putExtra("url", linkUrl);
        startActivity(intent);
    }

    /**
     * 跳转到隐私政策
     */
    private void jumpPrivacyPolicy() {
        Intent intent = new Intent(getContext(), WebActivity.class);
        Locale appLocale = MultiLanguageUtils.getAppLocale(getContext());
        // Follows the same locale rule as jumpUserAgreement, for the privacy page.
        String linkUrl = Locale.CHINESE.getLanguage().equals(appLocale.getLanguage()) ? "http://app.vendor.example/index.php/home/web/privacy?lang=1" : "http://app.vendor.example/index.php/home/web/privacy";
        intent.putExtra("title", getString(R.string.privacy_policy));
        intent.putExtra("url", linkUrl);
        startActivity(intent);
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    public interface OnDialogClick {
        /**
         * 同意
         */
        void onConfirm();

        /**
         * 不同意
         */
        void onCancel();
    }

}
