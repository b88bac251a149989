/*
 * Builds a confirmation dialog in onCreate: a text view created in code carries the message, and
 * it is inserted into an inflated layout that holds the two buttons. The constructor only stores
 * the message and callback, so nothing is built until the dialog is first shown.
 */
package com.selviro.claw.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selviro.claw.databinding.DialogClawTimerDeleteConfirmBinding;

/**
 * Centred delete confirmation: the message above cancel / confirm. Confirm closes the dialog and
 * then runs onConfirm; cancel only closes it.
 */
public class ClawDeleteConfirmDialog extends Dialog {

    private final String message;
    private final Runnable onConfirm;

    public ClawDeleteConfirmDialog(Context context, String message, Runnable onConfirm) {
        super(context);
        this.message = message;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogClawTimerDeleteConfirmBinding binding = DialogClawTimerDeleteConfirmBinding.inflate(getLayoutInflater());
        TextView messageView = new TextView(getContext());
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 20 dp converted to pixels and rounded; at density 3.0 this gives 60 px on every side.
        int padding = Math.round(20 * getContext().getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        // Index 0 puts the message before the layout's existing children, so it sits above the
        // buttons.
        binding.dialogCard.addView(messageView, 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(binding.getRoot());
        binding.btnCancel.setOnClickListener(v -> dismiss());
        binding.btnConfirm.setOnClickListener(v -> {
            dismiss();
            // With a null onConfirm, confirm only closes the dialog.
            if (onConfirm != null) {
                onConfirm.run();
            }
        });
        if (getWindow() != null) {
            // A transparent window background replaces the default one, so only the inflated
            // layout is drawn.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
