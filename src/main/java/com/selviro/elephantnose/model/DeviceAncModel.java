/*
 * Contract for reading and switching a device's noise-control mode; results arrive later through
 * the registered IDataCallback, not as return values.
 */
package com.selviro.elephantnose.model;

import com.selviro.elephantnose.constant.AncMode;

public interface DeviceAncModel {

    interface IDataCallback<T> {
        void onResult(T t);
    }

    interface IResultCallback {
        void onSuccess();
        void onFail();
    }

    void onClean();

    AncMode[] getSupportAncMode();

    void getCurrentAncMode();

    void setAncModeListener(IDataCallback<AncMode> callback);

    void setAncMode(AncMode ancMode);
}
