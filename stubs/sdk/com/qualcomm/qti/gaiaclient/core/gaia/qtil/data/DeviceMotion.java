// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): head-motion controls.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public enum DeviceMotion {
    NOD(4),
    SHAKE(5),
    TURN(6);

    private final int value;

    DeviceMotion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DeviceMotion valueOf(byte value) {
        for (DeviceMotion motion : values()) {
            if (motion.value == value) return motion;
        }
        return null;
    }
}
