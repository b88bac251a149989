package com.selviro.elephantnose.bluetrum;

import android.bluetooth.BluetoothDevice;

import com.bluetrum.devicemanager.models.ABDevice;

/**
 * A Bluetrum device reached over BLE.
 */
public class BluetrumBleDevice extends ABDevice {

    public BluetrumBleDevice(BluetoothDevice device) {
        super(device);
    }
}
