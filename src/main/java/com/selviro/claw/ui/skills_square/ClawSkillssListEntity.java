/*
 * Holds one skill card that Gson fills from the list response; the fields are only read back
 * through the getters.
 */
package com.selviro.claw.ui.skills_square;

/**
 * One skill card of the skill list response, parsed with Gson.
 */
public class ClawSkillssListEntity {

    private String skillId;
    private String name;
    private String summary;
    private String iconUrl;
    /**
     * Stays true when the response has no marketVisible field, because Gson builds the object
     * through its default constructor, which runs this initializer.
     */
    private boolean marketVisible = true;

    public String getSkillId() {
        return skillId;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isMarketVisible() {
        return marketVisible;
    }
}
