/*
 * Implements DeviceFindModel without talking to the device. Ringing the right side plays local
 * audio through MediaPlayManager, and other sides are ignored. A right-side change reports success
 * at once and echoes the new state to the listener for both ears. getDeviceFindInfo does nothing,
 * and onClean only stops playback.
 */
package com.selviro.elephantnose.model;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.selviro.elephantnose.manager.MediaPlayManager;

public class DeviceFindModelJLImpl implements DeviceFindModel {

    private static final String TAG = "DeviceFindModelJLImpl";
    private DeviceFindModel.IDataCallback<DeviceFindInfo> deviceFindInfoCallback;

    public DeviceFindModelJLImpl() {
    }

    @Override
    public void onClean() {
        MediaPlayManager.getInstance().stop();
    }

    @Override
    public void getDeviceFindInfo() {
    }

    @Override
    public void setDeviceFindInfoListener(DeviceFindModel.IDataCallback<DeviceFindInfo> deviceFindInfoIDataCallback) {
        this.deviceFindInfoCallback = deviceFindInfoIDataCallback;
    }

    @Override
    public void setDeviceFindRing(DeviceSide side, DeviceFindState state, final DeviceFindModel.IResultCallback resultCallback) {
        // Only RIGHT acts. A LEFT call returns without calling resultCallback or the listener.
        if (side == DeviceSide.RIGHT) {
            if (state == DeviceFindState.RINGING) {
                // Any state other than RINGING stops playback.
                MediaPlayManager.getInstance().play(true);
            } else {
                MediaPlayManager.getInstance().stop();
            }

            if (resultCallback != null) {
                resultCallback.onSuccess();
            }

            if (deviceFindInfoCallback != null) {
                // The same state fills both slots, so RINGING gives {RINGING, RINGING} and both
                // ears show the same status.
                byte[] states = {(byte) state.getValue(), (byte) state.getValue()};
                deviceFindInfoCallback.onResult(new DeviceFindInfo(states));
            }
        }
    }
}
