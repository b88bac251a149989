/*
 * Reply to a registration check, in the code, msg and data envelope where 200 means success. Data
 * says whether the account is registered and may carry a token. registered is primitive, so a
 * missing key reads as false, while a missing token stays null.
 */
package com.selviro.ai.data.response;

/**
 * 用户注册查询返回（code 200 为成功）
 */
public class UserRegisteredResponse {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private boolean registered;
        private String token;

        public boolean isRegistered() {
            return registered;
        }

        public void setRegistered(boolean registered) {
            this.registered = registered;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
