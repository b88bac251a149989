/*
 * Holds one device's usage counters, a matching set of thresholds, a billing model code and a
 * license expiry, all as mutable fields. The constructor fills every field at once; the setters
 * change them one at a time. toString prints every field, which makes it useful for logging a
 * whole record.
 */
package com.selviro.claw.data;

public class DeviceUsageInfo {
    /**
     * Plain int identifier; the class never checks it for uniqueness or range.
     */
    private int deviceId;
    
    private String deviceMac;
    private String deviceName;
    /**
     * Each usage counter has a threshold field with the same prefix. This class only stores the
     * pairs and never compares a usage value against its threshold.
     */
    private int durationUsage;
    private int tokenUsage;
    private int photoUsage;

    private int durationThreshold;
    private int tokenThreshold;
    private int photoThreshold;

    /**
     * Stored as a bare int code; this class gives the values no meaning and does not validate
     * them.
     */
    private int billingModel;

    /**
     * A long with no unit fixed here; callers must agree on whether it holds seconds or
     * milliseconds.
     */
    private long licenseExpiresAt;

    /**
     * The arguments run in this order: id, MAC, name, then the three usages, then the three
     * thresholds in the same duration, token, photo order, then billing model and expiry. The
     * usage and threshold arguments are all ints, so swapping two of them still compiles and
     * silently stores the wrong values.
     */
    public DeviceUsageInfo(int deviceId, String deviceMac, String deviceName, int durationUsage, int tokenUsage, int photoUsage,int durationThreshold, int tokenThreshold, int photoThreshold,int billingModel, long licenseExpiresAt) {
        this.deviceId = deviceId;
        this.deviceMac = deviceMac;
        this.deviceName = deviceName;
        this.durationUsage = durationUsage;
        this.tokenUsage = tokenUsage;
        this.photoUsage = photoUsage;

        this.durationThreshold = durationThreshold;
        this.tokenThreshold = tokenThreshold;
        this.photoThreshold = photoThreshold;

        this.billingModel = billingModel;
        this.licenseExpiresAt = licenseExpiresAt;
    }

    // Getters & Setters
    public int getDeviceId() { return deviceId; }
    public void setDeviceId(int deviceId) { this.deviceId = deviceId; }

    public String getDeviceMac() { return deviceMac; }
    public void setDeviceMac(String deviceMac) { this.deviceMac = deviceMac; }

    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public int getDurationUsage() { return durationUsage; }
    public void setDurationUsage(int durationUsage) { this.durationUsage = durationUsage; }

    public int getTokenUsage() { return tokenUsage; }
    public void setTokenUsage(int tokenUsage) { this.tokenUsage = tokenUsage; }

    public int getPhotoUsage() { return photoUsage; }
    public void setPhotoUsage(int photoUsage) { this.photoUsage = photoUsage; }

    public int getDurationThreshold() { return durationThreshold; }
    public void setDurationThreshold(int durationThreshold) { this.durationThreshold = durationThreshold; }

    public int getTokenThreshold() { return tokenThreshold; }
    public void setTokenThreshold(int tokenThreshold) { this.tokenThreshold = tokenThreshold; }

    public int getPhotoThreshold() { return photoThreshold; }
    public void setPhotoThreshold(int photoThreshold) { this.photoThreshold = photoThreshold; }

    public int getBillingModel() { return billingModel; }
    public void setBillingModel(int billingModel) { this.billingModel = billingModel; }

    public long getLicenseExpiresAt() { return licenseExpiresAt; }
    public void setLicenseExpiresAt(long licenseExpiresAt) { this.licenseExpiresAt = licenseExpiresAt; }

    /**
     * Every one of the eleven fields appears here, so a field added later must also be added to
     * this string or it will be missing from logs.
     */
    @Override
    public String toString() {
        return "DeviceUsageInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", durationUsage=" + durationUsage +
                ", tokenUsage=" + tokenUsage +
                ", photoUsage=" + photoUsage +
                ", durationThreshold=" + durationThreshold +
                ", tokenThreshold=" + tokenThreshold +
                ", photoThreshold=" + photoThreshold +
                ", billingModel=" + billingModel +
                ", licenseExpiresAt=" + licenseExpiresAt +
                '}';
    }
}
