/*
 * The result of a chat reply as parsed by Gson, with run_id, protocol_version and skill_route
 * mapped to camelCase fields. The other fields keep their own names. Most fields are plain
 * strings, payload stays raw JSON, and task parses into a ClawAppTask.
 */
package com.selviro.claw.data.response;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * 聊天回复结果。
 */
public class ClawChatResult {
    private String state;
    @SerializedName("run_id")
    private String runId;
    private String type;
    private String content;
    private String provider;
    @SerializedName("protocol_version")
    private String protocolVersion;
    private String status;
    private String intent;
    @SerializedName("skill_route")
    private String skillRoute;
    private String reply;
    /**
     * Left as a JsonElement so that an object, an array or a primitive all parse; the caller must
     * check its kind before reading it. A missing key leaves it null.
     */
    private JsonElement payload;
    /**
     * Null when the reply carries no task key, so check it before calling getTaskType.
     */
    private ClawAppTask task;

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }

    public String getRunId() { return runId; }
    public void setRunId(String runId) { this.runId = runId; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public String getProvider() { return provider; }
    public void setProvider(String provider) { this.provider = provider; }

    public String getProtocolVersion() { return protocolVersion; }
    public void setProtocolVersion(String protocolVersion) { this.protocolVersion = protocolVersion; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getIntent() { return intent; }
    public void setIntent(String intent) { this.intent = intent; }

    public String getSkillRoute() { return skillRoute; }
    public void setSkillRoute(String skillRoute) { this.skillRoute = skillRoute; }

    public String getReply() { return reply; }
    public void setReply(String reply) { this.reply = reply; }

    public JsonElement getPayload() { return payload; }
    public void setPayload(JsonElement payload) { this.payload = payload; }

    public ClawAppTask getTask() { return task; }
    public void setTask(ClawAppTask task) { this.task = task; }
}
