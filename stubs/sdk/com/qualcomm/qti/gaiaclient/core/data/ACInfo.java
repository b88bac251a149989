// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): audio curation items.
package com.qualcomm.qti.gaiaclient.core.data;

public enum ACInfo {
    MODE,
    AC_FEATURE_STATE
}
