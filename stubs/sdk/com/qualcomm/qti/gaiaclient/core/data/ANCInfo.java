// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): ANC items.
package com.qualcomm.qti.gaiaclient.core.data;

public enum ANCInfo {
    ANC_STATE,
    ANC_MODE,
    ANC_MODE_COUNT
}
