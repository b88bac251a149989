/*
 * Unlike RTASRRawResult, data arrives as a nested object, and its rl is an Integer that stays null
 * when absent.
 */
package com.selviro.ai.data.response;

/**
 * 海外实时转写原始结果
 */
public class RTASRRawResultOversea {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @com.google.gson.annotations.SerializedName("rl")
        private Integer role;

        public Integer getRole() {
            return role;
        }
    }
}
