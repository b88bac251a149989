// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): events of the RCSP device, each
// empty by default. Connection status: 0 disconnected, 1 connected, 2 failed, 3 connecting.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;

import java.util.List;

public abstract class BTRcspEventCallback {
    public void onConnection(BluetoothDevice device, int status) {
    }

    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
    }

    public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode voiceMode) {
    }

    public void onVoiceModeList(BluetoothDevice device, List<VoiceMode> voiceModes) {
    }

    public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg message) {
    }

    public void onEqChange(BluetoothDevice device, EqInfo eqInfo) {
    }

    public void onEqPresetChange(BluetoothDevice device, EqPresetInfo eqPresetInfo) {
    }

    public void onDeviceData(BluetoothDevice device, byte[] data) {
    }
}
