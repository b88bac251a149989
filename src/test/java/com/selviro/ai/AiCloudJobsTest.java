/*
 * Runs the AI module's cloud jobs end to end under Robolectric against the local servers the test
 * app set up. Each test builds the real model class, hangs an AtomicReference or a list on its
 * listener, and starts the job. It then blocks in awaitIdle until the listener fires and compares
 * the reply text. awaitIdle keeps re-evaluating the condition it is given, which two tests use to
 * keep feeding input or re-running a check. Settings a test switches are put back in finally
 * blocks.
 */
package com.selviro.ai;

import static com.selviro.ai.ui.AiUiTestSupport.awaitIdle;
import static com.selviro.ai.ui.AiUiTestSupport.awaitKeys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.sparkchain.core.SimSpeech;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.LLMData;
import com.selviro.ai.data.TTSRequest;
import com.selviro.ai.data.TranslateData;
import com.selviro.ai.manager.AuthManager;
import com.selviro.claw.constant.VoiceAssistantTaskType;
import com.selviro.ai.manager.VoiceAssistantTaskManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.model.AIChatModelImplDeepSeek;
import com.selviro.ai.model.LLMModelImplGptAzure;
import com.selviro.ai.model.LLMModelImplIfApi;
import com.selviro.ai.model.MTModelImplIf;
import com.selviro.ai.model.RTASRModelImplIfApi;
import com.selviro.ai.model.TTSModel;
import com.selviro.ai.model.TTSModelImpl;
import com.selviro.ai.standin.AiCloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * AI jobs on the stand-in clouds (the test app points the module at them before it starts),
 * through the module's own models: secret keys and the licence check, text translation, oversea
 * interpretation, speech synthesis, role chat, the assistant's LLM and usage metering.
 */
@RunWith(RobolectricTestRunner.class)
public class AiCloudJobsTest {

    @Before
    public void setUp() throws Exception {
        // Each test waits for the module's secret keys first; a false result fails the test with
        // this message before any job starts.
        assertTrue("secret keys fetched", awaitKeys());
    }

    @Test
    public void keysDecryptAndTheLicenceServerRefusesActivation() {
        // getIflyAppId(false) must give a value once the keys are in.
        assertNotNull(Key.getIflyAppId(false));
        AuthManager authManager = AuthManager.getInstance();
        // Device identity, auth parameters, auth type and feature type go in before startCodeAuth,
        // which reports through the callback.
        authManager.setDeviceId("AA:BB:CC:DD:EE:02");
        authManager.setAuthDeviceParams("1", "39", "33", "buds");
        authManager.setAuthType(0);
        authManager.setFeatureType(0);
        AtomicReference<String> result = new AtomicReference<>();
        // The code string carries the same two numbers set as auth parameters, then the licence
        // text; the server refuses it, so onFail runs with 3001.
        authManager.startCodeAuth("39,33,LICENSE-FROM-QR", new AuthManager.IAuthCallback() {
            @Override
            public void onPass() {
                result.set("pass");
            }

            @Override
            public void onFail(int errorCode, String msg) {
                result.set("fail " + errorCode);
            }
        });
        awaitIdle(() -> result.get() != null);
        assertEquals("fail 3001", result.get());
        // A refused activation leaves the device unlicensed.
        assertTrue(!authManager.isAuth());
    }

    @Test
    public void textTranslationComesBackFromTheMtService() {
        AtomicReference<TranslateData> result = new AtomicReference<>();
        // Translates asynchronously and hands the TranslateData to result::set; the expected text
        // is the source prefixed with the target language tag.
        new MTModelImplIf().translate("t1", "cn", "en", "你好世界", result::set);
        awaitIdle(() -> result.get() != null);
        assertEquals("[en] 你好世界", result.get().getOutText());
    }

