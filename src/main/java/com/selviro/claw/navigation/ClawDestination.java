/*
 * Lists the Claw features that can be opened, each with a fixed string id, and maps an id or a
 * push action string back to one of them.
 */
package com.selviro.claw.navigation;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * App-agnostic Claw features exposed through {@link ClawNavigator}.
 */
public enum ClawDestination {

    SCHEDULE("daily_schedule"),

    TIMER("timed_task"),

    MEMORY("memory_card"),

    RECORDING("record_summary"),

    SKILLS("skill_market");

    public final String id;

    ClawDestination(String id) {
        this.id = id;
    }

    /**
     * Every constant returns true here; a constant left out of this check returns false, and
     * ClawNavigator.featureIntent then rejects it.
     */
    public boolean hasPage() {
        return this == SCHEDULE || this == TIMER || this == MEMORY || this == SKILLS || this == RECORDING;
    }

    @Nullable
    public static ClawDestination fromId(@Nullable String id) {
        // Exact, case-sensitive match on id; a null or unknown id matches nothing and yields null.
        for (ClawDestination destination : values()) {
            if (destination.id.equals(id)) {
                return destination;
            }
        }
        return null;
    }

    /**
     * Maps a push action string to a destination; returns null when no feature matches.
     */
    @Nullable
    public static ClawDestination fromPushAction(@Nullable String action) {
        // A null action becomes an empty string, which matches no check below and so returns null.
        String value = action == null ? "" : action.toLowerCase(Locale.ROOT);
        // The timer check must run first: "periodic_reminder" also contains "reminder", so
        // "Periodic_Reminder" lowercases to a TIMER match rather than SCHEDULE.
        if (value.contains("timer") || value.contains("timed_task") || value.contains("periodic_reminder")) {
            return TIMER;
        }
        if (value.contains("schedule") || value.contains("reminder")) {
            return SCHEDULE;
        }
        return null;
    }
}
