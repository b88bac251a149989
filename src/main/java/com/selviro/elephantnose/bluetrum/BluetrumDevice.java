package com.selviro.elephantnose.bluetrum;

import android.bluetooth.BluetoothDevice;

import com.bluetrum.devicemanager.models.ABDevice;

/**
 * A Bluetrum device reached over the classic SPP link. The send interval (ms between SPP packets)
 * is raised by the OTA retry to slow down the transfer.
 */
public class BluetrumDevice extends ABDevice {
    private int sppSendInterval;

    public BluetrumDevice(BluetoothDevice device) {
        super(device);
    }

    public int getSppSendInterval() {
        return sppSendInterval;
    }

    public void setSppSendInterval(int sppSendInterval) {
        this.sppSendInterval = sppSendInterval;
    }
}
