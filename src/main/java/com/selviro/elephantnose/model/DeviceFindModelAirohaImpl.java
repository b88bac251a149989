/*
 * Handles device finding by playing or stopping local playback through MediaPlayManager, then
 * echoes the requested state back as a DeviceFindInfo.
 */
package com.selviro.elephantnose.model;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.selviro.elephantnose.manager.MediaPlayManager;

public class DeviceFindModelAirohaImpl implements DeviceFindModel {

    private IDataCallback<DeviceFindInfo> deviceFindInfoCallback;

    @Override
    public void onClean() {
        // Stops any ringing that is still playing.
        MediaPlayManager.getInstance().stop();
    }

    /**
     * Does nothing; find info comes only from setDeviceFindRing.
     */
    @Override
    public void getDeviceFindInfo() {

    }

    @Override
    public void setDeviceFindInfoListener(IDataCallback<DeviceFindInfo> deviceFindInfoCallback) {
        this.deviceFindInfoCallback = deviceFindInfoCallback;
    }

    @Override
    public void setDeviceFindRing(DeviceSide side, DeviceFindState state, IResultCallback callback) {
        // Only the RIGHT side does anything; any other side gets no playback and no callbacks. The
        // callback then succeeds at once, and the listener receives a two-byte DeviceFindInfo with
        // the state value in both bytes.
        if (side == DeviceSide.RIGHT) {
            // 响铃、停止响铃
            if (state == DeviceFindState.RINGING) {
                MediaPlayManager.getInstance().play(true);
            } else {
                MediaPlayManager.getInstance().stop();
            }

            if (callback != null) {
                callback.onSuccess();
            }

            if (deviceFindInfoCallback != null) {
                byte[] data = {(byte) state.getValue(), (byte) state.getValue()};
                DeviceFindInfo deviceFindInfo = new DeviceFindInfo(data);
                deviceFindInfoCallback.onResult(deviceFindInfo);
            }
        }

    }
}
