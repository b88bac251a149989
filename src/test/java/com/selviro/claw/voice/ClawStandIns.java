package com.selviro.claw.voice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alipay.mobile.framework.service.common.MpaasRpcServiceFactory;
import com.calrira.business.rpc.AiWorkServiceClient;
import com.calrira.business.rpc.ELRpcClient;
import com.selviro.claw.FeatureClaw;
import com.selviro.claw.api.OriginalSoundApi;
import com.selviro.claw.assistant.ClawAssistantService;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A new user of the assistant (Claw's own account, onboarding done), signed in against the plugin
 * server stand-in, and on the ALIBABA backend with the gateway and realtime voice stand-ins.
 */
final class ClawStandIns {
    final ClawRpcGatewayStandIn gateway = new ClawRpcGatewayStandIn();
    final RealtimeVoiceStandIn realtime = new RealtimeVoiceStandIn(gateway);
    final Application app = RuntimeEnvironment.getApplication();

    /** Signs a WeChat account in on the default backend. */
    ClawStandIns signIn(String openId) throws Exception {
        ClawPluginServerStandIn.install();
        FeatureClaw.getInstance().init(app);
        SettingsManager.getInstance().setClawOnboardingCompleted(true);
        LoginResponse login = OriginalSoundApi.create().thirdLogin(openId, "1", "Tester", "").execute().body();
        LoginManager.getInstance().setUserToken(login.getData().getToken());
        LoginManager.getInstance().setUserInfo(login.getData().getUserInfo());
        LoginManager.getInstance().setLogin(true);
        return this;
    }

    /** Switches to ALIBABA and opens its session. */
    ClawStandIns alibaba() throws Exception {
        String gatewayUrl = gateway.start();
        com.mpaas.core.MP.init(app, com.mpaas.core.MPInitParam.obtain());
        ELRpcClient.INSTANCE.init(app);
        MpaasRpcServiceFactory.getInstance()
                .getRpcInvokeContext(ELRpcClient.INSTANCE.getProxy(AiWorkServiceClient.class)).setGwUrl(gatewayUrl);
        ClawAuthManager.getInstance().getElagentAuth().configure(true, null);
        ClawBusinessManager.configure(ClawBusinessBackend.ALIBABA,
                new ClawBusinessOptions("t1", "SN1", "", "", realtime.start(), false));
        Boolean[] ready = {null};
        ClawBusinessManager.ensureSession((ok, detail) -> ready[0] = ok);
        waitFor(() -> ready[0] != null);
        assertTrue(ready[0]);
        return this;
    }

    void stop() throws Exception {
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
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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
