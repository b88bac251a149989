package com.selviro.claw.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * Member profile settings read from JSON, with snake_case keys mapped through annotations.
 * Personality and way of speaking each come as a display text plus an optional key. The two
 * *Selection getters choose which of the pair to use.
 */
public class ClawMemberConfig {
    private long id;

    @SerializedName("member_id")
    private long memberId;

    private String name;

    private String color;

    private String voice;

    private String personality;

    /**
     * Has no getter or setter in this class. It is filled only when the object is built from JSON,
     * and it is read only through getPersonalitySelection.
     */
    @SerializedName("personality_key")
    private String personalityKey;

    private String icon;

    @SerializedName("claw_name")
    private String clawName;

    @SerializedName("way_of_speaking")
    private String wayOfSpeaking;

    /**
     * Like personalityKey, this is set only by deserialization and read through
     * getWayOfSpeakingSelection.
     */
    @SerializedName("way_of_speaking_key")
    private String wayOfSpeakingKey;

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPersonality() {
        return personality;
    }

    /**
     * Prefers the key and falls back to the display text when the key is null or empty. For
     * example, key "" with personality "calm" returns "calm". A key made only of spaces counts as
     * present.
     */
    public String getPersonalitySelection() {
        return personalityKey == null || personalityKey.isEmpty() ? personality : personalityKey;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getClawName() {
        return clawName;
    }

    public void setClawName(String clawName) {
        this.clawName = clawName;
    }

    public String getWayOfSpeaking() {
        return wayOfSpeaking;
    }

    /**
     * Follows the same rule as getPersonalitySelection: a non-empty wayOfSpeakingKey wins, and
     * otherwise the wayOfSpeaking text is returned, which may itself be null.
     */
    public String getWayOfSpeakingSelection() {
        return wayOfSpeakingKey == null || wayOfSpeakingKey.isEmpty() ? wayOfSpeaking : wayOfSpeakingKey;
    }

    public void setWayOfSpeaking(String wayOfSpeaking) {
        this.wayOfSpeaking = wayOfSpeaking;
    }
}
