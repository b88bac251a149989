// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): voice prompt languages.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public enum VoiceGuideLanguage {
    CHINESE,
    ENGLISH
}
