// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): music processing (EQ) items.
package com.qualcomm.qti.gaiaclient.core.data;

public enum MusicProcessingInfo {
    EQ_STATE,
    AVAILABLE_PRE_SETS,
    SELECTED_SET,
    USER_SET_BANDS_NUMBER,
    USER_SET_CONFIGURATION
}
