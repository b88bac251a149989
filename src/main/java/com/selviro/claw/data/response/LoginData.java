/*
 * Gson model holding a token and the user_info object. UserInfoResponse reuses it as its data, so
 * login and profile replies both carry this pair.
 */
package com.selviro.claw.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * 登录结果：token 与账号资料。
 */
public class LoginData {
    private String token;
    @SerializedName("user_info")
    private UserInfo userInfo;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    public UserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }
}
