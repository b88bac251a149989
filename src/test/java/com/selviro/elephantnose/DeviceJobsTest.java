/*
 * Drives each device feature through the app's own ViewModels and model classes against simulated
 * devices, one product per test, and checks the value each LiveData ends on. Each test makes a
 * saved device current with useDevice, links it with connect, then creates a ViewModel, requests
 * its LiveData, issues the command and idles the main looper so posted answers land. The static
 * mac written by useDevice is read by connect and by the ViewModel calls, so useDevice must run
 * first. Where a chip answers off the main thread, the tests add real-time waits by sleeping or
 * through HostSession.waitFor. The OTA tests share a static release counter so every upgrade
 * offers a higher server version.
 */
package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceMotion;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.openinterface.ICallTransDevice;
import com.selviro.elephantnose.constant.AncMode;
import com.selviro.elephantnose.constant.CleanMode;
import com.selviro.elephantnose.constant.LightMode;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.constant.UpgradeError;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.data.KeySettingsData;
import com.selviro.elephantnose.helper.FeatureAiHelper;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.DeviceListModel;
import com.selviro.elephantnose.model.DeviceListModelImpl;
import com.selviro.elephantnose.model.DeviceModel;
import com.selviro.elephantnose.model.FirmwareUpgradeModel;
import com.selviro.elephantnose.viewmodel.AncViewModel;
import com.selviro.elephantnose.viewmodel.DeviceFindViewModel;
import com.selviro.elephantnose.viewmodel.DeviceToothbrushViewModel;
import com.selviro.elephantnose.viewmodel.DeviceViewModel;
import com.selviro.elephantnose.viewmodel.FirmwareUpgradeViewModel;
import com.selviro.elephantnose.viewmodel.MotionViewModel;
import com.selviro.elephantnose.viewmodel.SettingsViewModel;
import com.selviro.elephantnose.viewmodel.UIViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The device jobs of the host app, each through its ViewModel, on the simulated devices of the vendor SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /** One address per test product, so each test's device is a new link to the simulated device. */
    private static String mac;

    /**
     * Runs every main-looper task due within the next two seconds of simulated time, which is how
     * callbacks posted by the models reach the LiveData before the asserts read it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The saved device of this product, made current, with the phone's Bluetooth on. */
    private static void useDevice(Product product) {
        // Bluetooth is switched on in the shadow adapter before anything links, so the connect
        // path sees an enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The last octet is the product id in two hex digits: an id of 10 gives
        // "00:1A:7D:DA:71:0A", and the same product always maps to the same address.
        mac = String.format("00:1A:7D:DA:71:%02X", product.getProductId());
        DeviceInfo info = new DeviceInfo();
        info.setMac(mac);
        info.setProductId(product.getProductId());
        // The device is saved before it is made current, so setCurrentMac names a device the
        // manager already holds.
        DeviceManager.getInstance().addDevice(info);
        DeviceManager.getInstance().setCurrentMac(mac);
    }

    /** Connects the current device the way the device list does. */
    private static void connect() {
        // A one-element array lets the anonymous callback record success, since a captured local
        // must be effectively final.
        boolean[] connected = new boolean[1];
        DeviceListModelImpl deviceList = new DeviceListModelImpl();
        deviceList.connectDevice(mac, new DeviceListModel.IConnectCallBack() {
            @Override
            public void onSuccess() {
                connected[0] = true;
            }

            // A failure leaves connected[0] false, so it surfaces at the assertion below rather
            // than here.
            @Override
            public void onFail() {
            }
        });
        // The connection answer is delivered while the main looper idles; onClean then releases
        // the list model before the result is checked.
        idle();
        deviceList.onClean();
        assertTrue(connected[0]);
    }

    /** The device page after a connect: its state and the battery the device reports. */
    private static Battery devicePage(Product product) {
        useDevice(product);
        connect();
        DeviceViewModel viewModel = new DeviceViewModel();
        // Both LiveData are requested once before idling and read again afterwards, as most tests
        // here do.
        viewModel.getConnectionStateLiveData(mac);
        viewModel.getBatteryLiveData();
        idle();
        assertEquals(ConnectionState.CONNECTED, viewModel.getConnectionStateLiveData(mac).getValue());
        // Returns the battery object itself; the callers check only its left value.
        return viewModel.getBatteryLiveData().getValue();
    }

    @Test
    public void connectShowsStateAndBatteryOfQualcommDevice() {
        // This product's left earbud is expected at exactly 90, while some other products only
        // need a positive level.
        assertEquals(90, devicePage(Product.D13_PRO).getLeft());
    }

    @Test
    public void connectShowsStateAndBatteryOfAirohaDevice() {
        assertTrue(devicePage(Product.D38).getLeft() > 0);
    }

    @Test
    public void connectShowsStateAndBatteryOfBluetrumDevice() {
        assertEquals(80, devicePage(Product.D91).getLeft());
    }

    @Test
    public void connectShowsStateAndBatteryOfBluetrum5656Device() {
        assertEquals(80, devicePage(Product.D73_BLUETRUM).getLeft());
    }

    @Test
    public void connectShowsStateAndBatteryOfJieLiDevice() {
        assertTrue(devicePage(Product.D53).getLeft() > 0);
    }

    @Test
    public void motionSwitchOfQualcommDevice() {
        useDevice(Product.D13_PRO);
        connect();
        MotionViewModel viewModel = new MotionViewModel();
        viewModel.getMotionNodSwitchLiveData();
        // Sets the nod switch on and expects the LiveData to show ON after one idle, with no
        // separate fetch.
        viewModel.setMotionSwitch(DeviceMotion.NOD, SwitchState.ON);
        idle();
        assertEquals(SwitchState.ON, viewModel.getMotionNodSwitchLiveData().getValue());
    }

    @Test
    public void findDeviceRingsQualcommEarbud() {
        useDevice(Product.D13_PRO);
        connect();
        DeviceFindViewModel viewModel = new DeviceFindViewModel();
        viewModel.getDeviceFindInfoLiveData();
        viewModel.setDeviceFindRing(DeviceFindState.RINGING);
        idle();
        // Only the right earbud's state is checked after asking the device to ring.
        assertEquals(DeviceFindState.RINGING, viewModel.getDeviceFindInfoLiveData().getValue().getRightState());
    }

    @Test
    public void ancModeOfAirohaDevice() {
        useDevice(Product.D38);
        connect();
        AncViewModel viewModel = new AncViewModel();
        viewModel.getAncModeLiveData();
        viewModel.setAncMode(AncMode.PASS);
        idle();
        assertEquals(AncMode.PASS, viewModel.getAncModeLiveData().getValue());
    }

    /** Picks an EQ preset, renames the device, then sets the custom EQ as the EQ dialog does. */
    private static void eqAndRename(Product product) {
        useDevice(product);
        connect();
        DeviceViewModel viewModel = new DeviceViewModel();
        viewModel.getEqInfoLiveData();
        // Preset index 2 is chosen first; the assertion below expects getSelectedSet to report
        // that same 2.
        viewModel.selectPreset(new PreSet(2));
        boolean[] renamed = new boolean[1];
        // The rename result comes back through the callback and is recorded in a one-element array
        // that the wait below can poll.
        viewModel.setDeviceName("Kitchen", new DeviceModel.IResultCallback() {
            @Override
            public void onSuccess() {
                renamed[0] = true;
            }

            @Override
            public void onFail() {
            }
        });
        idle();
        // Some chips answer from the app's handler thread, in real time.
        HostSession.waitFor(() -> viewModel.getEqInfoLiveData().getValue() != null && renamed[0]);
        assertEquals(2, viewModel.getEqInfoLiveData().getValue().getSelectedSet().getValue());
        assertTrue(renamed[0]);
        // The gains array is sized from the band count the device reported, so it can only be
        // built once the EQ info has arrived; every band stays 0 except the first, set to 3.
        double[] gains = new double[viewModel.getEqInfoLiveData().getValue().getBandInfoList().size()];
        gains[0] = 3;
        viewModel.setUserPreset(gains);
        // A fresh EQ read is requested after the custom gains are sent; the wait below polls until
        // the first band exceeds 2.99, matching the 0.01 tolerance of the final assertion.
        viewModel.getMusicProcessingInfo();
        idle();
        HostSession.waitFor(() -> viewModel.getEqInfoLiveData().getValue().getBandInfoList().get(0).getGain() > 2.99);
        assertEquals(3, viewModel.getEqInfoLiveData().getValue().getBandInfoList().get(0).getGain(), 0.01);
    }

    @Test
    public void eqAndRenameOfJieLiDevice() {
        eqAndRename(Product.D53);
    }

    @Test
    public void eqAndRenameOfQualcommDevice() {
        eqAndRename(Product.D13_PRO);
    }

    @Test
    public void eqAndRenameOfAirohaDevice() {
        eqAndRename(Product.D38);
    }

    @Test
    public void eqAndRenameOfBluetrumDevice() {
        eqAndRename(Product.D91);
    }

    @Test
    public void eqAndRenameOfBluetrum5656Device() {
        eqAndRename(Product.D73_BLUETRUM);
    }

    /** A JieLi frame of another setting (spatial audio, keys) reaches the motion page too and is dropped there. */
    @Test
    public void motionAndSpatialAudioOfJieLiDevice() {
        useDevice(Product.D79);
        connect();
        MotionViewModel motion = new MotionViewModel();
        motion.getMotionShakeSwitchLiveData();
        SettingsViewModel settings = new SettingsViewModel();
        settings.getSpatialAudioStateLiveData();
        // Both settings are sent before a single idle, so both answers arrive in the same pass and
        // each ViewModel must still end on its own value.
        settings.setSpatialAudio(SwitchState.ON);
        motion.setMotionSwitch(DeviceMotion.SHAKE, SwitchState.ON);
        idle();
        assertEquals(SwitchState.ON, settings.getSpatialAudioStateLiveData().getValue());
        assertEquals(SwitchState.ON, motion.getMotionShakeSwitchLiveData().getValue());
    }

    @Test
    public void lightModeAndColourOfJieLiDevice() {
        useDevice(Product.D75);
        connect();
        SettingsViewModel viewModel = new SettingsViewModel();
        viewModel.getLightModeLiveData();
        viewModel.getLightColorLivaData();
        viewModel.setLightMode(LightMode.ON);
        // Colour 3 is compared as an Integer because the LiveData holds a boxed value.
        viewModel.setLightColor(3);
        idle();
        assertEquals(LightMode.ON, viewModel.getLightModeLiveData().getValue());
        assertEquals(Integer.valueOf(3), viewModel.getLightColorLivaData().getValue());
    }

    /** The settings page asks a newly linked device for its light mode, and sets LDAC. */
    @Test
    public void lightModeReadAndLdacOfBluetrumDevice() {
        useDevice(Product.D97);
        connect();
        SettingsViewModel viewModel = new SettingsViewModel();
        viewModel.getLightModeLiveData();
        viewModel.getLDACStateLiveData();
        viewModel.fetchLightMode(); // the settings page asks for both
        viewModel.fetchLightColor();
        viewModel.setLDAC(SwitchState.ON);
        idle();
        // The read light mode only has to be present, since its value is whatever the device
        // reports.
        assertNotNull(viewModel.getLightModeLiveData().getValue());
        assertEquals(SwitchState.ON, viewModel.getLDACStateLiveData().getValue());
    }

    @Test
    public void ancModeOfQualcommDevice() {
        useDevice(Product.EVA_TEL);
        connect();
        AncViewModel viewModel = new AncViewModel();
        viewModel.getAncModeLiveData();
        // The mode is set and then read back in the same pass before idling; the read's answer
        // must still show ANC.
        viewModel.setAncMode(AncMode.ANC);
        viewModel.getAncMode();
        idle();
        assertEquals(AncMode.ANC, viewModel.getAncModeLiveData().getValue());
    }

    private static void setAnc(Product product, AncMode mode) {
        useDevice(product);
        connect();
        AncViewModel viewModel = new AncViewModel();
        viewModel.getAncModeLiveData();
        // The current mode is read and its answer delivered before the set, so the set runs after
        // the ViewModel has that answer.
        viewModel.getAncMode();
        idle();
        viewModel.setAncMode(mode);
        idle();
        // A second idle delivers the set's answer; the LiveData must then hold the requested mode.
        assertEquals(mode, viewModel.getAncModeLiveData().getValue());
    }

    @Test
    public void ancModeOfJieLiDevice() {
        setAnc(Product.D39, AncMode.PASS);
    }

    /** D19 Pro sets its noise control with raw frames. */
    @Test
    public void ancModeOfJieLiRawFrameDevice() {
        setAnc(Product.D19_PRO, AncMode.ANC);
    }

    /** D75 takes the modes its own ANC settings offer, and spatial audio as an RCSP custom command. */
    @Test
    public void ancModeAndSpatialAudioOfJieLiDeviceConfigDevice() {
        setAnc(Product.D75, AncMode.PASS);
        // This ViewModel works on the device that setAnc left linked and current.
        SettingsViewModel settings = new SettingsViewModel();
        settings.getSpatialAudioStateLiveData();
        settings.setSpatialAudio(SwitchState.ON);
        idle();
        assertEquals(SwitchState.ON, settings.getSpatialAudioStateLiveData().getValue());
    }

    /** D33 sets its noise control through audio curation. */
    @Test
    public void ancModeOfQualcommAudioCurationDevice() {
        setAnc(Product.D33, AncMode.PASS);
    }

    @Test
    public void findDeviceRingsAirohaEarbud() {
        useDevice(Product.D38);
        connect();
        DeviceFindViewModel viewModel = new DeviceFindViewModel();
        viewModel.getDeviceFindInfoLiveData();
        viewModel.setDeviceFindRing(DeviceFindState.RINGING);
        idle();
        // As with the other chips, only the right earbud's state is checked.
        assertEquals(DeviceFindState.RINGING, viewModel.getDeviceFindInfoLiveData().getValue().getRightState());
    }

    @Test
    public void findDeviceRingsJieLiEarbud() {
        useDevice(Product.D39);
        connect();
        DeviceFindViewModel viewModel = new DeviceFindViewModel();
        viewModel.getDeviceFindInfoLiveData();
        viewModel.setDeviceFindRing(DeviceFindState.RINGING);
        idle();
        assertEquals(DeviceFindState.RINGING, viewModel.getDeviceFindInfoLiveData().getValue().getRightState());
    }

    /** The settings page polls the battery (it enables the key settings row). */
    @Test
    public void batteryPollingOfQualcommDevice() {
        useDevice(Product.D13_PRO);
        connect();
        SettingsViewModel viewModel = new SettingsViewModel();
        viewModel.getBatteryLiveData();
        // Polling starts here and is stopped after the check; only the right earbud's level,
        // expected at 85, is asserted.
        viewModel.pollBattery();
        idle();
        assertEquals(85, viewModel.getBatteryLiveData().getValue().getRight());
        viewModel.stopPollBattery();
    }

    /** Changes the left double click, then resets the left side to the product's defaults. */
    private static void changeAndResetKeys(Product product) {
        useDevice(product);
        connect();
        UIViewModel viewModel = new UIViewModel();
        viewModel.getUiInfoLiveData();
        // The left double click becomes NEXT_SONG with the switch on, and the LiveData must show
        // it before the reset.
        viewModel.setUI(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG, SwitchState.ON);
        idle();
        assertEquals(UiFunction.NEXT_SONG, viewModel.getUiInfoLiveData().getValue().getLeftTwoClickFunction());
        // The reset is followed by getUIInfo, whose answer is the value asserted after the idle.
        viewModel.resetUI(DeviceSide.LEFT);
        viewModel.getUIInfo();
        idle();
        UiFunction factory = null;
        // The expected function is looked up in the product's reset list: the last entry for the
        // left double click wins, and if none exists the expected value stays null.
        for (KeySettingsData key : product.getResetUi()) {
            if (key.getDeviceSide() == DeviceSide.LEFT && key.getUiAction() == UiAction.DOUBLE_CLICK) factory = key.getUiFunction();
        }
        assertEquals(factory, viewModel.getUiInfoLiveData().getValue().getLeftTwoClickFunction());
    }

    @Test
    public void keySettingsOfBluetrumDevice() {
        changeAndResetKeys(Product.D91);
    }

    @Test
    public void keySettingsOfQualcommDevice() {
        changeAndResetKeys(Product.D13_PRO);
    }

    @Test
    public void keySettingsOfAirohaDevice() {
        changeAndResetKeys(Product.D38);
    }

    @Test
    public void keySettingsOfJieLiDevice() {
        changeAndResetKeys(Product.D79);
    }

    @Test
    public void lightModeOfBluetrumDevice() {
        useDevice(Product.D91);
        connect();
        SettingsViewModel viewModel = new SettingsViewModel();
        viewModel.getLightModeLiveData();
        viewModel.setLightMode(LightMode.BREATHING);
        idle();
        assertEquals(LightMode.BREATHING, viewModel.getLightModeLiveData().getValue());
    }

    @Test
    public void cleanModeOfJieLiToothbrush() {
        useDevice(Product.S01);
        connect();
        DeviceToothbrushViewModel viewModel = new DeviceToothbrushViewModel();
        viewModel.getCleanModeLiveData();
        viewModel.setCleanMode(CleanMode.SENSITIVE);
        idle();
        assertEquals(CleanMode.SENSITIVE, viewModel.getCleanModeLiveData().getValue());
    }

    @Test
    public void ldacOfQualcommDevice() {
        useDevice(Product.D13_PRO);
        connect();
        SettingsViewModel viewModel = new SettingsViewModel();
        viewModel.getLDACStateLiveData();
        viewModel.setLDAC(SwitchState.ON);
        // The set and an explicit fetch go out together, and the fetched state must read ON.
        viewModel.fetchLDAC();
        idle();
        assertEquals(SwitchState.ON, viewModel.getLDACStateLiveData().getValue());
    }

    /** Each upgrade offers a newer release than the last (the simulated devices of one chip are one). */
    private static int release;

    /** The OTA page: device and server versions, then the upgrade, its progress and its end. */
    private static List<String> upgrade(Product product, Map<String, byte[]> firmware, boolean abort) throws Exception {
        // Pre-increment makes the first upgrade offer "9.1.0", the next "9.2.0", and so on, so a
        // device upgraded by an earlier test still sees a newer server release.
        String cloudVersion = "9." + (++release) + ".0";
        // The server entry for this product id, with the given firmware files, is registered
        // before the page asks for it.
        TestElephantNoseApplication.vendorServer().putProduct(product.getProductId(), cloudVersion, firmware);
        useDevice(product);
        connect();
        FirmwareUpgradeViewModel viewModel = new FirmwareUpgradeViewModel();
        MutableLiveData<String> appVersion = viewModel.getAppVersionLiveData();
        viewModel.getOtaInfo();
        // Until both versions show: the server's and the device's (Airoha asks on a thread of its own).
        for (int i = 0; i < 100 && (viewModel.getCloudVersionLiveData().getValue() == null || appVersion.getValue() == null); i++) {
            // Each round sleeps 100 ms of real time and then idles the looper; after at most 100
            // rounds, about 10 s, the asserts run on whatever has arrived.
            Thread.sleep(100);
            idle();
        }
        assertNotNull(appVersion.getValue());
        assertEquals(cloudVersion, viewModel.getCloudVersionLiveData().getValue());
        // Holds only when the ViewModel judges the server's version newer than the device's.
        assertTrue(viewModel.isNeedUpgrade());
        List<String> steps = new ArrayList<>();
        // Listener events are appended to steps in the order they come; the callers check its last
        // entry.
        viewModel.startOTA(new FirmwareUpgradeModel.IUpgradeListener() {
            @Override
            public void onStart() {
                steps.add("start");
            }

            @Override
            public void onProgress(int progress) {
                // The contains check runs before the add, so abortOTA is called on the first
                // progress event only, and only when abort is set.
                if (!steps.contains("progress") && abort) viewModel.abortOTA();
                steps.add("progress");
            }

            @Override
            public void onSuccess() {
                steps.add("done");
            }

            @Override
            public void onFail(UpgradeError error) {
                steps.add("failed");
            }
        });
        // Up to 150 rounds of 100 ms, about 15 s, ending early once the upgrade reports success or
        // failure.
        for (int i = 0; i < 150 && !steps.contains("done") && !steps.contains("failed"); i++) {
            Thread.sleep(100);
            idle();
        }
        // Progress must have been reported even for an aborted upgrade; the message shows the full
        // step list when it was not.
        assertTrue(steps.toString(), steps.contains("progress"));
        if (steps.contains("done")) {
            // As the OTA page does after an upgrade: it asks the device again and shows its version.
            MutableLiveData<String> deviceVersion = viewModel.getAppVersionLiveData();
            // (up to about 10 s of real time, as above: Airoha's answer comes from a thread)
            for (int i = 0; i < 100 && !cloudVersion.equals(deviceVersion.getValue()); i++) {
                // This wait ends only once the version the device reports equals the version the
                // server offered.
                Thread.sleep(100);
                idle();
            }
            assertEquals(cloudVersion, deviceVersion.getValue());
        }
        return steps;
    }

    @Test
    public void otaUpgradesQualcommDevice() throws Exception {
        // A single zero-filled image of 4000 bytes under the key "file".
        List<String> steps = upgrade(Product.D13_PRO, Collections.singletonMap("file", new byte[4000]), false);
        assertEquals("done", steps.get(steps.size() - 1));
    }

    @Test
    public void otaAbortOfQualcommDevice() throws Exception {
        List<String> steps = upgrade(Product.D67, Collections.singletonMap("file", new byte[4000]), true);
        // With abort set, the listener's last entry must be "failed".
        assertEquals("failed", steps.get(steps.size() - 1));
    }

    @Test
    public void otaUpgradesAirohaDevice() throws Exception {
        // LinkedHashMap iterates the left, right and filesystem images in the order they are put.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("left", new byte[3000]);
        files.put("right", new byte[3000]);
        files.put("filesystem", new byte[1000]);
        List<String> steps = upgrade(Product.D38, files, false);
        assertEquals("done", steps.get(steps.size() - 1));
    }

    @Test
    public void otaUpgradesBluetrumDevice() throws Exception {
        List<String> steps = upgrade(Product.D32, Collections.singletonMap("file", new byte[4000]), false);
        assertEquals("done", steps.get(steps.size() - 1));
    }

    /** The ANC dialog asks for the modes as it opens; a tap before the device has listed them is not sent, and a later one is. */
    @Test
    public void ancModeTappedBeforeTheModeListOfJieLiDeviceConfigDevice() {
        useDevice(Product.D75);
        connect();
        AncViewModel viewModel = new AncViewModel();
        viewModel.getAncModeLiveData();
        viewModel.getAncMode();
        viewModel.setAncMode(AncMode.ANC);
        idle();
        viewModel.setAncMode(AncMode.ANC);
        idle();
        assertEquals(AncMode.ANC, viewModel.getAncModeLiveData().getValue());
    }

    /** On the call translation screen, a pairing request of a device the app is not linking to is left to the user. */
    @Test
    public void pairingRequestOfAnotherDeviceIsNotAnsweredOnCallTranslation() {
        useDevice(Product.D32);
        connect();
        // openAI is called with 0 and the current device before the bridge is taken from
        // AiOpenInterface; uiEnter and uiExit bracket the broadcast as the screen opening and
        // closing.
        FeatureAiHelper.openAI(0, DeviceManager.getInstance().getCurrentDeviceInfo());
        ICallTransDevice bridge = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        bridge.uiEnter();
        // An address other than the linked device's, so the request comes from a device the app is
        // not linking to.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
        // Sent as an ordered broadcast that carries the other device as EXTRA_DEVICE.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other), null);
        idle();
        bridge.uiExit();
        // Neither a PIN nor a pairing confirmation may have been set on the other device, so the
        // app gave no answer in the user's place.
        assertNull(shadowOf(other).getPin());
        assertNull(shadowOf(other).getPairingConfirmation());
    }
}
