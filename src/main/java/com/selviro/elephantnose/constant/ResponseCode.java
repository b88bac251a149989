/*
 * Turns a numeric server error code into a localised message by picking a string resource and
 * reading it from the given Context.
 */
package com.selviro.elephantnose.constant;

import android.content.Context;

import com.selviro.elephantnose.R;

/**
 * Texts of the server's error codes.
 */
public class ResponseCode {
    public static String getCodeString(Context context, int code) {
        int resId;
        // Only the listed codes, 10001 to 10016, 2014 and 2038, have their own texts; for example
        // 10003 reads R.string.error_10003, while 0 or any other code reads
        // R.string.error_default, so the method never returns the code itself.
        switch (code) {
            case 10001: resId = R.string.error_10001; break;
            case 10002: resId = R.string.error_10002; break;
            case 10003: resId = R.string.error_10003; break;
            case 10004: resId = R.string.error_10004; break;
            case 10005: resId = R.string.error_10005; break;
            case 10006: resId = R.string.error_10006; break;
            case 10007: resId = R.string.error_10007; break;
            case 10008: resId = R.string.error_10008; break;
            case 10009: resId = R.string.error_10009; break;
            case 10010: resId = R.string.error_10010; break;
            case 10011: resId = R.string.error_10011; break;
            case 10012: resId = R.string.error_10012; break;
            case 10013: resId = R.string.error_10013; break;
            case 10014: resId = R.string.error_10014; break;
            case 10015: resId = R.string.error_10015; break;
            case 10016: resId = R.string.error_10016; break;
            case 2014: resId = R.string.error_2014; break;
            case 2038: resId = R.string.error_2038; break;
            default: resId = R.string.error_default; break;
        }
        // The text follows the locale of the Context passed in.
        return context.getString(resId);
    }
}
