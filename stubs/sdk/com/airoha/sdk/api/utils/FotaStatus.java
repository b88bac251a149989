// Stand-in for the Airoha SDK (no registry serves it): states of a firmware update.
package com.airoha.sdk.api.utils;

public enum FotaStatus {
    STATUS_STARTED,
    STATUS_REBOOT,
    STATUS_AUTO_REBOOT,
    STATUS_READY_TO_UPDATE_FILESYSTEM,
    STATUS_SUCCEED,
    BATTERY_LOW,
    USER_CANCELLED,
    STATUS_FAILED;

    public String getName() {
        return name();
    }
}
