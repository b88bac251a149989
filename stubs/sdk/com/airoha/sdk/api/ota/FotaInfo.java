// Stand-in for the Airoha SDK (no registry serves it): the firmware the device runs.
package com.airoha.sdk.api.ota;

public class FotaInfo {
    private final String fwVersion;

    public FotaInfo(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getFwVersion() {
        return fwVersion;
    }
}
