/*
 * Contract for the find-device feature: a ring-state query whose answer arrives through a
 * registered listener, a ring or stop command for one earbud side with a success or failure
 * callback, and a cleanup step.
 */
package com.selviro.elephantnose.model;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;

/**
 * 查找设备数据模型
 */
public interface DeviceFindModel {
    /**
     * 数据回调
     */
    interface IDataCallback<T> {
        void onResult(T result);
    }

    /**
     * 结果回调
     */
    interface IResultCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * 清除
     */
    void onClean();

    /**
     * 获取左右耳响铃状态，结果经监听器返回
     */
    void getDeviceFindInfo();

    /**
     * 响铃状态监听器
     */
    void setDeviceFindInfoListener(IDataCallback<DeviceFindInfo> callback);

    /**
     * 设置某一侧耳机响铃或停止
     */
    void setDeviceFindRing(DeviceSide side, DeviceFindState state, IResultCallback resultCallback);
}
