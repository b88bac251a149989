// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): why an upgrade failed.
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

public enum UpgradeFail {
    FILE_ERROR,
    NOT_CONNECTED,
    WRONG_CONFIRMATION
}
