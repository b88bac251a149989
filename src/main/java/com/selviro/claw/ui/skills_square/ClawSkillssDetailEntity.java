package com.selviro.claw.ui.skills_square;

/**
 * The skill detail response, parsed with Gson: its introduction and the example sentence the
 * voice conversation opens with.
 */
public class ClawSkillssDetailEntity {

    private String skillId;
    private String name;
    private String detail;
    private String iconUrl;
    private String creationExample;

    public String getSkillId() {
        return skillId;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCreationExample() {
        return creationExample;
    }
}
