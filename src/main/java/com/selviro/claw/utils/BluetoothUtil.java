package com.selviro.claw.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 已配对设备列表、经典蓝牙连接状态与设备名。缺少蓝牙权限或无适配器时返回空结果。
 */
public class BluetoothUtil {

    public static List<BluetoothDevice> getBondedDeviceList() {
        List<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return devices;
        try {
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) devices.addAll(bonded);
        } catch (SecurityException e) {
            LogUtil.warn("BluetoothUtil", "getBondedDevices denied: " + e.getMessage());
        }
        return devices;
    }

    /** 已配对设备 mac 当前是否有经典蓝牙（ACL）连接。 */
    public static boolean isConnectClassicBT(String mac) {
        BluetoothDevice device = remote(mac);
        if (device == null) return false;
        try {
            Method isConnected = BluetoothDevice.class.getMethod("isConnected");
            Object result = isConnected.invoke(device);
            return result instanceof Boolean && (Boolean) result;
        } catch (ReflectiveOperationException | SecurityException e) {
            return false;
        }
    }

    public static String getBluetoothDeviceName(String mac) {
        BluetoothDevice device = remote(mac);
        if (device == null) return "";
        try {
            String name = device.getName();
            return name == null ? "" : name;
        } catch (SecurityException e) {
            return "";
        }
    }

    private static BluetoothDevice remote(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) return null;
        return adapter.getRemoteDevice(mac);
    }
}
