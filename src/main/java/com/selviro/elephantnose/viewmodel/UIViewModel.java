/*
 * Links the device's button and UI mapping to the UI: it picks a UIModel for the current chip,
 * exposes the mapping as LiveData and forwards set and reset requests. The first getUiInfoLiveData
 * call both registers the model listener and fetches the current mapping.
 */
package com.selviro.elephantnose.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UIInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.UIModel;
import com.selviro.elephantnose.model.UIModelAirohaImpl;
import com.selviro.elephantnose.model.UIModelBTImpl;
import com.selviro.elephantnose.model.UIModelGTImpl;
import com.selviro.elephantnose.model.UIModelImpl;
import com.selviro.elephantnose.model.UIModelJLImpl;

public class UIViewModel extends ViewModel {

    private MutableLiveData<UIInfo> uiInfoLiveData;

    private final UIModel model;

    /**
     * The chip is read once; a null or unlisted chip falls to the last branch.
     */
    public UIViewModel() {

        DeviceChip currentDeviceChip = DeviceManager.getInstance().getCurrentDeviceChip();
        if (currentDeviceChip == DeviceChip.QUALCOMM) {
            model = new UIModelImpl();
        } else if (currentDeviceChip == DeviceChip.AIROHA) {
            model = new UIModelAirohaImpl();
        } else if (currentDeviceChip == DeviceChip.BLUETRUM_5656C3 || currentDeviceChip == DeviceChip.BLUETRUM) {
            model = new UIModelBTImpl();
        } else if (currentDeviceChip == DeviceChip.GT_BLE) {
            model = new UIModelGTImpl();
        } else {
            model = new UIModelJLImpl();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        model.onClean();
    }

    /**
     * Only the first call wires the listener and triggers a fetch; later calls return the same
     * LiveData without requesting again, so use getUIInfo to refresh.
     */
    public MutableLiveData<UIInfo> getUiInfoLiveData() {

        if (uiInfoLiveData == null) {
            uiInfoLiveData = new MutableLiveData<>();
            // The listener must be in place before getUIInfo runs, so that the reply is posted
            // into this LiveData.
            model.setUIInfoListener((uiInfo) -> uiInfoLiveData.postValue(uiInfo));

            getUIInfo();
        }

        return uiInfoLiveData;
    }

    public void getUIInfo() {
        model.getUIInfo();
    }

    /**
     * Forwards the four values unchanged and returns nothing, so the updated mapping is seen only
     * through the UI info listener.
     */
    public void setUI(DeviceSide deviceSide, UiAction action, UiFunction function, SwitchState switchState) {
        model.setUI(deviceSide, action, function, switchState);
    }

    public void resetUI(DeviceSide deviceSide) {
        model.resetUI(deviceSide);
    }
}
