/*
 * A request frame for one chat turn, holding the request id, SDK type, skill route and text. The
 * SerializedName annotations send requestId, sdkType and skillRoute as request_id, sdk_type and
 * skill_route. text goes out under its own field name.
 */
package com.selviro.claw.data.request;

import com.google.gson.annotations.SerializedName;

/**
 * 聊天请求帧。
 */
public class ClawChatRequest {
    @SerializedName("request_id")
    private String requestId;
    @SerializedName("sdk_type")
    private String sdkType;
    @SerializedName("skill_route")
    private String skillRoute;
    private String text;

    public ClawChatRequest() {
    }

    public ClawChatRequest(String requestId, String sdkType, String skillRoute, String text) {
        this.requestId = requestId;
        this.sdkType = sdkType;
        this.skillRoute = skillRoute;
        this.text = text;
    }

    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }

    public String getSdkType() { return sdkType; }
    public void setSdkType(String sdkType) { this.sdkType = sdkType; }

    public String getSkillRoute() { return skillRoute; }
    public void setSkillRoute(String skillRoute) { this.skillRoute = skillRoute; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
