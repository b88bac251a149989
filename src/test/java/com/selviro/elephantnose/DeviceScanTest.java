package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.jieli.bluetooth.impl.rcsp.SimulatedRcspDevice;
import com.selviro.elephantnose.constant.Constant;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.data.DeviceListItem;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.DeviceScanModel;
import com.selviro.elephantnose.viewmodel.DeviceScanViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** Adding a device past the scan page: scan, connect with the company/licence check, saved. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest {
    private static final String BLE_MAC = "00:1A:7D:DA:72:01";
    /** One classic address per test, so each test's device is a new one. */
    private static String edrMac;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The JieLi GATT device (D102) answering the auth query with this company id, found by the scan page's view model. */
    private static boolean addDevice(int companyId) throws Exception {
        Product product = Product.D102;
        int pid = product.getProductId();
        SimulatedRcspDevice.get().setAuthInfo(concat(new byte[]{(byte) (companyId >> 8), (byte) companyId, (byte) (pid >> 8), (byte) pid}, "LIC-D102"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        edrMac = String.format("00:1A:7D:DA:72:%02X", companyId & 0xFF);

        // As DeviceScanActivity: the filter of the chosen type, then the list it observes.
        ViewModelStore store = new ViewModelStore();
        DeviceScanViewModel viewModel = new ViewModelProvider(store, new ViewModelProvider.NewInstanceFactory()).get(DeviceScanViewModel.class);
        viewModel.setPidFilter(pid);
        List<DeviceListItem>[] list = new List[1];
        viewModel.getDeviceListLiveData().observeForever(items -> list[0] = items);
        advertise(pid, edrMac);
        idle();
        assertEquals(1, list[0].size());
        DeviceListItem item = list[0].get(0);
        assertEquals(edrMac, item.getMac());

        boolean[] result = new boolean[2];
        viewModel.connectDevice(item.getMac(), new DeviceScanModel.IConnectCallBack() {
            @Override
            public void onSuccess() {
                result[0] = true;
            }

            @Override
            public void onFail() {
                result[1] = true;
            }
        });
        idle();
        store.clear();
        assertEquals(!result[0], result[1]);
        return result[0];
    }

    /** A BLE advertisement of the device: pid, EDR address, EDR not connected, no licence. */
    private static void advertise(int pid, String edr) throws Exception {
        byte[] data = new byte[9];
        data[0] = (byte) (pid >> 8);
        data[1] = (byte) pid;
        for (int i = 0; i < 6; i++) data[2 + i] = (byte) Integer.parseInt(edr.substring(i * 3, i * 3 + 2), 16);
        byte[] record = new byte[data.length + 4];
        record[0] = (byte) (data.length + 3);
        record[1] = (byte) 0xFF;
        System.arraycopy(data, 0, record, 4, data.length);
        ScanRecord scanRecord = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) record);
        ScanResult scanResult = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BLE_MAC), scanRecord, -50, 0);
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult);
        }
    }

    private static byte[] concat(byte[] head, String license) {
        byte[] tail = license.getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    @Test
    public void foundDeviceOfOwnCompanyConnectsAndIsSaved() throws Exception {
        assertEquals(true, addDevice(Constant.COMPANY_ID));
        DeviceInfo saved = DeviceManager.getInstance().getDeviceInfo(edrMac);
        assertEquals(Product.D102.getProductId(), saved.getProductId());
        assertEquals("LIC-D102", saved.getLicense());
    }

    @Test
    public void deviceOfAnotherCompanyIsRefused() throws Exception {
        assertEquals(false, addDevice(Constant.COMPANY_ID + 1));
        assertNull(DeviceManager.getInstance().getDeviceInfo(edrMac));
    }
}
