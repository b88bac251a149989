package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bluetrum.abaudiotool.AudioTool;
import com.bluetrum.devicemanager.SimulatedBluetrumDevice;
import com.iflytek.sparkchain.core.SimSpeech;
import com.king.camera.scan.CameraScan;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.openinterface.ICallTransDevice;
import com.selviro.ai.manager.KeyManager;
import com.selviro.ai.manager.SDKInitManager;
import com.selviro.ai.ui.AIHomeActivity;
import com.selviro.ai.ui.CallRecordActivity;
import com.selviro.ai.ui.CallTransSummaryActivity;
import com.selviro.ai.ui.CallTranslationActivity;
import com.selviro.ai.ui.MachineTranslationActivity;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.viewmodel.CallTransViewModel;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.helper.FeatureAiHelper;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.ui.DeviceActivity;
import com.selviro.elephantnose.ui.DeviceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The AI module as a user reaches it: the device page's AI entry opens the AI home, whose features
 * stay behind the licence check (the stand-in licence server refuses; the activation prompt names
 * the connected earphone); call translation and call recording run over the earphone's audio link
 * through the host's bridge, on the words it carries.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAiTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostSession.loginNewUser("ai" + System.nanoTime() + "@example.com", "secret1");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS);
        // Bluetooth on, the earphone connected for audio, and a network with internet access.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @After
    public void hangUp() {
        SimulatedBluetrumDevice.get().setInCall(false);
        // The bridge's audio links outlive a test; one a failed test left open is closed too.
        ICallTransDevice bridge = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        if (bridge != null) bridge.onClean();
    }

    /** From the app's start: the saved device of this product on the device list, then its page. */
    private Activity openDevicePage(Product product, String mac) throws Exception {
        DeviceInfo device = new DeviceInfo();
        device.setMac(mac);
        device.setProductId(product.getProductId());
        device.setDeviceName(product.getProductName() + " " + mac.substring(12));
        DeviceManager.getInstance().addDevice(device);
        Activity splash = HostSession.launch();
        HostSession.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The list also holds the devices earlier tests of this class saved.
        for (int i = 0; i < ((RecyclerView) list.findViewById(R.id.rv_device_list)).getAdapter().getItemCount(); i++) {
            android.view.View row = HostSession.row(list, R.id.rv_device_list, i);
            if (device.getDeviceName().contentEquals(((TextView) row.findViewById(R.id.tv_device_name)).getText())) {
                row.performClick();
            }
        }
        HostSession.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(DeviceActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aiEntryOpensTheAiHome_whoseFeaturesStayBehindTheLicence() throws Exception {
        Activity page = openDevicePage(Product.D19, "12:34:56:78:9A:D1");
        HostSession.tap(page, R.id.ll_ai);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(AIHomeActivity.class.getName(), home.getComponent().getClassName());

        AIHomeActivity ai = Robolectric.buildActivity(AIHomeActivity.class, home).setup().get();
        assertEquals(View.VISIBLE, ai.findViewById(com.selviro.ai.R.id.ll_tab).getVisibility()); // the discover tab
        ai.findViewById(com.selviro.ai.R.id.bt_mt).performClick();
        String[] message = new String[1];
        HostSession.waitFor(() -> (message[0] = dialogMessage(ai)) != null);
        assertEquals(ai.getString(com.selviro.ai.R.string.ysai_auth_code_tip), message[0]);

        // Scanning an activation code asks to activate the connected earphone, by its name.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        dialogView(ai, com.selviro.ai.R.id.tv_ok).performClick();
        HostSession.idle();
        Intent scan = shadowOf(ai).getNextStartedActivityForResult().intent;
        shadowOf(ai).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CameraScan.SCAN_RESULT, "39,6,LIC-FROM-QR"));
        HostSession.waitFor(() -> (message[0] = dialogMessage(ai)) != null && !message[0].equals(ai.getString(com.selviro.ai.R.string.ysai_auth_code_tip)));
        assertEquals("Activate the device D19 (12:34:56:78:9A:D1)?", message[0]);
        Intent next;
        while ((next = shadowOf(ai).getNextStartedActivity()) != null) {
            assertNotEquals(MachineTranslationActivity.class.getName(), next.getComponent().getClassName());
        }
        // D19 has no call translation: its discover tab offers neither calls' translation nor their recording.
        HostSession.tap(ai, com.selviro.ai.R.id.tv_tab_discover);
        assertTrue(ai.findViewById(com.selviro.ai.R.id.ll_role_chat).isShown());
        assertEquals(View.GONE, ai.findViewById(com.selviro.ai.R.id.ll_call_translation).getVisibility());
        assertEquals(View.GONE, ai.findViewById(com.selviro.ai.R.id.ll_call_record).getVisibility());
    }

    @Test
    public void callTranslationShowsWhatBothSidesSaidTranslated_andSpeaksItIntoTheEarphone() throws Exception {
        enterAi("00:1A:7D:DA:71:33");
        CallTranslationActivity screen = Robolectric.buildActivity(CallTranslationActivity.class).setup().get();
        // Start waits for a phone call; the call comes in on the earphones and translation starts.
        HostSession.tap(screen, com.selviro.ai.R.id.iv_record_start);
        SimulatedBluetrumDevice.get().setInCall(true);
        waitForCallAudio(() -> screen.findViewById(com.selviro.ai.R.id.lav_record_end).getVisibility() == View.VISIBLE);
        listenToEarphone();
        hearCallAudio();

        // The wearer speaks Chinese into the earphone while the other side says English words.
        speakIntoEarphone("Good morning", "早上好");
        RecyclerView rows = screen.findViewById(com.selviro.ai.R.id.rv_content);
        // (the screen drops the leading bracket of the stand-in translator's language tag)
        waitForCallAudio(() -> "en] 早上好".equals(shownTranslation(rows, "早上好"))
                && "cn] Good morning".equals(shownTranslation(rows, "Good morning")));
        // The other side's words, translated, are spoken back into the earphone (left channel).
        waitForCallAudio(() -> heardInEarphone(0).contains("cn] Good morning"));

        HostSession.tap(screen, com.selviro.ai.R.id.lav_record_end);
        HostSession.waitFor(() -> Boolean.FALSE.equals(DeviceManager.getInstance().getDeviceCommManager().getCallTransState().getValue()));
    }

    @Test
    public void callTranslationKeepsTheWearerMutedWhenTheScreenTurns() throws Exception {
        enterAi("00:1A:7D:DA:73:33");
        ActivityController<CallTranslationActivity> screen = Robolectric.buildActivity(CallTranslationActivity.class).setup();
        HostSession.tap(screen.get(), com.selviro.ai.R.id.iv_unmute_or_mute);
        HostSession.waitFor(() -> screen.get().findViewById(com.selviro.ai.R.id.iv_unmute_or_mute).isSelected());
        screen.recreate();
        HostSession.idle();
        assertTrue(screen.get().findViewById(com.selviro.ai.R.id.iv_unmute_or_mute).isSelected());
    }

    @Test
    public void callRecordingKeepsTheTranscriptOfBothSides_speaksNothingBack_andSavesItForItsSummary() throws Exception {
        // The D32's discover tab offers call recording.
        AIHomeActivity home = Robolectric.buildActivity(AIHomeActivity.class, enterAi("00:1A:7D:DA:72:33")).setup().get();
        HostSession.tap(home, com.selviro.ai.R.id.tv_tab_discover);
        HostSession.tap(home, com.selviro.ai.R.id.ll_call_record);
        Intent[] record = new Intent[1];
        HostSession.waitFor(() -> (record[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(CallRecordActivity.class.getName(), record[0].getComponent().getClassName());
        SimulatedBluetrumDevice.get().setInCall(true);
        CallRecordActivity screen = Robolectric.buildActivity(CallRecordActivity.class, record[0]).setup().get();
        HostSession.tap(screen, com.selviro.ai.R.id.fl_play_pause);
        dialogView(screen, com.selviro.ai.R.id.tv_ok).performClick();
        waitForCallAudio(() -> screen.findViewById(com.selviro.ai.R.id.lav_record_end).getVisibility() == View.VISIBLE);
        listenToEarphone();
        hearCallAudio();
        speakIntoEarphone("Good morning", "早上好");
        CallTransViewModel call = new ViewModelProvider(screen).get(CallTransViewModel.class);
        waitForCallAudio(() -> call.getChatListLiveData().getValue() != null && call.getChatListLiveData().getValue().size() == 2);
        waitForCallAudio(() -> sentPackets().size() >= 25);
        assertTrue(sentPackets().stream().allMatch(DeviceAiTest::isFiller));

        // Save: stopped, named, and the call's summary page shows what both sides said, untranslated.
        HostSession.tap(screen, com.selviro.ai.R.id.tv_save);
        HostSession.waitFor(() -> dialogView(screen, com.selviro.ai.R.id.et_input) != null);
        ((TextView) dialogView(screen, com.selviro.ai.R.id.et_input)).setText("Call with Anna");
        dialogView(screen, com.selviro.ai.R.id.tv_ok).performClick();
        Intent[] next = new Intent[1];
        HostSession.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // (the page loads the call's audio into the player; Robolectric's needs its length given)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        CallTransSummaryActivity summary = Robolectric.buildActivity(CallTransSummaryActivity.class, next[0]).setup().get();
        RecyclerView rows = summary.findViewById(com.selviro.ai.R.id.rv_content);
        HostSession.waitFor(() -> "".equals(shownTranslation(rows, "Good morning")) && "".equals(shownTranslation(rows, "早上好")));
    }

    @Test
    public void callRecordingOpensAndClosesBeforeAnEarphoneIsLinked() {
        ICallTransDevice bridge = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        AiOpenInterface.getInstance().setCallTransDeviceImpl(null);
        try {
            ActivityController<CallRecordActivity> screen = Robolectric.buildActivity(CallRecordActivity.class).setup();
            HostSession.tap(screen.get(), com.selviro.ai.R.id.fl_play_pause);
            assertEquals(screen.get().getString(com.selviro.ai.R.string.ysai_call_first_tip), dialogMessage(screen.get()));
            screen.pause().stop().destroy();
        } finally {
            AiOpenInterface.getInstance().setCallTransDeviceImpl(bridge);
        }
    }

    private BluetoothSocket earphoneLink;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    /**
     * Into the AI module for the D32 earphone (call translation over Bluetrum + SPP): its device
     * page connects it and its AI entry hands the AI module the host's bridge; behind the licence
     * check (an activated licence in the cache, as a successful activation leaves it, and the speech
     * SDK started on it); the intent that opens the AI home.
     */
    private Intent enterAi(String mac) throws Exception {
        Activity page = openDevicePage(Product.D32, mac);
        HostSession.tap(page, R.id.ll_ai);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(AIHomeActivity.class.getName(), home.getComponent().getClassName());
        SpUtil.getInstance().putString(SpConstant.getLicenseSpList(mac), "[{\"feature_type\":0,\"license\":\"LIC-CT\",\"license_type\":\"0\"}]");
        SpUtil.getInstance().putLong(SpConstant.getLicenseSpActiveTime(mac), System.currentTimeMillis() / 1000);
        assertTrue(AuthManager.getInstance().isAuth());
        boolean[] ready = new boolean[2];
        KeyManager.getInstance().checkInit(new KeyManager.IKeyCallback() {
            @Override
            public void onSuccess() {
                ready[0] = true;
            }

            @Override
            public void onFail() {
            }
        });
        HostSession.waitFor(() -> ready[0]);
        SDKInitManager.getInstance().initSDK(() -> ready[1] = true);
        HostSession.waitFor(() -> ready[1]);
        return home;
    }

    /** The earphone's end of the call audio link, once it is open, and what the app sends over it. */
    private void listenToEarphone() {
        earphoneLink = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(FeatureAiHelper.class, "primaryDevice"), "socket");
        new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = shadowOf(earphoneLink).getOutputStreamSink().read(buffer)) > 0; ) {
                    synchronized (sent) {
                        sent.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
                // the link closed
            }
        }).start();
    }

    /**
     * The earphone sends one frame of call audio; decoded, it is kept for the call's recording
     * (and the recognisers are then running).
     */
    private void hearCallAudio() throws IOException {
        File recording = new File(app.getCacheDir(), "temp_record_audio_call.pcm");
        long before = recording.length();
        byte[] frame = new byte[5 + 2 + 1 + 80];
        frame[4] = (byte) (frame.length - 5);
        Arrays.fill(frame, 8, frame.length, (byte) 0x20);
        shadowOf(earphoneLink).getInputStreamFeeder().write(frame);
        waitForCallAudio(() -> recording.length() >= before + 640 * 2);
        // The whole frame comes back as audio on both channels (no silent half).
        byte[] pcm = java.nio.file.Files.readAllBytes(recording.toPath());
        for (int i = (int) before; i < before + 640 * 2; i += 2) {
            assertNotEquals(0, (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
        }
    }

    /**
     * The earphone's call audio as it sends it: the other side's words on the left channel, the
     * wearer's on the right, coded by the earphone's codec, one 20 ms frame per SPP packet.
     */
    private void speakIntoEarphone(String otherSide, String wearer) throws IOException {
        short[] left = samples(SimSpeech.encode(otherSide)), right = samples(SimSpeech.encode(wearer));
        long encoder = AudioTool.createEncoder(16000, 2, 16000L, 2051);
        for (int start = 0; start < Math.max(left.length, right.length) + 320; start += 320) {
            short[] stereo = new short[640];
            for (int i = 0; i < 320; i++) {
                stereo[2 * i] = start + i < left.length ? left[start + i] : 0;
                stereo[2 * i + 1] = start + i < right.length ? right[start + i] : 0;
            }
            byte[] packet = new byte[5 + 2 + 1 + 80];
            packet[4] = (byte) (packet.length - 5);
            packet[7] = (byte) (start / 320);
            byte[] coded = new byte[80];
            AudioTool.encode(encoder, stereo, 320, coded);
            System.arraycopy(coded, 0, packet, 8, 80);
            shadowOf(earphoneLink).getInputStreamFeeder().write(packet);
        }
        AudioTool.destroyEncoder(encoder);
    }

    private static short[] samples(byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        for (int i = 0; i < samples.length; i++) samples[i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
        return samples;
    }

    /** What the earphone's wearer hears on one channel (0 left, 1 right) of the audio sent so far. */
    private List<String> heardInEarphone(int channel) {
        long decoder = AudioTool.createDecoder(16000, 2);
        SimSpeech.Decoder words = new SimSpeech.Decoder();
        List<String> heard = new ArrayList<>();
        for (byte[] packet : sentPackets()) {
            if (isFiller(packet)) continue;
            for (int frame = 0; frame < packet.length; frame += 80) {
                short[] stereo = new short[640];
                AudioTool.decode(decoder, Arrays.copyOfRange(packet, frame, frame + 80), 80, stereo, 320, false);
                byte[] mono = new byte[640];
                for (int i = 0; i < 320; i++) {
                    mono[2 * i] = (byte) stereo[2 * i + channel];
                    mono[2 * i + 1] = (byte) (stereo[2 * i + channel] >> 8);
                }
                heard.addAll(words.feed(mono));
            }
        }
        AudioTool.destroyDecoder(decoder);
        return heard;
    }

    /**
     * The translation a call's list shows under the given words ("" when it shows none), or null
     * while the words don't show.
     */
    private static String shownTranslation(RecyclerView rows, String words) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView src = row.findViewById(com.selviro.ai.R.id.tv_src);
            TextView trans = row.findViewById(com.selviro.ai.R.id.tv_trans);
            if (src != null && words.contentEquals(src.getText())) return trans.isShown() ? trans.getText().toString() : "";
        }
        return null;
    }

    /** Call audio runs on real threads (codec, recognisers, speech); a busy machine may take 30 s. */
    private static void waitForCallAudio(BooleanSupplier condition) {
        for (int attempt = 1; ; attempt++) {
            try {
                HostSession.waitFor(condition);
                return;
            } catch (AssertionError timedOut) {
                if (attempt == 3) throw timedOut;
            }
        }
    }

    /** The audio packets sent to the earphone so far. */
    private List<byte[]> sentPackets() {
        byte[] bytes;
        synchronized (sent) {
            bytes = sent.toByteArray();
        }
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i + 160 <= bytes.length; i += 160) {
            packets.add(Arrays.copyOfRange(bytes, i, i + 160));
        }
        return packets;
    }

    /** The packet the app sends while it has nothing to say. */
    private static boolean isFiller(byte[] packet) {
        return packet[0] == (byte) 0xbc && packet[1] == (byte) 0xff && packet[2] == (byte) 0xfe;
    }

    /** A view of the dialog the screen shows, or null. */
    private static View dialogView(FragmentActivity activity, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                View view = ((DialogFragment) fragment).getDialog().findViewById(id);
                if (view != null) return view;
            }
        }
        return null;
    }

    private static String dialogMessage(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                TextView msg = ((DialogFragment) fragment).getDialog().findViewById(com.selviro.ai.R.id.tv_msg);
                if (msg != null) return msg.getText().toString();
            }
        }
        return null;
    }
}
