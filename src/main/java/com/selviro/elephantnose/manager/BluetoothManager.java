/*
 * Holds one shared instance that passes Bluetooth events on to its registered listeners. Adding
 * the first listener registers a single broadcast receiver for ACL connect and disconnect and for
 * adapter state. The BLE scan callback reports parsed advertisements to the same listener list.
 * Connecting runs in steps: an unbonded device is only asked to bond, and a bonded one gets A2DP
 * and hands-free connects through profile proxies. The chip channels are opened by MAC through the
 * vendor SDKs. The scanning flag is the only scan state: scanLeDevice sets it, and stopLeScan or a
 * failed scan clears it.
 */
package com.selviro.elephantnose.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.airoha.sdk.AirohaSDK;
import com.airoha.sdk.api.device.AirohaDevice;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.QTILConnectionRequest;
import com.selviro.elephantnose.data.BleAdvMsg;
import com.selviro.lib.util.BluetoothUtil;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.LogUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's Bluetooth for the host: BLE scan for the own devices (their advertising carries a
 * BleAdvMsg), the classic audio link, the chip channels opened on top of it (GAIA, Airoha, RCSP),
 * and link / adapter events fanned out to the listeners.
 */
@SuppressLint("MissingPermission")
public class BluetoothManager {
    private static final String TAG = "BluetoothManager";

    /**
     * Copy-on-write, so a listener can add or remove listeners from inside a callback without
     * breaking the dispatch loop; addBluetoothEventListener refuses duplicates.
     */
    private final List<IBluetoothEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set once the receiver is registered; nothing here clears it or unregisters the receiver.
     */
    private boolean receiverRegistered;
    /**
     * True from a started scan until stopLeScan or onScanFailed; it guards against a double start
     * and against a stop when no scan is running.
     */
    private boolean scanning;

    private BluetoothManager() {
    }

    public static BluetoothManager getInstance() {
        return SingleTon.instance;
    }

