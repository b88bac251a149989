/*
 * Account and password for a plugin login, kept as strings, with an empty constructor and one that
 * sets both.
 */
package com.selviro.claw.data.request;

/**
 * 插件账号登录请求。
 */
public class ClawPluginLoginRequest {
    private String account;
    private String password;

    public ClawPluginLoginRequest() {
    }

    public ClawPluginLoginRequest(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
