/*
 * Declares the device-list contract: fetching the list with a change callback, connecting by MAC
 * with success or failure reporting, deleting a device, and onClean to release listeners.
 */
package com.selviro.elephantnose.model;

import com.selviro.elephantnose.data.DeviceInfo;

import java.util.List;

public interface DeviceListModel {
    void getDeviceInfoList(IDeviceListChangeCallback deviceListChangeCallback);

    void connectDevice(String mac, IConnectCallBack connectCallBack);

    void deleteDevice(String mac);

    void onClean();


    interface IDeviceListChangeCallback {
        void onResult(List<DeviceInfo> deviceInfoList);
    }

    interface IConnectCallBack {
        void onSuccess();

        void onFail();
    }
}
