/*
 * Lists saved devices for the UI and forwards connect and delete requests to DeviceListModelImpl.
 * getDeviceList converts each DeviceInfo returned by the model into a DeviceListItem and posts the
 * whole list to the LiveData.
 */
package com.selviro.elephantnose.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selviro.ai.FeatureAi;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.data.DeviceListItem;
import com.selviro.elephantnose.model.DeviceListModel;
import com.selviro.elephantnose.model.DeviceListModelImpl;

import java.util.ArrayList;
import java.util.List;

public class DeviceListViewModel extends ViewModel {

    private final DeviceListModel model;

    private MutableLiveData<List<DeviceListItem>> deviceListLiveData;

    public DeviceListViewModel() {
        this.model = new DeviceListModelImpl();
    }

    public MutableLiveData<List<DeviceListItem>> getDeviceListLiveData() {
        if (deviceListLiveData == null) {
            deviceListLiveData = new MutableLiveData<>();
        }
        return deviceListLiveData;
    }


    public void getDeviceList() {
        // The callback posts to deviceListLiveData directly, so getDeviceListLiveData must have
        // been called first to create it.
        model.getDeviceInfoList(deviceInfos -> {
            List<DeviceListItem> list = new ArrayList<>();
            for (DeviceInfo deviceInfo : deviceInfos) {
                list.add(new DeviceListItem(deviceInfo));
            }
            // Each callback posts a complete new list, replacing the previous one rather than
            // appending to it.
            deviceListLiveData.postValue(list);
        });
    }

    public void connectDevice(String connectMac, DeviceListModel.IConnectCallBack connectCallBack) {
        model.connectDevice(connectMac, connectCallBack);
    }

    public void deleteDevice(String mac){
        model.deleteDevice(mac);
        // Deleting a device also drops the AI feature's auth info kept under the same MAC.
        FeatureAi.getInstance().clearAuthInfo(mac);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        model.onClean();
    }
}
