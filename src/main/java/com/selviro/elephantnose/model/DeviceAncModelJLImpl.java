/*
 * Implements the ANC contract on top of the RCSP controller, by one of two routes. Product D19_PRO
 * exchanges six-byte SPP frames directly, and its replies are parsed by the Bluetooth callback.
 * Every other product uses the controller's voice-mode API: its current-mode events feed the
 * listener, and its mode-list events fill mVoiceModes for lookup in setAncMode. Both callbacks are
 * registered in the constructor and removed in onClean. AncMode travels as the integer from
 * getValue and is turned back with AncMode.valueOf.
 */
package com.selviro.elephantnose.model;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.selviro.elephantnose.constant.AncMode;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.util.AppUtil;
import com.selviro.lib.util.ByteUtil;
import com.selviro.lib.util.LogUtil;

import java.util.List;

public class DeviceAncModelJLImpl implements DeviceAncModel {

    private static final String TAG = "DeviceAncModelJLImpl";

    private final RCSPController controller = RCSPController.getInstance();
    private IDataCallback<AncMode> ancModeListener;
    /**
     * Voice-mode list cached from the device. It stays null until an onVoiceModeList event
     * arrives, and getCurrentAncMode is what requests that list.
     */
    private List<VoiceMode> mVoiceModes;


    private final BTRcspEventCallback btRcspEventCallback = new BTRcspEventCallback() {

        @Override
        public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode data) {
            LogUtil.info(TAG, "onCurrentVoiceMode " + data);
            if (ancModeListener != null) {
                // The device's numeric mode is converted straight to an AncMode with valueOf.
                ancModeListener.onResult(AncMode.valueOf(data.getMode()));
            }
        }

        @Override
        public void onVoiceModeList(BluetoothDevice device, List<VoiceMode> data) {
            LogUtil.info(TAG, "onCurrentVoiceMode " + data);
            mVoiceModes = data;
        }
    };

    private final IBluetoothCallback bluetoothCallback = new BluetoothCallbackImpl() {
        @Override
        public void onSppDataNotification(BluetoothDevice device, byte[] value) {
            LogUtil.info(TAG, "spp data " + ByteUtil.bytesToHexString(value));
            // Frames shorter than six bytes, or not starting with 0xFF and ending with 0xAA, are
            // ignored. Byte 3 is the type, and type 3 carries the mode in byte 4, the same layout
            // setAncMode builds. For example, FF idx 02 03 mm AA reports mode mm.
            if (value == null || value.length < 6) return;
            if ((value[0] & 0xFF) != 0xFF || (value[value.length - 1] & 0xFF) != 0xAA)
                return;
            int type = value[3];
            if (type == 0x3) {
                if (ancModeListener != null) {
                    ancModeListener.onResult(AncMode.valueOf(value[4]));
                }
            }
        }
    };

    public DeviceAncModelJLImpl() {
        controller.addBTRcspEventCallback(btRcspEventCallback);
        controller.getBtOperation().registerBluetoothCallback(bluetoothCallback);
    }

    @Override
    public void onClean() {
        controller.removeBTRcspEventCallback(btRcspEventCallback);
        controller.getBtOperation().unregisterBluetoothCallback(bluetoothCallback);
    }

    @Override
    public AncMode[] getSupportAncMode() {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) {
            return AncMode.values();
        }
        return product.getAncModeList().toArray(new AncMode[]{});
    }

    @Override
    public void getCurrentAncMode() {

        if (DeviceManager.getInstance().getCurrentProduct() == Product.D19_PRO) {
            // Same frame layout as the set command, but with 0xFA in byte 3 and 3 in byte 4. The
            // answer is handled by onSppDataNotification.
            byte[] data = new byte[6];
            data[0] = (byte) 0xFF;
            data[1] = AppUtil.getCmdIndex();
            data[2] = 0x2;
            data[3] = (byte) 0xFA;
            data[4] = 3;
            data[5] = (byte) 0xAA;
            controller.sendDataToDevice(controller.getUsingDevice(), data);
            return;
        }

        // The mode list is requested without a callback so setAncMode can look modes up later. The
        // current mode arrives through onCurrentVoiceMode; this action callback only logs.
        controller.getAllVoiceModes(controller.getUsingDevice(), null);
        controller.getCurrentVoiceMode(controller.getUsingDevice(), new OnRcspActionCallback<Boolean>() {
            @Override
            public void onSuccess(BluetoothDevice device, Boolean message) {
                LogUtil.info(TAG, "getCurrentVoiceMode onSuccess");
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                LogUtil.error(TAG, "getCurrentVoiceMode onError " + error);
            }
        });
    }

    @Override
    public void setAncModeListener(IDataCallback<AncMode> listener) {
        this.ancModeListener = listener;
    }

    @Override
    public void setAncMode(AncMode ancMode) {

        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == Product.D19_PRO) {
            // The set frame carries type 3 in byte 3 and the mode value in byte 4, the layout the
            // notification parser reads.
            byte[] data = new byte[6];
            data[0] = (byte) 0xFF;
            data[1] = AppUtil.getCmdIndex();
            data[2] = 0x2;
            data[3] = 3;
            data[4] = (byte) ancMode.getValue();
            data[5] = (byte) 0xAA;
            controller.sendDataToDevice(controller.getUsingDevice(), data);
            return;
        }

        VoiceMode mode = null;
        // Products that use the device's own config must pick a VoiceMode object from the cached
        // list. If the list has not arrived or holds no matching mode, nothing is sent, and if
        // several entries match, the last one is used. Other products send a new VoiceMode
        // carrying just the number.
        if (product != null && product.isUseDeviceAncConfig()) {
            if (mVoiceModes == null) return;
            for (VoiceMode voiceMode : mVoiceModes) {
                if (voiceMode.getMode() == ancMode.getValue()) {
                    mode = voiceMode;
                }
            }
            if (mode == null) return;
        } else {
            mode = new VoiceMode();
            mode.setMode(ancMode.getValue());
        }

        // The outcome is only logged; the listener is not called from here.
        controller.setCurrentVoiceMode(controller.getUsingDevice(), mode, new OnRcspActionCallback<Boolean>() {
            @Override
            public void onSuccess(BluetoothDevice device, Boolean message) {
                LogUtil.info(TAG, "setCurrentVoiceMode onSuccess");
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                LogUtil.error(TAG, "setCurrentVoiceMode onError " + error);
            }
        });
    }
}
