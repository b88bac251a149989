/*
 * Gson model on the {code, msg} envelope, not {errorCode, message}. The nested field is named
 * is_delivered so it matches its JSON key without an annotation. A missing key reads as false, and
 * a missing data object leaves data null.
 */
package com.selviro.claw.data.response;

/**
 * 用量服务响应 {code, msg, data}：试用额度发放结果。
 */
public class GrantTrialQuotaResponse {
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
        private boolean is_delivered;

        public boolean isIs_delivered() { return is_delivered; }
        public void setIs_delivered(boolean is_delivered) { this.is_delivered = is_delivered; }
    }

}
