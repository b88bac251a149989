/*
 * Profile reply on CommonResponse. The payload wraps UserInfo under a userInfo key, so callers go
 * through getData().getUserInfo(), and either step may be null.
 */
package com.selviro.ai.data.response;

/**
 * 用户信息返回
 */
public class UserInfoResponse extends CommonResponse<UserInfoResponse.Data> {

    public static class Data {
        private UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }
}
