// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): audio curation features.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration;

public enum Feature {
    ANC
}
