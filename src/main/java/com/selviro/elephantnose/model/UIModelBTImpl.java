/*
 * Key bindings for one device family, read and written through the comm manager held by
 * DeviceManager. setUIInfoListener stores the listener and starts observing the comm manager's
 * key-settings data, and onClean removes that observer. Each change goes to dealUIInfo, which
 * turns numbered slot/value pairs into a UIInfo for the listener. getUIInfo sends a device-info
 * request asking for key settings. setUI maps a side and action to a BTUiAction code and sends a
 * KeyRequest, and resetUI replays the current product's reset list through setUI.
 */
package com.selviro.elephantnose.model;

import androidx.lifecycle.Observer;

import com.bluetrum.devicemanager.DefaultDeviceCommManager;
import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.cmd.Request;
import com.bluetrum.devicemanager.cmd.request.DeviceInfoRequest;
import com.bluetrum.devicemanager.cmd.request.KeyRequest;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UIInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.BTUiAction;
import com.selviro.elephantnose.data.BTUiFunction;
import com.selviro.elephantnose.data.KeySettingsData;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.LogUtil;

import java.util.List;
import java.util.Map;

public class UIModelBTImpl implements UIModel {
    public static final String TAG = "UIModelBTImpl";
    /**
     * Set by setUIInfoListener; while null, dealUIInfo still builds a UIInfo but hands it to no
     * one.
     */
    private IDataListener<UIInfo> uiInfoListener;

    /**
     * Kept in a final field so the exact instance passed to observeForever can later be passed to
     * removeObserver in onClean.
     */
    private final Observer<Map<Integer, Integer>> keySettingsObserver = new Observer<Map<Integer, Integer>>() {
        @Override
        public void onChanged(Map<Integer, Integer> keySettings) {
            dealUIInfo(keySettings);
        }
    };

    @Override
    public void onClean() {
        DefaultDeviceCommManager deviceCommManager = DeviceManager.getInstance().getDeviceCommManager();
        // With no comm manager nothing is removed, so an observer registered on an earlier manager
        // stays attached to it.
        if (deviceCommManager == null) return;

        deviceCommManager.getDeviceKeySettings().removeObserver(keySettingsObserver);

    }

    @Override
    public void getUIInfo() {
        DeviceCommManager deviceCommManager = DeviceManager.getInstance().getDeviceCommManager();
        if (deviceCommManager == null) return;

        // No callback is passed, so this method reports nothing itself; the listener is only
        // called when the key-settings data changes.
        deviceCommManager.sendRequest(DeviceInfoRequest.simpleInfoRequest().requireKeySettings());
    }


    @Override
    public void setUIInfoListener(IDataListener<UIInfo> uiInfoListener) {
        // The listener is stored before the manager check, but without a manager no observer is
        // registered and the listener receives nothing until this is called again.
        this.uiInfoListener = uiInfoListener;

        DefaultDeviceCommManager deviceCommManager = DeviceManager.getInstance().getDeviceCommManager();
        if (deviceCommManager == null) return;

        // observeForever ignores lifecycle, so the observer stays until onClean; LiveData requires
        // this call on the main thread, and re-adding the same observer does not register it
        // twice.
        deviceCommManager.getDeviceKeySettings().observeForever(keySettingsObserver);

    }

