/*
 * License check reply with an error code, a message, a raw data string and several license
 * attributes. Every attribute is kept as a String, even the type and expiry. Three fields map
 * snake_case keys through annotations, and licenseType starts at "0". The class has only the
 * implicit no-argument constructor, so Gson runs the field initializers, and a reply without
 * licenseType leaves it at "0".
 */
package com.selviro.claw.data.response;

import com.google.gson.annotations.SerializedName;

public class LicenseResponse {
    private int errorCode;
    private String message;
    private String data; // 接口返回的字符串
    /**
     * Kept as the string "0", not a number.
     */
    private String licenseType = "0";
    @SerializedName("is_translation")
    private String isTranslation;
    @SerializedName("license_ai_platform")
    private String licenseAiPlatform;
    /**
     * Unlike other expiry fields, which are numeric, this one arrives as a String; any parsing
     * happens elsewhere.
     */
    @SerializedName("license_expires_at")
    private String licenseExpiresAt;

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }

    public String getLicenseType() { return licenseType; }
    public void setLicenseType(String licenseType) { this.licenseType = licenseType; }

    public String getIsTranslation() { return isTranslation; }
    public void setIsTranslation(String isTranslation) { this.isTranslation = isTranslation; }

    public String getLicenseAiPlatform() { return licenseAiPlatform; }
    public void setLicenseAiPlatform(String licenseAiPlatform) { this.licenseAiPlatform = licenseAiPlatform; }

    public String getLicenseExpiresAt() { return licenseExpiresAt; }
    public void setLicenseExpiresAt(String licenseExpiresAt) { this.licenseExpiresAt = licenseExpiresAt; }

    /**
     * Prints errorCode, message, data, licenseType and isTranslation; licenseAiPlatform and
     * licenseExpiresAt are not part of the output.
     */
    @Override
    public String toString() {
        return "LicenseResponse{" +
                "errorCode=" + errorCode +
                ", message='" + message + '\'' +
                ", data='" + data + '\'' +
                ", licenseType='" + licenseType + '\'' +
                ", isTranslation='" + isTranslation + '\'' +
                '}';
    }
}
