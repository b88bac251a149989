// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): why a Bluetooth connection failed.
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

public enum BluetoothStatus {
    NO_BLUETOOTH,
    DEVICE_NOT_FOUND,
    CONNECTION_FAILED
}
