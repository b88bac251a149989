/*
 * Sets up a signed-in assistant user on the ALIBABA backend for the voice tests, as a fluent chain
 * of signIn, then alibaba, then earphone. gateway and realtime are servers started in alibaba;
 * their URLs go into the RPC context and the business options, and stop shuts them down after
 * resetting the backend and logging out. speak feeds PCM to the earphone listener the assistant
 * registered. waitFor runs the main looper in 10 ms steps and starts the assistant and
 * notification speech services by hand, because Robolectric only records started services.
 */
package com.selviro.claw.voice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.alipay.mobile.framework.service.common.MpaasRpcServiceFactory;
import com.calrira.business.rpc.AiWorkServiceClient;
import com.calrira.business.rpc.ELRpcClient;
import com.selviro.PhoneRetrofit;
import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.api.OriginalSoundApi;
import com.selviro.claw.assistant.ClawAssistant;
import com.selviro.claw.assistant.ClawAssistantService;
import com.selviro.claw.assistant.ClawAudioInputSource;
import com.selviro.claw.assistant.ClawDeviceAudioSource;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessBackend;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessOptions;
import com.selviro.claw.data.response.LoginResponse;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.speech.ClawNotificationSpeechService;
import com.selviro.claw.standin.ClawPluginServerStandIn;
import com.selviro.claw.standin.ClawRpcGatewayStandIn;
import com.selviro.claw.standin.RealtimeVoiceStandIn;
import com.selviro.claw.ui.ClawHomeActivity;
import com.selviro.claw.ui.voice.ClawVoiceConversationSheet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A new user of the assistant (Claw's own account, onboarding done), signed in against the plugin
 * server stand-in, and on the ALIBABA backend with the gateway and realtime voice stand-ins.
 */
final class ClawStandIns {
    final ClawRpcGatewayStandIn gateway = new ClawRpcGatewayStandIn();
    /**
     * The realtime voice server is built on the gateway; alibaba starts the gateway first.
     */
    final RealtimeVoiceStandIn realtime = new RealtimeVoiceStandIn(gateway);
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set when the assistant starts the device source and cleared when it stops it; speak must run
     * only while it is set.
     */
    private ClawDeviceAudioSource.Listener earphone;

    /** Signs a WeChat account in on the default backend. */
    ClawStandIns signIn(String openId) throws Exception {
        PhoneRetrofit.setUp();
        ClawPluginServerStandIn.install();
        FeatureClaw.getInstance().init(app);
        SettingsManager.getInstance().setClawOnboardingCompleted(true);
        // execute() runs the Retrofit call synchronously on the test thread; the token and user
        // info from the response are stored, and the login flag is set last.
        LoginResponse login = OriginalSoundApi.create().thirdLogin(openId, "1", "Tester", "").execute().body();
        LoginManager.getInstance().setUserToken(login.getData().getToken());
        LoginManager.getInstance().setUserInfo(login.getData().getUserInfo());
        LoginManager.getInstance().setLogin(true);
        return this;
    }

    /** Switches to ALIBABA and opens its session. */
    ClawStandIns alibaba() throws Exception {
        // The gateway starts first because its URL becomes the RPC gateway address of the
        // AiWorkServiceClient proxy; the RPC framework and ELRpcClient are initialised before that
        // address is set.
        String gatewayUrl = gateway.start();
        com.mpaas.core.MP.init(app, com.mpaas.core.MPInitParam.obtain());
        ELRpcClient.INSTANCE.init(app);
        MpaasRpcServiceFactory.getInstance()
                .getRpcInvokeContext(ELRpcClient.INSTANCE.getProxy(AiWorkServiceClient.class)).setGwUrl(gatewayUrl);
        ClawAuthManager.getInstance().getElagentAuth().configure(true, null);
        // The realtime server's URL, from realtime.start(), goes into the business options along
        // with the other fixed values.
        ClawBusinessManager.configure(ClawBusinessBackend.ALIBABA,
                new ClawBusinessOptions("t1", "SN1", "", "", realtime.start(), false));
        // Null means no answer yet; waitFor runs the looper until ensureSession's callback sets
        // true or false, and the assertion requires the session to have come up.
        Boolean[] ready = {null};
        ClawBusinessManager.ensureSession((ok, detail) -> ready[0] = ok);
        waitFor(() -> ready[0] != null);
        assertTrue(ready[0]);
        return this;
    }

    /** Hands the earphone's microphone to the assistant, as the host does, with the permissions granted. */
    ClawStandIns earphone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The device source always reports itself available; start keeps the listener so speak can
        // feed it, and reports ready at once.
        ClawAssistant.setDeviceAudioSource(new ClawDeviceAudioSource() {
            @Override public boolean isAvailable() { return true; }
            @Override public void start(Listener listener) { earphone = listener; listener.onReady(); }
            @Override public void stop() { earphone = null; }
        });
        // Selects the device as the audio input, so audio comes from the source above.
        ClawAssistant.setAudioInputSource(ClawAudioInputSource.DEVICE);
        return this;
    }

    /** Speaks into the earphone: 100 ms chunks of a 16 kHz tone at the given amplitude. */
    void speak(int chunks, int amplitude) throws InterruptedException {
        for (int c = 0; c < chunks; c++) {
            // 3200 bytes are 1600 16-bit samples, which last 100 ms at 16 kHz.
            byte[] pcm = new byte[3200];
            for (int i = 0; i < pcm.length; i += 2) {
                // Sixteen samples at +amplitude, then sixteen at -amplitude: a square wave with a
                // 32-sample period, which is 500 Hz at 16 kHz.
                short sample = (short) (((i / 2) % 32 < 16) ? amplitude : -amplitude);
                // Little-endian order: the low byte first, then the high byte from the shift.
                pcm[i] = (byte) sample;
                pcm[i + 1] = (byte) (sample >> 8);
            }
            earphone.onAudio(pcm);
            // Each chunk advances the looper by its own 100 ms, then sleeps 20 ms of real time so
            // work off the main thread can keep pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Opens Home and its voice conversation sheet. */
    static ClawVoiceConversationSheet openSheet() {
        // Home is built with no intent; the sheet is a child fragment of the fragment in
        // fragmentClaw, so it is looked up there and the first match is returned.
        ClawHomeActivity home = Robolectric.buildActivity(ClawHomeActivity.class).setup().get();
        home.findViewById(R.id.btnVoiceConversation).performClick();
        ShadowLooper.idleMainLooper();
        Fragment homeFragment = ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragmentClaw);
        for (Fragment child : homeFragment.getChildFragmentManager().getFragments()) {
            if (child instanceof ClawVoiceConversationSheet) return (ClawVoiceConversationSheet) child;
        }
        throw new AssertionError("no voice sheet");
    }

    void stop() throws Exception {
        // The backend goes back to VOLCANO with empty options and the user is logged out; then the
        // realtime server stops before the gateway it was built on.
        ClawBusinessManager.configure(ClawBusinessBackend.VOLCANO, ClawBusinessOptions.EMPTY);
        LoginManager.getInstance().logout();
        realtime.stop();
        gateway.stop();
    }

    /**
     * Runs the main looper on a clock that follows the real one until done, starting the
     * foreground services the app asks for as the system would.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of 10 ms of looper time, about 30 s, with a 10 ms real sleep
        // whenever no service is waiting; the final assertion fails the test if the condition
        // never held.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Each round takes at most one started service; the assistant and notification speech
            // services are created and given startCommand with flags 0 and start id 1, and any
            // other service is dropped.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service == null) {
                Thread.sleep(10);
            } else if (ClawAssistantService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(ClawAssistantService.class, service).create().startCommand(0, 1);
            } else if (ClawNotificationSpeechService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(ClawNotificationSpeechService.class, service).create().startCommand(0, 1);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
