/*
 * Envelope for a trial quota grant call. Unlike CommonResponse, it uses the keys code, msg and
 * data, and success is code 200, not 0. The nested Data reports whether the quota was delivered,
 * along with a message.
 */
package com.selviro.ai.data.response;

/**
 * 试用额度授予返回（code 200 为成功）
 */
public class GrantTrialQuotaResponse {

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
        /**
         * Named after the wire key, since no SerializedName is used. It defaults to false when the
         * key is absent.
         */
        private boolean is_delivered;
        private String message;

        public boolean isIs_delivered() {
            return is_delivered;
        }

        public void setIs_delivered(boolean is_delivered) {
            this.is_delivered = is_delivered;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
