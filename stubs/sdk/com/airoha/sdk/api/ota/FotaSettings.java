// Stand-in for the Airoha SDK (no registry serves it): what a firmware update sends and how.
package com.airoha.sdk.api.ota;

public class FotaSettings {
    private final FotaTypeEnum type;
    private final FotaTargetEnum target;
    private final String leftBinPath;
    private final String rightBinPath;
    private boolean backgroundFOTA;
    private int batteryLevelThrd;

    public FotaSettings(FotaTypeEnum type, FotaTargetEnum target, String leftBinPath, String rightBinPath) {
        this.type = type;
        this.target = target;
        this.leftBinPath = leftBinPath;
        this.rightBinPath = rightBinPath;
    }

    public FotaTargetEnum getTarget() { return target; }
    public String getLeftBinPath() { return leftBinPath; }
    public String getRightBinPath() { return rightBinPath; }
    public void setBackgroundFOTA(boolean backgroundFOTA) { this.backgroundFOTA = backgroundFOTA; }
    public int getBatteryLevelThrd() { return batteryLevelThrd; }
    public void setBatteryLevelThrd(int batteryLevelThrd) { this.batteryLevelThrd = batteryLevelThrd; }

    public enum FotaTypeEnum {
        Typical,
        Background
    }

    public enum FotaTargetEnum {
        Single,
        Dual
    }
}
