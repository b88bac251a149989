/*
 * Drives video translation end to end under Robolectric. The test opens the home screen, switches
 * to the discover tab and launches the video translation screen. It answers that screen's capture
 * request with a grant, then feeds audio to a capture service it builds by hand. It checks the
 * translated row first in the screen's list and then in the floating window. Service start intents
 * are drained from the shadow application and replayed into hand-built services with
 * onStartCommand. The capture service is bound before start is tapped, and the audio source is set
 * before its start command, so its first reads already see the played words.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.selviro.ai.ui.AiUiTestSupport.await;
import static com.selviro.ai.ui.AiUiTestSupport.tapAfterDebounce;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkchain.core.SimSpeech;
import com.selviro.ai.R;
import com.selviro.ai.data.VideoTranslationListItem;
import com.selviro.ai.service.FloatingWindowService;
import com.selviro.ai.service.SystemAudioRecordService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Video (system audio) translation: the user grants screen capture, the app captures what other
 * apps play and shows it translated. Robolectric has no media projection or audio policy service,
 * so the test stands in for the system's two pieces: the capture grant the permission screen
 * returns (a projection that may capture audio) and the audio service registering the capture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.selviro.ai"})
public class VideoTranslationTest {

    // One device id is used both for FeatureAi and for the cached licence.
    private static final String MAC = "AA:BB:CC:DD:EE:F1";

    private Application app;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AiUiTestSupport.grantPermissionsAndNetwork(app);
        // Settings.canDrawOverlays now reports true for the app.
        ShadowSettings.setCanDrawOverlays(true);
        // Turns on the discovery and video translation entries that the test later clicks through,
        // and leaves the earphone requirement off.
        com.selviro.ai.FeatureAi.getInstance().setDeviceId(MAC).setForceUseEarphone(false).setShowDiscovery(true).setShowVideoTranslation(true);
        AiUiTestSupport.cacheActivatedLicence(MAC, "LIC-VT");
        // The system's audio service registers the capture's audio policy.
        Class<?> audioService = Class.forName("android.media.IAudioService");
        // A dynamic proxy implementing IAudioService. registerAudioPolicy returns "capture-" plus
        // the identity hash of its second argument, so each registered policy object gets its own
        // id. asBinder returns a new Binder. Any other method returns false for a boolean, 0 for
        // an int, and null otherwise.
        Object service = Proxy.newProxyInstance(audioService.getClassLoader(), new Class<?>[]{audioService}, (proxy, method, args) -> {
            if (method.getName().equals("registerAudioPolicy")) return "capture-" + System.identityHashCode(args[1]);
            if (method.getName().equals("asBinder")) return new Binder();
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            return null;
        });
        // Registering the proxy under AUDIO_SERVICE makes service lookups for the audio service
        // return it instead of nothing.
        ShadowServiceManager.addBinderService(Context.AUDIO_SERVICE, (Class<? extends IInterface>) audioService, (IInterface) service);
    }

    @After
    public void tearDown() {
        // Removes the source set by playInAnotherApp, so AudioRecord reads in later tests do not
        // replay these words.
        ShadowAudioRecord.clearSource();
    }

    /** The grant the system's capture permission screen returns: a projection allowed to capture audio. */
    private static Intent captureGrant() {
        Bundle extras = new Bundle();
        // Each transaction on this binder writes the no-exception header and then 1. An AIDL proxy
        // reads the header before the result, so every boolean query decodes as true.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Every question (can project audio, is valid, ...) is answered yes.
                if (reply != null) {
                    reply.writeNoException();
                    reply.writeInt(1);
                }
                // Returning true reports the transaction as handled.
                return true;
            }
        });
        return new Intent().putExtras(extras);
    }

    /** Another app plays, in real time, a second of silence, the words, then silence. */
    private static void playInAnotherApp(String words) {
        byte[] played = SimSpeech.encode(words);
        // Read position in bytes relative to the start of the words. Starting at -32000 yields
        // 32000 zero bytes first, which at the sleep rate below (32 bytes per millisecond) is one
        // second.
        int[] position = {-32000};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Zero-fills the whole request first, so any part of the buffer outside the words
                // is silence.
                java.util.Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
                // from is the first word byte that falls inside this read, and n is how many word
                // bytes fit after it. Example: for a 3200-byte read at position -1600, from is 0
                // and n is min(1600, words length), copied at offset + 1600.
                int from = Math.max(0, position[0]);
                int n = Math.max(0, Math.min(sizeInBytes - (from - position[0]), played.length - from));
                if (n > 0) System.arraycopy(played, from, audioData, offsetInBytes + from - position[0], n);
                // Advances by the full request, whether or not it overlapped the words.
                position[0] += sizeInBytes;
                try {
                    // Sleeps one millisecond per 32 bytes: a 3200-byte read takes 100 ms, so audio
                    // arrives at playback pace rather than all at once.
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException ignored) {
                }
                // Always reports a full read, so the capture never sees a short read or end of
                // stream.
                return sizeInBytes;
            }
        });
    }

    /** The words in English, as the stand-in translator tags them. */
    private static boolean translated(String text) {
        // True only for non-null text that contains "en]" and ends with the played words.
        return text != null && text.contains("en]") && text.endsWith("今天的新闻");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void videoTranslation_translatesWhatAnotherAppPlays() {
        AIHomeActivity home = AiUiTestSupport.open(AIHomeActivity.class);
        home.findViewById(R.id.tv_tab_discover).performClick();
        // Runs the work the tab click posted to the main looper before the tile is tapped.
        ShadowLooper.idleMainLooper();
        tapAfterDebounce(home.findViewById(R.id.ll_video_translation));
        Intent[] next = new Intent[1];
        // Polls until the home screen has started an activity, keeping its intent in next[0] for
        // the assertion and the launch below.
        await(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(VideoTranslationActivity.class.getName(), next[0].getComponent().getClassName());
        VideoTranslationActivity screen = AiUiTestSupport.open(next[0], VideoTranslationActivity.class);
        // The capture service as the system runs it once started; binding reaches it.
        SystemAudioRecordService capture = Robolectric.buildService(SystemAudioRecordService.class).create().get();
        // bindService to this component now connects to the instance built here. This is done
        // before start is tapped, so the screen's bind reaches it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SystemAudioRecordService.class), capture.onBind(null));

        tapAfterDebounce(screen.findViewById(R.id.stv_start_translate));
        // The user allows the screen capture.
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = null;
        // Idles up to 50 times until the screen has asked for a result, which is its request for
        // capture permission.
        for (int i = 0; i < 50 && ask == null; i++) {
            ShadowLooper.idleMainLooper();
            ask = shadowOf(screen).getNextStartedActivityForResult();
        }
        // Delivers RESULT_OK with the grant to the screen's result handling, as the permission
        // screen would.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, captureGrant());
        // The started services: the capture, and the floating window's show and updates.
        Intent toCapture = null;
        List<Intent> toWindow = new java.util.ArrayList<>();
        // Drains every recorded service start. The capture intent is kept (the last one wins), and
        // all others are kept for the floating window step.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (SystemAudioRecordService.class.getName().equals(started.getComponent().getClassName())) toCapture = started;
            else toWindow.add(started);
        }
        ShadowLooper.idleMainLooper();
        // The source must be in place before onStartCommand, or the first reads would return plain
        // AudioRecord data.
        playInAnotherApp("今天的新闻");
        capture.onStartCommand(toCapture, 0, 1);

        RecyclerView list = screen.findViewById(R.id.rv_list);
        // Waits until the last row of the adapter's current list has the played words as source
        // and a translation that passes translated().
        await(() -> {
            List<VideoTranslationListItem> rows = ((androidx.recyclerview.widget.ListAdapter<VideoTranslationListItem, ?>) list.getAdapter()).getCurrentList();
            return !rows.isEmpty() && "今天的新闻".equals(rows.get(rows.size() - 1).getSrc())
                    && translated(rows.get(rows.size() - 1).getTran());
        });

        // The floating window over the other app shows the line and its translation.
        FloatingWindowService window = Robolectric.buildService(FloatingWindowService.class).create().get();
        // Adds the starts recorded since the first drain, such as later window updates, after the
        // earlier ones.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            toWindow.add(started);
        }
        // Replays only the FloatingWindowService intents, in the order they were started.
        for (Intent started : toWindow) {
            if (FloatingWindowService.class.getName().equals(started.getComponent().getClassName())) {
                window.onStartCommand(started, 0, 1);
            }
        }
        ShadowLooper.idleMainLooper();
        // Among the views the service added to its window manager, finds the first one holding the
        // translations list.
        RecyclerView lines = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(window.getSystemService(Context.WINDOW_SERVICE)))
                .getViews().stream().map(view -> (RecyclerView) view.findViewById(R.id.rv_vt_translations)).filter(java.util.Objects::nonNull).findFirst().get();
        // Measure and layout make the RecyclerView bind its first item; without them
        // findViewByPosition(0) returns null.
        lines.measure(0, 0);
        lines.layout(0, 0, 1000, 1000);
        android.view.View line = lines.getLayoutManager().findViewByPosition(0);
        assertEquals("今天的新闻", ((TextView) line.findViewById(R.id.tv_videot_original_text)).getText().toString());
        assertTrue(translated(((TextView) line.findViewById(R.id.tv_videot_translated_text)).getText().toString()));
    }
}
