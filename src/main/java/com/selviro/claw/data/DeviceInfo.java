/*
 * A mutable record of one device's mac, name and connection flag. The copy constructor lets a
 * caller keep a snapshot that later setters on the source do not change.
 */
package com.selviro.claw.data;

/**
 * 一台蓝牙设备：mac、名称与连接状态。
 */
public class DeviceInfo {
    private String mac;
    private String deviceName;
    private boolean connected;

    public DeviceInfo() {
    }

    /**
     * Copies field by field; other must not be null.
     */
    public DeviceInfo(DeviceInfo other) {
        this.mac = other.mac;
        this.deviceName = other.deviceName;
        this.connected = other.connected;
    }

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }

    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public boolean isConnected() { return connected; }
    public void setConnected(boolean connected) { this.connected = connected; }

    @Override
    public String toString() {
        return "DeviceInfo{mac=" + mac + ", deviceName=" + deviceName + ", connected=" + connected + "}";
    }
}
