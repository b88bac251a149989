// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): the level of one battery.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery;

public class BatteryLevel {
    private final Battery battery;
    private final int level;

    public BatteryLevel(Battery battery, int level) {
        this.battery = battery;
        this.level = level;
    }

    public Battery getBattery() {
        return battery;
    }

    public int getLevel() {
        return level;
    }
}
