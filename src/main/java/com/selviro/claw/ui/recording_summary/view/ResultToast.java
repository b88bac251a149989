/*
 * Shows a short result banner centred over an activity's window, with a check or error icon, a
 * main line and an optional second line. Only one banner is attached at a time. The static showing
 * field tracks it, each show first removes the previous banner, and one main-looper handler
 * removes the current banner after a fixed delay. show and dismiss change the view tree directly,
 * so callers should be on the main thread, which is also where the delayed dismiss runs.
 */
package com.selviro.claw.ui.recording_summary.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selviro.claw.R;
import com.selviro.claw.utils.DisplayUtil;

public final class ResultToast {

    /**
     * How long a banner stays, in milliseconds, before the posted dismiss removes it.
     */
    private static final long SHOW_MS = 1800L;
    /**
     * Bound to the main looper, so the delayed dismiss always runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The banner now attached, or null. It is static, so it holds the view, and through it the
     * view's activity, until dismiss clears it.
     */
    private static View showing;

    private ResultToast() {
    }

    public static void success(Activity activity, CharSequence text) {
        show(activity, true, text, null);
    }

    public static void success(Activity activity, CharSequence text, CharSequence subText) {
        show(activity, true, text, subText);
    }

    public static void error(Activity activity, CharSequence text) {
        show(activity, false, text, null);
    }

    private static void show(
            Activity activity,
            boolean success,
            CharSequence text,
            CharSequence subText
    ) {
        // A missing, finishing or destroyed activity gets no banner and schedules no dismiss.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ViewGroup root = activity.getWindow() == null
                ? null
                : (ViewGroup) activity.getWindow().getDecorView();
        if (root == null) {
            return;
        }

        // Removes any earlier banner, even one on a different activity, before the new one is
        // added.
        dismiss();

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.view_claw_result_toast, root, false);
        ImageView ivIcon = view.findViewById(R.id.ivResultIcon);
        TextView tvText = view.findViewById(R.id.tvResultText);
        TextView tvSubText = view.findViewById(R.id.tvResultSubText);

        ivIcon.setImageResource(success ? R.drawable.claw_ic_check : R.drawable.claw_ic_error);
        tvText.setText(text);
        if (subText != null && subText.length() > 0) {
            tvSubText.setText(subText);
            tvSubText.setVisibility(View.VISIBLE);
        } else {
            tvSubText.setVisibility(View.GONE);
        }

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The banner is 64 dp narrower than the screen, which leaves a 32 dp margin on each side
        // once it is centred.
        int toastWidth = screenWidth - DisplayUtil.dpToPx(activity, 64f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                toastWidth,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        // The decor view is a FrameLayout, so Gravity.CENTER in these params centres the banner
        // over the whole window.
        root.addView(view, params);
        showing = view;

        // Drop a pending dismiss of an earlier toast so it can't cut this one short
        MAIN.removeCallbacksAndMessages(null);
        MAIN.postDelayed(ResultToast::dismiss, SHOW_MS);
    }

    /**
     * Does nothing when no banner is attached. It detaches the view only if it still has a parent,
     * then always clears the reference. This runs both from the delayed callback and from show.
     */
    public static void dismiss() {
        if (showing == null) {
            return;
        }
        ViewGroup parent = showing.getParent() instanceof ViewGroup
                ? (ViewGroup) showing.getParent()
                : null;
        if (parent != null) {
            parent.removeView(showing);
        }
        showing = null;
    }

}
