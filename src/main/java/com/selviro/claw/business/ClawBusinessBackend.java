/*
 * Lists the two selectable business backends, each carrying a fixed display-name string.
 */
package com.selviro.claw.business;

public enum ClawBusinessBackend {
    VOLCANO("火山"),
    ALIBABA("阿里");

    private final String displayName;

    ClawBusinessBackend(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
