/*
 * Host-side contract for a call translation device. The module reads the device config and
 * registers listeners for key commands, call state and incoming call audio. It starts and stops
 * call translation, sets its mode, sends translated audio with sendCallData, and signals entering
 * and leaving the screen.
 */
package com.selviro.ai.openinterface;

import com.selviro.ai.data.StateInfo;
import com.selviro.ai.data.TransDeviceConfig;

/**
 * 通话翻译设备接口：宿主实现，负责通话音频的收发与设备通话翻译状态
 */
public interface ICallTransDevice {

    /**
     * 设备按键指令（3 开始通话翻译，4 结束通话翻译）
     */
    interface IDeviceCmd {
        void onDeviceCmd(int cmd);
    }

    interface IDataCallback<T> {
        void onResult(T t);
    }

    TransDeviceConfig getTransDeviceConfig();

    void setDeviceCmdListener(IDeviceCmd iDeviceCmd);

    void startCallTrans();

    void stopCallTrans();

    void setCallTransMode(int mode);

    void setStateListener(IDataCallback<StateInfo> listener);

    void setCallDataListener(IDataCallback<byte[]> listener);

    /**
     * 发送（译文）音频到设备
     */
    boolean sendCallData(byte[] audioData, int type);

    boolean isCalling();

    void uiEnter();

    void uiExit();

    void onClean();
}
