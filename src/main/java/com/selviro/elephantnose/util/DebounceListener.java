/*
 * Click listener base that forwards a click to onClick() only when more than interval ms (default
 * 1000) have passed since the last forwarded click.
 */
package com.selviro.elephantnose.util;

import android.os.SystemClock;
import android.view.View;

public abstract class DebounceListener implements View.OnClickListener {

    private long interval = 1000;

    public DebounceListener() {

    }

    public DebounceListener(long interval) {
        this.interval = interval;
    }

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long thisClickTime = SystemClock.elapsedRealtime();
        //如果两次点击间隔大于interval 则可以进行点击
        if ((thisClickTime - lastClickTime) > this.interval) {
            onClick();
            // Set only for accepted clicks, so ignored taps don't extend the wait.
            lastClickTime = thisClickTime;
        }
    }

    protected abstract void onClick();
}
