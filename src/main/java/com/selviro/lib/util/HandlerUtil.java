/*
 * A singleton made on first use. It pairs a handler on the main looper with one on a dedicated
 * background thread. Tasks on each handler run in posting order, one at a time.
 */
package com.selviro.lib.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * One main-thread handler and one background handler thread for delayed and queued work.
 */
public class HandlerUtil {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler threadHandler;

    /**
     * The background thread starts with the instance and this class has no way to quit it, so it
     * serves queued tasks for the life of the process.
     */
    private HandlerUtil() {
        HandlerThread thread = new HandlerThread("HandlerUtil");
        thread.start();
        threadHandler = new Handler(thread.getLooper());
    }

    public static HandlerUtil getInstance() {
        return SingleTon.instance;
    }

    public void runDelayTaskOnMainThread(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public void runTaskOnHandlerThread(Runnable task) {
        threadHandler.post(task);
    }

    public void runDelayTaskOnHandlerThread(Runnable task, long delayMillis) {
        threadHandler.postDelayed(task, delayMillis);
    }

    /**
     * Removes only pending tasks posted with this same Runnable object; the main handler has no
     * matching method.
     */
    public void removeTaskOnHandlerThread(Runnable task) {
        threadHandler.removeCallbacks(task);
    }

    /**
     * Holder class: the class loader builds the instance and starts its thread once, on the first
     * getInstance, even when threads race.
     */
    private static final class SingleTon {
        private static final HandlerUtil instance = new HandlerUtil();
    }
}
