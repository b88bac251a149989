// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): whether the device has an EQ.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public enum EQState {
    NOT_PRESENT,
    PRESENT
}
