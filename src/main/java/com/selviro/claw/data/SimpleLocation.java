/*
 * A mutable pair of latitude and longitude. The empty constructor leaves both at 0.0, which looks
 * the same as a real point at 0,0.
 */
package com.selviro.claw.data;

/**
 * 经纬度。
 */
public class SimpleLocation {
    private double latitude;
    private double longitude;

    public SimpleLocation() {
    }

    public SimpleLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
