/*
 * Maps numeric error codes from the user service to localized message strings. The static block
 * fills a fixed table once, when the class loads. getCodeString looks a code up and falls back to
 * a generic unknown error text. Several codes share one message; for example, the three
 * verification code failures all map to the same vcode error string.
 */
package com.selviro.ai.data.response;

import android.content.Context;

import com.selviro.ai.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户系统接口错误码
 */
public class ResponseCode {

    public static final int SUCCESS = 0;
    public static final int TOKEN_ERROR = 1002;                 // token expired
    public static final int USERNAME_HAS_EXISTED = 2002;        // 用户名已存在
    public static final int USER_ERROR = 2003;                  // 无此用户，或账号有问题
    public static final int CODE_TYPE_ERROR = 2004;             // 验证码类型错误
    public static final int USER_ID_FORMAT_ERROR = 2005;        // 手机号或者邮箱的格式不符合规范
    public static final int VCODE_SENT_FAIL = 2006;             // 验证码发送失败
    public static final int CODE_EXPIRED = 2008;                // code过期
    public static final int CODE_ERROR = 2009;                  // code错误
    public static final int VCODE_FREQUENTLY_SENT = 2014;       // 验证码发送过于频繁
    public static final int PASSWORD_ERROR = 2025;              // 密码错误
    public static final int USER_ID_HAS_EXISTED = 2034;         // 注册账号已经存在
    public static final int OLD_PASSWORD_ERROR = 2038;          // 旧密码错误

    /**
     * Keys are error codes and values are Android string resource ids. The map is written only
     * during class initialization and only read after that.
     */
    private static final Map<Integer, Integer> msgMap = new HashMap<>();

    static {
        msgMap.put(USER_ERROR, R.string.ai_response_user_error);
        msgMap.put(PASSWORD_ERROR, R.string.ai_response_password_error);
        msgMap.put(CODE_ERROR, R.string.ysai_vcode_error);
        msgMap.put(CODE_EXPIRED, R.string.ysai_vcode_error);
        msgMap.put(CODE_TYPE_ERROR, R.string.ysai_vcode_error);
        msgMap.put(USERNAME_HAS_EXISTED, R.string.ai_response_user_exists);
        msgMap.put(USER_ID_HAS_EXISTED, R.string.ai_response_user_exists);
        msgMap.put(OLD_PASSWORD_ERROR, R.string.ai_response_old_password_error);
        msgMap.put(USER_ID_FORMAT_ERROR, R.string.ysai_phone_or_email_format_error);
        msgMap.put(VCODE_FREQUENTLY_SENT, R.string.ai_response_vcode_frequently);
        msgMap.put(VCODE_SENT_FAIL, R.string.ysai_get_vcode_failed);
    }

    /**
     * 错误码对应的提示；未知错误码返回通用错误提示
     */
    public static String getCodeString(Context context, int code) {
        // Boxed lookup, so codes with no entry get null and therefore the generic message. This
        // includes SUCCESS and TOKEN_ERROR. For example, 2009 gives the vcode error text, while
        // 1002 gives the unknown error text.
        Integer resId = msgMap.get(code);
        return context.getString(resId == null ? R.string.ai_response_unknown_error : resId);
    }
}
