/*
 * Exposes active noise control for the current device to the UI. The constructor picks a
 * chip-specific DeviceAncModel, getAncModeLiveData wires that model's mode listener to LiveData,
 * and getAncMode, getSupportAncMode and setAncMode delegate to the model. Mode reports arrive
 * through the listener rather than as return values, so the LiveData must be obtained before
 * getAncMode for a result to reach observers.
 */
package com.selviro.elephantnose.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selviro.elephantnose.constant.AncMode;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.DeviceAncModel;
import com.selviro.elephantnose.model.DeviceAncModelAirohaImpl;
import com.selviro.elephantnose.model.DeviceAncModelImpl;
import com.selviro.elephantnose.model.DeviceAncModelJLImpl;

public class AncViewModel extends ViewModel {
    private static final String TAG = "AncViewModel";

    private final DeviceAncModel model;

    private MutableLiveData<AncMode> ancModeLiveData;

    @Override
    protected void onCleared() {
        super.onCleared();
        model.onClean();
    }

    public AncViewModel() {
        // The chip is read once and model is final, so a later device switch needs a new
        // ViewModel; any chip other than QUALCOMM or AIROHA gets the JL model.
        DeviceChip deviceChip = DeviceManager.getInstance().getCurrentDeviceChip();
        if (deviceChip == DeviceChip.QUALCOMM) {
            model = new DeviceAncModelImpl();
        } else if (deviceChip == DeviceChip.AIROHA) {
            model = new DeviceAncModelAirohaImpl();
        } else {
            model = new DeviceAncModelJLImpl();
        }
    }

    public MutableLiveData<AncMode> getAncModeLiveData() {
        if (ancModeLiveData == null) {
            ancModeLiveData = new MutableLiveData<>();
            model.setAncModeListener(mode -> {
                ancModeLiveData.postValue(mode);
            });
        }
        return ancModeLiveData;
    }

    public void getAncMode() {
        model.getCurrentAncMode();
    }

    public AncMode[] getSupportAncMode() {
        return model.getSupportAncMode();
    }

    public void setAncMode(AncMode mode) {
        model.setAncMode(mode);
    }
}
