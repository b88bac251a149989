/*
 * Shows a calendar sync conflict with buttons to keep the remote version, keep the local version
 * when local changes exist, or resolve later. The two keep buttons dismiss the dialog and then run
 * their action; resolve later only dismisses it. onStart sizes the window to the screen width
 * minus 48dp and caps the scrolling message height so the title, message and actions fit on
 * screen.
 */
package com.selviro.claw.ui.schedule;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selviro.claw.databinding.DialogClawCalendarConflictBinding;

public final class ClawCalendarConflictDialog extends Dialog {
    private final DialogClawCalendarConflictBinding binding;

    public ClawCalendarConflictDialog(Context context, String message, boolean localChanged,
            Runnable keepRemote, Runnable keepLocal) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogClawCalendarConflictBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setCanceledOnTouchOutside(false);
        binding.conflictMessage.setText(message);
        // Keep local is offered only when the caller reports local changes.
        binding.keepLocal.setVisibility(localChanged ? View.VISIBLE : View.GONE);
        binding.keepRemote.setOnClickListener(v -> choose(keepRemote));
        binding.keepLocal.setOnClickListener(v -> choose(keepLocal));
        // Resolve later runs neither action.
        binding.resolveLater.setOnClickListener(v -> dismiss());
    }

    private void choose(Runnable action) {
        // Once dismissed the dialog is not showing, so a repeated tap cannot run an action a
        // second time.
        if (!isShowing()) return;
        dismiss();
        action.run();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.4f);
        int width = getContext().getResources().getDisplayMetrics().widthPixels - dp(48);
        // Title and actions are measured at a width 48dp narrower than the window, with unbounded
        // height, to learn how tall they are.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width - dp(48), View.MeasureSpec.EXACTLY);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        binding.conflictTitle.measure(widthSpec, unspecified);
        binding.conflictActions.measure(widthSpec, unspecified);
        ConstraintLayout.LayoutParams scrollParams =
                (ConstraintLayout.LayoutParams) binding.conflictScroll.getLayoutParams();
        // With density 2, 1600px of height, a 100px title and 120px of actions, available is
        // 1600-96-96-100-120-72=1116, and the cap becomes max(96, min(640, 1116)) = 640px, so the
        // message area always lies between 48dp and 320dp.
        int available = getContext().getResources().getDisplayMetrics().heightPixels - dp(48) - dp(48)
                - binding.conflictTitle.getMeasuredHeight() - binding.conflictActions.getMeasuredHeight()
                - dp(36);
        scrollParams.matchConstraintMaxHeight = Math.max(dp(48), Math.min(dp(320), available));
        binding.conflictScroll.setLayoutParams(scrollParams);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        // Converts dp to pixels using the current display density, rounded.
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
