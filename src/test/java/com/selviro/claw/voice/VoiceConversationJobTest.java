/*
 * Tests the voice conversation sheet opened from Home. setUp starts the asr server and passes what
 * its start() returns to the feature's streaming recognition config, registers a calendar provider
 * and signs in with the earphone. Each test taps the talk button, feeds audio through
 * standIns.speak and polls ClawAssistant.state() for the recording flag, messages or status.
 * tearDown ends the assistant, runs the main-thread work that leaves, logs out and stops the
 * server, in that order. The static shown helper also collects screen text for
 * RecordingSummaryJobTest.
 */
package com.selviro.claw.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.assistant.ClawAssistant;
import com.selviro.claw.assistant.ClawAssistantState;
import com.selviro.claw.business.ClawVoiceSkillCard;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.standin.CalendarProviderStandIn;
import com.selviro.claw.standin.VolcAsrStandIn;
import com.selviro.claw.ui.voice.ClawVoiceConversationSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.Predicate;

/**
 * Voice conversation on the default VOLCANO backend, from the Home voice button: the earphone's
 * audio goes to the Volc ASR stand-in, the transcript to the plugin chat stand-in, and the reply
 * shows in the sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceConversationJobTest {
    private final VolcAsrStandIn asr = new VolcAsrStandIn();
    private final ClawStandIns standIns = new ClawStandIns();

    @Before
    public void setUp() throws Exception {
        FeatureClaw.getInstance().setVolcArkApiStreamingAsrConfig(asr.start(), "asr-key", "volc.bigasr.sauc.duration");
        // Registers the calendar provider class under CalendarContract.AUTHORITY, so calendar
        // writes made for the reminder skill land in the test's provider.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        standIns.signIn("open-voice").earphone();
    }

    @After
    public void tearDown() throws Exception {
        ClawAssistant.end();
        // Runs the main-thread work queued by ending the assistant before logging out.
        ShadowLooper.idleMainLooper();
        LoginManager.getInstance().logout();
        asr.stop();
    }

    private static void waitFor(Predicate<ClawAssistantState> done) throws InterruptedException {
        ClawStandIns.waitFor(() -> done.test(ClawAssistant.state()));
    }

    /** Every text shown in the view tree. */
    static String shown(View view) {
        // Returns here, so a TextView gives only its own text.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void talkShowsTranscriptReplyAndScheduleCard() throws Exception {
        ClawVoiceConversationSheet sheet = ClawStandIns.openSheet();
        sheet.getView().findViewById(R.id.btnTalk).performClick();
        waitFor(state -> state.recording);
        // The transcript checked next carries 100 times the first argument in milliseconds: 12
        // gives 1200, and speak(3, 4000) in the next test gives 300.
        standIns.speak(12, 4000);
        waitFor(state -> !state.messages.isEmpty() && state.messages.get(0).text.equals("语音 1200 毫秒"));
        // A second tap stops recording and sends the transcript.
        sheet.getView().findViewById(R.id.btnTalk).performClick();
        // The reply's text may still be empty when its message appears, so the wait requires it to
        // be non-empty.
        waitFor(state -> state.messages.size() >= 2 && !state.messages.get(1).text.isEmpty());
        ClawAssistantState.Message reply = ClawAssistant.state().messages.get(1);
        assertEquals("You said: 语音 1200 毫秒", reply.text);
        // The reminder skill's task went into the phone's calendar and shows as a schedule card.
        assertEquals(ClawVoiceSkillCard.Kind.SCHEDULE, reply.cards.get(0).kind);
        // Lets the sheet's message list bind the latest state before its text is read.
        ShadowLooper.idleMainLooper();
        String shown = shown(sheet.getView().findViewById(R.id.messages));
        assertTrue(shown, shown.contains("You said: 语音 1200 毫秒") && shown.contains(reply.cards.get(0).title));
    }

    @Test
    public void silenceSendsNothingAndTalkInterruptsTheWait() throws Exception {
        ClawVoiceConversationSheet sheet = ClawStandIns.openSheet();
        View talk = sheet.getView().findViewById(R.id.btnTalk);
        talk.performClick();
        waitFor(state -> state.recording);
        // Silence: nothing is recognised, so no chat request goes out and no reply comes.
        standIns.speak(5, 0);
        talk.performClick();
        // Neither recording nor awaiting a reply: the silent turn is over.
        waitFor(state -> !state.recording && state.status != ClawAssistantState.Status.WAITING);
        assertTrue(ClawAssistant.state().messages.isEmpty());

        talk.performClick();
        waitFor(state -> state.recording);
        standIns.speak(3, 4000);
        waitFor(state -> !state.messages.isEmpty() && state.messages.get(0).text.equals("语音 300 毫秒"));
        talk.performClick();
        // WAITING is the state the next tap interrupts.
        waitFor(state -> state.status == ClawAssistantState.Status.WAITING);
        // Talking while the reply is awaited drops it and listens again.
        talk.performClick();
        waitFor(state -> state.recording);
        // About three seconds pass on both the looper clock and the wall clock, in 10 ms steps,
        // giving a reply that was not dropped time to arrive before the check.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        for (ClawAssistantState.Message message : ClawAssistant.state().messages) {
            assertFalse(message.text, message.text.startsWith("You said"));
        }
    }
}
