/*
 * Keeps a cached table of eight key functions in step with a JieLi device over the shared RCSP
 * controller. The constructor registers a callback for SPP and BLE data, and onClean must be
 * called to unregister it. getUIInfo sends one query per slot. Each valid reply updates one slot
 * in dealData, which then builds a UIInfo from the whole table and the current product's lists and
 * hands it to the listener, so the listener should be set before querying. setUI and resetUI only
 * send write frames and leave the cache as it is.
 */
package com.selviro.elephantnose.model;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UIInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.JLUiAction;
import com.selviro.elephantnose.data.JLUiFunction;
import com.selviro.elephantnose.data.KeySettingsData;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.util.AppUtil;
import com.selviro.lib.util.ByteUtil;
import com.selviro.lib.util.LogUtil;

import java.util.List;
import java.util.UUID;

/**
 * Key-settings model for JieLi devices, over the raw frames "FF idx 02 key value AA" (query
 * "FF idx 02 FA key AA"). Each side and gesture is one key: 0x20 + slot, slots 0-3 left and 4-7
 * right as click, double click, long press, triple hit (the JLUiAction codes 1-4); the value is the
 * JLUiFunction code.
 */
public class UIModelJLImpl implements UIModel {
    public static final String TAG = "UIModelJLImpl";
    /**
     * Keys run from 0x20 to 0x27, one per slot.
     */
    private static final int KEY_BASE = 0x20;
    private static final int SLOT_COUNT = 8;

    private final RCSPController controller;
    /**
     * Every slot starts as NONE and changes only when the device replies.
     */
    private final JLUiFunction[] functions = new JLUiFunction[SLOT_COUNT];
    private IDataListener<UIInfo> uiInfoListener;

    public UIModelJLImpl() {
        controller = RCSPController.getInstance();
        controller.getBtOperation().registerBluetoothCallback(bluetoothCallback);
        for (int i = 0; i < SLOT_COUNT; i++) {
            functions[i] = JLUiFunction.NONE;
        }
    }

    @Override
    public void onClean() {
        controller.getBtOperation().unregisterBluetoothCallback(bluetoothCallback);
    }

