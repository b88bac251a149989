// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): earbud touch gestures.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public enum UiAction {
    NONE,
    CLICK,
    DOUBLE_CLICK,
    TRIPLE_HIT,
    LONG_PRESS
}
