// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): runs work on the main thread.
package com.qualcomm.qti.gaiaclient.core.tasks;

import android.os.Handler;
import android.os.Looper;

public final class TaskManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
