/*
 * Reads and writes earbud gesture-to-function assignments through the Airoha SDK's device control.
 * A read, a single setUI, or a resetUI each end in dealGestureInfo. It turns the device's list of
 * gesture settings into fields of one shared UIInfo, swaps DEFAULT functions for a fixed fallback
 * per gesture, and hands the result to the listener. Writes are confirmed through the SDK's
 * onChanged callback, so the listener sees the device's reported state, not the requested one.
 */
package com.selviro.elephantnose.model;

import com.airoha.sdk.AirohaSDK;
import com.airoha.sdk.api.control.AirohaDeviceListener;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaGestureMsg;
import com.airoha.sdk.api.message.AirohaGestureSettings;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UIInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.AirohaUiAction;
import com.selviro.elephantnose.data.AirohaUiFunction;
import com.selviro.elephantnose.data.KeySettingsData;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.GsonUtil;
import com.selviro.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UIModelAirohaImpl implements UIModel {

    private static final String TAG = "UIModelAirohaImpl";
    /**
     * A single listener; a later call replaces it, and while it is null decoded results are
     * dropped.
     */
    private IDataListener<UIInfo> uiInfoListener;
    /**
     * One instance is reused and mutated on every reply, so gestures missing from a reply keep
     * their earlier values, and the listener receives the same object each time.
     */
    private final UIInfo uiInfo = new UIInfo();

    @Override
    public void getUIInfo() {
        AirohaSDK.getInst().getAirohaDeviceControl().getGestureStatus((short) 0xFF, new AirohaDeviceListener() {
            @Override
            public void onRead(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {
                // Failed reads are ignored and the listener is not called.
                if (airohaStatusCode == AirohaStatusCode.STATUS_SUCCESS) {
                    AirohaGestureMsg airohaGestureMsg = (AirohaGestureMsg) airohaBaseMsg;
                    LogUtil.info(TAG, "getGestureStatus " + GsonUtil.toJson(airohaGestureMsg));
                    dealGestureInfo(airohaGestureMsg);
                }
            }

            @Override
            public void onChanged(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {

            }
        });
    }

    /**
     * 处理手势信息
     * @param airohaGestureMsg 手势信息
     */
    private void dealGestureInfo(AirohaGestureMsg airohaGestureMsg) {
        List<AirohaGestureSettings> msgContent = airohaGestureMsg.getMsgContent();
        // Without a current product the reply is discarded before the listener is reached.
        Product currentProduct = DeviceManager.getInstance().getCurrentProduct();
        if (currentProduct == null) {
            return;
        }
        // The supported action and function lists are refreshed from the current product on every
        // reply.
        uiInfo.setUiActionList(currentProduct.getUiActions());
        uiInfo.setUiFunctionList(currentProduct.getUiFunction());
        // Each entry's gesture id picks a UIInfo field. A DEFAULT function is replaced by that
        // gesture's fallback: single click NONE, double click PLAY_OR_PAUSE, long press
        // VOICE_ASSISTANT, left triple ANC_OR_PASS, right triple NEXT_SONG. For example, a left
        // double click reported as DEFAULT is stored as play/pause.
        for (AirohaGestureSettings airohaGestureSettings : msgContent) {
            AirohaUiAction uiAction = AirohaUiAction.valueOf(airohaGestureSettings.getGestureId());
            AirohaUiFunction uiFunction = AirohaUiFunction.valueOf(airohaGestureSettings.getActionId());
            switch (uiAction) {
                case LEFT_CLICK:
                    if (uiFunction == AirohaUiFunction.DEFAULT) {
                        uiFunction = AirohaUiFunction.NONE;
                    }
                    uiInfo.setLeftOneClickFunction(uiFunction.getUiFunction());
                    break;
                case RIGHT_CLICK:
                    if (uiFunction == AirohaUiFunction.DEFAULT) {
                        uiFunction = AirohaUiFunction.NONE;
                    }
                    uiInfo.setRightOneClickFunction(uiFunction.getUiFunction());
                    break;
                case LEFT_DOUBLE_CLICK:
                    if (uiFunction == AirohaUiFunction.DEFAULT) {
                        uiFunction = AirohaUiFunction.PLAY_OR_PAUSE;
                    }
                    uiInfo.setLeftTwoClickFunction(uiFunction.getUiFunction());
                    break;
                case RIGHT_DOUBLE_CLICK:
                    if (uiFunction == AirohaUiFunction.DEFAULT) {
                        uiFunction = AirohaUiFunction.PLAY_OR_PAUSE;
                    }
                    uiInfo.setRightTwoClickFunction(uiFunction.getUiFunction());
                    break;
                case LEFT_LONG_PRESS:
                    if (uiFunction == AirohaUiFunction.DEFAULT) {
                        uiFunction = AirohaUiFunction.VOICE_ASSISTANT;
                    }
                    uiInfo.setLeftLongClickFunction(uiFunction.getUiFunction());
                    break;
                case RIGHT_LONG_PRESS:
                    if (uiFunction == AirohaUiFunction.DEFAULT) {
                        uiFunction = AirohaUiFunction.VOICE_ASSISTANT;
                    }
                    uiInfo.setRightLongClickFunction(uiFunction.getUiFunction());
                    break;
                case LEFT_TRIPLE_HIT:
                    if (uiFunction == AirohaUiFunction.DEFAULT) {
                        uiFunction = AirohaUiFunction.ANC_OR_PASS;
                    }
                    uiInfo.setLeftThreeClickFunction(uiFunction.getUiFunction());
                    break;
                case RIGHT_TRIPLE_HIT:
                    if (uiFunction == AirohaUiFunction.DEFAULT) {
                        uiFunction = AirohaUiFunction.NEXT_SONG;
                    }
                    uiInfo.setRightThreeClickFunction(uiFunction.getUiFunction());
                    break;
            }
        }
        // The listener fires once per reply, after every entry has been applied.
        if (uiInfoListener != null) {
            uiInfoListener.onResult(uiInfo);
        }
    }

    @Override
    public void setUIInfoListener(IDataListener<UIInfo> listener) {
        this.uiInfoListener = listener;
    }

    /**
     * 设置UI
     * @param deviceSide 设备
     * @param uiAction 动作
     * @param uiFunction 功能
     * @param switchState 开关
     */
    @Override
    public void setUI(DeviceSide deviceSide, UiAction uiAction, UiFunction uiFunction, SwitchState switchState) {
        // Gesture ids combine the action and the side, so the same action on the left and right
        // earbuds maps to different ids.
        AirohaGestureSettings airohaGestureSettings = new AirohaGestureSettings();
        airohaGestureSettings.setGestureId(AirohaUiAction.valueOf(uiAction, deviceSide).getValue());
        airohaGestureSettings.setActionId(AirohaUiFunction.valueOf(uiFunction).getValue());
        List<AirohaGestureSettings> list = new ArrayList<>();
        list.add(airohaGestureSettings);
        setUI(list);
    }

    /**
     * Both public write paths end here. Completion is handled in onChanged, while onRead only
     * logs.
     */
    private void setUI(List<AirohaGestureSettings> airohaGestureSettingsList) {
        LogUtil.info(TAG, "setUI " + airohaGestureSettingsList);
        AirohaSDK.getInst().getAirohaDeviceControl().setGestureStatus(airohaGestureSettingsList, new AirohaDeviceListener() {
            @Override
            public void onRead(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {
                LogUtil.info(TAG, "setUI onRead");
            }

            @Override
            public void onChanged(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {
                LogUtil.info(TAG, "setUI onChanged");
                // A successful write is decoded like a read, so the listener sees the assignments
                // the device reports.
                if (airohaStatusCode == AirohaStatusCode.STATUS_SUCCESS) {
                    AirohaGestureMsg airohaGestureMsg = (AirohaGestureMsg) airohaBaseMsg;
                    LogUtil.info(TAG, "getGestureStatus " + GsonUtil.toJson(airohaGestureMsg));
                    dealGestureInfo(airohaGestureMsg);
                }
            }
        });
    }

    /**
     * 重置UI
     * @param deviceSide 设备
     */
    @Override
    public void resetUI(DeviceSide deviceSide) {
        // Without a current product there is no reset list, so nothing is sent.
        Product currentProduct = DeviceManager.getInstance().getCurrentProduct();
        if (currentProduct == null) {
            return;
        }
        List<UiAction> uiActionList = currentProduct.getUiActions();
        List<UiFunction> uiFunctionList = currentProduct.getUiFunction();
        List<KeySettingsData> resetUiList = currentProduct.getResetUi();
        List<AirohaGestureSettings> settingsList = new ArrayList<>();
        // An entry is kept only if its side matches and the product lists both its action and its
        // function. A reset entry whose function the product does not offer is skipped. If nothing
        // matches, an empty list is still sent.
        for (KeySettingsData keySettingsData : resetUiList) {
            if (keySettingsData.getDeviceSide() == deviceSide
                    && uiActionList.contains(keySettingsData.getUiAction())
                    && uiFunctionList.contains(keySettingsData.getUiFunction())) {
                AirohaGestureSettings airohaGestureSettings = new AirohaGestureSettings();
                airohaGestureSettings.setGestureId(AirohaUiAction.valueOf(keySettingsData.getUiAction(), deviceSide).getValue());
                airohaGestureSettings.setActionId(AirohaUiFunction.valueOf(keySettingsData.getUiFunction()).getValue());
                settingsList.add(airohaGestureSettings);
            }
        }
        setUI(settingsList);
    }

    @Override
    public void onClean() {

    }
}
