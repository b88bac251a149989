/*
 * JPush receiver that adds diagnostic logging after the base registration and connection
 * callbacks. When the base class asks for readiness, it makes sure JPush and the Claw bridge are
 * set up.
 */
package com.selviro.elephantnose.push;

import android.content.Context;

import com.selviro.claw.push.ClawPushDiagnostics;
import com.selviro.claw.push.transport.ClawJPushReceiver;
import com.selviro.elephantnose.helper.ClawBridge;

public class XBZPushReceiver extends ClawJPushReceiver {
    @Override
    public void onRegister(Context context, String registrationID) {
        super.onRegister(context, registrationID);
        ClawPushDiagnostics.log("XBZPush", "onRegister local device_id=" + registrationID);
        PushManager.logState(context, "onRegister");
    }

    @Override
    public void onConnected(Context context, boolean changed) {
        super.onConnected(context, changed);
        // The value logged as connected is the callback's changed flag.
        ClawPushDiagnostics.log("XBZPush", "onConnected connected=" + changed);
        PushManager.logState(context, "onConnected");
    }

    @Override
    protected void ensureClawReady(Context context) {
        // PushManager.init may skip without consent, but ClawBridge.init runs either way.
        PushManager.init(context);
        ClawBridge.init(context);
    }
}
