// Stand-in for the Bluetrum device manager SDK (no registry serves it): battery of both earbuds and the case.
package com.bluetrum.devicemanager.models;

public class DevicePower {
    private final DeviceComponentPower leftSidePower;
    private final DeviceComponentPower rightSidePower;
    private final DeviceComponentPower casePower;

    /** data: left, right, case. */
    public DevicePower(byte[] data) {
        leftSidePower = new DeviceComponentPower(data[0]);
        rightSidePower = new DeviceComponentPower(data[1]);
        casePower = data.length > 2 ? new DeviceComponentPower(data[2]) : null;
    }

    public DeviceComponentPower getLeftSidePower() {
        return leftSidePower;
    }

    public DeviceComponentPower getRightSidePower() {
        return rightSidePower;
    }

    public DeviceComponentPower getCasePower() {
        return casePower;
    }

    @Override
    public String toString() {
        return "DevicePower{L=" + leftSidePower + ", R=" + rightSidePower + ", case=" + casePower + "}";
    }
}
