// Stand-in for the Bluetrum device manager SDK (no registry serves it): battery of one part (earbud or case).
// On the wire one byte: bit 7 charging, bits 0-6 level.
package com.bluetrum.devicemanager.models;

public class DeviceComponentPower {
    private final int powerLevel;
    private final boolean charging;

    public DeviceComponentPower(byte value) {
        this.powerLevel = value & 0x7F;
        this.charging = (value & 0x80) != 0;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    public boolean isCharging() {
        return charging;
    }

    @Override
    public String toString() {
        return powerLevel + (charging ? "%+" : "%");
    }
}
