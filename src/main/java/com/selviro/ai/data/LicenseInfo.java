/*
 * Holds one license entry as Gson-mapped fields with plain getters and setters. Nothing is
 * validated or converted, so feature values, flags and the expiry come back exactly as
 * deserialized. Absent keys leave ints at 0 and strings at null.
 */
package com.selviro.ai.data;

import com.google.gson.annotations.SerializedName;

/**
 * 设备授权信息（授权服务返回的一项）
 */
public class LicenseInfo {

    @SerializedName("feature_type")
    private int featureType;
    @SerializedName("feature_mask")
    private int featureMask;
    /**
     * With no annotation, Gson matches this field by its own name, so the key must be exactly
     * "license".
     */
    private String license;
    @SerializedName("license_type")
    private String licenseType;
    /**
     * Kept as a String rather than a boolean, so callers compare the raw text.
     */
    @SerializedName("is_translation")
    private String isTranslation;
    @SerializedName("license_ai_platform")
    private String licenseAiPlatform;
    @SerializedName("license_expires_at")
    private String licenseExpiresAt;

    public LicenseInfo() {
    }

    public int getFeatureType() {
        return featureType;
    }

    public void setFeatureType(int featureType) {
        this.featureType = featureType;
    }

    public int getFeatureMask() {
        return featureMask;
    }

    public void setFeatureMask(int featureMask) {
        this.featureMask = featureMask;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getIsTranslation() {
        return isTranslation;
    }

    public void setIsTranslation(String isTranslation) {
        this.isTranslation = isTranslation;
    }

    public String getLicenseAiPlatform() {
        return licenseAiPlatform;
    }

    public void setLicenseAiPlatform(String licenseAiPlatform) {
        this.licenseAiPlatform = licenseAiPlatform;
    }

    public String getLicenseExpiresAt() {
        return licenseExpiresAt;
    }

    public void setLicenseExpiresAt(String licenseExpiresAt) {
        this.licenseExpiresAt = licenseExpiresAt;
    }

    @Override
    public String toString() {
        // Fields that are null print as the text "null".
        return "LicenseInfo{" +
                "featureType=" + featureType +
                ", featureMask=" + featureMask +
                ", license=" + license +
                ", licenseType=" + licenseType +
                ", isTranslation=" + isTranslation +
                ", licenseAiPlatform=" + licenseAiPlatform +
                ", licenseExpiresAt=" + licenseExpiresAt +
                '}';
    }
}
