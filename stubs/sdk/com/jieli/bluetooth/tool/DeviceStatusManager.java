// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): the status the connected device reported.
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.impl.rcsp.SimulatedRcspDevice;

public final class DeviceStatusManager {
    private static final DeviceStatusManager INSTANCE = new DeviceStatusManager();

    public static DeviceStatusManager getInstance() {
        return INSTANCE;
    }

    /** The device's information, or null when it is not connected. */
    public TargetInfoResponse getDeviceInfo(BluetoothDevice device) {
        SimulatedRcspDevice sim = SimulatedRcspDevice.get();
        return sim.isConnected(device) ? new TargetInfoResponse(sim.getVersionName()) : null;
    }

    public boolean isTwsConnected(BluetoothDevice device) {
        SimulatedRcspDevice sim = SimulatedRcspDevice.get();
        return sim.isConnected(device) && sim.isTwsConnected();
    }
}
