// Stand-in for the Bluetrum device manager SDK (no registry serves it): a Bluetrum device reached over
// SPP or BLE. Here the link leads to the one simulated Bluetrum device: connect() opens it through the
// phone's Bluetooth adapter, sendData() hands a frame to the device, and the device's frames come back
// through the DataDelegate on the main thread.
package com.bluetrum.devicemanager.models;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.SimulatedBluetrumDevice;

import standin.PhoneBluetooth;

public abstract class ABDevice implements DeviceCommManager.CommDelegate {
    private final BluetoothDevice bluetoothDevice;
    private ConnectionStateCallback connectionStateCallback;
    private DataDelegate dataDelegate;
    private boolean connected;
    private boolean connecting;

    protected ABDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getAddress() {
        return bluetoothDevice.getAddress();
    }

    public String getName() {
        String name = SimulatedBluetrumDevice.get().getName();
        return name != null ? name : bluetoothDevice.getName();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnectionStateCallback(ConnectionStateCallback callback) {
        this.connectionStateCallback = callback;
    }

    public void setDataDelegate(DataDelegate delegate) {
        this.dataDelegate = delegate;
    }

    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean ok = adapter != null && adapter.isEnabled() && SimulatedBluetrumDevice.get().attach(this);
        SimulatedBluetrumDevice.get().post(() -> {
            connecting = false;
            connected = ok;
            if (ok) PhoneBluetooth.link(getAddress(), true);
            if (connectionStateCallback == null) return;
            if (ok) connectionStateCallback.onConnected(bluetoothDevice);
            else connectionStateCallback.onDisconnected();
        });
    }

    /** Closes the link. */
    public void release() {
        boolean was = connected;
        connected = false;
        connecting = false;
        SimulatedBluetrumDevice.get().detach(this);
        if (was) PhoneBluetooth.link(getAddress(), false);
        if (was && connectionStateCallback != null) connectionStateCallback.onDisconnected();
    }

    @Override
    public boolean sendData(byte[] data) {
        if (!connected) return false;
        if (dataDelegate != null) dataDelegate.onWriteData(data);
        SimulatedBluetrumDevice.get().receive(this, data);
        return true;
    }

    /** A frame from the device. */
    public void onReceive(byte[] data) {
        if (connected && dataDelegate != null) dataDelegate.onReceiveData(data);
    }

    public interface ConnectionStateCallback {
        void onConnected(BluetoothDevice device);

        void onDisconnected();

        void onReceiveAuthResult(ABDevice device, boolean passed);
    }

    public interface DataDelegate {
        void onReceiveData(byte[] data);

        void onWriteData(byte[] data);
    }
}
