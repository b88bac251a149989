package com.selviro.claw.category;

/**
 * One entry of the server's category dictionary: its code (category_key), the label in the
 * current language and its colour as a #RRGGBB string.
 */
public final class ClawCategory {

    public final String code;
    public final String label;
    public final String color;

    public ClawCategory(String code, String label, String color) {
        this.code = code;
        this.label = label;
        this.color = color;
    }
}
