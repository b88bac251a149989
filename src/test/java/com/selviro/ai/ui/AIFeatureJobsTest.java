/*
 * Walks each AI feature from its entry to the result shown on screen, with a licence for MAC
 * cached in setUp so the licence check lets the entry through. Entries are reached from
 * AIHomeActivity, from the discover tab, or from a host call on FeatureAi. Speech is fed to the
 * shadow microphone, and listenToSpeaker decodes whatever is written to audio tracks back into
 * text. fromHome and next turn recorded activity starts into running screens, while chatRows,
 * imageRows and transRows read an adapter's current list. The recorder service bound in setUp is
 * the app's single microphone user, so tearDown waits for it to stop, then clears the microphone
 * source and the audio-track state before the next test.
 */
package com.selviro.ai.ui;

import static com.selviro.ai.ui.AiUiTestSupport.await;
import static com.selviro.ai.ui.AiUiTestSupport.bindRecorderService;
import static com.selviro.ai.ui.AiUiTestSupport.cacheActivatedLicence;
import static com.selviro.ai.ui.AiUiTestSupport.open;
import static com.selviro.ai.ui.AiUiTestSupport.speakIntoMicrophone;
import static com.selviro.ai.ui.AiUiTestSupport.tapAfterDebounce;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkchain.core.SimSpeech;
import com.selviro.ai.FeatureAi;
import com.selviro.ai.R;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.standin.AiCloudStandIn;
import com.selviro.ai.ui.dialog.VoiceAssistantCommonDialogFragment;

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

import java.util.List;

