/*
 * Builds the tap intent of a schedule reminder through ClawReminderPresenter.contentIntent and
 * checks that it targets ClawDailyScheduleActivity with the reminder's schedule id as an extra.
 */
package com.selviro.claw.ui.reminder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.reminder.ClawReminderEvent;
import android.os.Handler;
import android.os.Looper;
import com.selviro.claw.ui.ClawDailyScheduleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the assistant's jobs: tapping a schedule reminder opens the schedule page at that schedule. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTapJobTest {

    @Test
    public void reminderTapOpensItsSchedule() {
        Application app = RuntimeEnvironment.getApplication();
        FeatureClaw.getInstance().init(app);
        // Onboarding is marked done before the intent is built.
        SettingsManager.getInstance().setClawOnboardingCompleted(true);
        // The id s-42 given here is what must come back in the intent's schedule id extra.
        ClawReminderEvent event = ClawReminderEvent.schedule("s-42", "Dentist", "", System.currentTimeMillis());
        // The presenter gets a Handler on the main looper; contentIntent returns the Intent
        // itself, so the test reads its target and extras directly.
        Intent tap = new ClawReminderPresenter(app, new Handler(Looper.getMainLooper())).contentIntent(app, event);
        assertEquals(ClawDailyScheduleActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("s-42", tap.getStringExtra(ClawDailyScheduleActivity.EXTRA_SCHEDULE_ID));
    }
}
