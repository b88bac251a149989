/*
 * Login reply built on CommonResponse. Its payload is a Data holding a token and the user's
 * profile, and each stays null when its key is absent.
 */
package com.selviro.ai.data.response;

/**
 * 登录返回
 */
public class LoginResponse extends CommonResponse<LoginResponse.Data> {

    public static class Data {
        private String token;
        private UserInfo userInfo;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }
}
