/*
 * Runs full voice turns on ClawBusinessBackend.ALIBABA through the Home voice sheet. Each test
 * signs in, opens a backend session and attaches an earphone audio source through ClawStandIns,
 * then clicks the talk button to start and end recording while speak() feeds audio. Progress is
 * read from ClawAssistant.state(), whose messages alternate the user's transcript and the reply,
 * and from the canceled and spoken lists kept by the realtime server. waitFor drives the main
 * looper until each expected state appears, and tearDown ends the assistant, drains the looper and
 * stops the session and servers.
 */
package com.selviro.claw.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.assistant.ClawAssistant;
import com.selviro.claw.assistant.ClawAssistantState;
import com.selviro.claw.business.ClawVoiceSkillCard;
import com.selviro.claw.speech.ClawNotificationSpeech;
import com.selviro.claw.ui.ClawMemoryCardActivity;
import com.selviro.claw.ui.voice.ClawVoiceConversationSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

/**
 * Voice conversation on the ALIBABA backend, from the Home voice button: the earphone's audio goes
 * over the realtime voice WebSocket stand-in, and the reply text, its audio and its card come back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlibabaVoiceJobTest {
    /**
     * A new ClawStandIns for each test, since JUnit builds a new test instance for every test
     * method.
     */
    private final ClawStandIns standIns = new ClawStandIns();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Signed in first, then on the ALIBABA backend with its session open, then with the
        // earphone attached, in that order.
        standIns.signIn("open-realtime").alibaba().earphone();
    }

    @After
    public void tearDown() throws Exception {
        // The assistant is ended and its posted work drained before the servers stop.
        ClawAssistant.end();
        ShadowLooper.idleMainLooper();
        standIns.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        ClawStandIns.waitFor(done);
    }

    private static List<ClawAssistantState.Message> messages() {
        return ClawAssistant.state().messages;
    }

    @Test
    public void talkGetsReplyTextAudioAndAMemoryCardTheMemoryListHas() throws Exception {
        ClawVoiceConversationSheet sheet = ClawStandIns.openSheet();
        boolean[] played = {false};
        // The flag latches: once any observed state is playing it stays true, so the check below
        // passes even if playback has already ended. The one-element array lets the lambda write
        // to it.
        ClawAssistant.observe(state -> played[0] |= state.playing);
        // The first click starts recording; the second, after the speech, ends the turn.
        sheet.getView().findViewById(R.id.btnTalk).performClick();
        waitFor(() -> ClawAssistant.state().recording);
        // Eight 100 ms chunks give 800 ms of audio, matching the 800 in the expected transcript.
        standIns.speak(8, 4000);
        waitFor(() -> !messages().isEmpty() && "语音 800 毫秒".equals(messages().get(0).text));
        sheet.getView().findViewById(R.id.btnTalk).performClick();
        // Message 0 is the user's turn and message 1 the reply; the wait ends only once the reply
        // carries a card.
        waitFor(() -> messages().size() >= 2 && !messages().get(1).cards.isEmpty());
        ClawAssistantState.Message reply = messages().get(1);
        assertEquals("You said: 语音 800 毫秒", reply.text);
        assertEquals(ClawVoiceSkillCard.Kind.MEMORY, reply.cards.get(0).kind);
        // The reply's audio was played.
        waitFor(() -> played[0]);
        String shown = VoiceConversationJobTest.shown(sheet.getView().findViewById(R.id.messages));
        // The rendered text is passed as the assertion message, so a failure prints what the list
        // showed.
        assertTrue(shown, shown.contains("You said: 语音 800 毫秒") && shown.contains(reply.cards.get(0).title));

        // The memory the reply saved is in the memory list.
        ClawMemoryCardActivity memories = Robolectric.buildActivity(ClawMemoryCardActivity.class,
                new Intent(app, ClawMemoryCardActivity.class)).setup().get();
        RecyclerView list = memories.findViewById(R.id.rv_list);
        // The memory list fills after the activity starts, so the test waits for its single entry,
        // then lays the list out so the row text can be read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertTrue(VoiceConversationJobTest.shown(list).contains("语音 800 毫秒"));
    }

    @Test
    public void talkingOverTheReplyStopsItAndTheNextTurnIsAnswered() throws Exception {
        View talk = ClawStandIns.openSheet().getView().findViewById(R.id.btnTalk);
        talk.performClick();
        waitFor(() -> ClawAssistant.state().recording);
        standIns.speak(8, 4000);
        waitFor(() -> !messages().isEmpty() && "语音 800 毫秒".equals(messages().get(0).text));
        talk.performClick();
        // Ending the turn makes the reply play, so the next click falls during playback.
        waitFor(() -> ClawAssistant.state().playing);
        // Talk while the reply speaks: the server stops it and the assistant listens again.
        talk.performClick();
        // The stopped reply shows up in the server's canceled list, and the reply message is
        // marked interrupted.
        waitFor(() -> ClawAssistant.state().recording && !standIns.realtime.canceled.isEmpty());
        assertTrue(messages().get(1).interrupted);
        assertFalse(ClawAssistant.state().playing);

        standIns.speak(5, 4000);
        waitFor(() -> messages().size() >= 3 && "语音 500 毫秒".equals(messages().get(2).text));
        talk.performClick();
        waitFor(() -> messages().size() >= 4 && "You said: 语音 500 毫秒".equals(messages().get(3).text));
        // Still one cancel, so the second turn's reply was not stopped.
        assertEquals(1, standIns.realtime.canceled.size());

        // Talk again right after the next turn is sent, before its reply is heard: that reply is
        // stopped as well, and the turn after it is answered.
        waitFor(() -> ClawAssistant.state().monitoring);
        standIns.speak(7, 4000);
        waitFor(() -> messages().size() >= 5 && "语音 700 毫秒".equals(messages().get(4).text));
        // Two clicks in a row: the first sends the 700 ms turn and the second starts recording at
        // once, before its reply is heard, which the server counts as the second cancel.
        talk.performClick();
        talk.performClick();
        standIns.speak(3, 4000);
        waitFor(() -> messages().size() >= 6 && "语音 300 毫秒".equals(messages().get(5).text));
        talk.performClick();
        waitFor(() -> messages().size() >= 7 && "You said: 语音 300 毫秒".equals(messages().get(6).text));
        assertEquals(2, standIns.realtime.canceled.size());
    }

    @Test
    public void pushIsSpokenOverTheRealtimeSession() throws Exception {
        // The push is spoken through the realtime session, whose spoken list keeps each text sent
        // to it.
        ClawNotificationSpeech.push(app, "push-1", "会议提醒", "三点开会");
        waitFor(() -> !standIns.realtime.spoken.isEmpty());
        assertTrue(standIns.realtime.spoken.get(0), standIns.realtime.spoken.get(0).contains("三点开会"));
        // Switched off, the next push stays silent.
        ClawNotificationSpeech.setPushEnabled(app, false);
        ClawNotificationSpeech.push(app, "push-2", "会议提醒", "四点开会");
        // One second of looper time gives the disabled push time to start a service; none is
        // started and the spoken list still holds one entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(1, standIns.realtime.spoken.size());
    }
}
