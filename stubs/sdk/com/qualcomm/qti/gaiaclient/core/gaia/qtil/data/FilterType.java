// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): EQ band filter types.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public enum FilterType {
    PEAKING,
    LOW_SHELF,
    HIGH_SHELF
}
