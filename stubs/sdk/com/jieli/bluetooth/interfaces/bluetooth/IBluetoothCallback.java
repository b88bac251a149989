// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): raw data arriving from the device.
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public interface IBluetoothCallback {
    void onSppDataNotification(BluetoothDevice device, byte[] data);

    void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, byte[] data);
}
