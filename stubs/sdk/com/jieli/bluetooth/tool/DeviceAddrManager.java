// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): remembers how each device was connected.
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Map;

public final class DeviceAddrManager {
    private static final DeviceAddrManager INSTANCE = new DeviceAddrManager();
    private final Map<String, Integer> connectWays = new HashMap<>();

    public static DeviceAddrManager getInstance() {
        return INSTANCE;
    }

    /** way: 1 SPP, 2 GATT. */
    public synchronized void saveDeviceConnectWay(BluetoothDevice device, int way) {
        if (device != null) connectWays.put(device.getAddress(), way);
    }

    public synchronized int getDeviceConnectWay(BluetoothDevice device) {
        Integer way = device == null ? null : connectWays.get(device.getAddress());
        return way == null ? 1 : way;
    }

    public synchronized void removeHistoryBluetoothDevice(String address) {
        connectWays.remove(address);
    }
}
