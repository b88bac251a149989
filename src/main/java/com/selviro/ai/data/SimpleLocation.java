/*
 * Holds a latitude and longitude pair with an optional readable address, as plain mutable fields.
 */
package com.selviro.ai.data;

/**
 * 位置（addressStr 为可读地址）
 */
public class SimpleLocation {

    /**
     * Both coordinates default to 0.0, so an unset instance reports 0.0, 0.0 rather than null.
     * Nothing checks the coordinate ranges.
     */
    private double latitude;
    private double longitude;
    private String addressStr;

    public SimpleLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddressStr() {
        return addressStr;
    }

    public void setAddressStr(String addressStr) {
        this.addressStr = addressStr;
    }

    @Override
    public String toString() {
        // Prints the doubles in Java's default number format.
        return "SimpleLocation{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", addressStr=" + addressStr +
                '}';
    }
}
