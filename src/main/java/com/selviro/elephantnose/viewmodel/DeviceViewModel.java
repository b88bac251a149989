/*
 * Backs the main device screen: it picks a DeviceModel for the current chip and exposes name,
 * battery, connection, EQ and voice wake-up state as LiveData. It also passes through commands for
 * presets, user EQ gains, renaming, battery polling and OTA checks. Product capabilities such as
 * battery layout, renaming and AI support come from DeviceManager's current product, with fixed
 * defaults when there is none. Most LiveData getters both hook a callback to postValue and trigger
 * a request, so calling them refreshes data. isTwsConnected reads the cached battery value to
 * decide whether both earbuds report.
 */
package com.selviro.elephantnose.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lzx.starrysky.SongInfo;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.selviro.elephantnose.constant.BatteryType;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.data.EqInfo;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.DeviceModel;
import com.selviro.elephantnose.model.DeviceModelAirohaImpl;
import com.selviro.elephantnose.model.DeviceModelBT5656Impl;
import com.selviro.elephantnose.model.DeviceModelBTImpl;
import com.selviro.elephantnose.model.DeviceModelGTImpl;
import com.selviro.elephantnose.model.DeviceModelImpl;
import com.selviro.elephantnose.model.DeviceModelJLImpl;
import com.selviro.lib.util.LogUtil;

public class DeviceViewModel extends ViewModel {
    private final String TAG = "DeviceViewModel";
    private final DeviceModel model;

    private MutableLiveData<String> deviceNameLiveData;
    private MutableLiveData<Battery> batteryLiveData;
    private MutableLiveData<ConnectionState> connectionStateLiveData;
    private MutableLiveData<Boolean> isPlayingLiveData;
    private MutableLiveData<EqInfo> eqInfoLiveData;
    private MutableLiveData<SwitchState> voiceWakeUpLiveData;
    private MutableLiveData<SongInfo> songInfoLiveData;
    private MutableLiveData<String> playedTimeLiveData;
    private MutableLiveData<String> remainingTimeLiveData;
    private MutableLiveData<Integer> playProgressLiveData;

    public DeviceViewModel() {
        DeviceChip deviceChip = DeviceManager.getInstance().getCurrentDeviceChip();
        // Chip checks run in order: BLUETRUM_5656C3 gets its own model, plain BLUETRUM and
        // BLUETRUM_BLE share one, and any chip not listed falls back to JL.
        if (deviceChip == DeviceChip.QUALCOMM) {
            model = new DeviceModelImpl();
        } else if (deviceChip == DeviceChip.AIROHA) {
            model = new DeviceModelAirohaImpl();
        } else if (deviceChip == DeviceChip.BLUETRUM_5656C3) {
            model = new DeviceModelBT5656Impl();
        } else if (deviceChip == DeviceChip.BLUETRUM || deviceChip == DeviceChip.BLUETRUM_BLE) {
            model = new DeviceModelBTImpl();
        } else if (deviceChip == DeviceChip.GT_BLE) {
            model = new DeviceModelGTImpl();
        } else {
            model = new DeviceModelJLImpl();
        }
    }

    public MutableLiveData<String> getDeviceNameLiveData() {
        if (deviceNameLiveData == null) {
            deviceNameLiveData = new MutableLiveData<>();
        }
        // The method reference posts each delivered name, and each getter call sends a new name
        // request.
        model.getDeviceName(deviceNameLiveData::postValue);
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

    public MutableLiveData<EqInfo> getEqInfoLiveData() {
        if (eqInfoLiveData == null) {
            eqInfoLiveData = new MutableLiveData<>();
        }
        // The listener receives two values but forwards only the EqInfo; getMusicProcessingInfo
        // then requests current EQ data so that it arrives here.
        model.setEqInfoListener((info, eqInfo) -> {
            eqInfoLiveData.postValue(eqInfo);
        });
        getMusicProcessingInfo();
        return eqInfoLiveData;
    }

    public MutableLiveData<ConnectionState> getConnectionStateLiveData(String mac) {
        if (connectionStateLiveData == null) {
            connectionStateLiveData = new MutableLiveData<>();
        }
        setConnectionListener(mac, state -> {
            connectionStateLiveData.postValue(state);
        });
        // The listener is set for this MAC before the state is requested, so the reply has a
        // listener to reach.
        model.getConnectionState();
        return connectionStateLiveData;
    }

    public MutableLiveData<SwitchState> getVoiceWakeUpLiveData() {
        if (voiceWakeUpLiveData == null) {
            voiceWakeUpLiveData = new MutableLiveData<>();
        }
        // Unlike the other getters, this one only registers the report listener and sends no
        // separate request here.
        model.setVoiceWakeUpReport(switchState -> {
            voiceWakeUpLiveData.postValue(switchState);
        });
        return voiceWakeUpLiveData;
    }

    public void getMusicProcessingInfo() {
        model.getMusicProcessingInfo();
    }

    public void selectPreset(PreSet preSet) {
        LogUtil.info(TAG, "selectPreset = " + preSet);
        model.selectPreset(preSet);
    }

    public void setDeviceName(String name, DeviceModel.IResultCallback resultCallback) {
        model.setDeviceName(name, resultCallback);
    }

    public void rebootForRename() {
        model.rebootForRename();
    }

    private void setConnectionListener(String mac, DeviceModel.IStateListener<ConnectionState> connectionStateIStateListener) {
        model.setConnectionListener(mac, connectionStateIStateListener);
    }

    public void setUserPreset(double[] gains) {
        model.setUserEqSet(gains);
    }


    public DeviceInfo getDeviceInfo() {
        return DeviceManager.getInstance().getCurrentDeviceInfo();
    }

    public DeviceChip getDeviceChip() {
        return DeviceManager.getInstance().getCurrentDeviceChip();
    }

    public BatteryType getBatteryType() {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) {
            // With no current product the layout defaults to DOUBLE, which isTwsConnected treats
            // as needing both sides.
            return BatteryType.DOUBLE;
        }
        return product.getBatteryType();
    }

    public boolean isSupportEditName() {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) {
            return false;
        }
        return product.isSupportEditName();
    }
    public boolean isSupportAi() {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) {
            return false;
        }
        return product.isSupportAi();
    }

    public boolean isSupportAiClaw() {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) {
            return false;
        }
        return product.isSupportAiClaw();
    }

    public void pollBattery() {
        model.pollBattery();
    }

    public void stopPollBattery() {
        model.stopPollBattery();
    }


    public void fetchOtaInfo() {
        model.fetchOtaInfo();
    }

    public boolean isNeedUpgrade() {
        return model.isNeedUpgrade();
    }

    public boolean isTwsConnected() {
        // Example: with a DOUBLE battery type, left 80 and right 0 returns false, while left 80
        // and right 75 returns true; a type other than DOUBLE or ALL returns true without reading
        // the battery.
        BatteryType batteryType = getBatteryType();
        if (batteryType == BatteryType.DOUBLE || batteryType == BatteryType.ALL) {
            // getBatteryLiveData also sends a fresh battery request, but getValue returns only
            // what was already posted; postValue delivers later on the main thread, so the value
            // may be null or older.
            Battery battery = getBatteryLiveData().getValue();
            if (battery == null) {
                return false;
            }
            // A side reporting 0 counts as not connected.
            return battery.getLeft() != 0 && battery.getRight() != 0;
        }
        return true;
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        model.onClean();
    }
}
