// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): the controller the app talks to;
// each call goes to the one simulated RCSP device.
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

public final class RCSPController {
    private static final RCSPController INSTANCE = new RCSPController();
    private final SimulatedRcspDevice device = SimulatedRcspDevice.get();
    private final BluetoothManager bluetoothManager = new BluetoothManager();
    private final BtOperation btOperation = new BtOperation();

    public static RCSPController getInstance() {
        return INSTANCE;
    }

    public void addBTRcspEventCallback(BTRcspEventCallback callback) {
        device.addEventCallback(callback);
    }

    public void removeBTRcspEventCallback(BTRcspEventCallback callback) {
        device.removeEventCallback(callback);
    }

    public BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    public BtOperation getBtOperation() {
        return btOperation;
    }

    public BluetoothDevice getUsingDevice() {
        return device.getUsingDevice();
    }

    public boolean isDeviceConnected(BluetoothDevice bluetoothDevice) {
        return device.isConnected(bluetoothDevice);
    }

    /** way: 1 SPP, 2 GATT; the configured option's priority is taken too. */
    public void connectDevice(BluetoothDevice bluetoothDevice, int way) {
        // Only the option's priority is passed on and its useDeviceAuth flag is ignored, so no
        // device authentication step runs in this stub, unlike the SDK, which authenticates the
        // device on connect when that flag is set.
        device.connect(bluetoothDevice, way, bluetoothManager.getBluetoothOption().getPriority());
    }

    public void disconnectDevice(BluetoothDevice bluetoothDevice) {
        device.disconnect(bluetoothDevice);
    }

    public void sendDataToDevice(BluetoothDevice bluetoothDevice, byte[] data) {
        device.receiveData(bluetoothDevice, data);
    }

    public void sendRcspCommand(BluetoothDevice bluetoothDevice, CommandBase command, RcspCommandCallback callback) {
        device.receiveCommand(bluetoothDevice, command, callback);
    }

    /** The app's answer to a command the device sent; the device only takes it. */
    public void sendRcspResponse(BluetoothDevice bluetoothDevice, CommandBase command) {
    }

    public void controlAdvBroadcast(BluetoothDevice bluetoothDevice, boolean enable, OnRcspActionCallback<Boolean> callback) {
        device.controlAdvBroadcast(bluetoothDevice, enable, callback);
    }

    public ADVInfoResponse getADVInfo(BluetoothDevice bluetoothDevice) {
        return device.getAdvInfo(bluetoothDevice);
    }

    public void getEqInfo(BluetoothDevice bluetoothDevice, OnRcspActionCallback<Boolean> callback) {
        device.getEqInfo(bluetoothDevice, callback);
    }

    public void configEqInfo(BluetoothDevice bluetoothDevice, EqInfo eqInfo, OnRcspActionCallback<Boolean> callback) {
        device.configEqInfo(bluetoothDevice, eqInfo, callback);
    }

    public void configDeviceName(BluetoothDevice bluetoothDevice, String name, OnRcspActionCallback<Integer> callback) {
        device.configDeviceName(bluetoothDevice, name, callback);
    }

    public void rebootDevice(BluetoothDevice bluetoothDevice, OnRcspActionCallback<Boolean> callback) {
        device.reboot(bluetoothDevice, callback);
    }

    public void getAllVoiceModes(BluetoothDevice bluetoothDevice, OnRcspActionCallback<Boolean> callback) {
        device.getAllVoiceModes(bluetoothDevice, callback);
    }

    public void getCurrentVoiceMode(BluetoothDevice bluetoothDevice, OnRcspActionCallback<Boolean> callback) {
        device.getCurrentVoiceMode(bluetoothDevice, callback);
    }

    public void setCurrentVoiceMode(BluetoothDevice bluetoothDevice, VoiceMode voiceMode, OnRcspActionCallback<Boolean> callback) {
        device.setCurrentVoiceMode(bluetoothDevice, voiceMode, callback);
    }

    public static final class BluetoothManager {
        private BluetoothOption option = BluetoothOption.createDefaultOption();

        public void configure(BluetoothOption option) {
            if (option != null) this.option = option;
        }

        public BluetoothOption getBluetoothOption() {
            return option;
        }
    }

    public final class BtOperation {
        public void registerBluetoothCallback(IBluetoothCallback callback) {
            device.addBluetoothCallback(callback);
        }

        public void unregisterBluetoothCallback(IBluetoothCallback callback) {
            device.removeBluetoothCallback(callback);
        }
    }
}
