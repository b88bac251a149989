/*
 * Holds one activated device entry for an account, filled from JSON by field name. Every value,
 * including both times, stays a raw string, so any date parsing or comparison is left to the
 * caller. toString prints all five fields unquoted, so a null field shows as the word null.
 */
package com.selviro.ai.data.response;

/**
 * 账号下已激活设备
 */
public class AuthDeviceInfo {

    /**
     * Kept exactly as received; no format check is done here.
     */
    private String mac;
    private String deviceName;
    private String license;
    private String activeTime;
    /**
     * Left as text; this class neither parses it nor compares it with activeTime.
     */
    private String expiresAt;

    public AuthDeviceInfo() {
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

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    @Override
    public String toString() {
        return "AuthDeviceInfo{" +
                "mac=" + mac +
                ", deviceName=" + deviceName +
                ", license=" + license +
                ", activeTime=" + activeTime +
                ", expiresAt=" + expiresAt +
                '}';
    }
}
