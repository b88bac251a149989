// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): the device's information.
package com.jieli.bluetooth.bean.response;

public class TargetInfoResponse {
    private final String versionName;

    public TargetInfoResponse(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }
}
