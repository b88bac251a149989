package com.selviro.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.iflytek.sparkchain.core.SimSpeech;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.IVWManager;
import com.selviro.ai.manager.KeyManager;
import com.selviro.ai.manager.SDKInitManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.constant.Role;
import com.selviro.ai.model.FreeTalkModelImplIf;
import com.selviro.ai.model.RTASRModelImplIf;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.SpUtil;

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
import java.util.function.BooleanSupplier;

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
        AtomicReference<Boolean> keys = new AtomicReference<>();
        KeyManager.getInstance().checkInit(new KeyManager.IKeyCallback() {
            @Override
            public void onSuccess() {
                keys.set(true);
            }

            @Override
            public void onFail() {
                keys.set(false);
            }
        });
        await(() -> keys.get() != null);

        // An activated licence in the cache, as left by a successful activation.
        SpUtil.getInstance().putString(SpConstant.getLicenseSpList(MAC), "[{\"feature_type\":0,\"license\":\"LIC-SDK\",\"license_type\":\"0\"}]");
        SpUtil.getInstance().putLong(SpConstant.getLicenseSpActiveTime(MAC), System.currentTimeMillis() / 1000);
        AuthManager.getInstance().setDeviceId(MAC);
        AuthManager.getInstance().setAuthType(1);
        AuthManager.getInstance().setFeatureType(0);
        assertTrue(AuthManager.getInstance().isAuth());

        AtomicBoolean ready = new AtomicBoolean();
        SDKInitManager.getInstance().initSDK(() -> ready.set(true));
        await(ready::get);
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
        await(() -> {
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
        await(() -> woken.get() != null);
        assertTrue(woken.get().contains("小星小星"));
        IVWManager.getInstance().stopIVW();
    }

    @Test
    public void freeTalkHearsTheSpeakerLanguageAndTranslatesToTheOther() {
        speakIntoMicrophone("你好世界");
        // The recorder service binds as on a device.
        android.app.Application app = RuntimeEnvironment.getApplication();
        AudioRecordService service = org.robolectric.Robolectric.buildService(AudioRecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, AudioRecordService.class), service.onBind(null));

        FreeTalkModelImplIf model = new FreeTalkModelImplIf();
        List<RTASRData> results = new CopyOnWriteArrayList<>();
        model.setRTASRListener(results::add);
        model.startRTASR("free", "cn", "en");
        await(() -> results.stream().anyMatch(r -> r.getTranState() == 2));
        RTASRData translated = results.stream().filter(r -> r.getTranState() == 2).findFirst().get();
        assertEquals("你好世界", translated.getData());
        assertEquals("[en] 你好世界", translated.getTransData());
        assertEquals(Role.A.name(), translated.getTag());
        model.stopRTASR();
        model.onClean();
        // The recorder is shared by the whole app; it must be off before the next test speaks.
        service.stopRecording();
        await(() -> !service.isRecording());
    }

    /** The microphone hears the words once, then silence. */
    private static void speakIntoMicrophone(String words) {
        byte[] spoken = SimSpeech.encode(words);
        int[] position = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    int p = position[0];
                    audioData[offsetInShorts + i] = p + 1 < spoken.length ? (short) ((spoken[p] & 0xFF) | (spoken[p + 1] << 8)) : 0;
                    position[0] = Math.min(p + 2, spoken.length);
                }
                return sizeInShorts;
            }
        });
    }

    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
