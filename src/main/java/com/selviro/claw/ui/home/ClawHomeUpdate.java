package com.selviro.claw.ui.home;

/**
 * One row of the older "recent updates" list (ClawHomeUpdateAdapter): title, description and a
 * display time.
 */
public class ClawHomeUpdate {

    private final String id;
    private final String title;
    private final String description;
    private final String time;

    public ClawHomeUpdate(String id, String title, String description, String time) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }
}
