/*
 * Immutable description of one home-screen feature tile: display text, an icon resource and a wide
 * flag. Availability is not stored but recomputed on each call from the destination that shares
 * the tile's id.
 */
package com.selviro.claw.ui.home;

import com.selviro.claw.navigation.ClawDestination;

public class ClawHomeFeature {

    private final String id;
    private final String title;
    private final String summary;
    private final int iconResId;
    private final boolean wide;

    public ClawHomeFeature(String id, String title, String summary, int iconResId, boolean wide) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.iconResId = iconResId;
        this.wide = wide;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isWide() {
        return wide;
    }

    // 仅当对应目的地存在页面时功能入口可用
    public boolean isAvailable() {
        // An id with no matching destination, where fromId returns null, makes the tile
        // unavailable rather than failing.
        ClawDestination destination = ClawDestination.fromId(id);
        return destination != null && destination.hasPage();
    }
}
