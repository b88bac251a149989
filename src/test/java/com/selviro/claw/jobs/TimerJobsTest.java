package com.selviro.claw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.navigation.ClawDestination;
import com.selviro.claw.navigation.ClawNavigator;
import com.selviro.claw.ui.ClawTimerTaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Timers (periodic reminders) on ALIBABA against the gateway stand-in: add, list, edit, switch off, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimerJobsTest {
    private ClawSession session;

    @Before
    public void setUp() {
        session = new ClawSession().signIn("timer-user").alibaba();
    }

    @After
    public void tearDown() {
        session.close();
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) ClawSession.row(list, position).findViewById(R.id.timerTitle)).getText().toString();
    }

    private static void submit(String name) {
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.timerNameInput)).setText(name);
        form.findViewById(R.id.timerFormSubmit).performClick();
    }

    private static PopupWindow latest() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the row's action menu once the row accepts actions again. */
    private static View actions(RecyclerView list) {
        PopupWindow before = latest();
        ClawSession.await(() -> {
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
        ClawSession.await(() -> page.findViewById(R.id.timerEmpty).isShown());

        page.findViewById(R.id.addTimerCard).performClick();
        submit("Drink water");
        ClawSession.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Drink water", title(list, 0));

        actions(list).findViewById(R.id.tv_edit).performClick();
        submit("Stretch");
        ClawSession.await(() -> "Stretch".equals(title(list, 0)));

        CompoundButton enabled = ClawSession.row(list, 0).findViewById(R.id.timerEnabled);
        assertTrue(enabled.isChecked());
        enabled.setChecked(false);
        ClawSession.await(() -> !((CompoundButton) ClawSession.row(list, 0).findViewById(R.id.timerEnabled)).isChecked()
                && ClawSession.row(list, 0).findViewById(R.id.timerEnabled).isEnabled());

        actions(list).findViewById(R.id.tv_delete).performClick();
        ClawSession.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        ClawSession.await(() -> list.getAdapter().getItemCount() == 0);
    }

    private static com.selviro.claw.data.ClawPushMessage reminderPush(String id, String title) {
        com.selviro.claw.data.ClawPushMessage push = new com.selviro.claw.data.ClawPushMessage();
        java.util.Map<String, String> extra = new java.util.HashMap<>();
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
    public void aDueTimerIsNotifiedWhileTheAppIsInTheBackground() throws InterruptedException {
        shadowOf(session.app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Thread.sleep(5);
        assertTrue(com.selviro.claw.reminder.ClawReminders.push(session.app, reminderPush("2", "Stretch"), false));
        android.app.NotificationManager notifications = session.app.getSystemService(android.app.NotificationManager.class);
        ClawSession.await(() -> {
            for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
                if (String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains("Stretch")
                        || String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).contains("Stretch")) return true;
            }
            return false;
        });
    }
}
