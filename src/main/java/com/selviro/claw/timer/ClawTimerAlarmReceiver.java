/*
 * Turns a broadcast into a call to ClawTimerReminders.receive. It flags whether the action is this
 * package's timer action and passes the sequence and retry extras, which default to -1 and 0.
 * goAsync keeps the broadcast open until receive invokes the finish callback.
 */
package com.selviro.claw.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives timer alarm broadcasts and hands them to the reminder logic. */
public final class ClawTimerAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        android.content.BroadcastReceiver.PendingResult pending = goAsync();
        boolean alarm = (context.getPackageName() + ".claw.TIMER").equals(intent.getAction());
        ClawTimerReminders.receive(
                context,
                alarm,
                intent.getIntExtra("sequence", -1),
                intent.getIntExtra("retry", 0),
                pending::finish
        );
    }
}