    @Test
    public void speechSynthesisPlaysTheRequestedText() {
        TTSModel tts = new TTSModelImpl();
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        AtomicReference<String> ended = new AtomicReference<>();
        // Every played chunk is appended to one buffer, so the whole audio can be checked at the
        // end.
        tts.addListener(new TTSModel.TTSCallbackListener() {
            @Override
            public void onPlayStart(String tag) {
            }

            @Override
            public void onPlay(String tag, byte[] bytes) {
                audio.write(bytes, 0, bytes.length);
            }

            @Override
            public void onPlayEnd(String tag) {
                ended.set(tag);
            }
        });
        // "A" is the tag that onPlayEnd reports back.
        tts.startTTS(new TTSRequest("A", "Good morning", "catherine", 50));
        awaitIdle(() -> ended.get() != null);
        assertEquals("A", ended.get());
        // SimSpeech.Decoder turns the played bytes back into the words they carry, which shows the
        // requested text is what was synthesised.
        assertEquals(List.of("Good morning"), new SimSpeech.Decoder().feed(audio.toByteArray()));
        tts.onClean();
    }

    @Test
    public void roleChatAndAssistantAnswerTheQuestion() {
        AIChatModelImplDeepSeek chat = new AIChatModelImplDeepSeek();
        AtomicReference<List<AIChatListItem>> items = new AtomicReference<>();
        AtomicReference<String> ended = new AtomicReference<>();
        chat.setChatMsgListener(items::set);
        chat.setChatEndListener(ended::set);
        // Preset 2 selects the persona that the reply names, so the text shows which preset
        // answered.
        chat.setRolePreset(2);
        assertTrue(chat.chat("s1", "How do I sleep better?"));
        // Waits for the end listener, then reads the newest list the message listener delivered.
        awaitIdle(() -> ended.get() != null);
        List<AIChatListItem> list = items.get();
        // The answer is the last item of that list, and its text names the persona and the turn
        // number.
        assertEquals("[persona 2] How do I sleep better? (turn 1)", list.get(list.size() - 1).getMsg());

        LLMModelImplGptAzure llm = new LLMModelImplGptAzure();
        AtomicReference<LLMData> answer = new AtomicReference<>();
        llm.setLLMTextListener(answer::set);
        llm.chat("What time is it?");
        awaitIdle(() -> answer.get() != null);
        // The expected answer quotes the question and a message count, so the same wording is
        // required from LLMModelImplGptAzure and, below, from LLMModelImplIfApi.
        assertEquals("Answer to \"What time is it?\" (2 messages)", answer.get().getText());

        // The oversea assistant asks the same through iFly's private chat interface.
        LLMModelImplIfApi iflyLlm = new LLMModelImplIfApi();
        AtomicReference<LLMData> iflyAnswer = new AtomicReference<>();
        iflyLlm.setLLMTextListener(iflyAnswer::set);
        iflyLlm.chat("Where am I?");
        awaitIdle(() -> iflyAnswer.get() != null);
        assertEquals("Answer to \"Where am I?\" (2 messages)", iflyAnswer.get().getText());
    }

    @Test
    public void iflyChatSignsTheBodyItSends() throws Exception {
        LLMModelImplIfApi iflyLlm = new LLMModelImplIfApi();
        AtomicReference<LLMData> iflyAnswer = new AtomicReference<>();
        iflyLlm.setLLMTextListener(iflyAnswer::set);
        iflyLlm.chat("Where am I?");
        awaitIdle(() -> iflyAnswer.get() != null);
        RecordedRequest request;
        // The shared server records every request made in the run, so earlier ones are skipped
        // until the chat path turns up; takeRequest waits up to 5 seconds and returns null when
        // nothing comes, which ends the test with an exception.
        do {
            request = AiCloudStandIn.shared().getServer().takeRequest(5, TimeUnit.SECONDS);
        } while (!request.getPath().startsWith("/v1/private/s56f331b2"));
        // The digest covers the JSON body sent, not an empty one.
        assertNotEquals("SHA-256=47DEQpj8HBSa+/TImW+5JCeuQeRkm5NMpJWZG3hSuFU=",
                request.getRequestUrl().queryParameter("digest"));
    }

