/*
 * Implements DeviceFindModel on top of the GtCommManager singleton. Ring commands go out one side
 * at a time through setFindDevice, and ring status comes back through getDeviceFindState, which is
 * observed with observeForever from the first getDeviceFindInfo call onward. Each observed state
 * becomes a two-byte DeviceFindInfo for the listener stored by setDeviceFindInfoListener, so that
 * listener should be set before states arrive. onClean undoes all of this: it stops playback,
 * removes the observer, clears the listener and sends a stop to both sides.
 */
package com.selviro.elephantnose.model;

import androidx.lifecycle.Observer;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.selviro.elephantnose.gtcmd.gtcomm.GtCommManager;
import com.selviro.elephantnose.gtcmd.gtcomm.GtDeviceFindState;
import com.selviro.elephantnose.manager.MediaPlayManager;
import com.selviro.lib.util.LogUtil;

/**
 * GT 设备的寻物实现，通过 {@link GtCommManager} 控制左右耳响铃并订阅响铃状态。
 */
public class DeviceFindModelGTImpl implements DeviceFindModel {

    private static final String TAG = "DeviceFindModelGTImpl";

    private final GtCommManager gtComm = GtCommManager.getInstance();
    private IDataCallback<DeviceFindInfo> deviceFindInfoCallback;
    private Observer<GtDeviceFindState> findStateObserver;

    @Override
    public void onClean() {
        MediaPlayManager.getInstance().stop();
        // The observer must be removed here because observeForever is not tied to a lifecycle;
        // without this, the singleton keeps calling dealFindState on this instance.
        if (findStateObserver != null) {
            gtComm.getDeviceFindState().removeObserver(findStateObserver);
            // Resetting to null lets a later getDeviceFindInfo subscribe again.
            findStateObserver = null;
        }
        deviceFindInfoCallback = null;
        // 停止左右耳响铃
        gtComm.setFindDevice((byte) DeviceSide.LEFT.getValue(), false, null);
        gtComm.setFindDevice((byte) DeviceSide.RIGHT.getValue(), false, null);
    }

    @Override
    public void getDeviceFindInfo() {
        // 首次调用时订阅响铃状态，之后每次都请求一次当前状态
        if (findStateObserver == null) {
            findStateObserver = this::dealFindState;
            gtComm.getDeviceFindState().observeForever(findStateObserver);
        }
        // The reply does not come back as a return value; it arrives later through the observer.
        gtComm.requestFindState();
    }

    @Override
    public void setDeviceFindInfoListener(IDataCallback<DeviceFindInfo> callback) {
        this.deviceFindInfoCallback = callback;
    }

    @Override
    public void setDeviceFindRing(DeviceSide side,
                                  DeviceFindState state,
                                  IResultCallback resultCallback) {
        // A null side or state fails at once and nothing is sent.
        if (side == null || state == null) {
            if (resultCallback != null) resultCallback.onFail();
            return;
        }
        // Any state other than RINGING, NORMAL included, is sent as a stop.
        boolean ring = state == DeviceFindState.RINGING;
        // resultCallback may be null, in which case the outcome is only logged.
        gtComm.setFindDevice((byte) side.getValue(), ring, result -> {
            LogUtil.info(TAG, "setDeviceFindRing side=" + side + " ring=" + ring + " result=" + result);
            if (resultCallback == null) return;
            if (result) {
                resultCallback.onSuccess();
            } else {
                resultCallback.onFail();
            }
        });
    }

    private void dealFindState(GtDeviceFindState state) {
        // States that arrive before a listener is set are dropped, not buffered.
        if (state == null || deviceFindInfoCallback == null) return;
        // DeviceFindInfo 的 bytes 数组为 [leftState, rightState]
        byte leftStateVal = (byte) (state.isLeftPlaying()
                ? DeviceFindState.RINGING : DeviceFindState.NORMAL).getValue();
        byte rightStateVal = (byte) (state.isRightPlaying()
                ? DeviceFindState.RINGING : DeviceFindState.NORMAL).getValue();
        // Example: left playing and right silent yields {RINGING value, NORMAL value}, in that
        // order.
        deviceFindInfoCallback.onResult(new DeviceFindInfo(new byte[]{leftStateVal, rightStateVal}));
    }
}
