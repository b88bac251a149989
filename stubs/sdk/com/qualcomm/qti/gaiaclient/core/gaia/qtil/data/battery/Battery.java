// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): the batteries a device can have.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery;

public enum Battery {
    SINGLE_DEVICE,
    LEFT_DEVICE,
    RIGHT_DEVICE,
    CHARGER_CASE
}
