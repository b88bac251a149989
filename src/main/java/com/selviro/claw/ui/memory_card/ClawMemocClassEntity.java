package com.selviro.claw.ui.memory_card;

/**
 * One memory category of the categories response, parsed with Gson. Only ACTIVE categories are
 * offered; the colour is a #RRGGBB string.
 */
public class ClawMemocClassEntity {

    private String categoryKey;
    private String label;
    private String color;
    private String status;

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getLabel() {
        return label;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStatus() {
        return status;
    }
}
