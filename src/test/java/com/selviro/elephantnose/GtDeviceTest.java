package com.selviro.elephantnose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSetType;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.gtcmd.gtcomm.GtCommManager;
import com.selviro.elephantnose.gtcmd.gtcomm.GtProtocol;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.DeviceModel;
import com.selviro.elephantnose.ui.DeviceActivity;
import com.selviro.elephantnose.ui.DeviceListActivity;
import com.selviro.elephantnose.viewmodel.DeviceFindViewModel;
import com.selviro.elephantnose.viewmodel.DeviceViewModel;
import com.selviro.elephantnose.viewmodel.SettingsViewModel;
import com.selviro.elephantnose.viewmodel.UIViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import gtpeer.GtPeer;

/** The jobs of a GT earbud pair (own BLE protocol) over Robolectric's GATT, against the GtPeer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GtDeviceTest {
    /** Each test's earbuds are a new pair at a new address; the app's GT link is one for the process. */
    private static int pair;
    private static String mac;
    private GtPeer peer;

    private static void idle() {
        // The EQ read goes through the app's handler thread before the earbuds are asked.
        HostSession.awaitHandlerThread();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The earbuds are paired and their classic link is up, as the list asks before a GT connect.
        if (mac != null) DeviceManager.getInstance().removeDevice(mac);
        mac = String.format("00:1A:7D:DA:68:%02X", ++pair);
        shadowOf(adapter.getRemoteDevice(mac)).setConnected(true);
        peer = new GtPeer("Open Buds", 0x80 | 43, 90, 60);
        peer.attach(mac);
        DeviceInfo info = new DeviceInfo();
        info.setMac(mac);
        info.setProductId(Product.D68_PRO.getProductId());
        info.setDeviceName("D68 Pro");
        info.setImageOverallResId(Product.D68_PRO.getProductOverallImage());
        DeviceManager.getInstance().addDevice(info);
    }

    /**
     * A model whose database was never built (still queued at the test's end) would fail on the
     * handler thread in a later test, when its page, still open, sees the next pair connect.
     */
    @After
    public void tearDown() {
        HostSession.awaitHandlerThread();
    }

    /** Taps the saved earbuds in the device list; the page it opens shows what the earbuds report. */
    private Activity openFromList() {
        Activity device = HostSession.openFirstDevice();
        assertTrue(device instanceof DeviceActivity);
        return device;
    }

    @Test
    public void devicePageShowsBatteryAndNameOfGtEarbuds() {
        Activity page = openFromList();
        assertEquals("50%", ((TextView) page.findViewById(R.id.tv_left_battery)).getText().toString());
        assertEquals("90%", ((TextView) page.findViewById(R.id.tv_right_battery)).getText().toString());
        assertEquals("Open Buds", ((TextView) page.findViewById(R.id.tv_device_name)).getText().toString());
    }

    @Test
    public void renameAndEqOfGtEarbuds() {
        openFromList();
        DeviceViewModel viewModel = new DeviceViewModel();
        boolean[] renamed = new boolean[1];
        viewModel.setDeviceName("Garden", new DeviceModel.IResultCallback() {
            @Override
            public void onSuccess() {
                renamed[0] = true;
            }

            @Override
            public void onFail() {
            }
        });
        viewModel.getEqInfoLiveData();
        viewModel.selectPreset(new PreSet(1));
        idle();
        assertTrue(renamed[0]);
        assertEquals("Garden", peer.getName());
        assertEquals(1, viewModel.getEqInfoLiveData().getValue().getSelectedSet().getValue());

        // The custom EQ dialog hands its gains over and reads the EQ again; the earbuds take them
        // clamped to -6..+6 dB and play them as the custom EQ.
        viewModel.setUserPreset(new double[]{-3, 0, 2.4, 0, 0, 0, 0, 0, 0, 9});
        viewModel.getMusicProcessingInfo();
        idle();
        assertArrayEquals(new byte[]{(byte) 0x83, 0, 2, 0, 0, 0, 0, 0, 0, 6}, peer.getEqGains());
        assertEquals(PreSetType.USER, viewModel.getEqInfoLiveData().getValue().getSelectedSet().getType());
    }

    @Test
    public void keySettingsOfGtEarbudsChangeAndReset() {
        openFromList();
        DeviceManager.getInstance().setCurrentMac(mac);
        UIViewModel viewModel = new UIViewModel();
        viewModel.getUiInfoLiveData();
        idle();
        assertEquals(UiFunction.PLAY_OR_PAUSE, viewModel.getUiInfoLiveData().getValue().getLeftOneClickFunction());
        viewModel.setUI(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.GAME_MODE, SwitchState.ON);
        idle();
        assertEquals(7, peer.getKeys()[7]);
        assertEquals(UiFunction.GAME_MODE, viewModel.getUiInfoLiveData().getValue().getRightLongClickFunction());
        viewModel.resetUI(DeviceSide.RIGHT);
        idle();
        assertArrayEquals(new byte[]{3, 2, 1, 4, 3, 2, 7, 5}, peer.getKeys());
    }

    @Test
    public void findDeviceRingsGtEarbud() {
        openFromList();
        DeviceFindViewModel viewModel = new DeviceFindViewModel();
        viewModel.getDeviceFindInfoLiveData();
        viewModel.setDeviceFindRing(DeviceFindState.RINGING);
        idle();
        assertEquals(DeviceFindState.RINGING, viewModel.getDeviceFindInfoLiveData().getValue().getRightState());
    }

    /** Long press in the list, confirm: the device is forgotten and its link dropped. */
    @Test
    public void deletingGtEarbudsFromTheListDropsTheLink() {
        openFromList();
        assertTrue(GtCommManager.getInstance().getTransport().isConnected());
        AppCompatActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        HostSession.idle();
        HostSession.row(list, R.id.rv_device_list, 0).performLongClick();
        idle();
        DialogFragment confirm = (DialogFragment) list.getSupportFragmentManager().getFragments().get(0);
        confirm.getDialog().findViewById(R.id.tv_ok).performClick();
        idle();
        assertNull(DeviceManager.getInstance().getDeviceInfo(mac));
        assertFalse(GtCommManager.getInstance().getTransport().isConnected());
    }

    /** The settings page reads the battery to enable the key settings. */
    @Test
    public void settingsPageReadsBatteryOfGtEarbuds() {
        openFromList();
        SettingsViewModel viewModel = new SettingsViewModel();
        viewModel.getBatteryLiveData();
        viewModel.fetchBattery();
        idle();
        assertEquals(60, viewModel.getBatteryLiveData().getValue().getCaseBattery());
    }

    /** Frames: AA 55 01 len 00 result cmd data crc8-Maxim; a short or foreign frame is refused. */
    @Test
    public void frameBuildingAndParsing() {
        assertEquals((byte) 0xA1, GtProtocol.calculateCrc8Maxim("123456789".getBytes(), 0, 9));
        byte[] frame = GtProtocol.buildFrame((byte) 0x62, new byte[]{'A', 'B'});
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 1, 8, 0, 0, 0x62, 'A', 'B'}, Arrays.copyOf(frame, 9));
        assertEquals(GtProtocol.calculateCrc8Maxim(frame, 2, 7), frame[9]);
        assertArrayEquals(new byte[]{'A', 'B'}, GtProtocol.parseFrame(frame).getPayload());
        frame[5] = 1;
        assertEquals(false, GtProtocol.parseFrame(frame).isSuccess());
        assertEquals(null, GtProtocol.parseFrame(new byte[]{0x55, (byte) 0xAA, 1, 6, 0, 0, 0x50, 0}));
        assertEquals(null, GtProtocol.parseFrame(new byte[]{(byte) 0xAA, 0x55, 1, 9, 0, 0, 0x50, 0}));
    }
}
