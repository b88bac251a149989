// Stand-in for the Airoha SDK (no registry serves it): the kinds of device messages.
package com.airoha.sdk.api.utils;

public enum AirohaMessageID {
    ANC_STATUS,
    BATTERY_STATUS,
    TWS_CONNECT_STATUS,
    EQ_STATUS,
    GESTURE_STATUS,
    DEVICE_NAME;

    public String getCmdName() {
        return name();
    }
}
