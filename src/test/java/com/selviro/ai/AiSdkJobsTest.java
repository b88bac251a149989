package com.selviro.ai;

import static com.selviro.ai.ui.AiUiTestSupport.awaitIdle;
import static com.selviro.ai.ui.AiUiTestSupport.awaitKeys;
import static com.selviro.ai.ui.AiUiTestSupport.bindRecorderService;
import static com.selviro.ai.ui.AiUiTestSupport.cacheActivatedLicence;
import static com.selviro.ai.ui.AiUiTestSupport.speakIntoMicrophone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.iflytek.sparkchain.core.SimSpeech;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.IVWManager;
import com.selviro.ai.manager.SDKInitManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.constant.Role;
import com.selviro.ai.model.FreeTalkModelImplIf;
import com.selviro.ai.model.RTASRModelImplIf;
import com.selviro.ai.model.RTASRModelImplIfAll;
import com.selviro.ai.service.AudioRecordService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs on the iFly SDK stand-ins, started from behind the licence check (the test stores an
 * activated licence the way a successful activation would): simultaneous interpretation through
 * SparkChain RTASR, free talk through SparkChain ASR on the microphone, and the voice assistant's
 * wake word through AIKit on the microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class AiSdkJobsTest {

    private static final String MAC = "AA:BB:CC:DD:EE:03";

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric lists nested assets as flat paths, so the copy of the engine resources at SDK
        // start cannot create their folder as it does on a device; it is made here instead.
        new java.io.File(context.getFilesDir(), "iflytek/ivw").mkdirs();
        awaitKeys();

        cacheActivatedLicence(MAC, "LIC-SDK");
        AuthManager.getInstance().setDeviceId(MAC);
        AuthManager.getInstance().setAuthType(1);
        AuthManager.getInstance().setFeatureType(0);
        assertTrue(AuthManager.getInstance().isAuth());

        AtomicBoolean ready = new AtomicBoolean();
        SDKInitManager.getInstance().initSDK(() -> ready.set(true));
        awaitIdle(ready::get);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void simultaneousInterpretationTranscribesAndTranslatesSpeech() {
        RTASRModelImplIf model = new RTASRModelImplIf();
        List<RTASRData> results = new CopyOnWriteArrayList<>();
        model.setRTASRListener(results::add);
        model.setUseExternalAudioData(true);
        model.startRTASR("A", "cn", "en", true);
        byte[] speech = SimSpeech.encode("早上好");
        // The engine starts on the model's worker thread; audio written before that is dropped.
        awaitIdle(() -> {
            model.writeAudioData(speech);
            return !results.isEmpty();
        });
        RTASRData data = results.get(0);
        assertEquals("早上好", data.getData());
        assertEquals("[en] 早上好", data.getTransData());
        assertEquals(2, data.getDataState());
        model.stopRTASR();
        model.onClean();
    }

    @Test
    public void conversationStoppedAfterTheLastTranslationEndsItsSentence() {
        speakIntoMicrophone("你好世界");
        AudioRecordService service = bindRecorderService(RuntimeEnvironment.getApplication());

        RTASRModelImplIfAll model = new RTASRModelImplIfAll();
        List<RTASRData> results = new CopyOnWriteArrayList<>();
        model.setRTASRListener(results::add);
        model.startRTASR("A", "cn", "en", true);
        awaitIdle(() -> results.stream().anyMatch(r -> r.getTranState() == 2));
        model.stopRTASR();
        awaitIdle(() -> results.stream().anyMatch(r -> r.getDataState() == 3));
        model.onClean();
        service.stopRecording();
        awaitIdle(() -> !service.isRecording());
    }

    @Test
    public void wakeWordOnTheMicrophoneWakesTheAssistant() {
        speakIntoMicrophone("小星小星");
        // Outside Chinese the assistant starts hidden (app start loads the settings): shown, then wake-up on.
        SettingsManager.getInstance().setVoiceAssistantShow(true);
        SettingsManager.getInstance().setVoiceWakeUp(true);
        AtomicReference<String> woken = new AtomicReference<>();
        IVWManager.getInstance().setIVWCallback(woken::set);
        // The SDK stays authorized across tests; the wake-word engine is set up again in this
        // test's files folder.
        IVWManager.getInstance().unInit();
        IVWManager.getInstance().initIVW();
        IVWManager.getInstance().startIVW();
        awaitIdle(() -> woken.get() != null);
        assertTrue(woken.get().contains("小星小星"));
        IVWManager.getInstance().stopIVW();
    }

    @Test
    public void freeTalkHearsTheSpeakerLanguageAndTranslatesToTheOther() {
        speakIntoMicrophone("你好世界");
        AudioRecordService service = bindRecorderService(RuntimeEnvironment.getApplication());

        FreeTalkModelImplIf model = new FreeTalkModelImplIf();
        List<RTASRData> results = new CopyOnWriteArrayList<>();
        model.setRTASRListener(results::add);
        model.startRTASR("free", "cn", "en");
        awaitIdle(() -> results.stream().anyMatch(r -> r.getTranState() == 2));
        RTASRData translated = results.stream().filter(r -> r.getTranState() == 2).findFirst().get();
        assertEquals("你好世界", translated.getData());
        assertEquals("[en] 你好世界", translated.getTransData());
        assertEquals(Role.A.name(), translated.getTag());
        model.stopRTASR();
        model.onClean();
        // The recorder is shared by the whole app; it must be off before the next test speaks.
        service.stopRecording();
        awaitIdle(() -> !service.isRecording());
    }


}
