package com.selviro.claw.ui.skills_square;

/**
 * One skill category tab, parsed with Gson from the categories response. The "all" tab is made
 * locally with an empty id and sort order -1.
 */
public class ClawSkillssTabEntity {

    private String categoryId;
    private String name;
    private int sortOrder;

    public ClawSkillssTabEntity(String categoryId, String name, int sortOrder) {
        this.categoryId = categoryId;
        this.name = name;
        this.sortOrder = sortOrder;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
