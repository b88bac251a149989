/*
 * Wire model for a chat reply: the server's request_id paired with a ClawChatResult body, both
 * mutable.
 */
package com.selviro.claw.data.response;

import com.google.gson.annotations.SerializedName;

public class ClawChatResponseData {

    /**
     * Maps the JSON key request_id; result needs no annotation because its name matches the key.
     */
    @SerializedName("request_id")
    private String requestId;
    private ClawChatResult result;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public ClawChatResult getResult() {
        return result;
    }

    public void setResult(ClawChatResult result) {
        this.result = result;
    }
}
