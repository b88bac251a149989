/*
 * Controls a toothbrush with raw custom frames through the RCSP controller. The setters write
 * six-byte frames, and a BLE notification callback parses incoming frames and forwards the mode or
 * time to the stored listener. That callback is registered in the constructor and removed in
 * onClean. Valid frames start with 0xff and end with 0xaa, byte 3 selects the setting and byte 4
 * carries its value.
 */
package com.selviro.elephantnose.model;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.selviro.elephantnose.constant.CleanMode;
import com.selviro.elephantnose.constant.CleanTime;
import com.selviro.elephantnose.util.AppUtil;
import com.selviro.lib.util.ByteUtil;
import com.selviro.lib.util.LogUtil;

import java.util.UUID;

public class DeviceToothbrushModelJLImpl implements DeviceToothbrushModel {
    private IDataCallback<CleanMode> cleanModeListener;
    private IDataCallback<CleanTime> cleanTimeListener;
    private final RCSPController controller;

    private final static String TAG = "DeviceToothbrushModelJLImpl";

    private final IBluetoothCallback bluetoothCallback = new BluetoothCallbackImpl() {
        @Override
        public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, byte[] data) {
            super.onBleDataNotification(device, serviceUuid, characteristicsUuid, data);
            LogUtil.info(TAG, "" + ByteUtil.bytesToHexString(data));
            // Null frames, frames shorter than 6 bytes and frames without both markers are
            // dropped; e.g. ff 07 02 01 03 aa passes and hands value 3 to the clean mode listener.
            if (data == null || data.length < 6 || !((data[0] & 0xff) == 0xff && (data[data.length - 1] & 0xff) == 0xaa))
                return;
            // Setting id 0x01 means clean mode and 0x02 means clean time; any other id is ignored
            // without error.
            if (data[3] == 0x01) {
                if (cleanModeListener != null) {
                    cleanModeListener.onResult(CleanMode.valueOf(data[4]));
                }
            }

            if (data[3] == 0x02) {
                if (cleanTimeListener != null) {
                    cleanTimeListener.onResult(CleanTime.valueOf(data[4]));
                }
            }
        }
    };

    public DeviceToothbrushModelJLImpl() {
        controller = RCSPController.getInstance();
        controller.getBtOperation().registerBluetoothCallback(bluetoothCallback);
    }

    @Override
    public void onClean() {
        controller.getBtOperation().unregisterBluetoothCallback(bluetoothCallback);
    }

    @Override
    public void fetchCleanMode() {
        controller.sendDataToDevice(controller.getUsingDevice(), new byte[0]);
    }

    @Override
    public void setCleanMode(CleanMode mode) {
        // Frame layout: start marker, a command index from AppUtil, 0x02, setting id 0x01, the
        // mode value, then the end marker; the id sits at the same index the notification parser
        // checks.
        controller.sendDataToDevice(controller.getUsingDevice(), new byte[]{(byte) 0xff, AppUtil.getCmdIndex(), 0x02, 0x01, (byte) mode.getValue(), (byte) 0xaa});
    }

    @Override
    public void setCleanModeListener(IDataCallback<CleanMode> callback) {
        cleanModeListener = callback;
    }

    @Override
    public void fetchCleanTime() {
        controller.sendDataToDevice(controller.getUsingDevice(), new byte[0]);
    }

    @Override
    public void setCleanTime(CleanTime time) {
        // Same layout as setCleanMode, with setting id 0x02 and the time value in byte 4.
        controller.sendDataToDevice(controller.getUsingDevice(), new byte[]{(byte) 0xff, AppUtil.getCmdIndex(), 0x02, 0x02, (byte) time.getValue(), (byte) 0xaa});
    }

    @Override
    public void setCleanTimeListener(IDataCallback<CleanTime> callback) {
        cleanTimeListener = callback;
    }
}
