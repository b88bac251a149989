/*
 * Wraps the default BluetoothAdapter. It turns adapter, ACL and profile connection broadcasts into
 * callbacks, runs time-limited BLE scans and classic discovery, and connects a device over A2DP
 * and headset profiles. init registers one receiver and requests A2DP and headset proxies. Their
 * service listeners fill bluetoothA2dp and bluetoothHeadset, and connect uses whichever proxies
 * have arrived. Received broadcasts pass through dealDeviceDiscovery and dealConnectionReceive,
 * which fan them out to IBluetoothEventListener subscribers held in a static set. A BLE scan posts
 * a stop task on the handler, and stopLeScan clears both the scanning flag and that task.
 */
package com.selviro.claw.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.selviro.claw.constant.BleScanState;
import com.selviro.claw.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BluetoothManager {

    private static final String TAG = "BluetoothManager";

    /**
     * Fallback passed to listeners as the state when a broadcast lacks its state extra.
     */
    private static final int DEFAULT_VALUE_BLUETOOTH = 1000;

    /**
     * Scan timeout in milliseconds, so a BLE scan stops itself after 30 seconds.
     */
    private static final long SCAN_PERIOD = 30000;

    /**
     * Keeps repeated init calls from registering the same receiver more than once.
     */
    private boolean receiverRegistered;

    private BluetoothAdapter bluetoothAdapter;

    private BluetoothHeadset bluetoothHeadset;

    private BluetoothA2dp bluetoothA2dp;

    private BluetoothLeScanner bluetoothLeScanner;

    private final BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
     * the scan timeout runs on that thread.
     */
    private final Handler handler = new Handler();

    private boolean scanning;

    /**
     * Static, so subscriptions outlive any single caller. Being a set, adding the same listener
     * twice keeps one entry, and notification order is not defined.
     */
    private static final Set<IBluetoothEventListener> bluetoothEventListeners = new HashSet<>();

    private static final class SingleTon {
        public static final BluetoothManager instance = new BluetoothManager();
    }

    /**
     * The adapter can be null here; scanLeDevice looks it up again before use.
     */
    private BluetoothManager() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothManager getInstance() {
        return SingleTon.instance;
    }

    public void init(Context context) {

        IntentFilter filter = new IntentFilter();
        // 蓝牙连接
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        filter.addAction(BluetoothDevice.ACTION_FOUND);

        if (!receiverRegistered) {
            ContextCompat.registerReceiver(context, bluetoothReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }

        // 为了获取到 BluetoothA2dp / BluetoothHeadset 对象
        getA2dpProfileProxy(context, a2dpServiceListener);
        // Each proxy is requested only when an adapter exists and the connect permission is
        // granted. Otherwise the matching field stays null, and connect skips that profile.
        getHfpProfileProxy(context, hfpServiceListener);
    }

    private final BluetoothProfile.ServiceListener a2dpServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
            LogUtil.info(TAG, "onServiceConnected i = " + i + " profile =" + bluetoothProfile);
            // The proxy arrives asynchronously after getProfileProxy. It stays usable until
            // onServiceDisconnected resets the field to null.
            bluetoothA2dp = (BluetoothA2dp) bluetoothProfile;
        }

        @Override
        public void onServiceDisconnected(int i) {
            LogUtil.info(TAG, "onServiceDisconnected i = " + i);
            bluetoothA2dp = null;
        }
    };

    private final BluetoothProfile.ServiceListener hfpServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
            LogUtil.info(TAG, "onServiceConnected i = " + i + " profile =" + bluetoothProfile);
            bluetoothHeadset = (BluetoothHeadset) bluetoothProfile;
        }

        @Override
        public void onServiceDisconnected(int i) {
            LogUtil.info(TAG, "onServiceDisconnected i = " + i);
            bluetoothHeadset = null;
        }
    };

    /**
     * Every broadcast goes through both handlers; each one checks the action itself and ignores
     * actions it does not own.
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dealDeviceDiscovery(intent);
            dealConnectionReceive(intent);
        }
    }

    /**
     * Returns silently when there is no adapter, no LE scanner, the adapter is off, or a scan is
     * already running. Only after all these checks pass does it arm the timeout, set scanning,
     * start the scan and notify BLE_SCAN_START.
     */
    public void scanLeDevice() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothAdapter == null) {
            return;
        }
        if (bluetoothLeScanner == null) {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if (bluetoothLeScanner == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return;
        }
        if (scanning) {
            return;
        }
        LogUtil.info(TAG, "scanLeDevice...");

        // Removing any earlier timeout before posting keeps at most one stop task pending.
        handler.removeCallbacks(stopScanTask);
        handler.postDelayed(stopScanTask, SCAN_PERIOD);

        scanning = true;
        bluetoothLeScanner.startScan(leScanCallback);

        notifyBleScanState(BleScanState.BLE_SCAN_START);
    }

    private final Runnable stopScanTask = this::stopLeScan;

    /**
     * Results go only to the superclass and are not forwarded to listeners; a failure is logged
     * with its error code.
     */
    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            LogUtil.error(TAG, "onScanFailed : " + errorCode);
        }
    };

    /**
     * Always clears the flag and the pending timeout, and stops the scanner only while the
     * adapter is enabled and a scanner exists.
     */
    public void stopLeScan() {
        scanning = false;
        handler.removeCallbacks(stopScanTask);
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (bluetoothLeScanner != null) {
                LogUtil.info(TAG, "stopLeScan");
                bluetoothLeScanner.stopScan(leScanCallback);
            }
        }
    }


    public boolean isScanning() {
        return scanning;
    }

    /**
     * False means no adapter or no permission. True means only that the proxy request was
     * accepted; the listener is called later.
     */
    public boolean getA2dpProfileProxy(Context context, BluetoothProfile.ServiceListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && canConnect(context) && adapter.getProfileProxy(context, listener, BluetoothProfile.A2DP);
    }

    public boolean getHfpProfileProxy(Context context, BluetoothProfile.ServiceListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && canConnect(context) && adapter.getProfileProxy(context, listener, BluetoothProfile.HEADSET);
    }

    @SuppressLint("ObsoleteSdkInt")
    private static boolean canConnect(Context context) {
        String[] permissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? new String[]
                {android.Manifest.permission.BLUETOOTH_CONNECT} : new String[]
                {android.Manifest.permission.BLUETOOTH};
        return ContextCompat.checkSelfPermission(context, permissions[0]) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Looks up connect(BluetoothDevice) by reflection and makes it accessible before invoking it.
     * Any lookup, access or invocation exception is printed and turned into false.
     */
    public boolean connectHfp(BluetoothHeadset headset, BluetoothDevice device) {
        try {
            Method connectMethod = BluetoothHeadset.class.getDeclaredMethod("connect", BluetoothDevice.class);
            connectMethod.setAccessible(true);
            return (boolean) connectMethod.invoke(headset, device);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same reflective call as connectHfp, applied to the A2DP proxy passed in as headset.
     */
    public boolean connectA2dp(BluetoothA2dp headset, BluetoothDevice device) {
        try {
            Method connectMethod = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);
            connectMethod.setAccessible(true);
            return (boolean) connectMethod.invoke(headset, device);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A profile whose proxy has not been delivered to its service listener is skipped. A null
     * device is ignored.
     */
    public void connect(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        if (bluetoothA2dp != null) {
            connectA2dp(bluetoothA2dp, device);
        }
        if (bluetoothHeadset != null) {
            // Both profiles are tried independently and their boolean results are discarded, so
            // callers learn the outcome only from later connection broadcasts.
            connectHfp(bluetoothHeadset, device);
        }
    }


    /**
     * Handles ACTION_FOUND, which classic discovery from startDiscovery produces, and passes each
     * found device to the listeners.
     */
    private void dealDeviceDiscovery(Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LogUtil.info(TAG, "DeviceDiscovery" + " name = " + device.getName() + " mac = " + device.getAddress());
            notifyDeviceDiscovery(device);
        }
    }

    /**
     * Adapter on/off, adapter connection, A2DP and ACL actions are forwarded to listeners. The
     * headset action is only logged and has no listener callback.
     */
    private void dealConnectionReceive(Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // 当设备蓝牙开启状态发生改变
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, DEFAULT_VALUE_BLUETOOTH);
            LogUtil.info(TAG, "蓝牙开关状态 ：" + state);
            // The raw adapter state is forwarded as is, or the fallback constant if the extra is
            // missing.
            notifyBluetoothState(state);
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // 当设备中指定配置文件与设备的连接状态发生改变时
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, DEFAULT_VALUE_BLUETOOTH);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LogUtil.info(TAG, "设备连接状态 ：" + "mac = " + device.getAddress() + " state = " + state);
            notifyConnectionChange(device, state);
        } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // 当设备A2DP与设备的连接状态发生改变
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, DEFAULT_VALUE_BLUETOOTH);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LogUtil.info(TAG, "A2dp连接状态 ：" + "mac = " + device.getAddress() + " state = " + state);
            notifyA2dpConnection(device, state);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // 当设备HFP与设备的连接状态发生改变
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, DEFAULT_VALUE_BLUETOOTH);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LogUtil.info(TAG, "Hfp连接状态 ：" + "mac = " + device.getAddress() + " state = " + state);
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // ACL link established
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LogUtil.info(TAG, "ACL已连接 ：" + "mac = " + device.getAddress());
            // ACL events carry no state extra, so the profile connected and disconnected constants
            // stand in for the link state.
            notifyACLConnectionChange(device, BluetoothProfile.STATE_CONNECTED);
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // ACL link dropped
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LogUtil.info(TAG, "ACL已断连 ：" + "mac = " + device.getAddress());
            notifyACLConnectionChange(device, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /**
     * No-op when the adapter is absent or off. Found devices come back as ACTION_FOUND broadcasts
     * through the receiver.
     */
    public void startDiscovery() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        bluetoothAdapter.startDiscovery();
    }

    public void cancelDiscovery() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        bluetoothAdapter.cancelDiscovery();
    }

    /**
     * A null listener is ignored, and adding one already present has no effect.
     */
    public void addBluetoothEventListener(IBluetoothEventListener listener) {
        if (listener == null) {
            return;
        }
        bluetoothEventListeners.add(listener);
    }

    public void removeBluetoothEventListener(IBluetoothEventListener listener) {
        if (listener == null) {
            return;
        }
        bluetoothEventListeners.remove(listener);
    }

    @SuppressLint("MissingPermission")
    public Set<BluetoothDevice> getBondedDevice() {
        return bluetoothAdapter.getBondedDevices();
    }

    /**
     * Each notify helper calls every registered listener on the calling thread. For broadcasts,
     * that thread is the main thread; for BLE_SCAN_START, it is whoever called scanLeDevice.
     */
    private void notifyDeviceDiscovery(BluetoothDevice device) {
        for (IBluetoothEventListener listener : bluetoothEventListeners) {
            listener.onDiscovery(device);
        }
    }

    private void notifyConnectionChange(BluetoothDevice device, int state) {
        for (IBluetoothEventListener listener : bluetoothEventListeners) {
            listener.onConnectionChange(device, state);
        }
    }

    private void notifyA2dpConnection(BluetoothDevice device, int state) {
        for (IBluetoothEventListener listener : bluetoothEventListeners) {
            listener.onA2dpConnection(device, state);
        }
    }

    private void notifyBleScanState(BleScanState state) {
        for (IBluetoothEventListener listener : bluetoothEventListeners) {
            listener.onBleScanState(state);
        }
    }

    private void notifyBluetoothState(int state) {
        for (IBluetoothEventListener listener : bluetoothEventListeners) {
            listener.onBluetoothState(state);
        }
    }

    private void notifyACLConnectionChange(BluetoothDevice device, int state) {
        for (IBluetoothEventListener listener : bluetoothEventListeners) {
            listener.onACLConnectionChange(device, state);
        }
    }


    /**
     * Every callback has an empty default body, so a subscriber overrides only the events it
     * needs.
     */
    public static abstract class IBluetoothEventListener {

        public void onBluetoothState(int state) {

        }

        public void onDiscovery(BluetoothDevice device) {

        }

        public void onConnectionChange(BluetoothDevice device, int state) {

        }

        public void onACLConnectionChange(BluetoothDevice device, int state) {

        }

        public void onA2dpConnection(BluetoothDevice device, int state) {

        }

        public void onBleScanState(BleScanState state) {

        }
    }

}