    @Test
    public void anotherRolePresetStartsItsOwnConversation() {
        AIChatModelImplDeepSeek chat = new AIChatModelImplDeepSeek();
        AtomicReference<String> ended = new AtomicReference<>();
        chat.setChatEndListener(ended::set);
        // A preset 2 exchange comes first: a user line is added, then chat answers it under sid
        // a1.
        chat.setRolePreset(2);
        chat.addChatMsg("u1", 0, "How do I sleep better?");
        assertTrue(chat.chat("a1", "How do I sleep better?"));
        awaitIdle(() -> ended.get() != null);
        // The persona 2 talk is not history for persona 3.
        chat.setRolePreset(3);
        chat.addChatMsg("u2", 0, "What should I eat?");
        assertTrue(chat.chat("a2", "What should I eat?"));
        // ended still holds "a1" from the first round, so the wait looks for "a2" rather than any
        // value.
        awaitIdle(() -> "a2".equals(ended.get()));
        // "(turn 1)" under preset 3 shows that the preset 2 exchange was not counted as history.
        assertEquals("[persona 3] What should I eat? (turn 1)", chat.getChatListItem("a2").getMsg());
    }

    @Test
    public void reportedUsageMetersTheDeviceUntilItIsToppedUp() {
        String mac = "AA:BB:CC:DD:EE:04";
        com.selviro.ai.auth.AuthHub.getInstance().setDeviceId(mac);
        // Auth type 3 with this device id is what the usage check meters.
        AuthManager.getInstance().setAuthType(3);
        SettingsManager.getInstance().setUseMicrosoftTranslation(true);
        // finally restores the translation switch to off and the auth type to 1, so later tests
        // start from those values.
        try {
            UsageStatisticsManager.getInstance().init();
            // A start and a stop for 3 make one usage record to report.
            UsageStatisticsManager.getInstance().recordStartDuration(3);
            UsageStatisticsManager.getInstance().recordStopDuration(3);
            // Records saved before the database opened go up with the pending ones.
            UsageStatisticsManager.getInstance().checkAndUploadPendingRecords();
            // Nothing was paid on the usage server, so the reported device has no time left.
            AtomicReference<String> check = new AtomicReference<>();
            // Each round asks again; onPass is left empty, so polling continues until onNeedPay
            // sets check.
            awaitIdle(() -> {
                UserDeviceUsageManager.getInstance().checkDeviceUsageSafe(3, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
                    @Override
                    public void onNeedPay() {
                        check.set("pay");
                    }

                    @Override
                    public void onPass() {
                    }
                });
                return check.get() != null;
            });
            assertEquals("pay", check.get());
        } finally {
            SettingsManager.getInstance().setUseMicrosoftTranslation(false);
            AuthManager.getInstance().setAuthType(1);
        }
    }

    @Test
    public void overseaInterpretationRecognisesOnTheIstServiceAndTranslates() {
        RTASRModelImplIfApi model = new RTASRModelImplIfApi();
        List<com.selviro.ai.data.RTASRData> results = new java.util.concurrent.CopyOnWriteArrayList<>();
        model.setRTASRListener(results::add);
        // With external audio on, the model takes its audio from writeAudioData, which the test
        // drives.
        model.setUseExternalAudioData(true);
        // Tag "A", recognising en-US and translating to ja-JP.
        model.startRTASR("A", "en-US", "ja-JP", true);
        model.writeAudioData(SimSpeech.encode("Good morning"));
        // Zero bytes, written repeatedly so the held-back speech is pushed out.
        byte[] silence = new byte[640];
        // Audio written before the socket opens is held back and goes out with the next chunk.
        awaitIdle(() -> {
            // Runs on every round until the first result arrives.
            model.writeAudioData(silence);
            return !results.isEmpty();
        });
        assertEquals("Good morning", results.get(0).getData());
        // The translation carries the target language prefix and a trailing space as returned.
        assertEquals("[ja] Good morning ", results.get(0).getTransData());
        // Stops the session before cleaning up the model.
        model.stopRTASR();
        model.onClean();
    }

    @Test
    public void appStartSetsUpTheModuleForTheHost() {
        // The app's start ran FeatureAi.init: the voice assistant understands its jump commands once the module is set up.
        assertEquals(VoiceAssistantTaskType.JUMP_ACTIVITY,
                VoiceAssistantTaskManager.getInstance().getTask("同声传译").getVoiceAssistantTaskType());
    }

}
