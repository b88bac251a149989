/*
 * Immutable triple built from the GAIA client's DeviceSide, UiAction and UiFunction types. All
 * three values are set once in the constructor and are only read after that.
 */
package com.selviro.elephantnose.data;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;

/**
 * One key assignment: on this side, this gesture does this function.
 */
public class KeySettingsData {
    private final DeviceSide deviceSide;
    private final UiAction uiAction;
    private final UiFunction uiFunction;

    /**
     * Stores the arguments without any null check.
     */
    public KeySettingsData(DeviceSide deviceSide, UiAction uiAction, UiFunction uiFunction) {
        this.deviceSide = deviceSide;
        this.uiAction = uiAction;
        this.uiFunction = uiFunction;
    }

    public DeviceSide getDeviceSide() {
        return deviceSide;
    }

    public UiAction getUiAction() {
        return uiAction;
    }

    public UiFunction getUiFunction() {
        return uiFunction;
    }
}
