package com.selviro.claw.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selviro.claw.R;
import com.selviro.claw.assistant.ClawAssistant;
import com.selviro.claw.assistant.ClawAssistantState;
import com.selviro.claw.assistant.ClawAudioInputSource;
import com.selviro.claw.assistant.ClawDeviceAudioSource;
import com.selviro.claw.business.ClawVoiceSkillCard;
import com.selviro.claw.speech.ClawNotificationSpeech;
import com.selviro.claw.ui.ClawHomeActivity;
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

/**
 * Voice conversation on the ALIBABA backend, from the Home voice button: the earphone's audio goes
 * over the realtime voice WebSocket stand-in, and the reply text, its audio and its card come back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlibabaVoiceJobTest {
    private final ClawStandIns standIns = new ClawStandIns();
    private Application app;
    private ClawDeviceAudioSource.Listener earphone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns.signIn("open-realtime").alibaba();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS);
        ClawAssistant.setDeviceAudioSource(new ClawDeviceAudioSource() {
            @Override public boolean isAvailable() { return true; }
            @Override public void start(Listener listener) { earphone = listener; listener.onReady(); }
            @Override public void stop() { earphone = null; }
        });
        ClawAssistant.setAudioInputSource(ClawAudioInputSource.DEVICE);
    }

    @After
    public void tearDown() throws Exception {
        ClawAssistant.end();
        ShadowLooper.idleMainLooper();
        standIns.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        ClawStandIns.waitFor(done);
    }

    private void speak(int chunks) throws InterruptedException {
        for (int c = 0; c < chunks; c++) {
            byte[] pcm = new byte[3200];
            for (int i = 0; i < pcm.length; i += 2) {
                short sample = (short) (((i / 2) % 32 < 16) ? 4000 : -4000);
                pcm[i] = (byte) sample;
                pcm[i + 1] = (byte) (sample >> 8);
            }
            earphone.onAudio(pcm);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void talkGetsReplyTextAudioAndCard() throws Exception {
        ClawHomeActivity home = Robolectric.buildActivity(ClawHomeActivity.class).setup().get();
        home.findViewById(R.id.btnVoiceConversation).performClick();
        ShadowLooper.idleMainLooper();
        Fragment homeFragment = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragmentClaw);
        ClawVoiceConversationSheet sheet = null;
        for (Fragment child : homeFragment.getChildFragmentManager().getFragments()) {
            if (child instanceof ClawVoiceConversationSheet) sheet = (ClawVoiceConversationSheet) child;
        }
        boolean[] played = {false};
        ClawAssistant.observe(state -> played[0] |= state.playing);
        sheet.getView().findViewById(R.id.btnTalk).performClick();
        waitFor(() -> ClawAssistant.state().recording);
        speak(8);
        waitFor(() -> !ClawAssistant.state().messages.isEmpty()
                && "语音 800 毫秒".equals(ClawAssistant.state().messages.get(0).text));
        sheet.getView().findViewById(R.id.btnTalk).performClick();
        waitFor(() -> ClawAssistant.state().messages.size() >= 2
                && !ClawAssistant.state().messages.get(1).cards.isEmpty());
        ClawAssistantState.Message reply = ClawAssistant.state().messages.get(1);
        assertEquals("You said: 语音 800 毫秒", reply.text);
        assertEquals(ClawVoiceSkillCard.Kind.MEMORY, reply.cards.get(0).kind);
        // The reply's audio was played.
        waitFor(() -> played[0]);
        String shown = VoiceConversationJobTest.shown(sheet.getView().findViewById(R.id.messages));
        assertTrue(shown, shown.contains("You said: 语音 800 毫秒"));
    }

    @Test
    public void pushIsSpokenOverTheRealtimeSession() throws Exception {
        ClawNotificationSpeech.push(app, "push-1", "会议提醒", "三点开会");
        waitFor(() -> !standIns.realtime.spoken.isEmpty());
        assertTrue(standIns.realtime.spoken.get(0), standIns.realtime.spoken.get(0).contains("三点开会"));
        // Switched off, the next push stays silent.
        ClawNotificationSpeech.setPushEnabled(app, false);
        ClawNotificationSpeech.push(app, "push-2", "会议提醒", "四点开会");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(1, standIns.realtime.spoken.size());
    }
}
