/*
 * IOException that carries an optional numeric errorCode (0 when not given) and an optional
 * businessCode (null when not given). Because it is an IOException, it can travel through
 * Retrofit's onFailure and through Call.execute, which declares IOException.
 */
package com.selviro.claw.business;

import java.io.IOException;

public final class ClawBusinessException extends IOException {
    public final int errorCode;
    public final String businessCode;

    public ClawBusinessException(String message) {
        this(0, message, null);
    }

    public ClawBusinessException(String message, Throwable cause) {
        this(0, message, cause);
    }

    public ClawBusinessException(int errorCode, String message, Throwable cause) {
        this(errorCode, null, message, cause);
    }

    public ClawBusinessException(int errorCode, String businessCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.businessCode = businessCode;
    }
}
