/*
 * List-row copy of device data with the same three fields as DeviceInfo, created empty or copied
 * from a DeviceInfo.
 */
package com.selviro.ai.data;

/**
 * 设备选择列表项
 */
public class DeviceListItem {

    private String mac;
    private String deviceName;
    private boolean connected;

    public DeviceListItem() {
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

    /**
     * Copies the three values once, so later setter calls on deviceInfo do not reach this item; a
     * null argument throws NullPointerException.
     */
    public DeviceListItem(DeviceInfo deviceInfo) {
        this.mac = deviceInfo.getMac();
        this.deviceName = deviceInfo.getDeviceName();
        this.connected = deviceInfo.isConnected();
    }

    @Override
    public String toString() {
        return "DeviceListItem{" +
                "mac=" + mac +
                ", deviceName=" + deviceName +
                ", connected=" + connected +
                '}';
    }
}
