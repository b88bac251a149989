/*
 * Declares the contract for a record-card device: start and stop command codes delivered through
 * IDeviceCmd, UI enter and exit hooks, recording start and stop, a call-state query, and setters
 * for listeners that receive raw byte[] audio, StateInfo device state and Boolean call state.
 */
package com.selviro.ai.openinterface;

import com.selviro.ai.data.StateInfo;

public interface IRecordCardDevice {


    /**
     * 录卡按键命令
     */

    /**
     * 启动录音
     */
    int CMD_START_RECORD = 0x01;
    /**
     * 结束录音
     */
    int CMD_STOP_RECORD = 0x02;


    public interface IDeviceCmd {

        /**
         * 设备命令回调
         */
        void onDeviceCmd(int cmd);
    }

    void onClean();

    /**
     * ai处于录音
     */
    void uiEnter();

    /**
     * ai处于未录音
     */
    void uiExit();

    boolean isCalling();

    void startRecord();

    void stopRecord();

    void setDeviceCmdListener(IDeviceCmd iDeviceCmd);

    public interface IDataCallback<T> {
        /**
         * 结果回调
         */
        void onResult(T t);
    }

    /**
     * 设置录音数据回调
     */
    void setRecordDataListener(IDataCallback<byte[]> iDataCallback);

    /**
     * 设备状态回调
     */
    void setStateListener(IDataCallback<StateInfo> iDataCallback);


    /**
     * 录卡通话状态回调
     */
    void setCallStateListener(IDataCallback<Boolean> iDataCallback);


}
