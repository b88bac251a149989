/*
 * Keeps one shared main-looper Handler behind a lazily created singleton, so any thread can run a
 * task on the main thread at once or after a delay, and can cancel a queued task.
 */
package com.selviro.ai.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HandlerUtil() {
    }

    private static final class SingleTon {
        private static final HandlerUtil instance = new HandlerUtil();
    }

    public static HandlerUtil getInstance() {
        return SingleTon.instance;
    }

    public void runTaskOnMainThread(Runnable task) {
        // On the main thread already, the task runs synchronously before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public void runDelayTaskOnMainThread(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public void removeTaskOnMainThread(Runnable task) {
        mainHandler.removeCallbacks(task);
    }
}
