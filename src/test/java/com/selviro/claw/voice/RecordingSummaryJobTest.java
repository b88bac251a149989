/*
 * Drives the recording-summary screens end to end under Robolectric. A test builds the list
 * activity, records through a simulated microphone and saves. It then opens the detail activity
 * from the intent the row click started, uploads with a template chosen in a dialog, and polls
 * ClawStandIns.waitFor until the laid-out views show the expected text. The amplitude field is
 * read on every microphone read, so a test that sets it to zero before recording gets silence and
 * a no-speech failure instead of a summary. Lists are measured and laid out at a fixed 1080-pixel
 * width before any view holder is asked for.
 */
package com.selviro.claw.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selviro.claw.R;
import com.selviro.claw.ui.ClawRecordingSummaryActivity;
import com.selviro.claw.ui.ClawRecordingSummaryDetailActivity;
import com.selviro.claw.ui.recording_summary.ClawRecordingSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/**
 * The recording summary on the ALIBABA backend, from the recording screen: record, open it, upload
 * it with a template, and read the transcript, summary and to-dos the gateway stand-in made of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordingSummaryJobTest {
    /**
     * Signs in and chooses the backend in setUp, and is stopped in tearDown; the class's static
     * waitFor is the polling used throughout.
     */
    private final ClawStandIns standIns = new ClawStandIns();
    private Application app;
    /** Loudness of the tone the phone's microphone hears. */
    private int amplitude = 4000;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Account and backend are set before any activity is built, so every screen the tests open
        // starts signed in on that backend.
        standIns.signIn("open-recorder").alibaba();
        // Both permissions are granted up front so neither recording nor its notifications stop at
        // a runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // The phone's microphone hears a tone.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Fills the buffer with 16-bit little-endian samples forming a square wave: the sample
            // index i / 2 runs in periods of 32, the first 16 at +amplitude and the next 16 at
            // -amplitude; with amplitude 0 every byte is zero, which is the silent case.
            @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Stepping by two and requiring i + 1 inside the range keeps both bytes of a
                // sample in the buffer; an odd trailing byte is left untouched.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    short sample = (short) ((i / 2) % 32 < 16 ? amplitude : -amplitude);
                    // Low byte first, then the high byte from the shift: 4000 is 0x0FA0, so the
                    // pair written is 0xA0, 0x0F, and -4000 (0xF060) gives 0x60, 0xF0.
                    data[i] = (byte) sample;
                    data[i + 1] = (byte) (sample >> 8);
                }
                try {
                    // Paces reads at 32000 bytes per second, so a 3200-byte read takes 100 ms and
                    // the microphone delivers audio no faster than real time, as the wait in
                    // recordAndUpload assumes.
                    Thread.sleep(size * 1000L / 32000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared, so the
                    // thread that owns the read can still see it.
                    Thread.currentThread().interrupt();
                }
                // Every read reports the whole requested size as delivered.
                return size;
            }

        });
    }

    @After
    public void tearDown() throws Exception {
        // Stops what standIns started, so none of its state carries into the next test.
        standIns.stop();
    }

    /**
     * Returns the view holder at position after a measure and layout pass at 1080 pixels wide and
     * at most 2000 tall; it is null while that row is not bound, which is why callers poll
     * row(...) != null.
     */
    private static RecyclerView.ViewHolder row(ClawRecordingSummaryActivity list, int position) {
        RecyclerView rows = list.findViewById(R.id.rv_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        return rows.findViewHolderForAdapterPosition(position);
    }

    /** Whether the view, laid out, shows the text. */
    private static boolean shows(android.app.Activity activity, int id, String text) {
        // Lays the view out on each call so any lists inside bind their current rows, then checks
        // the texts gathered by VoiceConversationJobTest.shown for the substring.
        View view = activity.findViewById(id);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return VoiceConversationJobTest.shown(view).contains(text);
    }

    /**
     * Records from the recording screen, opens the recording and uploads it with the default
     * template; a recording that was heard is summarised before this returns.
     */
    private ClawRecordingSummaryDetailActivity recordAndUpload(ClawRecordingSummaryActivity list) throws Exception {
        // Starts recording; the wait below lets the session pass 1500 ms of elapsed time before it
        // is saved.
        list.findViewById(R.id.ivStartOrPause).performClick();
        // 1.5 s of audio recorded (the capture thread reads the microphone in real time).
        ClawStandIns.waitFor(() -> ClawRecordingSession.get().elapsedMs() > 1500);
        // Saving adds the recording to the list; the wait that follows holds until the adapter has
        // exactly one item, so the list must be empty beforehand.
        list.findViewById(R.id.ivSave).performClick();
        ClawStandIns.waitFor(() -> ((RecyclerView) list.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 1);

        // Robolectric only records the intent the row click starts, so the detail activity is
        // built here from that intent.
        row(list, 0).itemView.findViewById(R.id.sbDetail).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        ClawRecordingSummaryDetailActivity detail = Robolectric.buildActivity(
                ClawRecordingSummaryDetailActivity.class, open).setup().get();
        // Tapping the progress bar starts the upload by opening the template sheet that
        // chooseTemplate waits for.
        detail.findViewById(R.id.textProgressBar).performClick();
        chooseTemplate(0);
        // A silent recording never gets the summary texts, so the caller waits for the no-speech
        // message itself rather than this method waiting for texts that will not appear.
        if (amplitude == 0) return detail;
        // Transcript, summary and to-dos as the gateway stand-in made them of the upload.
        ClawStandIns.waitFor(() -> shows(detail, R.id.viewOrigin, "字节音频")
                && shows(detail, R.id.viewSummary, "秒的录音已整理") && shows(detail, R.id.viewTodo, "跟进《"));
        return detail;
    }

    /**
     * Depth-first search of the view tree for an EditText; the first match in child order wins,
     * and null comes back when there is none.
     */
    private static android.widget.EditText editText(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks the template at position in the template sheet once it shows. */
    private static void chooseTemplate(int position) throws InterruptedException {
        // The template sheet must be the newest dialog, since both the wait and the picks below go
        // through getLatestDialog.
        ClawStandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView templates = sheet.findViewById(R.id.rvTemplates);
        templates.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        // The sheet's list is laid out before the holder lookup so the row at position is bound.
        templates.layout(0, 0, 1080, templates.getMeasuredHeight());
        // Selecting a row alone does not upload; the confirm button submits the chosen template.
        templates.findViewHolderForAdapterPosition(position).itemView.performClick();
        sheet.findViewById(R.id.stvConfirm).performClick();
    }

    @Test
    public void recordingIsUploadedWithATemplateAndSummarised() throws Exception {
        ClawRecordingSummaryDetailActivity detail = recordAndUpload(
                Robolectric.buildActivity(ClawRecordingSummaryActivity.class).setup().get());
        // By this point recordAndUpload has already seen the transcript, summary and to-do texts.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void regenerateExportRenameAndDelete() throws Exception {
        ClawRecordingSummaryActivity list = Robolectric.buildActivity(ClawRecordingSummaryActivity.class).setup().get();
        ClawRecordingSummaryDetailActivity detail = recordAndUpload(list);
        // Summarised again with the meeting template.
        detail.findViewById(R.id.ivMore).performClick();
        // The more menu opens as a popup window, so its items are reached through Robolectric's
        // latest popup rather than the activity's views.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvReSummary).performClick();
        // Position 1 in the sheet is the template whose summary carries the text waited for next.
        chooseTemplate(1);
        ClawStandIns.waitFor(() -> shows(detail, R.id.viewSummary, "会议纪要"));
        // The summary is exported to the clipboard.
        detail.findViewById(R.id.ivMore).performClick();
        // Export goes to the system clipboard; the wait checks the first clip item's text, not
        // only that a clip exists.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvExportSummary).performClick();
        android.content.ClipboardManager clipboard = app.getSystemService(android.content.ClipboardManager.class);
        ClawStandIns.waitFor(() -> clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("会议纪要"));

        // Uploaded, the local copy is gone: back on the recording screen the recording is listed
        // from the server, where it is renamed and deleted.
        ClawRecordingSummaryActivity again = Robolectric.buildActivity(ClawRecordingSummaryActivity.class).setup().get();
        // A fresh list activity loads its rows from the server, so the wait holds until row 0 is
        // bound.
        ClawStandIns.waitFor(() -> row(again, 0) != null);
        row(again, 0).itemView.findViewById(R.id.sbRename).performClick();
        // The rename prompt is the newest dialog and an AppCompat AlertDialog; its text field is
        // found with editText over the whole decor view.
        androidx.appcompat.app.AlertDialog rename = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        editText(rename.getWindow().getDecorView()).setText("Standup");
        // The positive button sends the rename; the wait below holds until the row's title reads
        // the new name.
        rename.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ClawStandIns.waitFor(() -> "Standup".contentEquals(
                ((android.widget.TextView) row(again, 0).itemView.findViewById(R.id.stv_title)).getText()));
        // The row's action buttons carry these labels under the default locale.
        assertEquals("Details", ((android.widget.TextView) row(again, 0).itemView.findViewById(R.id.sbDetail)).getText().toString());
        assertEquals("Delete", ((android.widget.TextView) row(again, 0).itemView.findViewById(R.id.sbDelete)).getText().toString());
        row(again, 0).itemView.findViewById(R.id.sbDelete).performClick();
        // Deleting asks for confirmation in a second dialog; only after btnConfirm does the list
        // drop to zero rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        ClawStandIns.waitFor(() -> ((RecyclerView) again.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void silentRecordingFailsAsNoSpeechAndRetryAsksAgain() throws Exception {
        // Set before recording starts, so every microphone read from here on yields zero samples.
        amplitude = 0;
        ClawRecordingSummaryDetailActivity detail = recordAndUpload(
                Robolectric.buildActivity(ClawRecordingSummaryActivity.class).setup().get());
        String noSpeech = app.getString(R.string.recording_summary_failed_no_speech);
        ClawStandIns.waitFor(() -> shows(detail, R.id.viewSummary, noSpeech));
        // Tapping the failed progress bar retries the summary, which fails the same way.
        detail.findViewById(R.id.textProgressBar).performClick();
        // Waiting first for the message to vanish and then for it to return shows that a second
        // attempt ran, rather than the first failure still being on screen.
        ClawStandIns.waitFor(() -> !shows(detail, R.id.viewSummary, noSpeech));
        ClawStandIns.waitFor(() -> shows(detail, R.id.viewSummary, noSpeech));
    }

    /**
     * Lays out the to-do list inside viewTodo before returning it, so callers can read bound
     * holders and the adapter.
     */
    private static RecyclerView todos(ClawRecordingSummaryDetailActivity detail) {
        RecyclerView rows = detail.findViewById(R.id.viewTodo).findViewById(R.id.recyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        return rows;
    }

    @Test
    public void aTodoIsMadeAScheduleThenDeleted() throws Exception {
        ClawRecordingSummaryDetailActivity detail = recordAndUpload(
                Robolectric.buildActivity(ClawRecordingSummaryActivity.class).setup().get());
        // Scheduling the first to-do opens a form whose name field is already filled in.
        todos(detail).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sbSchedule).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        String title = ((android.widget.TextView) form.findViewById(R.id.editScheduleName)).getText().toString();
        // The prefix is the same one recordAndUpload waited for in the to-do view.
        assertTrue(title, title.startsWith("跟进《"));
        form.findViewById(R.id.btnFormSubmit).performClick();
        // The schedule button turning disabled is the sign that submitting the form finished for
        // this to-do.
        ClawStandIns.waitFor(() -> !todos(detail).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.sbSchedule).isEnabled());
        // The gateway made a schedule task of it.
        String[] stored = {null};
        // Asks the business layer directly for schedule tasks; a one-element array holds the
        // answer because the lambda can only capture effectively final locals.
        com.selviro.claw.business.ClawBusinessManager.rpc("rpcFetchTaskList", "{\"task_type\":\"SCHEDULE\"}",
                (data, error) -> stored[0] = String.valueOf(data));
        // String.valueOf turns a null data into the text "null", so the wait ends on any answer
        // and the assertion below decides.
        ClawStandIns.waitFor(() -> stored[0] != null);
        assertTrue(stored[0], stored[0].contains(title));

        // Deleting the to-do also asks for confirmation before the list shrinks.
        todos(detail).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sbDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        ClawStandIns.waitFor(() -> todos(detail).getAdapter().getItemCount() == 0);
    }

    @Test
    public void aSummaryCreatedElsewhereShowsInTheOpenList() throws Exception {
        ClawRecordingSummaryActivity list = Robolectric.buildActivity(ClawRecordingSummaryActivity.class).setup().get();
        SwipeRefreshLayout refresh = list.findViewById(R.id.srl_refresh);
        // Waiting for the first load to finish means the row seen later came from the new summary,
        // not from the initial fetch.
        ClawStandIns.waitFor(() -> !refresh.isRefreshing()); // the first load is done
        com.selviro.claw.data.response.ClawRecordingSummary summary = new com.selviro.claw.data.response.ClawRecordingSummary();
        summary.title = "Weekly sync";
        summary.durationMs = 60_000;
        // Creates the summary through the business singleton, not the screen; the callback is
        // ignored, and the open list must pick up the change by itself.
        com.selviro.claw.business.ClawBusinessRecordingSummary.get().create(summary, "weekly-sync", (created, error) -> { });
        // Holds until row 0 of the already open list is bound and titled with the new summary.
        ClawStandIns.waitFor(() -> row(list, 0) != null && "Weekly sync".contentEquals(
                ((android.widget.TextView) row(list, 0).itemView.findViewById(R.id.stv_title)).getText()));
    }
}
