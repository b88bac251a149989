// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): connection options.
package com.jieli.bluetooth.bean;

public class BluetoothOption {
    private int priority = 1;
    private boolean useDeviceAuth;

    public static BluetoothOption createDefaultOption() {
        return new BluetoothOption();
    }

    /** 0 prefers BLE, 1 prefers SPP. */
    public BluetoothOption setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public BluetoothOption setUseDeviceAuth(boolean useDeviceAuth) {
        this.useDeviceAuth = useDeviceAuth;
        return this;
    }

    public boolean isUseDeviceAuth() {
        return useDeviceAuth;
    }
}
