/*
 * Drives the settings screen and the log files screen through a signed-in session, then checks
 * what they change: the push setting held by the server, the local reminder flags, the zip shared
 * for export and the emptied file list. setUp turns on the flag that shows the reminder
 * notifications setting, then signs in and picks the backend. tearDown closes the session after
 * each test. pushSetting reads the push setting back over RPC and blocks until its callback has
 * run, so a test can poll the server's state through ClawSession.await.
 */
package com.selviro.claw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.ui.ClawLogFilesActivity;
import com.selviro.claw.ui.SettingsActivity;
import com.selviro.claw.utils.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Reminder notification settings on ALIBABA (kept on the gateway stand-in) and the log files page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsJobsTest {
    /**
     * Created in setUp and closed in tearDown; tests use its app context and the started intents
     * that next() hands out.
     */
    private ClawSession session;

    @Before
    public void setUp() {
        // Set before any screen exists, so SettingsActivity builds the reminder switch that the
        // first test expects to be shown.
        FeatureClaw.getInstance().setShowReminderNotificationsSetting(true);
        // Signs in as a fixed user and switches to the backend whose server keeps the push
        // setting.
        session = new ClawSession().signIn("settings-user").alibaba();
    }

    @After
    public void tearDown() {
        session.close();
    }

    private static String pushSetting() {
        // A one-element array lets the callback lambda store the reply; it stays null until the
        // callback has run.
        String[] reply = {null};
        ClawBusinessManager.rpc("rpcFetchNotificationsPushSetting", "{}", (data, error) -> reply[0] = String.valueOf(data));
        // Only waits for the callback: the error argument is not checked, so callers judge the
        // call by the returned text alone.
        ClawSession.await(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void reminderNotificationsSwitchIsKeptOnTheServer() {
        SettingsActivity settings = ClawSession.open(new Intent(session.app, SettingsActivity.class), SettingsActivity.class);
        CompoundButton reminders = settings.findViewById(R.id.reminderNotificationsEnabled);
        assertTrue(reminders.isShown());
        assertTrue(reminders.isChecked());
        assertEquals(settings.getString(R.string.claw_reminder_notifications_hint),
                ((TextView) settings.findViewById(R.id.reminderNotificationsHint)).getText().toString());
        // Turning the switch off starts the sync. The two waits below first see the server hold
        // pushEnabled false, then see the local pending flag clear.
        reminders.performClick();
        // Each poll issues a new RPC, so this repeats until the stored setting reads false.
        ClawSession.await(() -> pushSetting().contains("\"pushEnabled\":false"));
        ClawSession.await(() -> !FeatureClaw.getInstance().isReminderNotificationsSyncPending());
        assertFalse(FeatureClaw.getInstance().isReminderNotificationsEnabled());
        // With reminders off, the speech-on-push control is disabled as well.
        assertFalse(settings.findViewById(R.id.pushSpeechEnabled).isEnabled());
    }

    @Test
    public void logFilesAreExportedForSharingAndCleared() throws Exception {
        // Writes a known line first, so the exported zip has something to search for.
        LogUtil.info("SettingsJobsTest", "a line for the log export");
        ClawLogFilesActivity logs = ClawSession.open(new Intent(session.app, ClawLogFilesActivity.class), ClawLogFilesActivity.class);
        RecyclerView files = logs.findViewById(R.id.logsRecyclerView);
        // Waits for both a non-empty file list and an enabled export button before the click.
        ClawSession.await(() -> files.getAdapter().getItemCount() > 0 && logs.findViewById(R.id.btnExportAllLogs).isEnabled());

        logs.findViewById(R.id.btnExportAllLogs).performClick();
        ClawSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        Intent chooser = session.next();
        // The started intent is a chooser; the actual send intent travels in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri zip = share.getParcelableExtra(Intent.EXTRA_STREAM);
        StringBuilder text = new StringBuilder();
        // The zip is served under the app's own log provider authority, built from the package
        // name.
        assertEquals(session.app.getPackageName() + ".claw.logprovider", zip.getAuthority());
        // The shared file itself (the provider's stream can't be closed under Robolectric on Java 17).
        java.io.File exported = new java.io.File(session.app.getCacheDir(), "claw/log_exports/" + zip.getLastPathSegment());
        // Reads every entry and joins their text, so the line may sit in any of the exported
        // files.
        try (InputStream in = new java.io.FileInputStream(exported);
             ZipInputStream entries = new ZipInputStream(in)) {
            for (ZipEntry entry = entries.getNextEntry(); entry != null; entry = entries.getNextEntry()) {
                text.append(new String(entries.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        assertTrue(text.toString().contains("a line for the log export"));

        // Clearing asks for confirmation. The next line presses the dialog's positive button, and
        // only after that does the list empty and the empty view show.
        logs.findViewById(R.id.btnClearLogs).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ClawSession.await(() -> files.getAdapter().getItemCount() == 0);
        assertTrue(logs.findViewById(R.id.tvLogsEmpty).isShown());
    }
}
