package com.selviro.ai.util;

import android.os.SystemClock;
import android.view.View;

public abstract class DebounceListener implements View.OnClickListener {
    private long lastClickTime;

    private long interval = 1000;

    public DebounceListener() {

    }

    public DebounceListener(long interval) {
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        // elapsedRealtime is unaffected by wall-clock changes.
        long time = SystemClock.elapsedRealtime();
        long diff = time - lastClickTime;
        // Only accepted clicks reset the timer, and they must be strictly more than interval
        // apart.
        if (diff > interval) {
            onClick();
            lastClickTime = time;
        }
    }

    protected abstract void onClick();


    public long getLastClickTime() {
        return lastClickTime;
    }
}
