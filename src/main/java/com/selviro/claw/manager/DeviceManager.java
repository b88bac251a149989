/*
 * Tracks which paired classic-Bluetooth device is connected and ties it to the license held by
 * AuthManager. init registers a listener with BluetoothManager. On connection or ACL changes, that
 * listener calls fetchConnectedDeviceState, which rebuilds the connected list from bonded devices
 * and tells subscribers whether anything is connected. When AuthManager is not authorised, it also
 * adopts the first connected device through changeAuthDevice. currentDeviceInfo is the shared
 * state: it is set on adoption and cleared when nothing is connected. Automatic work stops when
 * the auto-update setting is off, and on API levels above R when BLUETOOTH_CONNECT is not granted.
 */
package com.selviro.claw.manager;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.permissionx.guolindev.PermissionX;
import com.selviro.claw.constant.BleScanState;
import com.selviro.claw.data.DeviceInfo;
import com.selviro.claw.utils.BluetoothUtil;
import com.selviro.claw.utils.ContextUtil;
import com.selviro.claw.utils.DeviceIdUtil;
import com.selviro.claw.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceManager {
    private static final String TAG = "DeviceManager";

    private static final class SingleTon {
        public static final DeviceManager instance = new DeviceManager();
    }

    private DeviceManager() {}

    public static DeviceManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * Must run before connection events matter, since it both initialises BluetoothManager with
     * the context and registers the listener that drives every automatic refresh.
     */
    public void init(Context context) {
        BluetoothManager.getInstance().init(context);
        BluetoothManager.getInstance().addBluetoothEventListener(bluetoothEventListener);
    }

    /**
     * Unsynchronised; it is null until a device is adopted and is reset to null whenever the
     * connected list comes back empty.
     */
    private DeviceInfo currentDeviceInfo;
    public DeviceInfo getCurrentDeviceInfo() {
        return currentDeviceInfo;
    }
    public void setCurrentDeviceInfo(DeviceInfo currentDeviceInfo) {
        this.currentDeviceInfo = currentDeviceInfo;
    }

    /**
     * Returns early when auto-update is off or AuthManager reports isAuth. Only an unauthorised
     * state reaches the connected-list lookup and the rebinding step.
     */
    public void updateDeviceInfo() {
        if (!SettingsManager.getInstance().isAutoUpdateDeviceInfo()) {
            return;
        }

        // 已有 License 验证过的 Mac 地址，无需变更验证通过的设备
        if (!java.util.Objects.equals(AuthManager.getInstance().getDeviceId(), DeviceIdUtil.getAndroidId(ContextUtil.getAppContext()))) {
            if (AuthManager.getInstance().isAuth()) {
                return;
            }
        }

        // 当前设备已经认证成功，无需重复认证
        if (AuthManager.getInstance().isAuth()) {
            return;
        }

        List<DeviceInfo> deviceInfoList = getConnectedDeviceList();
        if (deviceInfoList.isEmpty()) {
            return;
        }

        // When several devices are connected, the first in bonded-list order wins; with [A, B], A
        // is bound and B is ignored.
        DeviceInfo deviceInfo = deviceInfoList.get(0);
        LogUtil.debug(TAG, "updateDeviceInfo deviceInfo = " + deviceInfo);
        changeAuthDevice(deviceInfo);
    }

    /**
     * Writes the MAC to AuthManager as both the device id and the license binding, then stores and
     * broadcasts the device. It has no setting or auth check of its own, so direct callers switch
     * the bound device unconditionally.
     */
    public void changeAuthDevice(DeviceInfo deviceInfo) {
        AuthManager.getInstance().setDeviceId(deviceInfo.getMac());
        AuthManager.getInstance().bindMacToLicense(deviceInfo.getMac());
        setCurrentDeviceInfo(deviceInfo);
        notifyCurrentDeviceChange(deviceInfo);
    }

    /**
     * HashSet, so adding the same listener twice registers it once, and notification order is not
     * fixed.
     */
    private final Set<IDeviceEventListener> deviceEventListeners = new HashSet<>();
    public void addDeviceEventListener(IDeviceEventListener listener) {
        if (listener == null) return;
        deviceEventListeners.add(listener);
    }
    public void removeDeviceEventListener(IDeviceEventListener listener) {
        if (listener == null) return;
        deviceEventListeners.remove(listener);
    }

    ////////////////////////////////////////////////////////////////////////////////
    private final BluetoothManager.IBluetoothEventListener bluetoothEventListener = new BluetoothManager.IBluetoothEventListener() {
        @Override
        public void onBluetoothState(int state) {
            super.onBluetoothState(state);
        }

        @Override
        public void onBleScanState(BleScanState newState) {
            super.onBleScanState(newState);
        }

        @Override
        public void onDiscovery(BluetoothDevice device) {
            super.onDiscovery(device);
        }

        @Override
        public void onA2dpConnection(BluetoothDevice device, int state) {
            super.onA2dpConnection(device, state);
        }

        // Only connection and ACL changes trigger work here; the other overrides just defer to the
        // base class.
        @Override
        public void onConnectionChange(BluetoothDevice device, int state) {
            super.onConnectionChange(device, state);
            fetchConnectedDeviceState();
        }

        @Override
        public void onACLConnectionChange(BluetoothDevice device, int state) {
            super.onACLConnectionChange(device, state);
            if (!SettingsManager.getInstance().isAutoUpdateDeviceInfo()) {
                return;
            }
            // When the device whose MAC is the stored id drops its ACL link, that id is reset to
            // the empty string before the refresh runs.
            if (device.getAddress().equals(AuthManager.getInstance().getDeviceId())) {
                if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    AuthManager.getInstance().setDeviceId("");
                }
            }

            fetchConnectedDeviceState();
        }
    };

    public void fetchConnectedDeviceState() {
        if (!SettingsManager.getInstance().isAutoUpdateDeviceInfo()) {
            return;
        }

        // Above API level R, bonded and connection queries need BLUETOOTH_CONNECT. Without it the
        // method returns quietly, and listeners are not told anything.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (!PermissionX.isGranted(ContextUtil.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT)) {
                return;
            }
        }

        List<DeviceInfo> deviceInfoList = getConnectedDeviceList();
        // An empty list reports no connection and clears the current device. The clearing goes
        // through setCurrentDeviceInfo, so onCurrentDeviceChange is not fired for it.
        if (deviceInfoList.isEmpty()) {
            notifyHaveDeviceConnected(false);
            setCurrentDeviceInfo(null);
        } else {
            notifyHaveDeviceConnected(true);
            updateDeviceInfo();
        }
    }

    /**
     * Public and repeats the permission check, because callers such as updateDeviceInfo reach it
     * without going through fetchConnectedDeviceState. It builds new DeviceInfo objects on each
     * call.
     */
    public List<DeviceInfo> getConnectedDeviceList() {
        List<DeviceInfo> deviceList = new ArrayList<>();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (!PermissionX.isGranted(ContextUtil.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT)) {
                return deviceList;
            }
        }

        // 从已配对设备中筛选经典蓝牙已连接的设备
        List<BluetoothDevice> connectedList = BluetoothUtil.getBondedDeviceList();
        for (BluetoothDevice device : connectedList) {
            // A bonded device is included only when BluetoothUtil reports its classic link
            // connected by address; bonded but disconnected devices are skipped.
            if (!BluetoothUtil.isConnectClassicBT(device.getAddress())) continue;

            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setMac(device.getAddress());
            deviceInfo.setDeviceName(device.getName());
            deviceInfo.setConnected(true);

            deviceList.add(deviceInfo);
        }

        return deviceList;
    }
    ////////////////////////////////////////////////////////////////////////////////

    private void notifyHaveDeviceConnected(boolean isHaveConnected) {
        LogUtil.info(TAG, "notifyHaveDeviceConnected = " + isHaveConnected);
        for (IDeviceEventListener listener : deviceEventListeners) {
            listener.onHaveDeviceConnected(isHaveConnected);
        }
    }

    private void notifyDeviceListChange(List<DeviceInfo> deviceInfoList) {
        LogUtil.info(TAG, "notifyDeviceListChange = " + deviceInfoList.size());
        for (IDeviceEventListener listener : deviceEventListeners) {
            listener.onConnectedDeviceListChange(deviceInfoList);
        }
    }

    private void notifyCurrentDeviceChange(DeviceInfo deviceInfo) {
        LogUtil.info(TAG, "notifyCurrentDeviceChange = " + deviceInfo);
        for (IDeviceEventListener listener : deviceEventListeners) {
            listener.onCurrentDeviceChange(deviceInfo);
        }
    }

    /**
     * Abstract class with empty default bodies rather than an interface, so a subscriber overrides
     * only the callbacks it needs.
     */
    public static abstract class IDeviceEventListener {
        public void onHaveDeviceConnected(boolean isConnected) {

        }
        public void onConnectedDeviceListChange(List<DeviceInfo> deviceInfoList) {

        }
        public void onCurrentDeviceChange(DeviceInfo deviceInfo) {

        }
    }
}
