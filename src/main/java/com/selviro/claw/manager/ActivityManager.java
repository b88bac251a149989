/*
 * A process-wide registry of live activities, created lazily by a holder class. Adding and
 * removing are synchronized. finishAll and recreate loop over a copy taken under the lock, so an
 * activity that removes itself during the loop doesn't disturb it.
 */
package com.selviro.claw.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录 Claw 页面（BaseActivity 创建时加入、销毁时移除），用于整体关闭或语言切换后重建。
 */
public class ActivityManager {
    private final List<Activity> activities = new ArrayList<>();

    private static final class SingleTon {
        static final ActivityManager instance = new ActivityManager();
    }

    public static ActivityManager getInstance() {
        return SingleTon.instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Null and already registered activities are ignored.
        if (activity != null && !activities.contains(activity)) activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭全部记录的页面。 */
    public void finishAll() {
        for (Activity activity : snapshot()) {
            // An activity already finishing is skipped.
            if (!activity.isFinishing()) activity.finish();
        }
    }

    /** 重建全部记录的页面（如语言切换后）。 */
    public void recreate() {
        for (Activity activity : snapshot()) {
            if (!activity.isFinishing()) activity.recreate();
        }
    }

    /**
     * The copy is taken under the lock, while finish and recreate run outside it.
     */
    private synchronized List<Activity> snapshot() {
        return new ArrayList<>(activities);
    }
}
