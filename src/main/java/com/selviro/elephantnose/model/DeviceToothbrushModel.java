/*
 * Declares the toothbrush control contract. Clean mode and clean time each have a fetch method, a
 * setter and a listener through which values are pushed, and onClean releases resources.
 */
package com.selviro.elephantnose.model;

import com.selviro.elephantnose.constant.CleanMode;
import com.selviro.elephantnose.constant.CleanTime;

public interface DeviceToothbrushModel {
    void fetchCleanMode();

    void setCleanMode(CleanMode mode);

    void setCleanModeListener(IDataCallback<CleanMode> callback);

    void fetchCleanTime();

    void setCleanTime(CleanTime time);

    void setCleanTimeListener(IDataCallback<CleanTime> callback);

    void onClean();

    interface IDataCallback<T> {
        void onResult(T t);
    }
}
