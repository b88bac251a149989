/*
 * Keeps a duplicate-free list of listeners and delivers events to them on the main thread.
 * Subclasses pass an ICallbackHandler to postCbEvent, which wraps it with the shared list in a
 * CallbackRunnable and runs it at once or posts it to uiHandler; release empties the list and
 * drops queued runnables.
 */
package com.jieli.bluetooth.tool.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class CbBasicHelper<T> {

    private final List<T> callbacks = new ArrayList<>();
    private final Handler uiHandler;

    public CbBasicHelper(Handler handler) {
        uiHandler = handler;
    }

    public CbBasicHelper() {
        this(new Handler(Looper.getMainLooper()));
    }

    public boolean addCallback(T callback) {
        if (callback == null) {
            return false;
        }
        boolean isExist = callbacks.contains(callback);
        if (!isExist) {
            return callbacks.add(callback);
        }
        // Only reached for an already registered callback, so a repeated add returns true without
        // storing a second copy.
        return isExist;
    }

    public boolean removeCallback(T callback) {
        if (callback == null || callbacks.isEmpty()) return false;
        return callbacks.remove(callback);
    }

    public void release() {
        callbacks.clear();
        uiHandler.removeCallbacksAndMessages(null);
    }


    protected void postCbEvent(ICallbackHandler<T> cbHandler) {
        if (cbHandler == null) {
            return;
        }
        Runnable runnable = new CallbackRunnable<>(callbacks, cbHandler);
        // Dispatch directly when already on the main thread, otherwise post to it
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    protected interface ICallbackHandler<T> {
        void onCallback(T cb);
    }


    private static class CallbackRunnable<T> implements Runnable {

        private final List<T> callbacks;
        private final ICallbackHandler<T> mHandler;

        CallbackRunnable(List<T> callbacks, ICallbackHandler<T> handler) {
            // Holds the live list, so the listeners notified are those registered when run
            // executes, not when the event was posted.
            this.callbacks = callbacks;
            this.mHandler = handler;
        }

        @Override
        public void run() {
            if (mHandler == null || callbacks.isEmpty()) {
                return;
            }
            // The snapshot lets a callback add or remove listeners during dispatch without a
            // concurrent modification error.
            List<T> temp = new ArrayList<>(callbacks);
            for (T cb : temp) {
                mHandler.onCallback(cb);
            }
        }
    }
}
