/*
 * Backs the device-finding screen by combining three sources: the chip-specific DeviceFindModel,
 * which reports find state and rings each earbud; LocationManager, which streams the phone's
 * position and heading; and the current device's stored location from DeviceManager. Results reach
 * the UI through three LiveData fields that are created lazily. The location listener posts only
 * to fields that already exist, so getUserLocationLiveData and getDirectLiveData should be called
 * before startLocation. onCleared releases the model and detaches from location updates.
 */
package com.selviro.elephantnose.viewmodel;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.baidu.location.BDLocation;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.manager.LocationManager;
import com.selviro.elephantnose.model.DeviceFindModel;
import com.selviro.elephantnose.model.DeviceFindModelAirohaImpl;
import com.selviro.elephantnose.model.DeviceFindModelGTImpl;
import com.selviro.elephantnose.model.DeviceFindModelImpl;
import com.selviro.elephantnose.model.DeviceFindModelJLImpl;
import com.selviro.lib.util.DateUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.StringUtil;

public class DeviceFindViewModel extends ViewModel {
    private static final String TAG = "DeviceFindViewModel";
    private final DeviceFindModel model;

    private MutableLiveData<DeviceFindInfo> deviceFindInfoLiveData;
    private MutableLiveData<Pair<Double, Double>> userLocationLiveData;
    private MutableLiveData<Float> directLiveData;

    public DeviceFindViewModel() {
        DeviceChip deviceChip = DeviceManager.getInstance().getCurrentDeviceChip();
        // The chip is checked once at construction; GT_BLE has its own find model here, and any
        // unmatched chip falls back to JL.
        if (deviceChip == DeviceChip.QUALCOMM) {
            model = new DeviceFindModelImpl();
        } else if (deviceChip == DeviceChip.AIROHA) {
            model = new DeviceFindModelAirohaImpl();
        } else if (deviceChip == DeviceChip.GT_BLE) {
            model = new DeviceFindModelGTImpl();
        } else {
            model = new DeviceFindModelJLImpl();
        }
    }

    public MutableLiveData<DeviceFindInfo> getDeviceFindInfoLiveData() {
        if (deviceFindInfoLiveData == null) {
            deviceFindInfoLiveData = new MutableLiveData<>();
        }
        // Each call registers the listener again and asks the model for current info, so repeated
        // calls also act as a refresh.
        model.setDeviceFindInfoListener(deviceFindInfo -> {
            deviceFindInfoLiveData.postValue(deviceFindInfo);
        });
        model.getDeviceFindInfo();
        return deviceFindInfoLiveData;
    }

    public MutableLiveData<Pair<Double, Double>> getUserLocationLiveData() {
        if (userLocationLiveData == null) {
            userLocationLiveData = new MutableLiveData<>();
        }
        return userLocationLiveData;
    }

    public MutableLiveData<Float> getDirectLiveData() {
        if (directLiveData == null) {
            directLiveData = new MutableLiveData<>();
        }
        return directLiveData;
    }

    /**
     * A single instance is shared by startLocation and stopLocation, so the listener that was
     * registered is the same one that is removed.
     */
    private final LocationManager.ILocationListener locationListener = new LocationManager.ILocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (userLocationLiveData != null) {
                // Posts latitude first and longitude second, the same order getDeviceLocation
                // uses.
                userLocationLiveData.postValue(new Pair<>(location.getLatitude(), location.getLongitude()));
            }
        }

        @Override
        public void onDirectChange(float direct) {
            super.onDirectChange(direct);
            LogUtil.info(TAG, "onDirectChange = " + direct);
            if (directLiveData != null) {
                directLiveData.postValue(direct);
            }
        }
    };

    public void startLocation() {
        LocationManager.getInstance().startLocation(locationListener);
    }

    public void stopLocation() {
        LocationManager.getInstance().removeLocationListener(locationListener);
        LocationManager.getInstance().stopLocation();
    }

    public Pair<Double, Double> getDeviceLocation() {
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDeviceInfo();
        if (deviceInfo == null) {
            return null;
        }
        String lat = deviceInfo.getLatitude();
        String lon = deviceInfo.getLongitude();
        // If either coordinate is missing, the method returns null instead of a half-filled pair;
        // a non-numeric string would make parseDouble throw NumberFormatException.
        if (StringUtil.isNullOrEmpty(lon) || StringUtil.isNullOrEmpty(lat)) {
            return null;
        }
        double latitude = Double.parseDouble(lat);
        double longitude = Double.parseDouble(deviceInfo.getLongitude());
        return new Pair<>(latitude, longitude);
    }

    public String getDeviceLocationText() {
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDeviceInfo();
        if (deviceInfo == null) {
            return "";
        }
        return deviceInfo.getLocation();
    }

    public String getDeviceLastRecordTime() {
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDeviceInfo();
        if (deviceInfo == null) {
            return "";
        }
        // Formats the stored last record time through DateUtil; an unknown device gives an empty
        // string, like getDeviceLocationText.
        return DateUtil.convertAbsoluteTime(deviceInfo.getLastRecordTime());
    }

    public void setDeviceFindRing(DeviceFindState state) {
        // The left side is sent first and its callbacks do nothing, so the info refresh depends
        // only on how the right side answers.
        model.setDeviceFindRing(DeviceSide.LEFT, state, new DeviceFindModel.IResultCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }
        });
        // Refresh the find info once the right side has answered
        model.setDeviceFindRing(DeviceSide.RIGHT, state, new DeviceFindModel.IResultCallback() {
            @Override
            public void onSuccess() {
                model.getDeviceFindInfo();
            }

            @Override
            public void onFail() {
                // Failure also triggers a refresh, so the UI re-reads the find state whichever way
                // the command ended.
                model.getDeviceFindInfo();
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        model.onClean();
        // Location is stopped after the model is released; stopLocation removes this listener
        // before stopping the manager.
        stopLocation();
    }
}
