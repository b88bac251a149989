/*
 * Declares the scan contract: start and stop a BLE scan whose callback receives the whole current
 * device list, connect by MAC with a success or failure callback, set a PID filter, and clean up.
 */
package com.selviro.elephantnose.model;

import com.selviro.elephantnose.data.DeviceInfo;

import java.util.List;

public interface DeviceScanModel {
    void startBleScan(IDeviceListChangeCallback iDeviceListChangeCallback);

    void stopBleScan();

    void connectDevice(String mac, IConnectCallBack iConnectCallBack);

    void onClean();

    void setPidFilter(int pid);

    interface IDeviceListChangeCallback {
        void onDeviceListChange(List<DeviceInfo> deviceInfoList);
    }

    interface IConnectCallBack {
        void onSuccess();
        void onFail();
    }
}
