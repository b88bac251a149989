package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.home.ClawHomeMessage;
import com.selviro.claw.home.ClawHomeMessages;
import com.selviro.claw.ui.ClawDailyScheduleActivity;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.elephantnose.push.PushEntryActivity;
import com.selviro.elephantnose.ui.ClawEntryActivity;
import com.selviro.elephantnose.ui.RegisterLoginActivity;
import com.selviro.elephantnose.ui.dialog.PolicyDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import jpushcloud.JPushCloud;

/**
 * Push through the host's JPush: the consent starts it, the id it registers reaches Claw, a
 * message sent to that id reaches Claw through XBZPushReceiver, and tapping a notification goes
 * through PushEntryActivity and the host's Claw entry to the Claw screen the payload names (after
 * the login screens when nobody is logged in, after Claw's onboarding for a new user).
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Test
    public void consentRegistersMessagesReachClawAndTapsOpenTheirScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(JPushInterface.getRegistrationID(app).isEmpty());
        String id = startWithConsent();
        assertFalse(id.isEmpty());
        assertEquals(id, FeatureClaw.getInstance().getPushRegistration().registrationId);

        List<ClawHomeMessage> inbox = new ArrayList<>();
        ClawHomeMessages.observe(messages -> { inbox.clear(); inbox.addAll(messages); });
        assertFalse(JPushCloud.sendMessage(app, "someone-else", "m0", schedule("created", "s0")));
        assertTrue(JPushCloud.sendMessage(app, id, "m1", schedule("created", "s1")));
        HostSession.waitFor(() -> !inbox.isEmpty());
        assertEquals("s1", inbox.get(0).targetId);

        // (One test: the app's push state lives for the process, as JPush's does.)
        assertTrue(JPushCloud.sendNotification(app, id, "n1", "Dentist", "at 10:00", schedule("reminder", "s7")));
        HostSession.idle();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());

        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        Activity entry = Robolectric.buildActivity(PushEntryActivity.class, tap).setup().get();
        Intent host = shadowOf(entry).getNextStartedActivity();
        assertEquals(ClawEntryActivity.class.getName(), host.getComponent().getClassName());
        Activity claw = Robolectric.buildActivity(ClawEntryActivity.class, host).setup().get();
        // A new user meets Claw's onboarding first, which then opens the screen the push names.
        Intent screen = HostSession.passClawOnboarding(HostSession.start(shadowOf(claw).getNextStartedActivity()));
        assertEquals("s7", screen.getStringExtra("claw_schedule_id"));
        assertEquals(ClawDailyScheduleActivity.class, HostSession.start(screen).getClass());
    }

    @Test
    public void tapWhileLoggedOutLogsInFirstThenOpensTheScreen() throws Exception {
        String email = "later" + System.nanoTime() + "@example.com";
        HostSession.registerNewUser(email, "secret1");
        // The tap as a vendor channel delivers it: the message rides in the click intent.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), PushEntryActivity.class).putExtra("JMessageExtra",
                "{\"msg_id\":\"n2\",\"rom_type\":0,\"n_extras\":" + schedule("reminder", "s9") + "}");
        Activity entry = Robolectric.buildActivity(PushEntryActivity.class, tap).setup().get();
        Activity claw = Robolectric.buildActivity(ClawEntryActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        Intent loginIntent = shadowOf(claw).getNextStartedActivity();
        assertEquals(RegisterLoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        FragmentActivity login = Robolectric.buildActivity(RegisterLoginActivity.class, loginIntent).setup().get();
        HostSession.tap(login, R.id.bt_login);
        ((EditText) login.findViewById(R.id.et_user_id)).setText(email);
        ((EditText) login.findViewById(R.id.et_user_password)).setText("secret1");
        login.findViewById(R.id.cb_agreement).performClick();
        HostSession.tap(login, R.id.bt_login);
        HostSession.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(ClawEntryActivity.class.getName(), back.getComponent().getClassName());
        Intent screen = shadowOf(Robolectric.buildActivity(ClawEntryActivity.class, back).setup().get()).getNextStartedActivity();
        Intent target = screen.hasExtra("target_intent") ? screen.getParcelableExtra("target_intent") : screen;
        assertEquals("s9", target.getStringExtra("claw_schedule_id"));
    }

    /** A Claw schedule event as the Claw server pushes it. */
    private static String schedule(String event, String scheduleId) {
        return "{\"module\":\"claw\",\"claw_action\":\"schedule\",\"operation\":\"" + event
                + "\",\"schedule_id\":\"" + scheduleId + "\",\"title\":\"Dentist\"}";
    }

    /** A new user starts the app, agrees to the consent and logs in; returns the push id. */
    private static String startWithConsent() throws Exception {
        FragmentActivity splash = (FragmentActivity) HostSession.launch();
        HostSession.idle();
        for (Fragment fragment : splash.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PolicyDialogFragment) {
                ((PolicyDialogFragment) fragment).getDialog().findViewById(R.id.bt_agree).performClick();
            }
        }
        HostSession.idle();
        HostSession.loginNewUser("push" + System.nanoTime() + "@example.com", "secret1");
        LoginManager.getInstance().restoreSession(result -> { });
        HostSession.waitFor(() -> LoginManager.getInstance().isLogin());
        return JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
    }
}
