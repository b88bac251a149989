/*
 * Wraps the Bluetooth adapter for the rest of the app. Each method first looks up the adapter,
 * preferring the system BluetoothManager reached through the app context and falling back to the
 * default adapter. When there is no adapter, the methods answer false, null or an empty list.
 * Permission lint is suppressed for the class, so the caller must hold the Bluetooth permissions,
 * or the platform calls may throw SecurityException.
 */
package com.selviro.lib.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("MissingPermission")
public class BluetoothUtil {

    private static BluetoothAdapter getAdapter() {
        Context context = ContextUtil.getAppContext();
        BluetoothManager manager = context == null ? null
                : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The fallback covers a ContextUtil not yet initialised and a missing service.
        return manager == null ? BluetoothAdapter.getDefaultAdapter() : manager.getAdapter();
    }

    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isBluetoothAddress(String address) {
        // checkBluetoothAddress needs upper-case hex pairs separated by colons, for example
        // "00:11:22:AA:BB:CC"; lower-case letters fail.
        return address != null && BluetoothAdapter.checkBluetoothAddress(address);
    }

    /**
     * The device of a MAC, or null when there is no adapter or the MAC is malformed.
     */
    public static BluetoothDevice getBluetoothDevice(String mac) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !isBluetoothAddress(mac)) return null;
        // getRemoteDevice returns an object for any valid address, whether or not that device is
        // near or known.
        return adapter.getRemoteDevice(mac);
    }

    public static List<BluetoothDevice> getBondedDeviceList() {
        BluetoothAdapter adapter = getAdapter();
        List<BluetoothDevice> list = new ArrayList<>();
        // Returns a new, empty list, never null, when Bluetooth is off or missing.
        if (adapter == null || !adapter.isEnabled()) return list;
        try {
            // The bonded set is copied into a list the caller may change.
            list.addAll(adapter.getBondedDevices());
        } catch (SecurityException e) {
            LogUtil.error("BluetoothUtil", "getBondedDevices " + e.getMessage());
        }
        return list;
    }

    /**
     * Whether the classic (BR/EDR) link of a bonded device is up.
     */
    public static boolean isConnectClassicBT(String mac) {
        BluetoothDevice device = getBluetoothDevice(mac);
        if (device == null) return false;
        try {
            // isConnected is reached by reflection. Any failure, including the method's absence,
            // counts as not connected.
            Method isConnected = BluetoothDevice.class.getMethod("isConnected");
            return Boolean.TRUE.equals(isConnected.invoke(device));
        } catch (Exception e) {
            return false;
        }
    }
}
