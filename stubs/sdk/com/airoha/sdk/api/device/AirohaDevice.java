// Stand-in for the Airoha SDK (no registry serves it): the device to connect to, by address.
package com.airoha.sdk.api.device;

public class AirohaDevice {
    private String targetAddr;
    private String deviceName;

    public String getTargetAddr() {
        return targetAddr;
    }

    public void setTargetAddr(String targetAddr) {
        this.targetAddr = targetAddr;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
