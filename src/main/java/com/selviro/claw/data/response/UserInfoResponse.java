/*
 * Profile reply envelope whose data reuses LoginData, so it carries both a token and user_info.
 * Either one is null if the server omits it.
 */
package com.selviro.claw.data.response;

/**
 * 账号资料响应 {errorCode, message, data}。
 */
public class UserInfoResponse {
    private int errorCode;
    private String message;
    private LoginData data;

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public LoginData getData() { return data; }
    public void setData(LoginData data) { this.data = data; }
}
