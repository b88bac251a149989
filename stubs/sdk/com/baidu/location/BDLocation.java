// Stand-in for the Baidu location SDK (no registry serves it): one location fix. Types: 61 satellite
// fix, 161 network fix, 62 no fix could be had, 167 location not permitted.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String coorType;
    private final String addrStr;
    private final float direction;

    public BDLocation(int locType, double latitude, double longitude, String coorType, String addrStr, float direction) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.coorType = coorType;
        this.addrStr = addrStr;
        this.direction = direction;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    @Override
    public String toString() {
        return "BDLocation{type=" + locType + ", " + latitude + "," + longitude + " " + coorType + ", addr=" + addrStr + "}";
    }
}
