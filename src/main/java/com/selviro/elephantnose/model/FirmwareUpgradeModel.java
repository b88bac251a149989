/*
 * Declares the firmware upgrade contract. Device and cloud version lookups report through
 * separately set listeners, and startOTA reports its lifecycle through IUpgradeListener: start,
 * integer progress, then success or a failure carrying an UpgradeError.
 */
package com.selviro.elephantnose.model;

import com.selviro.elephantnose.constant.UpgradeError;

public interface FirmwareUpgradeModel {
    interface IDataListener<T> {
        void onResult(T t);
    }

    interface IUpgradeListener {
        void onStart();

        void onProgress(int progress);

        void onSuccess();

        void onFail(UpgradeError error);
    }


    void getDeviceVersion();

    void getCloudVersion();

    void getOtaInfo();

    void setCloudVersionListener(IDataListener<String> listener);

    void setDeviceVersionListener(IDataListener<String> listener);

    void startOTA(IUpgradeListener listener);

    void abortOTA();

    void onClean();

    boolean isNeedUpgrade();
}
