/*
 * Drives BLE discovery for pairing. Getting the list LiveData starts a scan, and each batch of
 * scan results is turned into DeviceListItems carrying the device's icon. Connect and PID filter
 * calls pass through to DeviceScanModelImpl. Clearing the ViewModel stops the scan and then
 * releases the model.
 */
package com.selviro.elephantnose.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.data.DeviceListItem;
import com.selviro.elephantnose.model.DeviceScanModel;
import com.selviro.elephantnose.model.DeviceScanModelImpl;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanViewModel extends ViewModel {

    private final DeviceScanModel model;

    private MutableLiveData<List<DeviceListItem>> deviceListLiveData;

    public DeviceScanViewModel() {
        this.model = new DeviceScanModelImpl();
    }

    public MutableLiveData<List<DeviceListItem>> getDeviceListLiveData() {
        if (deviceListLiveData == null) {
            deviceListLiveData = new MutableLiveData<>();
        }
        // Every call starts a scan, not only the first one, so observers should fetch this
        // LiveData once.
        startScan();
        return deviceListLiveData;
    }

    private void startScan() {
        model.startBleScan(deviceInfos -> {
            List<DeviceListItem> list = new ArrayList<>();
            for (DeviceInfo deviceInfo : deviceInfos) {
                DeviceListItem deviceListItem = new DeviceListItem(deviceInfo);
                // Unlike the saved-device list, scan items take their image from the DeviceInfo
                // icon resource.
                deviceListItem.setProductImageResId(deviceInfo.getIconResId());
                list.add(deviceListItem);
            }
            deviceListLiveData.postValue(list);
        });
    }

    public void connectDevice(String connectMac, DeviceScanModel.IConnectCallBack connectCallBack) {
        model.connectDevice(connectMac, connectCallBack);
    }

    public void setPidFilter(int pid){
        model.setPidFilter(pid);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        model.stopBleScan();
        model.onClean();
    }
}
