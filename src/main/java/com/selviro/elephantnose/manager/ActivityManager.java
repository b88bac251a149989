/*
 * Keeps one process-wide list of activities: addActivity fills it, removeActivity empties it, and
 * recreate asks each listed activity to rebuild itself.
 */
package com.selviro.elephantnose.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens of the host, so a language change can rebuild them all.
 */
public class ActivityManager {
    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return SingleTon.instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void recreate() {
        // The loop runs over a copy, so an add or remove made while the activities recreate does
        // not disturb it.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.recreate();
        }
    }

    private static final class SingleTon {
        private static final ActivityManager instance = new ActivityManager();
    }
}
