// Stand-in for the Baidu location SDK (no registry serves it): how a LocationClient locates.
package com.baidu.location;

public class LocationClientOption {
    private boolean needAddress;
    private boolean needNewVersionRgc;
    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private boolean openGnss;
    /**
     * The default is bd09ll in this stub; the Baidu SDK defaults to gcj02.
     */
    private String coorType = "bd09ll";
    private int scanSpan;
    private boolean needDeviceDirect;

    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public boolean isNeedAddress() { return needAddress; }
    /**
     * This value is stored but never read here; in the Baidu SDK it asks for the newer address
     * format.
     */
    public void setNeedNewVersionRgc(boolean needNewVersionRgc) { this.needNewVersionRgc = needNewVersionRgc; }
    public void setLocationMode(LocationMode locationMode) { this.locationMode = locationMode; }
    public LocationMode getLocationMode() { return locationMode; }
    public void setOpenGnss(boolean openGnss) { this.openGnss = openGnss; }
    public boolean isOpenGnss() { return openGnss; }
    /** "bd09ll" (default), "gcj02" or "wgs84". */
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public String getCoorType() { return coorType; }
    /** Milliseconds between fixes; below 1000 locates once. */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public int getScanSpan() { return scanSpan; }
    public void setNeedDeviceDirect(boolean needDeviceDirect) { this.needDeviceDirect = needDeviceDirect; }
    public boolean isNeedDeviceDirect() { return needDeviceDirect; }

    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }
}
