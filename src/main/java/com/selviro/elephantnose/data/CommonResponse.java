package com.selviro.elephantnose.data;

/**
 * Envelope of every account-server answer: errorCode 0 means success, message says why not.
 */
public class CommonResponse {
    private int errorCode;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
