/*
 * Keeps a process-wide list of open activities so that all of them can be finished or recreated at
 * once. Callers add an activity when it is created and remove it when it is destroyed. Every
 * method locks on the single instance, so list changes from different threads do not interleave.
 */
package com.selviro.ai.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * AI 模块页面栈：页面创建时 addActivity，销毁时 removeActivity（BaseActivity 中调用）
 */
public class ActivityManager {

    /**
     * Holds no nulls and no duplicates, in the order the activities were added.
     */
    private final List<Activity> activityList = new ArrayList<>();

    private ActivityManager() {
    }

    private static final class SingleTon {
        private static final ActivityManager instance = new ActivityManager();
    }

    public static ActivityManager getInstance() {
        return SingleTon.instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭全部 AI 页面
     */
    public synchronized void finishAll() {
        // Iterates a copy, so a removeActivity call made on the same thread during the loop, which
        // the reentrant lock allows, cannot upset the iteration.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /**
     * 重建全部 AI 页面（切换语言或主题后生效）
     */
    public synchronized void recreate() {
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.recreate();
            }
        }
    }
}
