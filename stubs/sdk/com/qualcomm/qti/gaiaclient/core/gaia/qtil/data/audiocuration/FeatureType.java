// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): what an audio curation mode does.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration;

public enum FeatureType {
    OFF,
    STATIC_ANC,
    LEAKTHROUGH_ANC
}
