/*
 * Exercises the timer screen end to end. The first test adds a timer through the form, edits it
 * from the row's popup menu, switches it off and deletes it after a confirmation, checking the
 * list after each step. The second test moves the default time zone so that local time is near
 * noon, and configures the business manager with the result of realtime.start(). It then adds a
 * timer starting two minutes ahead and fires the scheduled alarms by hand. The first alarm must be
 * spoken and shown as a reminder dialog. The next alarm comes 45 minutes later, with the screen
 * stopped, and must be spoken and posted as a notification. Helpers fill and submit the form, find
 * the next alarm, fire it while moving the clock, and open a row's action menu.
 */
package com.selviro.claw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessBackend;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessOptions;
import com.selviro.claw.navigation.ClawDestination;
import com.selviro.claw.navigation.ClawNavigator;
import com.selviro.claw.speech.ClawNotificationSpeechService;
import com.selviro.claw.standin.RealtimeVoiceStandIn;
import com.selviro.claw.ui.ClawTimerTaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.TimeZone;

/** Timers (periodic reminders) on ALIBABA against the gateway stand-in: add, list, edit, switch off, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimerJobsTest {
    /**
     * Per-test session; its gateway also backs the realtime voice object.
     */
    private ClawSession session;
    /**
     * Collects what the reminder code speaks in spoken; fire() waits for that list to grow.
     */
    private RealtimeVoiceStandIn realtime;

    @Before
    public void setUp() {
        session = new ClawSession().signIn("timer-user").alibaba();
        // Built on the session's gateway. Only the second test starts it, and that test's finally
        // block stops it.
        realtime = new RealtimeVoiceStandIn(session.gateway);
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Reads the title of the row at position; the row must be laid out for ClawSession.row to find
     * it.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) ClawSession.row(list, position).findViewById(R.id.timerTitle)).getText().toString();
    }

    private static void submit(String name) {
        // Takes whichever dialog opened last, so it must be called right after the click that
        // opens the add or edit form.
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.timerNameInput)).setText(name);
        form.findViewById(R.id.timerFormSubmit).performClick();
    }

    /** The delivery alarm the timer reminders armed, once armed at or after a given time. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(long notBefore) {
        ShadowAlarmManager alarms = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // Waits for an alarm at or after notBefore. alarm(0) takes any alarm, while alarm(first +
        // 1) waits for one later than the first.
        ClawSession.await(() -> alarms.peekNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm().getTriggerAtMs() >= notBefore);
        return alarms.peekNextScheduledAlarm();
    }

    /** Moves the reminder code's clock to the alarm's time and fires it; the speech service is started as the system would. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Counts the spoken lines before firing, so the wait below ends only on a new one.
        int spoken = realtime.spoken.size();
        // Moves the clock first, so the reminder code sees the alarm's own time when it runs.
        SystemClock.setCurrentTimeMillis(alarm.getTriggerAtMs());
        shadowOf(session.app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        ClawSession.await(() -> {
            Intent speech = shadowOf(session.app).getNextStartedService();
            // Robolectric only records service starts; the test builds the service from each
            // recorded intent and runs its start command, as the system would.
            if (speech != null) Robolectric.buildService(ClawNotificationSpeechService.class, speech).create().startCommand(0, 1);
            // Repeats until the realtime voice has received one more utterance than before the
            // firing.
            return realtime.spoken.size() > spoken;
        });
    }

    private static PopupWindow latest() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the row's action menu once the row accepts actions again. */
    private static View actions(RecyclerView list) {
        // Remembers the current popup so that a stale one is not mistaken for the new menu.
        PopupWindow before = latest();
        ClawSession.await(() -> {
            // Clicks on every poll, so a tap the row ignored is simply tried again.
            ClawSession.row(list, 0).performClick();
            return latest() != before && latest().isShowing();
        });
        return latest().getContentView();
    }

    @Test
    public void addEditSwitchOffAndDeleteATimer() {
        ClawTimerTaskActivity page = ClawSession.open(
                ClawNavigator.featureIntent(session.app, ClawDestination.TIMER, null), ClawTimerTaskActivity.class);
        RecyclerView list = page.findViewById(R.id.timerRecyclerView);
        // Starts from a known empty list once the first load has shown the empty view.
        ClawSession.await(() -> page.findViewById(R.id.timerEmpty).isShown());

        page.findViewById(R.id.addTimerCard).performClick();
        submit("Drink water");
        ClawSession.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Drink water", title(list, 0));

        // Edit opens the same form, which submit fills with the new name.
        actions(list).findViewById(R.id.tv_edit).performClick();
        submit("Stretch");
        ClawSession.await(() -> "Stretch".equals(title(list, 0)));

        CompoundButton enabled = ClawSession.row(list, 0).findViewById(R.id.timerEnabled);
        assertTrue(enabled.isChecked());
        // Turning the switch off sends the change. The wait below needs the switch both unchecked
        // and enabled again before the next action.
        enabled.setChecked(false);
        ClawSession.await(() -> !((CompoundButton) ClawSession.row(list, 0).findViewById(R.id.timerEnabled)).isChecked()
                && ClawSession.row(list, 0).findViewById(R.id.timerEnabled).isEnabled());

        actions(list).findViewById(R.id.tv_delete).performClick();
        // The confirm dialog may appear after the click returns, so its button is polled for.
        ClawSession.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        ClawSession.await(() -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * A timer added from the screen fires from its alarm: spoken (notification speech on) and then
     * shown as the popup in front, spoken and notified behind. The reminder code reads Robolectric's
     * clock, which the test moves to each alarm.
     */
    @Test
    @Config(instrumentedPackages = {"com.selviro.claw.timer", "com.selviro.claw.reminder", "com.selviro.claw.speech"})
    public void anAddedTimerFiresFromItsAlarm() throws IOException {
        // Notification permission is granted so that the second reminder can be posted.
        shadowOf(session.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Local time around noon, so the timer's window fits in the day.
        TimeZone zone = TimeZone.getDefault();
        // The offset is 12 minus the current UTC hour, so local time lands on the noon hour. At
        // 03:xx UTC the zone is +9 and local time is 12:xx; at 20:xx UTC the zone is -8.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        // Syncs Robolectric's clock with the real one, because the form's times come from
        // LocalTime.now().
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Reconfigures the business manager with the realtime voice's start result, so spoken
        // reminders reach it.
        ClawBusinessManager.configure(ClawBusinessBackend.ALIBABA,
                new ClawBusinessOptions("t1", "SN1", "", "", realtime.start(), false));
        try {
            // Built with an ActivityController instead of ClawSession.open, so the test can later
            // pause and stop the screen.
            ActivityController<ClawTimerTaskActivity> screen = Robolectric.buildActivity(ClawTimerTaskActivity.class,
                    ClawNavigator.featureIntent(session.app, ClawDestination.TIMER, null)).setup();
            ClawTimerTaskActivity page = screen.get();
            ClawSession.await(() -> page.findViewById(R.id.timerEmpty).isShown());
            page.findViewById(R.id.addTimerCard).performClick();
            // Starts on a whole minute two minutes ahead, so the first alarm is still in the
            // future: at 12:07:40 the start is 12:09 and the end is 13:09.
            LocalTime start = LocalTime.now().truncatedTo(ChronoUnit.MINUTES).plusMinutes(2);
            Dialog form = ShadowDialog.getLatestDialog();
            ((TextView) form.findViewById(R.id.timerStartTime)).setText(start.toString());
            ((TextView) form.findViewById(R.id.timerEndTime)).setText(start.plusHours(1).toString());
            submit("Drink water");

            // Every 45 minutes from the start: the first alarm is at the start.
            ShadowAlarmManager.ScheduledAlarm first = alarm(0);
            // Read back in the shifted zone, the first trigger equals the start time.
            assertEquals(start, Instant.ofEpochMilli(first.getTriggerAtMs()).atZone(ZoneId.systemDefault()).toLocalTime());
            fire(first);
            // The spoken text doubles as the failure message, so a mismatch shows what was
            // actually said.
            assertTrue(realtime.spoken.get(0), realtime.spoken.get(0).contains("Drink water"));
            // With the screen in front, the reminder appears as a ClawReminderDialog, matched here
            // by its simple class name.
            ClawSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("ClawReminderDialog"));
            assertTrue(ClawSession.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Drink water"));

            // Stopping the screen puts the app in the background, where the next reminder is
            // expected as a notification.
            screen.pause().stop();
            ShadowAlarmManager.ScheduledAlarm second = alarm(first.getTriggerAtMs() + 1);
            // The interval is 45 minutes: 45 × 60,000 = 2,700,000 ms between the two triggers.
            assertEquals(45 * 60_000L, second.getTriggerAtMs() - first.getTriggerAtMs());
            NotificationManager notifications = session.app.getSystemService(NotificationManager.class);
            // Clears earlier notifications, so only one posted by the second firing can match.
            notifications.cancelAll();
            fire(second);
            ClawSession.await(() -> {
                // Matches the timer's name in either the text or the title of any posted
                // notification.
                for (Notification n : shadowOf(notifications).getAllNotifications()) {
                    if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Drink water")
                            || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("Drink water")) return true;
                }
                return false;
            });
        } finally {
            // Restores the zone even when an assertion fails, so later tests see the original one.
            TimeZone.setDefault(zone);
            realtime.stop();
        }
    }
}
