/*
 * Wraps ClawDeleteConfirmDialog so that only one delete confirmation is open at a time and a
 * confirmation reaches the caller's listener.
 */
package com.selviro.claw.ui.schedule;

import android.view.View;

import com.selviro.claw.R;
import com.selviro.claw.ui.dialog.ClawDeleteConfirmDialog;

public class ClawScheduleDeleteConfirmPopup {
    public interface OnConfirmListener {
        void onConfirm();
    }

    private ClawDeleteConfirmDialog dialog;

    public void show(View anchor, OnConfirmListener listener) {
        // Closing any earlier dialog first stops repeated taps from stacking dialogs.
        dismiss();
        dialog = new ClawDeleteConfirmDialog(anchor.getContext(),
                anchor.getContext().getString(R.string.claw_schedule_delete_message),
                () -> {
                    // A null listener still shows the dialog; confirming then does nothing.
                    if (listener != null) {
                        listener.onConfirm();
                    }
                });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Clearing the reference makes a repeated dismiss harmless.
        dialog = null;
    }
}
