/*
 * Defines result codes from the authorization service and turns them into localized text through
 * getCodeStr, which needs a Context to read string resources.
 */
package com.selviro.ai.constant;

import android.content.Context;

import com.selviro.ai.R;

/**
 * 授权服务错误码
 */
public class ErrorCode {

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final int LICENSE_NOT_EXIST = 3001;
    public static final int LICENSE_USED = 3002;
    public static final int LICENSE_EXPIRED = 3003;
    public static final int LICENSE_NOT_MATCH = 3004;
    public static final int DEVICE_NOT_ACTIVATED = 3005;

    /**
     * 错误码对应的提示文字；未知错误码返回通用失败提示
     */
    public static String getCodeStr(Context context, int code) {
        // Without a Context the code comes back as plain digits; for example, 3003 becomes "3003"
        // and success becomes "0".
        if (context == null) {
            return String.valueOf(code);
        }
        switch (code) {
            case SUCCESS:
                return context.getString(R.string.ysai_auth_success);
            case LICENSE_NOT_EXIST:
                return context.getString(R.string.ai_error_license_not_exist);
            case LICENSE_USED:
                return context.getString(R.string.ai_error_license_used);
            case LICENSE_EXPIRED:
                return context.getString(R.string.ai_error_license_expired);
            // LICENSE_NOT_MATCH reuses the not-supported license message rather than a dedicated
            // error string.
            case LICENSE_NOT_MATCH:
                return context.getString(R.string.ysai_license_not_support);
            case DEVICE_NOT_ACTIVATED:
                return context.getString(R.string.ai_error_device_not_activated);
            // FAIL has no case of its own, so code 1 lands here along with any unlisted code.
            default:
                return context.getString(R.string.ysai_auth_fail);
        }
    }
}
