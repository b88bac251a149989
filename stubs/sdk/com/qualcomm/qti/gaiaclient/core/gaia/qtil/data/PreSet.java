// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): one EQ set, by number.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public class PreSet {
    private final int value;

    public PreSet(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public PreSetType getType() {
        return value == PreSetType.USER.getValue() ? PreSetType.USER : PreSetType.PRE_SET;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PreSet && ((PreSet) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "PreSet{" + getType() + " " + value + "}";
    }
}
