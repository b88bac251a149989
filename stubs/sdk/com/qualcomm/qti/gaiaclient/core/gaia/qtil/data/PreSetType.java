// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): kinds of EQ set (pre-set or the user set).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public enum PreSetType {
    PRE_SET(-1),
    USER(63);

    private final int value;

    PreSetType(int value) {
        this.value = value;
    }

    /** The set number of the user set; pre-sets have their own numbers below it. */
    public int getValue() {
        return value;
    }
}
