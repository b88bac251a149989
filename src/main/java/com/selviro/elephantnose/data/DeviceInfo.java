/*
 * Mutable model of one device that joins the values kept in DeviceInfoEntity with values used only
 * on screen: the product name, three image resource ids and the connected flag. The copying
 * constructor fills only the nine stored fields. Until their setters run, productName stays null,
 * the resource ids stay 0 and connected stays false. DeviceInfoEntity has the reverse constructor,
 * so a device can go to a row and back without losing any stored field.
 */
package com.selviro.elephantnose.data;

import androidx.annotation.NonNull;

import com.selviro.elephantnose.database.entity.DeviceInfoEntity;

/**
 * A device the app knows: the stored fields (see DeviceInfoEntity) plus the product's name and
 * pictures and the current connection state.
 */
public class DeviceInfo {
    /**
     * Classic MAC, the value the stored row is keyed by; the BLE address is kept separately in
     * bleMac.
     */
    private String mac;
    private String bleMac;
    private int productId;
    private String deviceName;
    private String productName;
    /**
     * Neither constructor sets this, imageResId or iconResId, so all three read 0 until a setter
     * is called.
     */
    private int imageOverallResId;
    private int imageResId;
    private int iconResId;
    /**
     * Connection state exists only in memory: it is never read from or written to the entity, so
     * it is false on every object built from a row.
     */
    private boolean connected;
    private String license;
    private String location;
    private String longitude;
    private String latitude;
    private long lastRecordTime;

    /**
     * Leaves every field at its Java default (null, 0 or false) for callers that fill the object
     * through setters.
     */
    public DeviceInfo() {
    }

    /**
     * Copies the nine persisted fields one by one and needs a non-null entity, since the first
     * getter call would otherwise throw NullPointerException.
     */
    public DeviceInfo(DeviceInfoEntity entity) {
        mac = entity.getMac();
        bleMac = entity.getBleMac();
        productId = entity.getProductId();
        deviceName = entity.getDeviceName();
        location = entity.getLocation();
        longitude = entity.getLongitude();
        latitude = entity.getLatitude();
        lastRecordTime = entity.getLastRecordTime();
        license = entity.getLicense();
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getImageOverallResId() {
        return imageOverallResId;
    }

    public void setImageOverallResId(int imageOverallResId) {
        this.imageOverallResId = imageOverallResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public long getLastRecordTime() {
        return lastRecordTime;
    }

    public void setLastRecordTime(long lastRecordTime) {
        this.lastRecordTime = lastRecordTime;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the identity and connection fields, so location, coordinates, license and
        // record time stay out of log text.
        return "DeviceInfo{mac=" + mac + ", bleMac=" + bleMac + ", productId=" + productId
                + ", deviceName=" + deviceName + ", connected=" + connected + "}";
    }
}
