// Stand-in for the Airoha SDK (no registry serves it): battery levels of both earbuds (master, slave) and the case.
package com.airoha.sdk.api.message;

public class AirohaBatteryInfo {
    private final int masterLevel;
    private final int slaveLevel;
    private final int boxLevel;

    public AirohaBatteryInfo(int masterLevel, int slaveLevel, int boxLevel) {
        this.masterLevel = masterLevel;
        this.slaveLevel = slaveLevel;
        this.boxLevel = boxLevel;
    }

    public int getMasterLevel() {
        return masterLevel;
    }

    public int getSlaveLevel() {
        return slaveLevel;
    }

    public int getBoxLevel() {
        return boxLevel;
    }
}
