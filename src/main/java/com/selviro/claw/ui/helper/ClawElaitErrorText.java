/*
 * Turns a thrown failure into localized error text, rewrapping an ELError as a
 * ClawBusinessException with its codes before ClawErrorText formats it.
 */
package com.selviro.claw.ui.helper;

import android.content.Context;

import com.calrira.business.ELError;
import com.selviro.claw.business.ClawBusinessException;
import com.selviro.claw.utils.ClawErrorText;

/**
 * Maps Calrira SDK failures to localized Claw error text.
 */
public final class ClawElaitErrorText {

    private ClawElaitErrorText() {
    }

    public static String format(Context context, int fallbackId, Throwable throwable) {
        Throwable cause = throwable;
        if (throwable instanceof ELError) {
            ELError error = (ELError) throwable;
            // A zero code falls back to the HTTP code, so code 0 with HTTP 401 is reported as 401.
            int code = error.getCode() != 0 ? error.getCode() : error.getHttpCode();
            cause = new ClawBusinessException(code, error.getErrorCode(), error.getMessage(), error);
        }
        return ClawErrorText.withCode(context, context.getString(fallbackId), cause);
    }
}
