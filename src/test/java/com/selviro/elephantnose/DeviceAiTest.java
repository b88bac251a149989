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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.KeyManager;
import com.selviro.ai.manager.SDKInitManager;
import com.selviro.ai.ui.AIHomeActivity;
import com.selviro.ai.ui.MachineTranslationActivity;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.viewmodel.CallTransViewModel;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.helper.FeatureAiHelper;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.ui.DeviceActivity;
import com.selviro.elephantnose.ui.DeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The AI module as a user reaches it: the device page's AI entry opens the AI home, whose features
 * stay behind the licence check (the stand-in licence server refuses); call translation runs over
 * the earphone's audio link through the host's bridge.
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
        ai.findViewById(com.selviro.ai.R.id.bt_mt).performClick();
        String[] message = new String[1];
        HostSession.waitFor(() -> (message[0] = dialogMessage(ai)) != null);
        assertEquals(ai.getString(com.selviro.ai.R.string.ysai_auth_code_tip), message[0]);
        Intent next;
        while ((next = shadowOf(ai).getNextStartedActivity()) != null) {
            assertNotEquals(MachineTranslationActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void callTranslationRunsOverTheEarphonesAudioLink() throws Exception {
        CallTransViewModel viewModel = startCall("00:1A:7D:DA:71:33", false);
        LiveData<StateInfo> state = viewModel.getDeviceStateInfoLiveData();
        assertEquals(Boolean.TRUE, DeviceManager.getInstance().getDeviceCommManager().getCallTransState().getValue());
        hearCallAudio();
        // The spoken tip (the other side's translation) goes back out, between filler packets.
        HostSession.waitFor(() -> sentPackets().stream().anyMatch(packet -> !isFiller(packet)));

        viewModel.stopCallTrans();
        HostSession.waitFor(() -> state.getValue().getState() == State.STOPPED
                && Boolean.FALSE.equals(DeviceManager.getInstance().getDeviceCommManager().getCallTransState().getValue()));
    }

    @Test
    public void callRecordingKeepsTheCallAudioAndSpeaksNothingBack() throws Exception {
        CallTransViewModel viewModel = startCall("00:1A:7D:DA:72:33", true);
        hearCallAudio();
        HostSession.waitFor(() -> sentPackets().size() >= 25);
        assertTrue(sentPackets().stream().allMatch(DeviceAiTest::isFiller));
        viewModel.stopCallTrans();
    }

    private BluetoothSocket earphoneLink;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    /**
     * A call on the D32 earphone (call translation over Bluetrum + SPP): its device page connects
     * it and its AI entry hands the AI module the host's bridge; behind the licence check (an
     * activated licence in the cache, as a successful activation leaves it, and the speech SDK
     * started on it) the call screens' view model starts and the earphone opens its audio link.
     */
    private CallTransViewModel startCall(String mac, boolean onlyRecord) throws Exception {
        Activity page = openDevicePage(Product.D32, mac);
        HostSession.tap(page, R.id.ll_ai);
        assertEquals(AIHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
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

        CallTransViewModel viewModel = new CallTransViewModel();
        viewModel.setOnlyRecord(onlyRecord);
        viewModel.setLanguage("cn", "en");
        viewModel.getChatListLiveData();
        LiveData<StateInfo> state = viewModel.getDeviceStateInfoLiveData();
        viewModel.startCallTrans();
        HostSession.waitFor(() -> state.getValue() != null && state.getValue().getState() == State.RUNNING);

        // The earphone's end of the link, and what the app sends over it.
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
        return viewModel;
    }

    /**
     * The earphone sends one frame of call audio; decoded, it is kept for the call's recording (the
     * stand-in codec is lossy, so spoken words don't survive it for the recognisers).
     */
    private void hearCallAudio() throws IOException {
        File recording = new File(app.getCacheDir(), "temp_record_audio_call.pcm");
        long before = recording.length();
        byte[] frame = new byte[5 + 2 + 1 + 80];
        frame[4] = (byte) (frame.length - 5);
        Arrays.fill(frame, 8, frame.length, (byte) 0x20);
        shadowOf(earphoneLink).getInputStreamFeeder().write(frame);
        HostSession.waitFor(() -> recording.length() >= before + 640 * 2);
        // The whole frame comes back as audio on both channels (no silent half).
        byte[] pcm = java.nio.file.Files.readAllBytes(recording.toPath());
        for (int i = (int) before; i < before + 640 * 2; i += 2) {
            assertNotEquals(0, (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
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
