/*
 * Defines what a push transport provides: started with a context and listener, it reports
 * registration ids, messages and notification events back through that listener until stopped.
 */
package com.selviro.claw.push;

import android.content.Context;

import com.selviro.claw.data.ClawPushMessage;

public interface ClawPushAdapter {
    interface Listener {
        void onRegistered(String registrationId);
        void onMessage(ClawPushMessage message);
        boolean onNotificationClick(Context context, ClawPushMessage message);
        default void onNotificationReceived() {}
    }
    String getProvider();
    String getAppId();
    void start(Context context, Listener listener);
    void stop();
    String getRegistrationId();
    boolean usesLegacyBinding();
}