    @Override
    public void setUI(DeviceSide deviceSide, UiAction uiAction, UiFunction uiFunction, SwitchState switchState) {
        DefaultDeviceCommManager deviceCommManager = DeviceManager.getInstance().getDeviceCommManager();
        if (deviceCommManager == null) return;

        // NONE remains when the side is neither LEFT nor RIGHT or the action has no case below,
        // and the request is still sent with NONE's value.
        BTUiAction btUiAction = BTUiAction.NONE;
        if (deviceSide == DeviceSide.LEFT) {
            switch (uiAction) {
                case CLICK:
                    btUiAction = BTUiAction.LEFT_CLICK;
                    break;
                case DOUBLE_CLICK:
                    btUiAction = BTUiAction.LEFT_DOUBLE_CLICK;
                    break;
                case TRIPLE_HIT:
                    btUiAction = BTUiAction.LEFT_TRIPLE_HIT;
                    break;
                case LONG_PRESS:
                    btUiAction = BTUiAction.LEFT_LONG_PRESS;
                    break;
            }
        } else if (deviceSide == DeviceSide.RIGHT) {
            switch (uiAction) {
                case CLICK:
                    btUiAction = BTUiAction.RIGHT_CLICK;
                    break;
                case DOUBLE_CLICK:
                    btUiAction = BTUiAction.RIGHT_DOUBLE_CLICK;
                    break;
                case TRIPLE_HIT:
                    btUiAction = BTUiAction.RIGHT_TRIPLE_HIT;
                    break;
                case LONG_PRESS:
                    btUiAction = BTUiAction.RIGHT_LONG_PRESS;
                    break;
            }
        }

        BTUiFunction btUiFunction = BTUiFunction.valueOf(uiFunction);

        // Both codes are narrowed to a byte, and the callbacks are empty, so completion or timeout
        // of the write is not reported to the listener.
        deviceCommManager.sendRequest(new KeyRequest((byte) btUiAction.getValue(), (byte) btUiFunction.getValue()), new DeviceCommManager.RequestCallback() {
            @Override
            public void onComplete(Request request, Object result) {
            }

            @Override
            public void onTimeout(Request request) {
            }
        });
    }

    @Override
    public void resetUI(DeviceSide deviceSide) {
        // With no current product nothing is sent; otherwise each reset entry for this side whose
        // action and function the product supports becomes its own setUI call.
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product != null) {
            List<UiAction> uiActions = product.getUiActions();
            List<UiFunction> uiFunctions = product.getUiFunction();
            List<KeySettingsData> resetUi = product.getResetUi();
            for (KeySettingsData keySettings : resetUi) {
                if (keySettings.getDeviceSide() == deviceSide && uiActions.contains(keySettings.getUiAction()) && uiFunctions.contains(keySettings.getUiFunction())) {
                    setUI(deviceSide, keySettings.getUiAction(), keySettings.getUiFunction(), SwitchState.ON);
                }
            }
        }
    }

    private void dealUIInfo(Map<Integer, Integer> keySetInfo) {
        // A null or empty map publishes nothing.
        if (keySetInfo == null || keySetInfo.size() == 0) return;

        LogUtil.debug(TAG, "dealUIInfo " + keySetInfo);

        UIInfo uiInfo = new UIInfo();

        // The product supplies the action and function lists the UI offers; without a product
        // nothing is published.
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product != null) {
            uiInfo.setUiActionList(product.getUiActions());
            uiInfo.setUiFunctionList(product.getUiFunction());
        } else return;


        for (Integer key : keySetInfo.keySet()) {
            Integer value = keySetInfo.get(key);
            // return, not continue: a null key or value drops the whole update, including slots
            // already filled, and the listener is not called.
            if (key == null || value == null) return;

            // Odd keys are left and even keys right: 1/2 click, 3/4 double click, 5/6 triple, 7/8
            // long press. For example {3: v} sets the left two-click function from
            // BTUiFunction.valueOf(v); other keys are ignored, and slots missing from the map keep
            // UIInfo's defaults.
            switch (key) {
                case 1:
                    uiInfo.setLeftOneClickFunction(BTUiFunction.valueOf(value.intValue()).getUiFunction());
                    break;
                case 2:
                    uiInfo.setRightOneClickFunction(BTUiFunction.valueOf(value.intValue()).getUiFunction());
                    break;
                case 3:
                    uiInfo.setLeftTwoClickFunction(BTUiFunction.valueOf(value.intValue()).getUiFunction());
                    break;
                case 4:
                    uiInfo.setRightTwoClickFunction(BTUiFunction.valueOf(value.intValue()).getUiFunction());
                    break;
                case 5:
                    uiInfo.setLeftThreeClickFunction(BTUiFunction.valueOf(value.intValue()).getUiFunction());
                    break;
                case 6:
                    uiInfo.setRightThreeClickFunction(BTUiFunction.valueOf(value.intValue()).getUiFunction());
                    break;
                case 7:
                    uiInfo.setLeftLongClickFunction(BTUiFunction.valueOf(value.intValue()).getUiFunction());
                    break;
                case 8:
                    uiInfo.setRightLongClickFunction(BTUiFunction.valueOf(value.intValue()).getUiFunction());
                    break;
            }

        }

        if (uiInfoListener != null) {
            uiInfoListener.onResult(uiInfo);
        }

    }
}
