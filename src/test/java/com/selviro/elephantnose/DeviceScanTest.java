/*
 * Drives adding a device through the scan page under Robolectric. addDevice sets the simulated
 * device's auth reply, grants the permissions, turns on Bluetooth and GPS, walks from the device
 * list through the type page to the scan page, feeds one fake advertisement to the scanner through
 * advertise, and taps the one row that appears. The two connect tests then compare a matching and
 * a mismatched company id in that reply. edrMac is static state that addDevice sets and the tests
 * read afterwards, so addDevice must run first.
 */
package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jieli.bluetooth.impl.rcsp.SimulatedRcspDevice;
import com.selviro.elephantnose.constant.Constant;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.ui.DeviceActivity;
import com.selviro.elephantnose.ui.DeviceListActivity;
import com.selviro.elephantnose.ui.DeviceScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Adding a device through the scan page: scan, connect with the company/licence check, saved. */
@RunWith(PagTestRunner.class)
@Config(instrumentedPackages = {"org.libpag", "org.extra.tools"})
public class DeviceScanTest {
    // The advertisement is sent from this BLE address, yet the row must show edrMac, the classic
    // address carried inside the advertisement data.
    private static final String BLE_MAC = "00:1A:7D:DA:72:01";
    /** One classic address per test, so each test's device is a new one. */
    private static String edrMac;

    private static void idle() {
        // Moves the main looper's clock on by 2 s, so tasks posted or delayed within that window
        // run before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * As a new user adds the JieLi GATT device (D102), which answers the auth query with this
     * company id: device list, add device, its row on the type page, then its row on the scan page, tapped.
     */
    private static Activity addDevice(int companyId) throws Exception {
        Product product = Product.D102;
        int pid = product.getProductId();
        // Auth reply layout: company id as 2 bytes big-endian, pid as 2 bytes big-endian, then the
        // ASCII licence; for example, company 0x0105 gives 0x01, 0x05.
        SimulatedRcspDevice.get().setAuthInfo(concat(new byte[]{(byte) (companyId >> 8), (byte) companyId, (byte) (pid >> 8), (byte) pid}, "LIC-D102"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The last octet is the company id's low byte, and adding 1 always changes that byte, so
        // the two connect tests get different addresses; for example, 0x0105 gives
        // "00:1A:7D:DA:72:05".
        edrMac = String.format("00:1A:7D:DA:72:%02X", companyId & 0xFF);

        Activity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list.findViewById(R.id.bt_add_device).performClick();
        Activity types = HostSession.start(shadowOf(list).getNextStartedActivity());
        ViewGroup open = types.findViewById(R.id.ll_open_headphones);
        // Clicks the card whose name matches the product; if none matches, nothing is started and
        // the assertion two steps later fails.
        for (int i = 0; i < open.getChildCount(); i++) {
            TextView name = open.getChildAt(i).findViewById(R.id.tv_device_name);
            if (name != null && product.getProductName().contentEquals(name.getText())) {
                open.getChildAt(i).findViewById(R.id.cl_device_type).performClick();
            }
        }
        Activity scan = HostSession.start(shadowOf(types).getNextStartedActivity());
        assertTrue(scan instanceof DeviceScanActivity);
        // The animation the page loads (libpag's native code does nothing on the JVM) is packaged.
        try (InputStream animation = scan.getAssets().open("scanning.pag")) {
            // Reading a byte proves the asset is packaged and opens; 'P' is the byte it must start
            // with.
            assertEquals('P', animation.read());
        }

        advertise(pid, edrMac);
        idle();
        // One advertisement must give exactly one row.
        assertEquals(1, ((RecyclerView) scan.findViewById(R.id.rv_scan_device_list)).getAdapter().getItemCount());
        View item = HostSession.row(scan, R.id.rv_scan_device_list, 0);
        assertEquals(edrMac, ((TextView) item.findViewById(R.id.tv_device_mac)).getText().toString());
        item.performClick();
        idle();
        return scan;
    }

    /** A BLE advertisement of the device: pid, EDR address, EDR not connected, no licence. */
    private static void advertise(int pid, String edr) throws Exception {
        // Nine bytes: the pid big-endian, then the six address octets; the ninth stays 0.
        byte[] data = new byte[9];
        data[0] = (byte) (pid >> 8);
        data[1] = (byte) pid;
        // Each octet is the hex pair at offset i*3, skipping the colons; for example, i=5 reads
        // "01" from BLE_MAC.
        for (int i = 0; i < 6; i++) data[2 + i] = (byte) Integer.parseInt(edr.substring(i * 3, i * 3 + 2), 16);
        // The AD structure's length byte counts the type byte, two manufacturer-id bytes and the
        // data: 9 + 3 = 12, so the record is 13 bytes. Type 0xFF marks manufacturer data, and
        // bytes 2 and 3 stay 0.
        byte[] record = new byte[data.length + 4];
        record[0] = (byte) (data.length + 3);
        record[1] = (byte) 0xFF;
        System.arraycopy(data, 0, record, 4, data.length);
        // parseFromBytes is hidden API, so it is reached by reflection; it is static, so the
        // receiver is null, and the cast to Object passes the array as one argument rather than as
        // varargs.
        ScanRecord scanRecord = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) record);
        ScanResult scanResult = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BLE_MAC), scanRecord, -50, 0);
        // Every callback the shadow scanner holds gets the result, so whichever scan the page
        // started receives it.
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
        Activity scan = addDevice(Constant.COMPANY_ID);
        // The device page opens in place of the scan page.
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(edrMac, page.getStringExtra("mac"));
        // The scan page must close itself once the device page opens.
        assertTrue(scan.isFinishing());
        DeviceInfo saved = DeviceManager.getInstance().getDeviceInfo(edrMac);
        assertEquals(Product.D102.getProductId(), saved.getProductId());
        assertEquals("LIC-D102", saved.getLicense());
    }

    @Test
    public void deviceOfAnotherCompanyIsRefused() throws Exception {
        // A company id one off from the app's own must make the connect fail.
        Activity scan = addDevice(Constant.COMPANY_ID + 1);
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
        // The failure is shown in the most recent dialog rather than by a new page.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
        assertEquals(scan.getString(R.string.device_connect_fail), message.getText().toString());
        // A refused device must not be saved.
        assertNull(DeviceManager.getInstance().getDeviceInfo(edrMac));
    }

    @Test
    public void deviceOfFilteredBluetrum5656ProductIsListedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        int pid = Product.D78_BLUETRUM.getProductId();
        // Opens the scan page directly with a pid filter, skipping addDevice; this test does not
        // use edrMac, and its fixed address stands in for it.
        Activity scan = HostSession.start(new Intent(app, DeviceScanActivity.class).putExtra("filter_pid", pid));
        advertise(pid, "00:1A:7D:DA:72:78");
        idle();
        // One advertisement of the filtered product must give one row, not a duplicate.
        assertEquals(1, ((RecyclerView) scan.findViewById(R.id.rv_scan_device_list)).getAdapter().getItemCount());
    }
}
