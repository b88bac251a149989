/*
 * Reply with the user's consumption, in the code, msg and data envelope where 200 means success.
 * Data holds three usage and threshold pairs, for duration, tokens and photos, all as long. Field
 * names keep the snake_case wire keys, and the accessor names follow them. Renaming a field
 * without adding SerializedName would stop it from being read.
 */
package com.selviro.ai.data.response;

/**
 * 用户用量返回（code 200 为成功）
 */
public class UserUsageResponse {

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
         * Each usage value sits beside its threshold. This class does no comparison, so a check
         * such as usage 600 against threshold 1000 is left to the caller. Missing values read as
         * 0.
         */
        private long duration_usage;
        private long duration_threshold;
        private long token_usage;
        private long token_threshold;
        private long photo_usage;
        private long photo_threshold;

        public long getDuration_usage() {
            return duration_usage;
        }

        public void setDuration_usage(long duration_usage) {
            this.duration_usage = duration_usage;
        }

        public long getDuration_threshold() {
            return duration_threshold;
        }

        public void setDuration_threshold(long duration_threshold) {
            this.duration_threshold = duration_threshold;
        }

        public long getToken_usage() {
            return token_usage;
        }

        public void setToken_usage(long token_usage) {
            this.token_usage = token_usage;
        }

        public long getToken_threshold() {
            return token_threshold;
        }

        public void setToken_threshold(long token_threshold) {
            this.token_threshold = token_threshold;
        }

        public long getPhoto_usage() {
            return photo_usage;
        }

        public void setPhoto_usage(long photo_usage) {
            this.photo_usage = photo_usage;
        }

        public long getPhoto_threshold() {
            return photo_threshold;
        }

        public void setPhoto_threshold(long photo_threshold) {
            this.photo_threshold = photo_threshold;
        }
    }
}
