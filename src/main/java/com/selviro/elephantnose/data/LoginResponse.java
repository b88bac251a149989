package com.selviro.elephantnose.data;

/**
 * Answer of login: the session token and the account.
 */
public class LoginResponse extends CommonResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;
        private UserInfo userInfo;

        public String getToken() {
            return token;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }
}
