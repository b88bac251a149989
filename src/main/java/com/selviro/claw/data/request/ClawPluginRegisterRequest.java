/*
 * Account, password and code for a plugin account registration. The full constructor sets all
 * three, and the empty one leaves them null to be set one at a time.
 */
package com.selviro.claw.data.request;

/**
 * 插件账号注册请求。
 */
public class ClawPluginRegisterRequest {
    private String account;
    private String password;
    private String code;

    public ClawPluginRegisterRequest() {
    }

    public ClawPluginRegisterRequest(String account, String password, String code) {
        this.account = account;
        this.password = password;
        this.code = code;
    }

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
}
