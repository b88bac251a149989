package com.selviro.ai.manager;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.permissionx.guolindev.PermissionX;
import com.selviro.ai.auth.AuthHub;
import com.selviro.claw.constant.BleScanState;
import com.selviro.claw.manager.BluetoothManager;
import com.selviro.ai.data.DeviceInfo;
import com.selviro.ai.util.AppUtil;
import com.selviro.ai.util.BluetoothUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton that tracks which connected classic-Bluetooth device is the current auth device and
 * tells listeners about changes. Listeners live in a HashSet, so adding one twice has no effect
 * and the order they are called in is not fixed.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";
    
    private final Set<IDeviceEventListener> deviceEventListeners = new HashSet<>();
    
    private DeviceInfo currentDeviceInfo;
    
    private final BluetoothManager.IBluetoothEventListener bluetoothEventListener = new BluetoothManager.IBluetoothEventListener() {
        @Override
        public void onBluetoothState(int bluetoothState) {
            super.onBluetoothState(bluetoothState);
        }
    
        @Override
        public void onBleScanState(BleScanState state) {
            super.onBleScanState(state);
        }
    
        @Override
        public void onDiscovery(BluetoothDevice device) {
            super.onDiscovery(device);
        }
    
        @Override
        public void onA2dpConnection(BluetoothDevice bluetoothDevice, int connectionState) {
            super.onA2dpConnection(bluetoothDevice, connectionState);
        }
    
        @Override
        public void onConnectionChange(BluetoothDevice device, int connectionState) {
            super.onConnectionChange(device, connectionState);
            // Any connection change re-reads the whole connected list instead of trusting the
            // single device in the event.
            fetchConnectedDeviceState();
        }
    
        @Override
        public void onACLConnectionChange(BluetoothDevice device, int connectionState) {
            super.onACLConnectionChange(device, connectionState);
            // With auto update off, an ACL change neither clears the auth device id nor refreshes
            // state.
            if (!SettingsManager.getInstance().isAutoUpdateDeviceInfo()) {
                return;
            }
            // State 0 on the auth device's own address clears the stored id before the refetch
            // below, so the refetch does not keep pointing at a device that has dropped.
            if (device.getAddress().equals(AuthHub.getInstance().getDeviceId())) {
                if (connectionState == 0) {
                    //如果是认证设备的连接状态变成了断开连接
                    AuthManager.getInstance().setDeviceId("");
                }
            }
            fetchConnectedDeviceState();
        }
    };
    
    /**
     * 设备管理器的初始化
     */
    public void init(Context context) {
        BluetoothManager.getInstance().init(context);
        // Bluetooth events that happen before this call are never seen here.
        BluetoothManager.getInstance().addBluetoothEventListener(bluetoothEventListener);
    }
    
    /**
     * Holder class: the instance is created once, on first getInstance, and class loading makes
     * that creation thread-safe.
     */
    private static final class SingleTon {
        public static final DeviceManager instance = new DeviceManager();
    }
    
    private DeviceManager() {
    }
    
    public static DeviceManager getInstance() {
        return SingleTon.instance;
    }
    
    public DeviceInfo getCurrentDeviceInfo() {
        return currentDeviceInfo;
    }
    
    public void setCurrentDeviceInfo(DeviceInfo currentDeviceInfo) {
        this.currentDeviceInfo = currentDeviceInfo;
    }
    
    /**
     * 更新当前设备信息
     */
    public void updateDeviceInfo() {
        if (!SettingsManager.getInstance().isAutoUpdateDeviceInfo()) {
            return;
        }
        // In effect a switch happens only when isAuth() is false. The inner check repeats that
        // test, so the Android ID comparison alone never triggers a switch.
        if (!AuthHub.getInstance().getDeviceId().equals(AppUtil.getAndroidId(ContextUtil.getAppContext()))
                || !AuthManager.getInstance().isAuth()) {
            //如果当前是手机设备，则不需要切换
            if (!AuthManager.getInstance().isAuth()) {
                //如果当前未认证，则选取第一个设备进行切换
                List<DeviceInfo> deviceInfoList = getConnectedDeviceList();
                if (!deviceInfoList.isEmpty()) {
                    // Takes the first device that is both bonded and connected, in the order
                    // BluetoothUtil.getBondedDeviceList returns them.
                    DeviceInfo deviceInfo = deviceInfoList.get(0);
                    LogUtil.debug(TAG, "updateDeviceInfo deviceInfo = " + deviceInfo);
                    changeAuthDevice(deviceInfo);
                }
            }
        }
    }
    
    /**
     * 切换认证设备
     *
     * @param deviceInfo 设备信息
     */
    public void changeAuthDevice(DeviceInfo deviceInfo) {
        // Order matters: the id and license binding are set before the current device is stored,
        // and listeners are told last so they read the new state.
        AuthManager.getInstance().setDeviceId(deviceInfo.getMac());
        AuthManager.getInstance().bindMacToLicense(deviceInfo.getMac());
        setCurrentDeviceInfo(deviceInfo);
        notifyCurrentDeviceChange(deviceInfo);
    }
    
    /**
     * 设备事件监听
     */
    public static abstract class IDeviceEventListener {
        public void onHaveDeviceConnected(boolean isHave) {
        }
    
        public void onConnectedDeviceListChange(List<DeviceInfo> deviceInfoList) {
        }
    
        public void onCurrentDeviceChange(DeviceInfo deviceInfo) {
        }
    }
    
    /**
     * 添加设备事件监听器
     */
    public void addDeviceEventListener(IDeviceEventListener listener) {
        if (null == listener) {
            return;
        }
        deviceEventListeners.add(listener);
    }
    
    /**
     * 移除设备事件监听器
     */
    public void removeDeviceEventListener(IDeviceEventListener listener) {
        if (null == listener) {
            return;
        }
        deviceEventListeners.remove(listener);
    }
    
    public void fetchConnectedDeviceState() {
        if (!SettingsManager.getInstance().isAutoUpdateDeviceInfo()) {
            return;
        }
        // BLUETOOTH_CONNECT only has to be checked above R. Without the permission nothing is
        // notified and the current device is left as it was.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R || PermissionX.isGranted(
                ContextUtil.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT)) {
            List<DeviceInfo> deviceInfoList = getConnectedDeviceList();
            notifyDeviceListChange(deviceInfoList);
            if (deviceInfoList.isEmpty()) {
                notifyHaveDeviceConnected(false);
                // An empty list clears the current device, but onCurrentDeviceChange is not fired
                // for it.
                setCurrentDeviceInfo(null);
            } else {
                notifyHaveDeviceConnected(true);
                updateDeviceInfo();
            }
        }
    }
    
    /**
     * 获取当前连接的设备列表
     */
    public List<DeviceInfo> getConnectedDeviceList() {
        // Never returns null. Every entry is marked connected, and the device name may be null.
        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R || PermissionX.isGranted(
                ContextUtil.getAppContext(),
                Manifest.permission.BLUETOOTH_CONNECT)) {
            List<BluetoothDevice> deviceList = BluetoothUtil.getBondedDeviceList(); //获取已绑定的设备
            for (BluetoothDevice device : deviceList) {
                if (BluetoothUtil.isConnectClassicBT(device.getAddress())) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setMac(device.getAddress());
                    deviceInfo.setDeviceName(device.getName());
                    deviceInfo.setConnected(true);
                    deviceInfoList.add(deviceInfo);
                }
            }
        }
        return deviceInfoList;
    }
    
    /**
     * 通知是否有设备连接
     */
    private void notifyHaveDeviceConnected(boolean isHaveDevice) {
        LogUtil.info(TAG, "notifyHaveDeviceConnected = " + isHaveDevice);
        // Callbacks run on the caller's thread. A listener must not add or remove listeners during
        // a callback, because the HashSet iterator is fail-fast.
        for (IDeviceEventListener listener : deviceEventListeners) {
            listener.onHaveDeviceConnected(isHaveDevice);
        }
    }
    
    /**
     * 通知设备列表变化
     */
    private void notifyDeviceListChange(List<DeviceInfo> deviceInfoList) {
        LogUtil.info(TAG, "notifyDeviceListChange = " + deviceInfoList.size());
        for (IDeviceEventListener listener : deviceEventListeners) {
            listener.onConnectedDeviceListChange(deviceInfoList);
        }
    }
    
    /**
     * 通知当前设备变化
     */
    private void notifyCurrentDeviceChange(DeviceInfo deviceInfo) {
        LogUtil.info(TAG, "notifyCurrentDeviceChange = " + deviceInfo);
        for (IDeviceEventListener listener : deviceEventListeners) {
            listener.onCurrentDeviceChange(deviceInfo);
        }
    }
    
}
