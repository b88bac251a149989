/*
 * Hands two due periodic reminders to ClawReminders.push, shaped as the server would push them.
 * The first push comes while the timer screen is in the foreground; the second comes after that
 * screen is paused and stopped. The first must show a ClawReminderDialog with its title over the
 * open screen. The second must appear among the posted notifications. The only thing the test
 * changes between the two pushes is the screen's lifecycle, so the order of the steps matters.
 */
package com.selviro.claw.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.selviro.claw.data.ClawPushMessage;
import com.selviro.claw.navigation.ClawDestination;
import com.selviro.claw.navigation.ClawNavigator;
import com.selviro.claw.reminder.ClawReminders;
import com.selviro.claw.speech.ClawNotificationSpeech;
import com.selviro.claw.ui.ClawTimerTaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * A timer reminder that falls due (as the server pushes it) pops up over the open screen, and is
 * notified while the app is in the background. The popup is set up once per process, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReminderJobsTest {
    private ClawSession session;

    @Before
    public void setUp() {
        session = new ClawSession().signIn("reminder-user").alibaba();
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Builds a push carrying periodic-reminder extras: task and delivery ids built from id, and an
     * occurrence time of now. For example, due("1", ...) gives task-1 and delivery-1. The 5 ms
     * sleep keeps two calls from sharing the same occurrence millisecond.
     */
    private static ClawPushMessage due(String id, String title) throws InterruptedException {
        Thread.sleep(5);
        ClawPushMessage push = new ClawPushMessage();
        Map<String, String> extra = new HashMap<>();
        extra.put("module", "claw");
        extra.put("claw_action", "periodic_reminder");
        extra.put("task_id", "task-" + id);
        extra.put("occurrence_at", String.valueOf(System.currentTimeMillis()));
        extra.put("claw_delivery_id", "delivery-" + id);
        push.setExtra(extra);
        push.setTitle(title);
        return push;
    }

    @Test
    public void aDueTimerPopsUpInTheAppAndIsNotifiedInTheBackground() throws InterruptedException {
        // Notification permission is granted first so that the background push is able to post.
        shadowOf(session.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Reminder speech off (the settings switch), so the popup needn't wait for it to be spoken.
        ClawNotificationSpeech.setPushEnabled(session.app, false);
        ActivityController<ClawTimerTaskActivity> screen = Robolectric.buildActivity(ClawTimerTaskActivity.class,
                ClawNavigator.featureIntent(session.app, ClawDestination.TIMER, null)).setup();
        // push must return true; the last argument is false for both pushes.
        assertTrue(ClawReminders.push(session.app, due("1", "Drink water"), false));
        // Waits until the latest dialog is showing and is the reminder dialog, matched by simple
        // class name, before checking its view tree for the title.
        ClawSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("ClawReminderDialog"));
        assertTrue(ClawSession.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Drink water"));

        // Pausing and stopping the only open screen puts the app in the background for the second
        // push.
        screen.pause().stop();
        assertTrue(ClawReminders.push(session.app, due("2", "Stretch"), false));
        NotificationManager notifications = session.app.getSystemService(NotificationManager.class);
        // Scans every posted notification for the title in either the text or the title extra.
        // String.valueOf turns a missing extra into "null" instead of throwing.
        ClawSession.await(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Stretch")
                        || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("Stretch")) return true;
            }
            return false;
        });
    }
}