/**
 * AI features as a user reaches them: from the AI home's entries, behind the licence check (the
 * test stores an activated licence the way a successful activation would), to the result shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.selviro.ai"})
public class AIFeatureJobsTest {

    // Passed both to setDeviceId and to cacheActivatedLicence, so the stored licence belongs to
    // the device the module checks.
    private static final String MAC = "AA:BB:CC:DD:EE:11";

    private Application app;
    // Bound anew in each setUp; tearDown polls it until recording has stopped.
    private com.selviro.ai.service.AudioRecordService recorder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The test app started the module on the stand-in clouds.
        AiUiTestSupport.grantPermissionsAndNetwork(app);
        // The SDK copies its engine resources at start; Robolectric cannot create the folder itself.
        new java.io.File(app.getFilesDir(), "iflytek/ivw").mkdirs();
        FeatureAi.getInstance().setDeviceId(MAC).setForceUseEarphone(false);
        cacheActivatedLicence(MAC, "LIC-JOBS");
        // Bound after the licence is cached, so the service is running before any feature asks it
        // to record.
        recorder = bindRecorderService(app);
    }

    @After
    public void tearDown() {
        // A job's last tap stops its recording on the model's own thread; the microphone is
        // released before the next test speaks into it.
        await(() -> !recorder.isRecording());
        // Drops the speech fed with speakIntoMicrophone so it cannot reach the next test's
        // microphone.
        ShadowAudioRecord.clearSource();
        // Resets ShadowAudioTrack's static state, where the audio listeners added by
        // listenToSpeaker and the tests are held.
        org.robolectric.shadows.ShadowAudioTrack.resetTest();
    }

    /** What the speaker says, collected from every audio track. */
    private static List<String> listenToSpeaker() {
        // A thread-safe list, since the listener is called from whichever thread writes the audio
        // track while the test thread reads the list.
        List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        // One decoder for all chunks, because feed returns only the texts completed by the audio
        // seen so far.
        SimSpeech.Decoder decoder = new SimSpeech.Decoder();
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, audio, format) -> heard.addAll(decoder.feed(audio)));
        return heard;
    }

    /** Opens the home, taps one entry and opens the screen it starts once the licence check passed. */
    private <T extends Activity> T fromHome(int entryId, Class<T> screen) {
        AIHomeActivity home = open(AIHomeActivity.class);
        home.findViewById(entryId).performClick();
        Intent[] next = new Intent[1];
        // Drains every recorded start, because the home may start other screens too, and keeps the
        // one aimed at the wanted screen. An intent without a component is skipped, not
        // dereferenced.
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(home).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                    next[0] = intent;
                }
            }
            return next[0] != null;
        });
        return open(next[0], screen);
    }

    @SuppressWarnings("unchecked")
    private static List<AIChatListItem> chatRows(RecyclerView list) {
        // getCurrentList only changes after the adapter's diff is applied on the main looper, so
        // callers poll it with await instead of reading it once.
        return ((androidx.recyclerview.widget.ListAdapter<AIChatListItem, ?>) list.getAdapter()).getCurrentList();
    }

    @Test
    public void aiChat_fromHome_answersTheTypedQuestion() {
        AIChatActivity chat = fromHome(R.id.ll_ai_chat, AIChatActivity.class);
        ((TextView) chat.findViewById(R.id.et_input)).setText("How far is the moon?");
        tapAfterDebounce(chat.findViewById(R.id.iv_send));
        RecyclerView list = chat.findViewById(R.id.rv_conv);
        // Waits for both rows and for the reply to end with the closing bracket of its turn
        // suffix, so the assertions below see the reply's final text.
        await(() -> chatRows(list).size() == 2 && chatRows(list).get(1).getMsg().endsWith("]"));
        assertEquals("How far is the moon?", chatRows(list).get(0).getMsg());
        assertEquals("(generalv3.5) How far is the moon? [turn 1]", chatRows(list).get(1).getMsg());
        // Sending empties the input field.
        assertEquals("", ((TextView) chat.findViewById(R.id.et_input)).getText().toString());
    }

    @Test
    public void aiChat_readsTheReplyAloud_itsRowPlayingMeanwhile() {
        AIChatActivity chat = fromHome(R.id.ll_ai_chat, AIChatActivity.class);
        // The rows as the screen gets them: its list takes them in only after a diff, on a later
        // pass of the main looper, and here the reply is read aloud at once, possibly before that.
        androidx.lifecycle.LiveData<List<AIChatListItem>> rows = new androidx.lifecycle.ViewModelProvider(chat).get(com.selviro.ai.viewmodel.AIChatViewModel.class).getAiChatListLiveData();
        // For each audio chunk played, records whether the reply row, read from the LiveData
        // rather than the adapter, was marked playing at that moment.
        List<Boolean> playingWhileHeard = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Assumes the reply row exists once audio plays; get(1) would throw otherwise.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, audio, format) -> playingWhileHeard.add(rows.getValue().get(1).isPlaying()));
        // Added before the send so the first spoken chunk is not missed.
        List<String> spoken = listenToSpeaker();
        ((TextView) chat.findViewById(R.id.et_input)).setText("Sing a song");
        tapAfterDebounce(chat.findViewById(R.id.iv_send));
        // Replies are read aloud by default once they end.
        await(() -> !spoken.isEmpty() && !rows.getValue().get(1).isPlaying());
        assertEquals("(generalv3.5) Sing a song [turn 1]", spoken.get(0));
        assertTrue(playingWhileHeard.contains(true));
    }

    @SuppressWarnings("unchecked")
    private static List<com.selviro.ai.data.AIChatImageUnderstandingListItem> imageRows(RecyclerView list) {
        return ((androidx.recyclerview.widget.ListAdapter<com.selviro.ai.data.AIChatImageUnderstandingListItem, ?>) list.getAdapter()).getCurrentList();
    }

    // Reads the saved file with the desktop ImageIO on the JVM, not with Android's decoder.
    private static int centreColour(String file) throws java.io.IOException {
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.File(file));
        // The mask drops the alpha byte; for a 32x32 picture the pixel read is at (16, 16).
        return image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void aiDraw_fromHome_drawsThePromptAndListsThePicture() throws Exception {
        AIDrawActivity draw = fromHome(R.id.ll_ai_draw, AIDrawActivity.class);
        ((TextView) draw.findViewById(R.id.et_input)).setText("a red boat");
        tapAfterDebounce(draw.findViewById(R.id.iv_send));
        RecyclerView list = draw.findViewById(R.id.rv_conv);
        // Both rows must be present and the second at type 1 before its message and file path are
        // read.
        await(() -> imageRows(list).size() == 2 && imageRows(list).get(1).getType() == 1);
        // The expected colour is the prompt's hashCode cut to its low 24 bits, the same mask
        // centreColour applies to the pixel.
        com.selviro.ai.data.AIChatImageUnderstandingListItem picture = imageRows(list).get(1);
        assertEquals("a red boat", picture.getMsg());
        // The picture the drawing service made for this prompt is the one saved and listed.
        assertEquals("a red boat".hashCode() & 0xFFFFFF, centreColour(picture.getFilePath()));
    }

    @Test
    public void imageUnderstanding_fromTheHost_describesTheSentPicture() {
        // The host passes a PNG filled with 0x3366cc. The module starts the screen from the
        // application, so the intent is taken from the application's shadow, not an activity's.
        FeatureAi.getInstance().startAIImageUnderstanding(AiCloudStandIn.png(0x3366cc));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Built from that intent so the picture's extras reach the screen.
        AIImageUnderstandingActivity activity = Robolectric.buildActivity(AIImageUnderstandingActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_conv);
        // Three rows are expected, the first at type 1; the third must accept text again, which
        // marks the reply as complete.
        await(() -> imageRows(list).size() == 3 && imageRows(list).get(2).canSendText());
        assertEquals(1, imageRows(list).get(0).getType());
        assertEquals("A 32x32 picture, colour #3366cc. Asked: 图片的内容是什么？ (2 messages)", imageRows(list).get(2).getMsg());
    }

    @Test
    public void imageUnderstanding_openedOffline_staysOpenWhenSendIsTapped() {
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        // Gives the active network an empty set of capabilities, with no internet capability, so
        // the screen sees itself as offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), org.robolectric.shadows.ShadowNetworkCapabilities.newInstance());
        AIImageUnderstandingActivity activity = open(AIImageUnderstandingActivity.class);
        assertEquals(activity.getString(R.string.ysai_connect_tip), AiUiTestSupport.awaitDialogMessage(activity));
        ((TextView) activity.findViewById(R.id.et_input)).setText("What is in the picture?");
        tapAfterDebounce(activity.findViewById(R.id.iv_send));
        // Runs any work the tap posted before the rows are counted.
        ShadowLooper.idleMainLooper();
        // No row was added, so the offline send neither reached the chat nor closed the screen.
        assertEquals(0, imageRows(activity.findViewById(R.id.rv_conv)).size());
    }

    @SuppressWarnings("unchecked")
    private static List<com.selviro.ai.data.ChatListItem> transRows(RecyclerView list) {
        return ((androidx.recyclerview.widget.ListAdapter<com.selviro.ai.data.ChatListItem, ?>) list.getAdapter()).getCurrentList();
    }

    @Test
    public void voiceTranslation_fromHome_translatesWhatIsSaidWhileHeld() {
        VoiceTranslationActivity activity = fromHome(R.id.bt_vt, VoiceTranslationActivity.class);
        speakIntoMicrophone("你好世界");
        View talk = activity.findViewById(R.id.ll_talk);
        // Presses within a second of the last one are ignored (the clock starts at 0).
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        // The press is held from ACTION_DOWN; the test waits for the translation before releasing
        // with ACTION_UP.
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        RecyclerView list = activity.findViewById(R.id.rv_conv);
        await(() -> transRows(list).size() == 1 && !transRows(list).get(0).getTrans().isEmpty());
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("你好世界", transRows(list).get(0).getSrc());
        // The translation is compared after trimming the surrounding whitespace.
        assertEquals("[en] 你好世界", transRows(list).get(0).getTrans().trim());
    }

    @Test
    public void voiceAssistant_fromHome_hearsTheQuestionAndSpeaksTheAnswer() {
        // The listener below is added before the tap, so the assistant's first spoken chunk is
        // captured.
        AIHomeActivity home = Robolectric.buildActivity(AIHomeActivity.class, new Intent(app, AIHomeActivity.class)).setup().get();
        List<String> spoken = listenToSpeaker();
        speakIntoMicrophone("讲个笑话");
        tapAfterDebounce(home.findViewById(R.id.ll_voice_assistant_tip));
        await(() -> !spoken.isEmpty());
        // The latest dialog is the one the assistant tip opened.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("讲个笑话", ((TextView) dialog.findViewById(R.id.tv_content_tip)).getText().toString());
        assertEquals("[persona 0] 讲个笑话 (turn 1)", spoken.get(0));
        // Closing the assistant stops its listening (the microphone is shared by the whole app).
        dialog.dismiss();
        // Runs the dismissal and its callbacks before the test ends.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void voiceAssistant_staysOpenWhenTheHomeIsRecreated() {
        // The microphone hears silence at its real pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Reads a silent microphone at 16 shorts per millisecond; for example, a 1600-short
            // request sleeps 100 ms.
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInShorts / 16);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still see that it was
                    // asked to stop.
                    Thread.currentThread().interrupt();
                }
                // Reports the whole request as read, leaving the buffer as it was.
                return sizeInShorts;
            }
        });
        // The controller is kept because recreate is called on it, not on the activity.
        org.robolectric.android.controller.ActivityController<AIHomeActivity> home = Robolectric.buildActivity(AIHomeActivity.class, new Intent(app, AIHomeActivity.class)).setup();
        // The assistant on the iFly web API, as the home shows it oversea.
        VoiceAssistantCommonDialogFragment first = new VoiceAssistantCommonDialogFragment(new com.selviro.ai.model.ASRModelImplIfApi(), new com.selviro.ai.model.LLMModelImplIfApi());
        // Shown in the child manager of the fragment tagged "home", so it is saved and restored
        // along with that fragment.
        first.show(home.get().getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager(), "assistant");
        ShadowLooper.idleMainLooper();

        // A configuration change recreates the home, and the open assistant with it.
        home.recreate();
        // Runs the main looper so the restored fragments are attached before they are looked up.
        ShadowLooper.idleMainLooper();
        // Looked up by tag in the recreated home; this is a new instance, not first.
        VoiceAssistantCommonDialogFragment assistant = (VoiceAssistantCommonDialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager().findFragmentByTag("assistant");
        assertTrue(assistant.getDialog().isShowing());
        assistant.dismiss();
        // Both the first instance's and the restored instance's speech models must stop recording
        // before tearDown checks the microphone.
        await(() -> !first.getAsrModel().isRecording() && !assistant.getAsrModel().isRecording());
    }

    private static <F extends androidx.fragment.app.Fragment> F shown(androidx.fragment.app.FragmentActivity activity, Class<F> type) {
        // Returns the first fragment of the type; get throws NoSuchElementException when none is
        // shown.
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent[] next = new Intent[1];
        // The first start recorded after the call is expected to be the screen; any other screen
        // fails the assertion.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    @Test
    public void recording_fromTheRecordList_isTranscribedSavedSummarisedAndMapped() {
        RecordListActivity records = fromHome(R.id.ll_record_summary, RecordListActivity.class);
        // The start button first shows the language dialog, which the looper pass below attaches.
        records.findViewById(R.id.iv_record_start).performClick();
        ShadowLooper.idleMainLooper();
        // Confirms the language pair already selected in the dialog.
        shown(records, com.selviro.ai.ui.dialog.LangSelectDialogFragment.class).getDialog().findViewById(R.id.tv_ok).performClick();
        RecordActivity record = next(records, RecordActivity.class);

        speakIntoMicrophone("下周一发布新版本");
        tapAfterDebounce(record.findViewById(R.id.iv_control));
        RecyclerView parts = record.findViewById(R.id.rv_content);
        // One transcribed part, from the speech fed just before the tap.
        await(() -> parts.getAdapter().getItemCount() == 1);
        // Saving asks for a name in an EditDialogFragment before the summary page opens.
        tapAfterDebounce(record.findViewById(R.id.ll_save));
        ShadowLooper.idleMainLooper();
        android.app.Dialog name = shown(record, com.selviro.ai.ui.dialog.EditDialogFragment.class).getDialog();
        ((TextView) name.findViewById(R.id.et_input)).setText("Release plan");
        name.findViewById(R.id.tv_ok).performClick();

        // The saved audio plays in the summary page.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        // The media info set just above gives any audio source a 2000 ms length with no
        // preparation delay, so the summary page can prepare the saved recording.
        RecordSummaryActivity summary = next(record, RecordSummaryActivity.class);
        await(() -> "Release plan".contentEquals(((TextView) summary.findViewById(R.id.tv_title)).getText()));
        tapAfterDebounce(summary.findViewById(R.id.tv_text_summary));
        ShadowLooper.idleMainLooper();
        // Confirms the template already selected in the sheet; the summary must then quote the
        // spoken sentence.
        shown(summary, com.selviro.ai.ui.dialog.TemplateSelectBottomSheet.class).requireView().findViewById(R.id.tv_confirm).performClick();
        TextView summaryText = summary.findViewById(R.id.tv_summary);
        await(() -> summaryText.getText().toString().contains("下周一发布新版本"));

        tapAfterDebounce(summary.findViewById(R.id.tv_text_mind_map));
        android.webkit.WebView map = summary.findViewById(R.id.wv_mind_map);
        // The map is drawn by the page's script (the theme is applied after the content) and kept
        // with the recording.
        long id = summary.getIntent().getLongExtra("id", -1);
        java.util.concurrent.atomic.AtomicReference<String> savedMap = new java.util.concurrent.atomic.AtomicReference<>();
        await(() -> {
            // Each poll starts a new database read. The saved mind map is only checked once its
            // callback has filled savedMap.
            com.selviro.ai.manager.DatabaseManager.getInstance().getRecordInfo(id, info -> savedMap.set(info.getMindMapData()));
            return savedMap.get() != null && savedMap.get().contains("下周一发布新版本");
        });
        ShadowLooper.idleMainLooper(); // the page's scripts are posted to the main thread
        // The last script the page ran must be the theme call.
        assertEquals("setMarkmapTheme('dark','false')", shadowOf(map).getLastEvaluatedJavascript());
    }

    @Test
    public void recording_goesOnWhenTheScreenIsRecreated() {
        RecordListActivity records = fromHome(R.id.ll_record_summary, RecordListActivity.class);
        records.findViewById(R.id.iv_record_start).performClick();
        ShadowLooper.idleMainLooper();
        shown(records, com.selviro.ai.ui.dialog.LangSelectDialogFragment.class).getDialog().findViewById(R.id.tv_ok).performClick();
        // Built from the recorded intent as a controller, since recreate below needs the
        // controller.
        org.robolectric.android.controller.ActivityController<RecordActivity> record = Robolectric.buildActivity(RecordActivity.class, shadowOf(records).getNextStartedActivity()).setup();
        speakIntoMicrophone("下周一发布新版本");
        tapAfterDebounce(record.get().findViewById(R.id.iv_control));
        await(() -> ((RecyclerView) record.get().findViewById(R.id.rv_content)).getAdapter().getItemCount() == 1);

        // A configuration change (dark mode, language, window size) recreates the screen.
        record.recreate();
        // Runs the looper so the new activity and its restored views are in place.
        ShadowLooper.idleMainLooper();
        // The same ViewModel store survives recreation, so this is the session started before it.
        com.selviro.ai.viewmodel.RecordViewModel session = new androidx.lifecycle.ViewModelProvider(record.get()).get(com.selviro.ai.viewmodel.RecordViewModel.class);
        assertTrue(session.isRTASRRunning());
        // The row recorded before recreation is shown again.
        assertEquals(1, ((RecyclerView) record.get().findViewById(R.id.rv_content)).getAdapter().getItemCount());
        // Stops the session so tearDown's wait for the recorder can end.
        session.stopRecord();
    }

    @Test
    public void simultaneousInterpretation_fromHome_isSavedAndListed() {
        // The module reads Robolectric's clock; it is moved to today.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The clock was moved above so the saved entry's date matches the date formatted below.
        SimulInterpActivity interp = fromHome(R.id.bt_si, SimulInterpActivity.class);
        // Nothing recorded yet: nothing to save.
        assertEquals(View.INVISIBLE, interp.findViewById(R.id.iv_save).getVisibility());
        speakIntoMicrophone("早上好");
        // Speech was fed before the tap, so recording picks it up at once.
        tapAfterDebounce(interp.findViewById(R.id.iv_record_start));
        RecyclerView rows = interp.findViewById(R.id.rv_content);
        // The row shows its sentence before its translation comes in; the save takes what is shown.
        await(() -> rows.getAdapter().getItemCount() == 1 && interp.findViewById(R.id.iv_save).getVisibility() == View.VISIBLE
                && !((com.selviro.ai.ui.adapter.SimulInterpListAdapter) rows.getAdapter()).getCurrentList().get(0).getTran().isEmpty());
        // Saved only once the row has its translation, since saving takes what the screen shows.
        tapAfterDebounce(interp.findViewById(R.id.iv_save));

        interp.findViewById(R.id.iv_list).performClick();
        SimulInterpListActivity list = next(interp, SimulInterpListActivity.class);
        RecyclerView saved = list.findViewById(R.id.rv_content);
        await(() -> saved.getAdapter().getItemCount() == 1);
        // RecyclerView creates child views only during layout, so it is measured and laid out by
        // hand before getChildAt is used.
        saved.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        saved.layout(0, 0, 600, 900);
        // It is dated the day it was recorded.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd ", java.util.Locale.getDefault()).format(new java.util.Date());
        // Only the date part is compared; the time after the space may differ.
        String dated = ((TextView) saved.getChildAt(0).findViewById(R.id.tv_date_time)).getText().toString();
        assertTrue(dated, dated.startsWith(today));
        // It is named by its languages.
        String from = list.getString(R.string.ysai_language_select_chinese_simplified), to = list.getString(R.string.ysai_language_select_english);
        // The title joins the two language names with an arrow.
        assertEquals(from + " → " + to, ((TextView) saved.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // The tag joins the same names with a slash.
        assertEquals(from + "/" + to, ((TextView) saved.getChildAt(0).findViewById(R.id.tv_tag)).getText().toString());
        saved.getChildAt(0).performClick();
        SimulInterpShowActivity show = next(list, SimulInterpShowActivity.class);
        RecyclerView content = show.findViewById(R.id.rv_content);
        await(() -> content.getAdapter().getItemCount() == 1);
        content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        // Laid out for the same reason as the list above, so the row's views exist for texts.
        content.layout(0, 0, 600, 900);
        // The row shows the sentence and its translation (leading punctuation trimmed).
        assertEquals(List.of("早上好", "en] 早上好"), texts(content.getChildAt(0)));
    }

    @Test
    public void freeTalk_fromHome_translatesTheSpeakerIntoTheOtherLanguage() {
        FreeTalkActivity talk = fromHome(R.id.bt_free_talk, FreeTalkActivity.class);
        speakIntoMicrophone("你好世界");
        // The same button starts the conversation and, in the test's last tap, stops it.
        tapAfterDebounce(talk.findViewById(R.id.iv_free_talk));
        RecyclerView list = talk.findViewById(R.id.rv_conv);
        await(() -> !transRows(list).isEmpty() && !transRows(list).get(0).getTrans().isEmpty());
        assertEquals("你好世界", transRows(list).get(0).getSrc());
        assertEquals("[en] 你好世界", transRows(list).get(0).getTrans().trim());
        tapAfterDebounce(talk.findViewById(R.id.iv_free_talk));
    }

    @Test
    public void freeTalk_fromHome_translatesAOneWordSentence() {
        FreeTalkActivity talk = fromHome(R.id.bt_free_talk, FreeTalkActivity.class);
        speakIntoMicrophone("好");
        tapAfterDebounce(talk.findViewById(R.id.iv_free_talk));
        RecyclerView list = talk.findViewById(R.id.rv_conv);
        await(() -> !transRows(list).isEmpty() && !transRows(list).get(0).getTrans().isEmpty());
        // A single-character sentence must still be translated and kept whole as the source.
        assertEquals("好", transRows(list).get(0).getSrc());
        tapAfterDebounce(talk.findViewById(R.id.iv_free_talk));
    }

    /** The trimmed texts of the text views in a row. */
    private static List<String> texts(View row) {
        // Collects depth-first in child order. Views that are neither text views nor groups add
        // nothing.
        List<String> texts = new java.util.ArrayList<>();
        if (row instanceof TextView) {
            texts.add(((TextView) row).getText().toString().trim());
        } else if (row instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) row).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void textTranslation_fromHome_translatesAndReadsTheResultAloud() {
        MachineTranslationActivity mt = fromHome(R.id.bt_mt, MachineTranslationActivity.class);
        ((TextView) mt.findViewById(R.id.et_input_text)).setText("你好世界");
        // The translation is requested by the tap; the output field is polled until it has text.
        mt.findViewById(R.id.tv_translation).performClick();
        TextView output = mt.findViewById(R.id.tv_output);
        await(() -> output.getText().length() > 0);
        assertEquals("[en] 你好世界", output.getText().toString());

        // A reply an earlier test left being read aloud ends first (a tap on play would stop it).
        await(() -> !com.selviro.ai.manager.TTSManager.getInstance().isTts());
        // Listening starts only after any earlier speech has ended, so spoken.get(0) comes from
        // this tap.
        List<String> spoken = listenToSpeaker();
        tapAfterDebounce(mt.findViewById(R.id.iv_play));
        await(() -> !spoken.isEmpty());
        assertEquals("[en] 你好世界", spoken.get(0));
    }

    @Test
    public void roleChat_fromTheDiscoverTab_answersInThePickedRole() {
        // Set before the home is built, so the home is created with the discover tab shown.
        FeatureAi.getInstance().setShowDiscovery(true);
        AIHomeActivity home = Robolectric.buildActivity(AIHomeActivity.class, new Intent(app, AIHomeActivity.class)).setup().get();
        home.findViewById(R.id.tv_tab_discover).performClick();
        // Runs the looper so the discover tab's content is attached before its role-chat entry is
        // tapped.
        ShadowLooper.idleMainLooper();
        tapAfterDebounce(home.findViewById(R.id.ll_role_chat));
        DeepSeekSelectActivity select = next(home, DeepSeekSelectActivity.class);
        // Picks the second role before confirming; the expected persona below depends on this
        // choice.
        select.findViewById(R.id.ll_role_2).performClick();
        select.findViewById(R.id.tv_confirm).performClick();

        DeepSeekChatActivity chat = next(select, DeepSeekChatActivity.class);
        ((TextView) chat.findViewById(R.id.et_input)).setText("Tell me a story");
        tapAfterDebounce(chat.findViewById(R.id.iv_send));
        RecyclerView list = chat.findViewById(R.id.rv_conv);
        // The reply ends with the closing bracket of its turn suffix, which marks its final text.
        await(() -> chatRows(list).size() == 2 && chatRows(list).get(1).getMsg().endsWith(")"));
        // Monster D is persona 4 on the role-chat service.
        assertEquals("[persona 4] Tell me a story (turn 1)", chatRows(list).get(1).getMsg());
    }

    @Test
    public void conversationTranslation_fromHome_translatesTheOtherPersonBack() {
        ConvTranslationActivity conv = fromHome(R.id.bt_ct, ConvTranslationActivity.class);
        // The other person speaks English on their button.
        speakIntoMicrophone("Good morning");
        // The second person's button; the speech is in English.
        tapAfterDebounce(conv.findViewById(R.id.iv_talk_b));
        RecyclerView list = conv.findViewById(R.id.rv_conv);
        await(() -> !transRows(list).isEmpty() && !transRows(list).get(0).getTrans().isEmpty());
        // A second tap on the same button stops listening.
        tapAfterDebounce(conv.findViewById(R.id.iv_talk_b));
        com.selviro.ai.data.ChatListItem row = transRows(list).get(0);
        assertEquals(com.selviro.ai.constant.Role.B, row.getRole());
        assertEquals("Good morning", row.getSrc().trim());
        // Speech on B's button is translated into cn.
        assertEquals("[cn] Good morning", row.getTrans().trim());
    }
}
