// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): IBluetoothCallback with nothing done by default.
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public class BluetoothCallbackImpl implements IBluetoothCallback {
    @Override
    public void onSppDataNotification(BluetoothDevice device, byte[] data) {
    }

    @Override
    public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, byte[] data) {
    }
}
