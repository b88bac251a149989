/*
 * Backs the toothbrush screen with two models: a chip-specific DeviceModel for name, battery,
 * connection and rename, and a DeviceToothbrushModel for clean mode and clean duration. Each
 * LiveData getter creates its field on first use, hooks the model's callback or listener to
 * postValue, and then requests a fresh value, so calling a getter also refreshes it. The clean
 * mode and time setters write to the device and immediately fetch the value back, so observers see
 * what the device reports. onCleared releases both models.
 */
package com.selviro.elephantnose.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.selviro.elephantnose.constant.CleanMode;
import com.selviro.elephantnose.constant.CleanTime;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.DeviceModel;
import com.selviro.elephantnose.model.DeviceModelAirohaImpl;
import com.selviro.elephantnose.model.DeviceModelImpl;
import com.selviro.elephantnose.model.DeviceModelJLImpl;
import com.selviro.elephantnose.model.DeviceToothbrushModel;
import com.selviro.elephantnose.model.DeviceToothbrushModelJLImpl;

public class DeviceToothbrushViewModel extends ViewModel {
    private final String TAG = "DeviceToothbrushViewModel";

    private final DeviceModel model;
    private final DeviceToothbrushModel deviceToothbrushModel;

    private MutableLiveData<String> deviceNameLiveData;
    private MutableLiveData<Battery> batteryLiveData;
    private MutableLiveData<ConnectionState> connectionStateLiveData;
    private MutableLiveData<CleanMode> cleanModeLiveData;
    private MutableLiveData<CleanTime> cleanTimeLiveData;

    public DeviceToothbrushViewModel() {
        DeviceChip deviceChip = DeviceManager.getInstance().getCurrentDeviceChip();
        // Only the general model depends on the chip; every branch builds the same JL toothbrush
        // model.
        if (deviceChip == DeviceChip.QUALCOMM) {
            model = new DeviceModelImpl();
            deviceToothbrushModel = new DeviceToothbrushModelJLImpl();
        } else if (deviceChip == DeviceChip.AIROHA) {
            model = new DeviceModelAirohaImpl();
            deviceToothbrushModel = new DeviceToothbrushModelJLImpl();
        } else {
            // Chips other than QUALCOMM and AIROHA fall back to the JL device model.
            model = new DeviceModelJLImpl();
            deviceToothbrushModel = new DeviceToothbrushModelJLImpl();
        }
    }

    public MutableLiveData<String> getDeviceNameLiveData() {
        if (deviceNameLiveData == null) {
            deviceNameLiveData = new MutableLiveData<>();
        }
        // The name arrives through the callback passed here, and each getter call sends a new
        // request.
        model.getDeviceName(name -> {
            deviceNameLiveData.postValue(name);
        });
        return deviceNameLiveData;
    }

    public MutableLiveData<Battery> getBatteryLiveData() {
        if (batteryLiveData == null) {
            batteryLiveData = new MutableLiveData<>();
        }
        model.getBattery(battery -> {
            batteryLiveData.postValue(battery);
        });
        return batteryLiveData;
    }

    public MutableLiveData<ConnectionState> getConnectionStateLiveData(String mac) {
        if (connectionStateLiveData == null) {
            connectionStateLiveData = new MutableLiveData<>();
        }
        // The listener is registered for the given MAC before the current state is requested, so
        // the answer to getConnectionState can reach it.
        setConnectionListener(mac, state -> {
            connectionStateLiveData.postValue(state);
        });
        model.getConnectionState();
        return connectionStateLiveData;
    }

    public MutableLiveData<CleanMode> getCleanModeLiveData() {
        if (cleanModeLiveData == null) {
            cleanModeLiveData = new MutableLiveData<>();
        }
        // The listener is set before the fetch, so the fetched mode is delivered through this
        // LiveData.
        deviceToothbrushModel.setCleanModeListener(mode -> {
            cleanModeLiveData.postValue(mode);
        });
        fetchCleanMode();
        return cleanModeLiveData;
    }

    public MutableLiveData<CleanTime> getCleanTimeLiveData() {
        if (cleanTimeLiveData == null) {
            cleanTimeLiveData = new MutableLiveData<>();
        }
        deviceToothbrushModel.setCleanTimeListener(time -> {
            cleanTimeLiveData.postValue(time);
        });
        fetchCleanTime();
        return cleanTimeLiveData;
    }

    public void setDeviceName(String name, DeviceModel.IResultCallback resultCallback) {
        model.setDeviceName(name, resultCallback);
    }

    public void rebootForRename() {
        model.rebootForRename();
    }

    /**
     * Kept private so connection listeners are attached only through getConnectionStateLiveData.
     */
    private void setConnectionListener(String mac, DeviceModel.IStateListener<ConnectionState> connectionStateIStateListener) {
        model.setConnectionListener(mac, connectionStateIStateListener);
    }


    public DeviceInfo getDeviceInfo() {
        return DeviceManager.getInstance().getCurrentDeviceInfo();
    }

    public DeviceChip getDeviceChip() {
        return DeviceManager.getInstance().getCurrentDeviceChip();
    }

    public boolean isSupportEditName() {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        // With no known product, renaming is treated as unsupported.
        if (product == null) {
            return false;
        }
        return product.isSupportEditName();
    }

    public void fetchCleanMode() {
        deviceToothbrushModel.fetchCleanMode();
    }

    public void fetchCleanTime() {
        deviceToothbrushModel.fetchCleanTime();
    }

    public void setCleanMode(CleanMode mode) {
        // The fetch right after the write means the mode the LiveData shows comes from the device
        // rather than from the argument.
        deviceToothbrushModel.setCleanMode(mode);
        fetchCleanMode();
    }

    public void setCleanTime(CleanTime time) {
        deviceToothbrushModel.setCleanTime(time);
        // Follows the same write-then-read pattern as setCleanMode.
        fetchCleanTime();
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        model.onClean();
        // Both models are released, since the toothbrush model is separate from the general one.
        deviceToothbrushModel.onClean();
    }
}
