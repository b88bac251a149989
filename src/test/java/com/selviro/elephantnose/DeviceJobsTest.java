package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceMotion;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.selviro.elephantnose.constant.AncMode;
import com.selviro.elephantnose.constant.CleanMode;
import com.selviro.elephantnose.constant.LightMode;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.constant.UpgradeError;
import com.selviro.elephantnose.data.DeviceInfo;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The device jobs of the host app, each through its ViewModel, on the simulated devices of the vendor SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /** One address per test product, so each test's device is a new link to the simulated device. */
    private static String mac;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The saved device of this product, made current, with the phone's Bluetooth on. */
    private static void useDevice(Product product) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mac = String.format("00:1A:7D:DA:71:%02X", product.getProductId());
        DeviceInfo info = new DeviceInfo();
        info.setMac(mac);
        info.setProductId(product.getProductId());
        DeviceManager.getInstance().addDevice(info);
        DeviceManager.getInstance().setCurrentMac(mac);
    }

    /** Connects the current device the way the device list does. */
    private static void connect() {
        boolean[] connected = new boolean[1];
        DeviceListModelImpl deviceList = new DeviceListModelImpl();
        deviceList.connectDevice(mac, new DeviceListModel.IConnectCallBack() {
            @Override
            public void onSuccess() {
                connected[0] = true;
            }

            @Override
            public void onFail() {
            }
        });
        idle();
        deviceList.onClean();
        assertTrue(connected[0]);
    }

    @Test
    public void connectShowsStateAndBatteryOfQualcommDevice() {
        useDevice(Product.D13_PRO);
        connect();
        DeviceViewModel viewModel = new DeviceViewModel();
        viewModel.getConnectionStateLiveData(mac);
        viewModel.getBatteryLiveData();
        idle();
        assertEquals(ConnectionState.CONNECTED, viewModel.getConnectionStateLiveData(mac).getValue());
        assertEquals(90, viewModel.getBatteryLiveData().getValue().getLeft());
    }

    @Test
    public void motionSwitchOfQualcommDevice() {
        useDevice(Product.D13_PRO);
        connect();
        MotionViewModel viewModel = new MotionViewModel();
        viewModel.getMotionNodSwitchLiveData();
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

    @Test
    public void eqPresetAndRenameOfJieLiDevice() {
        useDevice(Product.D53);
        connect();
        DeviceViewModel viewModel = new DeviceViewModel();
        viewModel.getEqInfoLiveData();
        viewModel.selectPreset(new PreSet(2));
        boolean[] renamed = new boolean[1];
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
        assertEquals(2, viewModel.getEqInfoLiveData().getValue().getSelectedSet().getValue());
        assertTrue(renamed[0]);
    }

    @Test
    public void keySettingOfBluetrumDevice() {
        useDevice(Product.D91);
        connect();
        UIViewModel viewModel = new UIViewModel();
        viewModel.getUiInfoLiveData();
        viewModel.setUI(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.NEXT_SONG, SwitchState.ON);
        idle();
        assertEquals(UiFunction.NEXT_SONG, viewModel.getUiInfoLiveData().getValue().getLeftTwoClickFunction());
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
        viewModel.fetchLDAC();
        idle();
        assertEquals(SwitchState.ON, viewModel.getLDACStateLiveData().getValue());
    }

    @Test
    public void otaUpgradesQualcommDevice() throws Exception {
        TestElephantNoseApplication.vendorServer()
                .putProduct(Product.D13_PRO.getProductId(), "1.2.0", Collections.singletonMap("file", new byte[4000]));
        useDevice(Product.D13_PRO);
        connect();
        FirmwareUpgradeViewModel viewModel = new FirmwareUpgradeViewModel();
        viewModel.getAppVersionLiveData();
        viewModel.getOtaInfo();
        for (int i = 0; i < 30 && viewModel.getCloudVersionLiveData().getValue() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("1.0.0", viewModel.getAppVersionLiveData().getValue());
        assertTrue(viewModel.isNeedUpgrade());
        List<String> steps = new ArrayList<>();
        viewModel.startOTA(new FirmwareUpgradeModel.IUpgradeListener() {
            @Override
            public void onStart() {
                steps.add("start");
            }

            @Override
            public void onProgress(int progress) {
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
        for (int i = 0; i < 50 && !steps.contains("done") && !steps.contains("failed"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(steps.contains("progress"));
        assertEquals("done", steps.get(steps.size() - 1));
    }
}
