// Stand-in for the Qualcomm upgrade library of the GAIA client SDK (no registry serves it): alerts the device raises during an upgrade.
package com.qualcomm.qti.libraries.upgrade.messages;

public enum UpgradeAlert {
    BATTERY_LOW
}
