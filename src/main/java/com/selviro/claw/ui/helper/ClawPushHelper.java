package com.selviro.claw.ui.helper;

import android.content.Context;

import com.selviro.claw.FeatureClaw;

/**
 * Deprecated compatibility entry point.
 */
@Deprecated
public final class ClawPushHelper {

    /**
     * Private constructor: this static entry point is never instantiated.
     */
    private ClawPushHelper() {
    }

    /**
     * Refresh the current registrations. The context is not used.
     */
    public static void init(Context context) {
        FeatureClaw.getInstance().refreshPushRegistration();
    }
}
