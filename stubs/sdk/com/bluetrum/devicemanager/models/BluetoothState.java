// Stand-in for the Bluetrum device manager SDK (no registry serves it): the device's Bluetooth (call) state.
package com.bluetrum.devicemanager.models;

public final class BluetoothState {
    public static final Integer BT_STA_IDLE = 0;
    public static final Integer BT_STA_PLAYING = 1;
    public static final Integer BT_STA_INCALL = 2;

    private BluetoothState() {
    }
}
