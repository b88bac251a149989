/*
 * Persistent form of a device with nine fields: the classic and BLE MACs, product id, name,
 * location text, longitude and latitude as strings, last record time and license. The DeviceInfo
 * constructor copies exactly the fields that DeviceInfo's entity constructor reads back. It leaves
 * out the product name, the images and the connection state, none of which are stored. The
 * no-argument constructor and the setters let a row be filled field by field.
 */
package com.selviro.elephantnose.database.entity;

import com.selviro.elephantnose.data.DeviceInfo;

/**
 * Row of table device_info, keyed by the classic MAC.
 */
public class DeviceInfoEntity {
    /**
     * Holds the key value; the entity does not check it for null or format.
     */
    private String mac;
    private String bleMac;
    private int productId;
    private String deviceName;
    private String location;
    /**
     * Longitude and latitude are stored as text, so no numeric parsing or range check happens
     * here.
     */
    private String longitude;
    private String latitude;
    private long lastRecordTime;
    private String license;

    /**
     * Builds an empty row whose fields are filled through setters afterwards.
     */
    public DeviceInfoEntity() {
    }

    /**
     * Needs a non-null DeviceInfo. Its mac is copied unchanged, so a DeviceInfo whose mac is still
     * null produces an entity with a null key value.
     */
    public DeviceInfoEntity(DeviceInfo deviceInfo) {
        mac = deviceInfo.getMac();
        bleMac = deviceInfo.getBleMac();
        productId = deviceInfo.getProductId();
        deviceName = deviceInfo.getDeviceName();
        location = deviceInfo.getLocation();
        longitude = deviceInfo.getLongitude();
        latitude = deviceInfo.getLatitude();
        lastRecordTime = deviceInfo.getLastRecordTime();
        license = deviceInfo.getLicense();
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

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }
}
