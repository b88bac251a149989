package com.selviro.elephantnose.model;

import android.util.Pair;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceMotion;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;

/**
 * 体感功能数据模型
 */
public interface MotionModel {
    /**
     * 数据监听器
     */
    interface IDataListener<T>{
        void onResult(T result);
    }

    /**
     * 设置功能（支持数据回调）
     * @param motionFunction 功能
     * @param switchState 开关状态
     */
    void setMotionSwitch(DeviceMotion motionFunction, SwitchState switchState);

    /**
     * 获取功能开关状态（支持数据回调）
     * @param motionFunction 功能
     */
    void getMotionSwitch(DeviceMotion motionFunction);

    /**
     * 功能开关监听器
     * @param listener 监听器
     */
    void setMotionSwitchListener(IDataListener<Pair<DeviceMotion, SwitchState>> listener);

    /**
     * tws是否连接
     * @return true 是；false 否
     */
    boolean isTwsConnected();

    /**
     * 清除
     */
    void onClean();
}
