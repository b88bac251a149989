/*
 * Sets and reads motion function switches on an RCSP-connected device by sending raw six-byte
 * frames, and turns framed notifications from the device back into function and state pairs for
 * one listener. The Bluetooth callback is registered in the constructor and removed in onClean;
 * sent and parsed frames share the 0xFF start byte and the 0xAA end byte.
 */
package com.selviro.elephantnose.model;

import android.bluetooth.BluetoothDevice;
import android.util.Pair;

import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceMotion;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.selviro.elephantnose.constant.DeviceType;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.util.AppUtil;
import com.selviro.lib.util.ByteUtil;
import com.selviro.lib.util.LogUtil;

public class MotionModelJLImpl implements MotionModel {
    public static final String TAG = "MotionModelJLImpl";
    private final RCSPController controller;
    private IDataListener<Pair<DeviceMotion, SwitchState>> switchStateListener;
    public MotionModelJLImpl(){
        controller = RCSPController.getInstance();
        // The bluetoothCallback field initializer has already run, so the registered callback is
        // non-null and parses notifications from here on.
        controller.getBtOperation().registerBluetoothCallback(bluetoothCallback);
    }

    @Override
    public void onClean() {
        controller.getBtOperation().unregisterBluetoothCallback(bluetoothCallback);
    }

    @Override
    public void setMotionSwitch(DeviceMotion motionFunction, SwitchState switchState){
        // Frame layout: 0xFF start, a command index from AppUtil, 0x02, the function value, the
        // state value and 0xAA end, each value cast down to a single byte.
        byte[] data = new byte[]{(byte) 255, AppUtil.getCmdIndex(),0x02,(byte)motionFunction.getValue(), (byte)switchState.getValue(), (byte)170 };
        LogUtil.info(TAG,"setMotionSwitch " + ByteUtil.bytesToHexString(data));
        controller.sendDataToDevice(controller.getUsingDevice(),data);
    }

    @Override
    public void getMotionSwitch(DeviceMotion motionFunction){
        // Same six-byte frame, but a fixed 250 takes the function's place and the function moves
        // to the fifth byte; the state comes back through onSppDataNotification.
        byte[] data = new byte[]{(byte) 255, AppUtil.getCmdIndex(),0x02, (byte)250, (byte)motionFunction.getValue(), (byte)170 };
        controller.sendDataToDevice(controller.getUsingDevice(),data);
    }

    @Override
    public void setMotionSwitchListener(IDataListener<Pair<DeviceMotion, SwitchState>> switchStateListener) {
        this.switchStateListener = switchStateListener;
    }

    @Override
    public boolean isTwsConnected() {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if(product == null)return false;
        // A headset product counts as connected; other products ask the device status manager
        // about the device in use.
        if(product.getType() == DeviceType.DEVICE_TYPE_HEADSET){
            return true;
        }
        final boolean isTwsConnect = DeviceStatusManager.getInstance().isTwsConnected(controller.getUsingDevice());
        LogUtil.info(TAG,"isTwsConnected " + isTwsConnect);
        return isTwsConnect;
    }

    private final IBluetoothCallback bluetoothCallback = new BluetoothCallbackImpl(){
        @Override
        public void onSppDataNotification(BluetoothDevice device, byte[] data) {
            LogUtil.info(TAG,"spp data " + ByteUtil.bytesToHexString(data));
            // A frame is accepted only if it has at least six bytes, starts with 0xFF and ends
            // with 0xAA; any such notification is read as a switch report, with the function at
            // index 3 and the state at index 4.
            if(data == null)return;
            if (data.length < 6) return;
            if ((data[0] & 0xff) != 0xFF || ((data[data.length - 1] & 0xff) != 0xAA))
                return;
            // For FF 05 02 01 01 AA this yields the pair of DeviceMotion.valueOf(1) and
            // SwitchState.valueOf(1).
            if(switchStateListener != null)switchStateListener.onResult(new Pair<>(DeviceMotion.valueOf(data[3]), SwitchState.valueOf(data[4])));
        }
    };
}
