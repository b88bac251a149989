/*
 * Checkbox whose label is the login agreement tip, with the privacy policy and user agreement
 * phrases turned into colored, non-underlined links that open those pages through AppUtil. All
 * three constructors end in initAgreementStyle, which builds one SpannableString, adds both links
 * through applyLink and sets it as the text.
 */
package com.selviro.claw.ui.customview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.selviro.claw.R;
import com.selviro.claw.utils.AppUtil;

public class AgreementCheckBox extends AppCompatCheckBox {

    public AgreementCheckBox(@NonNull Context context) {
        this(context, null);
    }

    public AgreementCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgreementCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAgreementStyle();
    }

    private void initAgreementStyle() {
        final Context context = getContext();
        final String privacyPolicyStr = context.getString(R.string.ysclaw_privacy_policy);
        final String userAgreementStr = context.getString(R.string.ysclaw_user_agreement);
        final String agreementremarks = context.getString(R.string.ysclaw_login_agree_tip);
        final SpannableString protocol = new SpannableString(agreementremarks);
        // One color is used for both links.
        final int color = context.getColor(R.color.claw_primary_color);

        // 隐私协议
        applyLink(protocol, agreementremarks, privacyPolicyStr, color, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                AppUtil.jumpPrivacyPolicy(view.getContext());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the color from super but drops the default link underline.
                ds.setUnderlineText(false);
            }
        });

        // 用户协议
        applyLink(protocol, agreementremarks, userAgreementStr, color, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                AppUtil.jumpUserAgreement(view.getContext());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        });

        // 设置超连接生效
        setMovementMethod(LinkMovementMethod.getInstance());

        // Set after both spans are added so the text already carries them.
        setText(protocol);
    }

    private static void applyLink(@NonNull Spannable spannable,
                                  @NonNull String source,
                                  @NonNull String target,
                                  @ColorInt int color,
                                  @NonNull ClickableSpan clickableSpan) {
        // 超链接区间
        final int start = source.indexOf(target);
        if (start < 0) {
            return;
        }
        final int end = start + target.length();

        // 设置超链接
        spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置超链接颜色
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
