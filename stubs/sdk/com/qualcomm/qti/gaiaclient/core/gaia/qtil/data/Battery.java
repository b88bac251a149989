// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): battery levels of both earbuds and the case.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public class Battery {
    private int left;
    private int right;
    private int caseBattery;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getCaseBattery() {
        return caseBattery;
    }

    public void setCaseBattery(int caseBattery) {
        this.caseBattery = caseBattery;
    }

    public boolean isSameData(Battery other) {
        return other != null && left == other.left && right == other.right && caseBattery == other.caseBattery;
    }

    @Override
    public String toString() {
        return "Battery{left=" + left + ", right=" + right + ", case=" + caseBattery + "}";
    }
}
