/*
 * Translates numeric result codes returned with responses into yes/no checks and English messages
 * for display. The int constants name the codes. isSuccess and isAuthExpired each accept two
 * values, a plain HTTP status and the server's own code. getCodeString reads msgMap and falls back
 * to a generic text.
 */
package com.selviro.claw.data.response;

import java.util.HashMap;
import java.util.Map;

public class ResponseCode {
    public static final int SUCCESS = 0;
    public static final int HTTP_SUCCESS = 200;                 // 没有任何错误
    public static final int HTTP_UNAUTHORIZED = 401;            // token expired
    public static final int TOKEN_ERROR = 1002;                 //token expired
    public static final int USER_ERROR = 2003;                  // 无此用户，或账号有问题
    public static final int PASSWORD_ERROR = 2025;              // 密码错误
    public static final int CODE_ERROR = 2009;                  // code错误
    public static final int CODE_EXPIRED = 2008;                // code过期
    public static final int CODE_TYPE_ERROR = 2004;             // 验证码类型错误
    public static final int USERNAME_HAS_EXISTED = 2002;        // 用户名已存在
    public static final int OLD_PASSWORD_ERROR = 2038;          // 旧密码错误
    public static final int USER_ID_HAS_EXISTED = 2034;        // 注册账号已经存在
    public static final int USER_ID_FORMAT_ERROR = 2005;        // 手机号或者邮箱的格式不符合规范
    public static final int VCODE_FREQUENTLY_SENT = 2014;       // 验证码发送过于频繁，请稍后重试!
    public static final int VCODE_SENT_FAIL = 2006;             // 验证码发送失败

    /**
     * Returns the msgMap entry for the code, or "Error!" when it has none. SUCCESS, HTTP_SUCCESS
     * and both auth codes have no entry, so getCodeString(401) gives "Error!". Codes 2004, 2008
     * and 2009 all give the same verification-code text.
     */
    public static String getCodeString(int code){
        String errMsg = msgMap.get(code);
        if (errMsg == null) {
            errMsg = "Error!";
        }
        return errMsg;
    }

    public static boolean isAuthExpired(int code) {
        return code == HTTP_UNAUTHORIZED || code == TOKEN_ERROR;
    }

    public static boolean isSuccess(int code) {
        return code == SUCCESS || code == HTTP_SUCCESS;
    }

    /**
     * Filled by an instance initializer in an anonymous HashMap subclass. The map is public and
     * mutable, so a put from anywhere changes what getCodeString returns for that code.
     */
    public static Map<Integer, String> msgMap = new HashMap<Integer, String>() {{
        put(USER_ERROR, "User does not exist");
        put(PASSWORD_ERROR, "Incorrect password");
        put(CODE_ERROR, "Incorrect verification code");
        put(CODE_EXPIRED, "Incorrect verification code");
        put(CODE_TYPE_ERROR, "Incorrect verification code");
        put(USERNAME_HAS_EXISTED, "User already exists");
        put(OLD_PASSWORD_ERROR, "Incorrect old password");
        put(USER_ID_HAS_EXISTED, "User already exists");
        put(USER_ID_FORMAT_ERROR, "Invalid mobile number or email format");
        put(VCODE_FREQUENTLY_SENT, "Sent too frequently, please try again later");
        put(VCODE_SENT_FAIL, "Failed to send verification code");
    }};
}
