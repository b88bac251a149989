/*
 * Shows a badge's icon in an ImageView, or hides the view when no icon applies. bind first cancels
 * any Glide load still pending for the view and hides it. It then asks resolveIcon for an icon
 * string. A "res:" string is looked up as a drawable by name, and an http(s) or slash-rooted
 * string goes to Glide. The view is made visible only after one of these two paths has set an
 * image.
 */
package com.selviro.claw.ui.mascot;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selviro.claw.ui.onboarding.ClawOnboardingConfig;

public final class ClawMascotBadgeMark {

    private ClawMascotBadgeMark() {
    }

    public static void bind(ImageView imageView, ClawOnboardingConfig config, String badge) {
        if (imageView == null) {
            return;
        }
        // Clearing first stops an earlier, slower request from landing in this view after the new
        // badge is bound.
        Glide.with(imageView).clear(imageView);
        imageView.setVisibility(View.GONE);
        String mark = resolveIcon(config, badge);
        if (TextUtils.isEmpty(mark)) {
            return;
        }
        if (mark.startsWith("res:")) {
            String resourceName = mark.substring("res:".length());
            int resId = imageView.getResources().getIdentifier(
                    resourceName,
                    "drawable",
                    imageView.getContext().getPackageName()
            );
            // getIdentifier returns 0 when no drawable has that name, so the view stays GONE
            // instead of showing a stale image.
            if (resId == 0) {
                return;
            }
            imageView.setImageResource(resId);
        } else if (mark.startsWith("http://") || mark.startsWith("https://") || mark.startsWith("/")) {
            Glide.with(imageView).load(ClawOnboardingConfig.normalizeIcon(mark)).into(imageView);
        } else {
            // Any other string, such as an unknown scheme, leaves the view hidden.
            return;
        }
        imageView.setVisibility(View.VISIBLE);
    }

    private static String resolveIcon(ClawOnboardingConfig config, String badge) {
        if (TextUtils.isEmpty(badge)) {
            return "";
        }
        if (config != null) {
            for (ClawOnboardingConfig.Option option : config.getBadges()) {
                if (option.matchesBadge(badge) && !TextUtils.isEmpty(option.getIcon())) {
                    return option.getIcon();
                }
            }
        }
        if (badge.startsWith("res:") || badge.startsWith("http://")
                || badge.startsWith("https://") || badge.startsWith("/")) {
            return badge;
        }
        if (badge.contains("://")) {
            return "";
        }
        return ClawOnboardingConfig.localFallbackIcon(ClawOnboardingConfig.OPTION_GROUP_BADGE, "", "", badge);
    }
}
