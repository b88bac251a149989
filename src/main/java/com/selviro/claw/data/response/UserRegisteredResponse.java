/*
 * Gson model on the same {code, msg} envelope as GrantTrialQuotaResponse. Its Data holds only a
 * token string, which is null when the key is absent; data itself is null if the server omits it.
 */
package com.selviro.claw.data.response;

/**
 * 用量服务响应 {code, msg, data}：用户是否已注册及其 token。
 */
public class UserRegisteredResponse {
    private int code;
    private String msg;
    private Data data;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }

    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public static class Data {
        private String token;

        public String getToken() { return token; }
        public void setToken(String token) { this.token = token; }
    }

}
