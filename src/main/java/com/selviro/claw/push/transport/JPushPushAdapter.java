/*
 * Connects a JPush registration to a Claw listener by storing the listener in a static field,
 * since JPush creates ClawJPushReceiver itself and it has no other route to the adapter. start and
 * stop only record or clear that listener and the application context, and JPush callbacks reach
 * it via listener().
 */
package com.selviro.claw.push.transport;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.selviro.claw.push.ClawPushAdapter;

/** Push adapter backed by JPush. */
public final class JPushPushAdapter implements ClawPushAdapter {
    private final String appId;
    private Context context;
    private Listener ownListener;

    /**
     * Shared by all instances and visible across threads, so the adapter started most recently
     * receives every receiver event.
     */
    private static volatile Listener activeListener;

    public JPushPushAdapter(String appId) { this.appId = appId; }

    @Override public String getProvider() { return "jpush"; }
    @Override public String getAppId() { return appId; }
    @Override public boolean usesLegacyBinding() { return false; }

    @Override public void start(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.ownListener = listener;
        activeListener = listener;
    }

    @Override public void stop() {
        // Clears the shared listener only if it is still this adapter's, so stopping an older
        // adapter cannot detach a newer one.
        if (activeListener == ownListener) activeListener = null;
        this.ownListener = null;
        this.context = null;
    }

    @Override public String getRegistrationId() {
        // Returns "" before start and after stop.
        return context == null ? "" : JPushInterface.getRegistrationID(context);
    }

    static Listener listener() { return activeListener; }
}