    @Override
    public void getUIInfo() {
        // The device answers each query with one frame; every answer reports the whole table.
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // Example: slot 5 (right, double click) sends FF idx 02 FA 25 AA, with a new index
            // from AppUtil.getCmdIndex for each frame.
            byte[] data = {(byte) 0xFF, AppUtil.getCmdIndex(), 0x02, (byte) 0xFA, (byte) (KEY_BASE + slot), (byte) 0xAA};
            controller.sendDataToDevice(controller.getUsingDevice(), data);
        }
    }

    @Override
    public void setUIInfoListener(IDataListener<UIInfo> listener) {
        this.uiInfoListener = listener;
    }

    @Override
    public void setUI(DeviceSide deviceSide, UiAction uiAction, UiFunction uiFunction, SwitchState switchState) {
        int slot = slot(deviceSide, uiAction);
        // Gestures without a JieLi code, and sides other than left or right, are dropped with only
        // a debug log.
        if (slot < 0) {
            LogUtil.debug(TAG, "setUI unsupported key side=" + deviceSide + " action=" + uiAction);
            return;
        }
        // Example: left long press (code 3) is slot 2 and key 0x22, so the frame is FF idx 02 22
        // function AA.
        byte[] data = {(byte) 0xFF, AppUtil.getCmdIndex(), 0x02, (byte) (KEY_BASE + slot),
                (byte) JLUiFunction.valueOf(uiFunction).getValue(), (byte) 0xAA};
        LogUtil.info(TAG, "setUI " + ByteUtil.bytesToHexString(data));
        controller.sendDataToDevice(controller.getUsingDevice(), data);
    }

    @Override
    public void resetUI(DeviceSide deviceSide) {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) return;
        List<UiAction> uiActions = product.getUiActions();
        List<UiFunction> uiFunctions = product.getUiFunction();
        // Only entries for the requested side whose action and function the product lists are
        // replayed, each as its own setUI write.
        for (KeySettingsData keySettings : product.getResetUi()) {
            if (keySettings.getDeviceSide() == deviceSide
                    && uiActions.contains(keySettings.getUiAction())
                    && uiFunctions.contains(keySettings.getUiFunction())) {
                setUI(deviceSide, keySettings.getUiAction(), keySettings.getUiFunction(), SwitchState.ON);
            }
        }
    }

    /** Slot of a side and gesture, or -1 when the gesture has no JieLi code. */
    private static int slot(DeviceSide deviceSide, UiAction uiAction) {
        int action = JLUiAction.valueOf(uiAction).getValue();
        // Codes outside 1-4 have no slot.
        if (action < 1 || action > 4) return -1;
        if (deviceSide == DeviceSide.LEFT) return action - 1;
        // Left codes 1-4 map to slots 0-3 and right codes 1-4 to slots 4-7; for example, right
        // triple hit (4) is slot 7.
        if (deviceSide == DeviceSide.RIGHT) return 3 + action;
        // Any other side has no slot.
        return -1;
    }

    private UiFunction function(DeviceSide side, UiAction action) {
        // Reads the cached table; the side and gesture must have a slot, because the index is used
        // directly.
        return functions[slot(side, action)].getUiFunction();
    }

    /**
     * SPP and BLE notifications go to the same parser, so replies are read whichever transport the
     * device uses.
     */
    private final IBluetoothCallback bluetoothCallback = new BluetoothCallbackImpl() {
        @Override
        public void onSppDataNotification(BluetoothDevice device, byte[] data) {
            dealData(data);
        }

        @Override
        public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, byte[] data) {
            dealData(data);
        }
    };

    private void dealData(byte[] data) {
        // A reply needs at least the six bytes of a frame; byte 3 is the key and byte 4 the
        // function code.
        if (data == null || data.length < 6) return;
        // Frames that do not start with FF and end with AA are ignored, as are keys outside
        // 0x20-0x27 in the check below.
        if ((data[0] & 0xFF) != 0xFF || (data[data.length - 1] & 0xFF) != 0xAA) return;
        int slot = (data[3] & 0xFF) - KEY_BASE;
        if (slot < 0 || slot >= SLOT_COUNT) return;
        // The slot is cached before the checks below, so replies still update the table when no
        // listener or product is set.
        functions[slot] = JLUiFunction.valueOf(data[4] & 0xFF);

        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null || uiInfoListener == null) return;
        // A report goes out for every accepted reply, so a full getUIInfo pass gives eight
        // reports, and each one shows slots not yet answered with their previous value.
        UIInfo uiInfo = new UIInfo();
        uiInfo.setUiActionList(product.getUiActions());
        uiInfo.setUiFunctionList(product.getUiFunction());
        uiInfo.setLeftOneClickFunction(function(DeviceSide.LEFT, UiAction.CLICK));
        uiInfo.setLeftTwoClickFunction(function(DeviceSide.LEFT, UiAction.DOUBLE_CLICK));
        uiInfo.setLeftThreeClickFunction(function(DeviceSide.LEFT, UiAction.TRIPLE_HIT));
        uiInfo.setLeftLongClickFunction(function(DeviceSide.LEFT, UiAction.LONG_PRESS));
        uiInfo.setRightOneClickFunction(function(DeviceSide.RIGHT, UiAction.CLICK));
        uiInfo.setRightTwoClickFunction(function(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK));
        uiInfo.setRightThreeClickFunction(function(DeviceSide.RIGHT, UiAction.TRIPLE_HIT));
        uiInfo.setRightLongClickFunction(function(DeviceSide.RIGHT, UiAction.LONG_PRESS));
        uiInfoListener.onResult(uiInfo);
    }
}
