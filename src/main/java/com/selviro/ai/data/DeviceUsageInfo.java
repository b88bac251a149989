/*
 * Holds one device's identity, its usage counts, the matching thresholds and its billing fields in
 * a single flat, mutable object. It carries the same values that UsageInfoResponse spreads over
 * its Usage, Threshold, Billing and Device blocks. Every field is set by the constructor and can
 * be changed later through its setter. Nothing here compares usage against a threshold or checks
 * any range, so negative numbers are kept as given.
 */
package com.selviro.ai.data;

/**
 * 设备使用信息实体类
 */
public class DeviceUsageInfo {
    
    // 基础设备信息
    private int deviceId;
    private String deviceMac;
    private String deviceName;
    
    // 使用量信息
    private int durationUsage;      // 时长使用量
    private int tokenUsage;         // Token使用量
    private int photoUsage;         // 拍照使用量
    
    // 阈值信息
    private int durationThreshold;  // 时长阈值
    private int tokenThreshold;     // Token阈值
    private int photoThreshold;     // 照片阈值

    // 计费信息
    private int billingModel;       // 计费模式
    /**
     * A long, unlike the int counts; it is stored as passed in, with no unit conversion here.
     */
    private long licenseExpiresAt; // 许可证过期时间
    
    /**
     * Takes all eleven values by position, with the three usage counts in the same order as the
     * three thresholds. Eight of the arguments are ints, so swapping two of them still compiles,
     * and callers must keep this order exactly.
     */
    public DeviceUsageInfo(int deviceId, String deviceMac, String deviceName,
                          int durationUsage, int tokenUsage, int photoUsage,
                          int durationThreshold, int tokenThreshold, int photoThreshold,
                          int billingModel, long licenseExpiresAt) {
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
    
    // Getters and Setters
    public int getDeviceId() { return deviceId; }
    /**
     * Each setter replaces its field in place, so every holder of a shared instance sees the
     * change.
     */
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
    
    /**
     * billingModel is an int code that nothing in this class interprets.
     */
    public int getBillingModel() { return billingModel; }
    public void setBillingModel(int billingModel) { this.billingModel = billingModel; }
    
    public long getLicenseExpiresAt() { return licenseExpiresAt; }
    public void setLicenseExpiresAt(long licenseExpiresAt) { this.licenseExpiresAt = licenseExpiresAt; }
    
    @Override
    public String toString() {
        // Wraps deviceId in single quotes like the strings although it is an int, so device 7
        // prints as deviceId='7'; the other numbers print bare.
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
