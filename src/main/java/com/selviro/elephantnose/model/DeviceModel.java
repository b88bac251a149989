/*
 * Declares the operations a device backend offers to the app: battery reads and polling, EQ preset
 * and user gain changes, renaming, connection state and cleanup. Apart from isNeedUpgrade, results
 * are not returned but arrive later through the nested callback and listener interfaces, so
 * callers register a listener before triggering the reads that feed it.
 */
package com.selviro.elephantnose.model;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.selviro.elephantnose.data.EqInfo;

public interface DeviceModel {

    void getBattery(IDataCallback<Battery> callback);

    void pollBattery();

    void stopPollBattery();

    void fetchOtaInfo();

    void getMusicProcessingInfo();

    void selectPreset(PreSet preSet);

    void setEqInfoListener(IDataListener<MusicProcessingInfo, EqInfo> eqInfoListener);

    void setUserEqSet(double[] gains);

    void onClean();

    void setDeviceName(String name, IResultCallback callback);

    void rebootForRename();

    boolean isNeedUpgrade();

    void getDeviceName(IDataCallback<String> nameCallback);

    void setVoiceWakeUpReport(IDataCallback<SwitchState> callback);

    void getConnectionState();

    void setConnectionListener(String mac, IStateListener<ConnectionState> connectionStateListener);

    interface IDataCallback<T> {
        void onResult(T t);
    }

    /**
     * Passes a kind tag together with its data; the EQ listener gets a MusicProcessingInfo tag
     * plus the EqInfo.
     */
    interface IDataListener<T, V>{
        void onResult(T t, V v);
    }

    interface IStateListener<T> {
        void onchange(T t);
    }

    interface IResultCallback {
        void onSuccess();

        void onFail();
    }
}
