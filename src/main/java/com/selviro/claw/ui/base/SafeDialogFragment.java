/*
 * Makes show and dismiss log an IllegalStateException from the fragment machinery, such as one
 * thrown after the host has saved its state, instead of letting it reach the caller.
 */
package com.selviro.claw.ui.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.selviro.claw.utils.LogUtil;

/**
 * 安全 DialogFragment
 */
public abstract class SafeDialogFragment extends DialogFragment {

    /**
     * A failed show leaves the dialog hidden, and the caller gets no signal.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            LogUtil.error("SafeDialogFragment", "show error: " + e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
            LogUtil.error("SafeDialogFragment", "dismiss error: " + e.getMessage());
        }
    }
}
