/*
 * Describes one earphone by its MAC text, display name and connection flag, all changeable through
 * setters.
 */
package com.selviro.ai.data;

/**
 * 耳机设备信息
 */
public class DeviceInfo {

    private String mac;
    private String deviceName;
    /**
     * Starts false until setConnected(true) is called; this object does not track the link itself.
     */
    private boolean connected;

    public DeviceInfo() {
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "mac=" + mac +
                ", deviceName=" + deviceName +
                ", connected=" + connected +
                '}';
    }
}
