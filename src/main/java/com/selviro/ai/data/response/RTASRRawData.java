/*
 * Maps the JSON carried inside RTASRRawResult.data; its rl key becomes role.
 */
package com.selviro.ai.data.response;

/**
 * 实时转写原始结果中的 data（rl 为说话人角色）
 */
public class RTASRRawData {

    @com.google.gson.annotations.SerializedName("rl")
    private String role;

    public String getRole() {
        return role;
    }
}
