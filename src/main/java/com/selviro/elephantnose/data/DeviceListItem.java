/*
 * Immutable snapshot of a DeviceInfo for one list row. The constructor copies mac, name, product
 * id, connected flag and image id, and only the image id can change afterwards. equals and
 * hashCode use all five fields, so two items for the same device are unequal once its connection
 * state or image differs.
 */
package com.selviro.elephantnose.data;

import java.util.Objects;

/**
 * One row of the device lists, bound to item_device / item_device_scanned.
 */
public class DeviceListItem {
    private final String mac;
    private final String deviceName;
    private final int productId;
    private final boolean connected;
    private int productImageResId;

    /**
     * Reads the DeviceInfo once; later changes to that DeviceInfo do not reach this item.
     */
    public DeviceListItem(DeviceInfo deviceInfo) {
        mac = deviceInfo.getMac();
        deviceName = deviceInfo.getDeviceName();
        productId = deviceInfo.getProductId();
        connected = deviceInfo.isConnected();
        productImageResId = deviceInfo.getImageResId();
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getProductId() {
        return productId;
    }

    public boolean isConnected() {
        return connected;
    }

    public int getProductImageResId() {
        return productImageResId;
    }

    /**
     * Changing the image alters equals and hashCode, so it should not happen while the item sits
     * in a hashed collection.
     */
    public void setProductImageResId(int productImageResId) {
        this.productImageResId = productImageResId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceListItem)) return false;
        DeviceListItem that = (DeviceListItem) o;
        // Compares the primitive fields first; Objects.equals treats two null macs or two null
        // names as equal.
        return productId == that.productId && connected == that.connected
                && productImageResId == that.productImageResId
                && Objects.equals(mac, that.mac) && Objects.equals(deviceName, that.deviceName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mac, deviceName, productId, connected, productImageResId);
    }
}
