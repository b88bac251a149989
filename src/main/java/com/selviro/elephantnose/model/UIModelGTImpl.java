/*
 * Key bindings for a second device family, handled through the GtCommManager singleton as a table
 * of eight key slots. keyIndex maps a side and action to a slot; setUI writes one slot's function
 * code, and dealUIInfo reads all eight slots into a UIInfo for the listener. setUIInfoListener
 * starts observing gtComm's key settings, onClean stops it, and getUIInfo asks gtComm to request
 * the settings from the device. resetUI replays the current product's reset list through setUI.
 */
package com.selviro.elephantnose.model;

import androidx.lifecycle.Observer;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UIInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.KeySettingsData;
import com.selviro.elephantnose.gtcmd.gtcomm.GTUiFunction;
import com.selviro.elephantnose.gtcmd.gtcomm.GtCommManager;
import com.selviro.elephantnose.gtcmd.gtcomm.GtKeySettings;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.LogUtil;

import java.util.List;

public class UIModelGTImpl implements UIModel {
    public static final String TAG = "UIModelBTImpl";
    /**
     * Taken once when the object is built, so every method here uses that same manager.
     */
    private final GtCommManager gtComm = GtCommManager.getInstance();
    private IDataListener<UIInfo> uiInfoListener;

    /**
     * Held in a field because each evaluation of this::dealUIInfo creates a new object; onClean
     * must pass removeObserver the same instance that was registered.
     */
    private final Observer<GtKeySettings> keySettingsObserver = this::dealUIInfo;

    @Override
    public void onClean() {
        gtComm.getKeySettings().removeObserver(keySettingsObserver);
    }

    @Override
    public void getUIInfo() {
        gtComm.requestKeySettings();
    }

    @Override
    public void setUIInfoListener(IDataListener<UIInfo> uiInfoListener) {
        this.uiInfoListener = uiInfoListener;
        // Must run on the main thread like any observeForever call; the observer stays until
        // onClean.
        gtComm.getKeySettings().observeForever(keySettingsObserver);
    }

    @Override
    public void setUI(DeviceSide deviceSide, UiAction uiAction, UiFunction uiFunction, SwitchState switchState) {
        int index = keyIndex(deviceSide, uiAction);
        // An unmapped side or action is logged and nothing is sent.
        if (index < 0) {
            LogUtil.debug(TAG, "setUI 不支持的按键 side=" + deviceSide + " action=" + uiAction);
            return;
        }
        GTUiFunction f = GTUiFunction.valueOf(uiFunction);
        // The function code is narrowed to a byte and no callback is given, so the write's outcome
        // is not reported here.
        gtComm.setKeyFunction(index, (byte) f.getValue(), null);
    }

    @Override
    public void resetUI(DeviceSide deviceSide) {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) return;

        List<UiAction> uiActions = product.getUiActions();
        List<UiFunction> uiFunctions = product.getUiFunction();
        List<KeySettingsData> resetUi = product.getResetUi();
        // Only entries for this side whose action and function the product supports are sent, each
        // as a separate setUI.
        for (KeySettingsData keySettings : resetUi) {
            if (keySettings.getDeviceSide() == deviceSide
                    && uiActions.contains(keySettings.getUiAction())
                    && uiFunctions.contains(keySettings.getUiFunction())) {
                setUI(deviceSide, keySettings.getUiAction(), keySettings.getUiFunction(), SwitchState.ON);
            }
        }
    }

    /** Maps a side and action to the device key slot (0-3 left, 4-7 right), or -1 if unsupported. */
    private int keyIndex(DeviceSide deviceSide, UiAction uiAction) {
        // Remains -1 for any other side or an action without a case; for example RIGHT with
        // TRIPLE_HIT gives 6.
        int index = -1;
        if (deviceSide == DeviceSide.LEFT) {
            switch (uiAction) {
                case CLICK:
                    index = 0;
                    break;
                case DOUBLE_CLICK:
                    index = 1;
                    break;
                case TRIPLE_HIT:
                    index = 2;
                    break;
                case LONG_PRESS:
                    index = 3;
                    break;
            }
        } else if (deviceSide == DeviceSide.RIGHT) {
            switch (uiAction) {
                case CLICK:
                    index = 4;
                    break;
                case DOUBLE_CLICK:
                    index = 5;
                    break;
                case TRIPLE_HIT:
                    index = 6;
                    break;
                case LONG_PRESS:
                    index = 7;
                    break;
            }
        }

        return index;
    }

    private void dealUIInfo(GtKeySettings keySetInfo) {
        if (keySetInfo == null) return;
        Product product = DeviceManager.getInstance().getCurrentProduct();
        // Without a current product the update is dropped.
        if (product == null) return;

        LogUtil.debug(TAG, "dealUIInfo " + keySetInfo);
        UIInfo uiInfo = new UIInfo();
        uiInfo.setUiActionList(product.getUiActions());
        uiInfo.setUiFunctionList(product.getUiFunction());
        // Slots are read in the same layout keyIndex writes, so setUI(LEFT, LONG_PRESS, ...) lands
        // in slot 3 and returns here as the left long-click function; all eight fields are always
        // filled.
        uiInfo.setLeftOneClickFunction(GTUiFunction.valueOf(keySetInfo.getFunction(0)).getUiFunction());
        uiInfo.setLeftTwoClickFunction(GTUiFunction.valueOf(keySetInfo.getFunction(1)).getUiFunction());
        uiInfo.setLeftThreeClickFunction(GTUiFunction.valueOf(keySetInfo.getFunction(2)).getUiFunction());
        uiInfo.setLeftLongClickFunction(GTUiFunction.valueOf(keySetInfo.getFunction(3)).getUiFunction());
        uiInfo.setRightOneClickFunction(GTUiFunction.valueOf(keySetInfo.getFunction(4)).getUiFunction());
        uiInfo.setRightTwoClickFunction(GTUiFunction.valueOf(keySetInfo.getFunction(5)).getUiFunction());
        uiInfo.setRightThreeClickFunction(GTUiFunction.valueOf(keySetInfo.getFunction(6)).getUiFunction());
        uiInfo.setRightLongClickFunction(GTUiFunction.valueOf(keySetInfo.getFunction(7)).getUiFunction());

        if (uiInfoListener != null) uiInfoListener.onResult(uiInfo);

    }
}
