package com.selviro.ai.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("MissingPermission")
public class BluetoothUtil {

    private static final String TAG = "BluetoothUtil";

    private static BluetoothAdapter getAdapter() {
        Context context = ContextUtil.getAppContext();
        if (context == null) {
            return null;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isBluetoothAddress(String address) {
        return address != null && BluetoothAdapter.checkBluetoothAddress(address);
    }

    /**
     * 已配对设备列表；没有蓝牙或没有权限时为空列表
     */
    public static List<BluetoothDevice> getBondedDeviceList() {
        List<BluetoothDevice> list = new ArrayList<>();
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            return list;
        }
        try {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices != null) {
                list.addAll(devices);
            }
        } catch (SecurityException e) {
            LogUtil.error(TAG, "getBondedDevices: " + e.getMessage());
        }
        return list;
    }

    /**
     * 经典蓝牙是否已连接（BluetoothDevice 的隐藏方法 isConnected）
     */
    public static boolean isConnectClassicBT(String address) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !isBluetoothAddress(address)) {
            return false;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            Method isConnected = BluetoothDevice.class.getMethod("isConnected");
            Object result = isConnected.invoke(device);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            LogUtil.error(TAG, "isConnectClassicBT: " + e.getMessage());
            return false;
        }
    }

    public static String getBluetoothDeviceName(String address) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !isBluetoothAddress(address)) {
            return "";
        }
        try {
            String name = adapter.getRemoteDevice(address).getName();
            return name == null ? "" : name;
        } catch (SecurityException e) {
            return "";
        }
    }
}
