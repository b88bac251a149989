// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): ANC on/off.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.anc;

public enum ANCState {
    DISABLE,
    ENABLE
}
