/*
 * Extends CommonResponse with a nested data object that wraps the account, read as
 * getData().getUserInfo().
 */
package com.selviro.elephantnose.data;

public class UserInfoResponse extends CommonResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }
}
