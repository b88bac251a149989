package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static com.selviro.ai.ui.AiUiTestSupport.await;
import static com.selviro.ai.ui.AiUiTestSupport.tapAfterDebounce;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluetrum.abaudiotool.AudioTool;
import com.iflytek.sparkchain.core.SimSpeech;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.FeatureAi;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.openinterface.IRecordCardDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/**
 * Record card recording and summary, for a host whose device is a record card: the host hands the
 * AI module its card; the module's home for record cards leads (behind the licence check) to the
 * card's recordings, where a recording on the card is transcribed, saved and summarised. The card
 * sends its audio in the Bluetrum codec's 40-byte frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.selviro.ai"})
public class CardRecordTest {

    private static final String MAC = "AA:BB:CC:DD:EE:C1";

    private Application app;
    private final Card card = new Card();

    /**
     * The record card as the host drives it: while recording it streams what it hears, 60 ms (three
     * 40-byte codec frames) a packet, silence when nobody speaks.
     */
    private static final class Card implements IRecordCardDevice {
        private final long encoder = AudioTool.createEncoder(16000, 1, 16000, 0);
        private final java.util.concurrent.BlockingQueue<Short> heard = new java.util.concurrent.LinkedBlockingQueue<>();
        private volatile Thread streaming;
        private IDataCallback<byte[]> audio;
        private IDataCallback<StateInfo> state;
        private IDeviceCmd keys;

        @Override
        public void startRecord() {
            streaming = new Thread(() -> {
                short[] frame = new short[320];
                while (streaming == Thread.currentThread()) {
                    byte[] packet = new byte[120];
                    for (int n = 0; n < 3; n++) {
                        for (int i = 0; i < frame.length; i++) {
                            Short sample = heard.poll();
                            frame[i] = sample == null ? 0 : sample;
                        }
                        byte[] encoded = new byte[40];
                        AudioTool.encode(encoder, frame, frame.length, encoded);
                        System.arraycopy(encoded, 0, packet, 40 * n, 40);
                    }
                    audio.onResult(packet);
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            streaming.start();
            state.onResult(new StateInfo(State.RUNNING));
        }

        @Override
        public void stopRecord() {
            streaming = null;
            state.onResult(new StateInfo(State.STOPPED));
        }

        void hear(String words) {
            byte[] pcm = SimSpeech.encode(words);
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                heard.add((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
            }
        }

        /** The card's own key. */
        void press(int cmd) {
            keys.onDeviceCmd(cmd);
        }

        @Override
        public void setRecordDataListener(IDataCallback<byte[]> listener) {
            audio = listener;
        }

        @Override
        public void setStateListener(IDataCallback<StateInfo> listener) {
            state = listener;
        }

        @Override
        public void setDeviceCmdListener(IDeviceCmd listener) {
            keys = listener;
        }

        @Override
        public void setCallStateListener(IDataCallback<Boolean> listener) {
        }

        @Override
        public boolean isCalling() {
            return false;
        }

        @Override
        public void onClean() {
        }

        @Override
        public void uiEnter() {
        }

        @Override
        public void uiExit() {
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AiUiTestSupport.grantPermissionsAndNetwork(app);
        AiUiTestSupport.cacheActivatedLicence(MAC, "LIC-CARD");
        // The host of a record card hands over its card and says what it is.
        AiOpenInterface.getInstance().setRecordCardDeviceImpl(card);
        FeatureAi.getInstance().setDeviceType(Constant.DEVICE_TYPE_RECORD_CARD).setDeviceId(MAC).setForceUseEarphone(false);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return AiUiTestSupport.open(next[0], screen);
    }

    private static <F extends androidx.fragment.app.Fragment> F shown(androidx.fragment.app.FragmentActivity activity, Class<F> type) {
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** Opens the card home, its record list and a new recording, and starts it in the chosen language. */
    private CardRecordActivity startRecordingFromTheCardHome() {
        FeatureAi.getInstance().startAIHome();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AIHomeRecordCardActivity.class.getName(), intent.getComponent().getClassName());
        AIHomeRecordCardActivity home = AiUiTestSupport.open(intent, AIHomeRecordCardActivity.class);
        tapAfterDebounce(home.findViewById(R.id.ll_card_record));
        CardRecordListActivity records = next(home, CardRecordListActivity.class);
        tapAfterDebounce(records.findViewById(R.id.fl_record));
        CardRecordActivity record = next(records, CardRecordActivity.class);

        // Starting asks for the spoken language first.
        tapAfterDebounce(record.findViewById(R.id.fl_play_pause));
        ShadowLooper.idleMainLooper();
        shown(record, com.selviro.ai.ui.dialog.LangSelectDialogFragment.class).getDialog().findViewById(R.id.tv_ok).performClick();
        await(record.findViewById(R.id.lav_record_end)::isShown);
        return record;
    }

    @Test
    public void cardRecording_fromTheCardHome_isTranscribedSavedAndSummarised() {
        CardRecordActivity record = startRecordingFromTheCardHome();

        // The user watches the timer run, speaks to the card and lets it run on a moment.
        TextView time = record.findViewById(R.id.tv_time);
        for (int tick = 0; tick < 3; tick++) {
            String shown = time.getText().toString();
            await(() -> !shown.contentEquals(time.getText()));
            if (tick == 0) card.hear("下周一发布新版本");
        }
        // The card's key ends the recording; it is saved and its summary page opens.
        card.press(IRecordCardDevice.CMD_STOP_RECORD);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        CardRecordSummaryActivity summary = next(record, CardRecordSummaryActivity.class);
        // The transcript shows what the card heard.
        RecyclerView parts = summary.findViewById(R.id.rv_content);
        await(() -> parts.getAdapter().getItemCount() == 1);
        assertEquals("下周一发布新版本", ((com.selviro.ai.ui.adapter.RecordPartListAdapter) parts.getAdapter()).getCurrentList().get(0).getText());

        tapAfterDebounce(summary.findViewById(R.id.tv_text_summary));
        ShadowLooper.idleMainLooper();
        shown(summary, com.selviro.ai.ui.dialog.TemplateSelectBottomSheet.class).requireView().findViewById(R.id.tv_confirm).performClick();
        TextView summaryText = summary.findViewById(R.id.tv_summary);
        await(() -> summaryText.getText().toString().contains("下周一发布新版本"));
    }

    @Test
    public void cardRecording_stoppedByTheCardWhilePaused_isSaved() {
        CardRecordActivity record = startRecordingFromTheCardHome();
        // The user pauses on the phone, then ends the recording with the card's key.
        tapAfterDebounce(record.findViewById(R.id.fl_play_pause));
        await(record.findViewById(R.id.iv_play)::isShown);
        card.press(IRecordCardDevice.CMD_STOP_RECORD);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        next(record, CardRecordSummaryActivity.class);
    }
}
