/*
 * Builds the modal reminder popup from the shared dialog layout: a title picked by timer versus
 * schedule, a height-capped scrolling message and one confirm button that dismisses it. onCreate
 * then makes the window background transparent, dims what lies behind it to 0.4 and centers it.
 */
package com.selviro.claw.ui.reminder;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.selviro.claw.R;
import com.selviro.claw.databinding.ClawDialogCommonBinding;

final class ClawReminderDialog extends AlertDialog {
    ClawReminderDialog(Context context, boolean timer, String message) {
        super(context);
        // Touches outside the popup do not close it, so the confirm button is the way the user
        // closes it from the popup itself.
        setCanceledOnTouchOutside(false);
        ClawDialogCommonBinding v = ClawDialogCommonBinding.inflate(getLayoutInflater());
        setView(v.getRoot());
        v.ivMsgIcon.setVisibility(View.GONE);
        v.tvMsgTitle.setText(timer ? R.string.claw_reminder_timer_title : R.string.claw_reminder_schedule_title);
        v.tvMsg.setText(message);
        // Reserve space for the title and actions; the message scrolls beyond that.
        float d = getContext().getResources().getDisplayMetrics().density;
        // The cap is clamped between 48dp and 180dp; with density 2 and 2000px of height, allowed
        // is 2000*0.85-320=1380, so the cap is min(360, max(96, 1380)) = 360px, while a 400px-high
        // screen gives 20 and is raised to the 96px floor.
        int allowed = Math.round(getContext().getResources().getDisplayMetrics().heightPixels * 0.85f - 160f * d);
        v.tvMsg.setMaxHeight(Math.min(Math.round(180f * d), Math.max(Math.round(48f * d), allowed)));
        v.tvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        v.tvMsg.setVerticalScrollBarEnabled(true);
        // Cancel is hidden, leaving confirm as the only action.
        v.tvCancel.setVisibility(View.GONE);
        v.tvOk.setMinWidth(Math.round(120f * d));
        v.tvOk.setText(R.string.ysclaw_confirm);
        v.tvOk.setOnClickListener(click -> dismiss());
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.4f);
            window.setGravity(Gravity.CENTER);
        }
    }
}
