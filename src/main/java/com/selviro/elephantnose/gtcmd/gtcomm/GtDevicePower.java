/*
 * Unpacks a battery payload of up to three bytes (left earbud, right earbud, then case) into
 * levels and charging flags that are fixed once constructed.
 */
package com.selviro.elephantnose.gtcmd.gtcomm;

public class GtDevicePower {

    // 左耳电量
    private int leftPowerLevel;
    private boolean leftCharging;
    // 右耳电量
    private int rightPowerLevel;
    private boolean rightCharging;
    // case（充电盒）电量
    private int casePowerLevel;
    private boolean caseCharging;
    /**
     * True only when a third payload byte was present; otherwise the case fields stay 0 and false.
     */
    private boolean hasCase;

    /** 每字节最高位表示充电中，低 7 位为电量 */
    public GtDevicePower(byte[] payload) {
        // The payload must not be null, and any missing byte leaves its side at level 0 and not
        // charging. Example: 0xE4 has bit 7 set, so it is charging, and 0xE4 & 0x7F gives level
        // 100.
        if (payload.length > 0) {
            leftCharging = (payload[0] & (byte) 0x80) != 0;
            leftPowerLevel = payload[0] & (byte) 0x7F;
        }

        if (payload.length > 1) {
            rightCharging = (payload[1] & (byte) 0x80) != 0;
            rightPowerLevel = payload[1] & (byte) 0x7F;
        }

        if (payload.length > 2) {
            caseCharging = (payload[2] & (byte) 0x80) != 0;
            casePowerLevel = payload[2] & (byte) 0x7F;
            hasCase = true;
        }
    }

    public int getLeftPowerLevel() {
        return leftPowerLevel;
    }

    public boolean isLeftCharging() {
        return leftCharging;
    }

    public int getRightPowerLevel() {
        return rightPowerLevel;
    }

    public boolean isRightCharging() {
        return rightCharging;
    }

    public int getCasePowerLevel() {
        return casePowerLevel;
    }

    public boolean isCaseCharging() {
        return caseCharging;
    }

    public boolean hasCase() {
        return hasCase;
    }

    @Override
    public String toString() {
        return "GtDevicePower{left=" + leftPowerLevel + (leftCharging ? "(charging)" : "")
                + ", right=" + rightPowerLevel + (rightCharging ? "(charging)" : "")
                + ", case=" + casePowerLevel + (caseCharging ? "(charging)" : "") + '}';
    }
}