    public void addBluetoothEventListener(IBluetoothEventListener listener) {
        // Registration is tried on every add, so if the app context was not ready the first time,
        // a later add still registers the receiver.
        registerReceiver();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeBluetoothEventListener(IBluetoothEventListener listener) {
        listeners.remove(listener);
    }

    private void registerReceiver() {
        Context context = ContextUtil.getAppContext();
        if (receiverRegistered || context == null) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // RECEIVER_EXPORTED lets the receiver take broadcasts from outside the app, which is where
        // these Bluetooth actions come from.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        receiverRegistered = true;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as BluetoothAdapter.ERROR, and that value is still passed
                // on to the listeners.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                for (IBluetoothEventListener listener : listeners) {
                    listener.onBluetoothState(state);
                }
                // Adapter state changes carry no device, so handling ends here.
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) return;
            // Only the two ACL actions reach this point, so anything other than connected counts
            // as disconnected; the ACL state is expressed with the BluetoothProfile state
            // constants.
            int status = BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
                    ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
            LogUtil.info(TAG, "connection " + device.getAddress() + " status = " + status);
            for (IBluetoothEventListener listener : listeners) {
                listener.onConnectionChange(device, status);
            }
        }
    };

    private static BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Starts a BLE scan; each advertisement with a BleAdvMsg goes to onBleDiscovery.
     */
    public void scanLeDevice() {
        BluetoothAdapter adapter = getAdapter();
        // With Bluetooth off or absent, nothing is scanned and scanning keeps its old value.
        if (adapter == null || !adapter.isEnabled()) return;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) return;
        if (scanning) {
            // Android refuses a second startScan with a callback that is already in use, so a
            // running scan is stopped before the restart with the same callback.
            scanner.stopScan(scanCallback);
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // A null filter list reports every advertisement; the manufacturer-data check in the
        // callback does the filtering.
        scanner.startScan(null, settings, scanCallback);
        scanning = true;
    }

    public void stopLeScan() {
        BluetoothAdapter adapter = getAdapter();
        // Returns early when no scan is marked as running or the adapter or scanner is gone, and
        // leaves the flag as it is.
        if (!scanning || adapter == null || adapter.getBluetoothLeScanner() == null) return;
        adapter.getBluetoothLeScanner().stopScan(scanCallback);
        scanning = false;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            if (record == null) return;
            SparseArray<byte[]> manufacturerData = record.getManufacturerSpecificData();
            if (manufacturerData == null) return;
            // Manufacturer data is keyed by company ID, which is not checked. The first entry of
            // at least BleAdvMsg.MIN_LENGTH bytes is parsed and reported, and then the result is
            // finished, so each result gives at most one discovery.
            for (int i = 0; i < manufacturerData.size(); i++) {
                byte[] data = manufacturerData.valueAt(i);
                if (data != null && data.length >= BleAdvMsg.MIN_LENGTH) {
                    BleAdvMsg msg = new BleAdvMsg(data);
                    for (IBluetoothEventListener listener : listeners) {
                        listener.onBleDiscovery(result.getDevice(), msg);
                    }
                    return;
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogUtil.error(TAG, "onScanFailed " + errorCode);
            // Clearing the flag lets the next scanLeDevice start without a stop first, and makes
            // stopLeScan do nothing.
            scanning = false;
        }
    };

    /**
     * Connects the classic audio link (A2DP and hands-free); an unbonded device is paired first.
     */
    public void connect(BluetoothDevice device) {
        BluetoothAdapter adapter = getAdapter();
        Context context = ContextUtil.getAppContext();
        if (device == null || adapter == null || context == null) return;
        // An unbonded device is only sent to bonding; connect must be called again once it is
        // bonded to link the audio profiles.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            device.createBond();
            return;
        }
        // Each profile is requested on its own and its proxy arrives asynchronously, so either one
        // may connect without the other.
        connectProfile(adapter, context, device, BluetoothProfile.A2DP);
        connectProfile(adapter, context, device, BluetoothProfile.HEADSET);
    }

    private void connectProfile(BluetoothAdapter adapter, Context context, BluetoothDevice device, int profile) {
        // The proxy arrives in onServiceConnected and is kept only for the one connect call.
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int type, BluetoothProfile proxy) {
                try {
                    // connect(BluetoothDevice) is hidden API on BluetoothA2dp and BluetoothHeadset.
                    Class<?> clazz = type == BluetoothProfile.A2DP ? BluetoothA2dp.class : BluetoothHeadset.class;
                    Method connect = clazz.getMethod("connect", BluetoothDevice.class);
                    connect.invoke(proxy, device);
                } catch (Exception e) {
                    LogUtil.error(TAG, "connect profile " + type + " error = " + e);
                } finally {
                    // The proxy is closed whether the reflective call worked or threw, so each
                    // connectProfile releases the proxy it opened.
                    adapter.closeProfileProxy(type, proxy);
                }
            }

            @Override
            public void onServiceDisconnected(int type) {
            }
        }, profile);
    }

    /**
     * Opens the GAIA channel of a Qualcomm device.
     */
    public void connectQualcommSPP(String mac) {
        LogUtil.info(TAG, "connectQualcommSPP " + mac);
        // The request is fire-and-forget: completion and errors are only logged and are not passed
        // to the listeners.
        GaiaClientService.getRequestManager().execute(ContextUtil.getAppContext(),
                new QTILConnectionRequest(mac, new RequestListener<Void, Void, BluetoothStatus>() {
                    @Override
                    public void onComplete(Void unused) {
                        LogUtil.info(TAG, "connectQualcommSPP onComplete");
                    }

                    @Override
                    public void onProgress(Void unused) {
                    }

                    @Override
                    public void onError(BluetoothStatus status) {
                        LogUtil.error(TAG, "connectQualcommSPP onError " + status);
                    }
                }));
    }

    /**
     * The GAIA link closes with the classic link; nothing is left to close here.
     */
    public void disconnectQualcommSPP() {
        LogUtil.info(TAG, "disconnectQualcommSPP");
    }

    public void connectAirohaSPP(String mac) {
        LogUtil.info(TAG, "connectAirohaSPP " + mac);
        // A new AirohaDevice carrying only the target address is handed to the SDK's connector.
        AirohaDevice device = new AirohaDevice();
        device.setTargetAddr(mac);
        AirohaSDK.getInst().getAirohaDeviceConnector().connect(device);
    }

    public void disconnectAirohaSPP() {
        // Disconnects through the connector without giving an address.
        AirohaSDK.getInst().getAirohaDeviceConnector().disconnect();
    }

    /**
     * Opens the RCSP channel of a JieLi device the way it was connected before (SPP or GATT).
     */
    public void connectRcsp(String mac) {
        BluetoothDevice device = BluetoothUtil.getBluetoothDevice(mac);
        RCSPController controller = RCSPController.getInstance();
        // Skips an address with no device and a device the controller already has connected, so
        // repeated calls do not reconnect.
        if (device == null || controller.isDeviceConnected(device)) return;
        controller.connectDevice(device, DeviceAddrManager.getInstance().getDeviceConnectWay(device));
    }

    /**
     * Receives link and adapter events; override what is needed.
     */
    public abstract static class IBluetoothEventListener {
        public void onConnectionChange(BluetoothDevice device, int status) {
        }

        public void onBluetoothState(int state) {
        }

        public void onBleDiscovery(BluetoothDevice device, BleAdvMsg msg) {
        }
    }

    private static final class SingleTon {
        /**
         * Built the first time getInstance touches SingleTon; this class-holder pattern gives one
         * lazily created instance without locking.
         */
        private static final BluetoothManager instance = new BluetoothManager();
    }
}
