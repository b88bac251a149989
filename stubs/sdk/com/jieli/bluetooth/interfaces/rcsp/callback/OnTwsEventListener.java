// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): TWS events of an earbud pair.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;

public abstract class OnTwsEventListener {
    public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg broadcastMsg) {
    }

    public void onDeviceRequestOp(BluetoothDevice device, int opcodeSn) {
    }

    public void onDeviceSettingsInfo(BluetoothDevice device, int what, ADVInfoResponse dataInfo) {
    }

    public void onTwsStatusChange(BluetoothDevice device, boolean isTWSConnected) {
    }
}
