/*
 * Specializes the shared delete-confirmation dialog with the timer delete message and passes
 * onConfirm through unchanged.
 */
package com.selviro.claw.ui.timer;

import android.content.Context;

import com.selviro.claw.R;
import com.selviro.claw.ui.dialog.ClawDeleteConfirmDialog;

public final class ClawTimerDeleteConfirmDialog extends ClawDeleteConfirmDialog {

    public ClawTimerDeleteConfirmDialog(Context context, Runnable onConfirm) {
        super(context, context.getString(R.string.claw_timer_delete_message), onConfirm);
    }
}
