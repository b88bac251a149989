/*
 * Defines how the app reads and changes which function each earbud gesture triggers. Results
 * arrive asynchronously through a single listener rather than as return values.
 */
package com.selviro.elephantnose.model;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UIInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;

public interface UIModel {

    interface IDataListener<T> {
        void onResult(T t);
    }

    /**
     * Returns nothing itself; the mapping is delivered later to the listener set through
     * setUIInfoListener.
     */
    void getUIInfo();

    void setUIInfoListener(IDataListener<UIInfo> listener);

    void setUI(DeviceSide deviceSide, UiAction uiAction, UiFunction uiFunction, SwitchState switchState);

    void resetUI(DeviceSide deviceSide);

    void onClean();
}
