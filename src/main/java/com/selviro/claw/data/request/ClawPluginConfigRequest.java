/*
 * The body of a member configuration save. Gson writes clawName and wayOfSpeaking as claw_name and
 * way_of_speaking, and every other field under its own name.
 */
package com.selviro.claw.data.request;

import com.google.gson.annotations.SerializedName;

/**
 * 成员配置保存请求（字段名同 ClawMemberConfig）。
 */
public class ClawPluginConfigRequest {
    private String name;
    private String color;
    private String personality;
    private String icon;
    @SerializedName("claw_name")
    private String clawName;
    @SerializedName("way_of_speaking")
    private String wayOfSpeaking;
    private String voice;

    public ClawPluginConfigRequest() {
    }

    /**
     * This constructor leaves voice null, so voice must be set with setVoice. Gson by default
     * skips null fields, so an unset voice is left out of the JSON entirely.
     */
    public ClawPluginConfigRequest(String name, String color, String personality, String icon, String clawName, String wayOfSpeaking) {
        this.name = name;
        this.color = color;
        this.personality = personality;
        this.icon = icon;
        this.clawName = clawName;
        this.wayOfSpeaking = wayOfSpeaking;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }

    public String getPersonality() { return personality; }
    public void setPersonality(String personality) { this.personality = personality; }

    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }

    public String getClawName() { return clawName; }
    public void setClawName(String clawName) { this.clawName = clawName; }

    public String getWayOfSpeaking() { return wayOfSpeaking; }
    public void setWayOfSpeaking(String wayOfSpeaking) { this.wayOfSpeaking = wayOfSpeaking; }

    public String getVoice() { return voice; }
    public void setVoice(String voice) { this.voice = voice; }
}
