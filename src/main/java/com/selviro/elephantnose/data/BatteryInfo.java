/*
 * Mutable holder of levels and charging flags, all 0 or false until a setter runs; only the left
 * and right levels can be read back.
 */
package com.selviro.elephantnose.data;

/**
 * Battery levels (percent) and charging flags of left, right and case.
 */
public class BatteryInfo {
    /**
     * Setters store values as given, with no range check or clamping.
     */
    private int leftBattery;
    private int rightBattery;
    private int caseBattery;
    /**
     * Defaults to false, so an unset flag reads as not charging.
     */
    private boolean leftCharging;
    private boolean rightCharging;
    private boolean caseCharging;

    public int getLeftBattery() {
        return leftBattery;
    }

    public void setLeftBattery(int leftBattery) {
        this.leftBattery = leftBattery;
    }

    public int getRightBattery() {
        return rightBattery;
    }

    public void setRightBattery(int rightBattery) {
        this.rightBattery = rightBattery;
    }

    public void setCaseBattery(int caseBattery) {
        this.caseBattery = caseBattery;
    }

    public void setLeftCharging(boolean leftCharging) {
        this.leftCharging = leftCharging;
    }

    public void setRightCharging(boolean rightCharging) {
        this.rightCharging = rightCharging;
    }

    public void setCaseCharging(boolean caseCharging) {
        this.caseCharging = caseCharging;
    }
}
