// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): one step of an upgrade.
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

import com.qualcomm.qti.libraries.upgrade.data.EndType;

public final class UpgradeProgress {
    private final UpgradeInfoType type;
    private final double uploadProgress;
    private final UpgradeConfirmation confirmation;
    private final EndType endType;

    private UpgradeProgress(UpgradeInfoType type, double uploadProgress, UpgradeConfirmation confirmation, EndType endType) {
        this.type = type;
        this.uploadProgress = uploadProgress;
        this.confirmation = confirmation;
        this.endType = endType;
    }

    public static UpgradeProgress upload(double percent) {
        return new UpgradeProgress(UpgradeInfoType.UPLOAD_PROGRESS, percent, null, null);
    }

    public static UpgradeProgress confirmation(UpgradeConfirmation confirmation) {
        return new UpgradeProgress(UpgradeInfoType.CONFIRMATION, 0, confirmation, null);
    }

    public static UpgradeProgress end(EndType endType) {
        return new UpgradeProgress(UpgradeInfoType.END, 0, null, endType);
    }

    public UpgradeInfoType getType() {
        return type;
    }

    public double getUploadProgress() {
        return uploadProgress;
    }

    public UpgradeConfirmation getConfirmation() {
        return confirmation;
    }

    public EndType getEndType() {
        return endType;
    }

    @Override
    public String toString() {
        return "UpgradeProgress{" + type + (type == UpgradeInfoType.UPLOAD_PROGRESS ? " " + uploadProgress
                : type == UpgradeInfoType.CONFIRMATION ? " " + confirmation : " " + endType) + "}";
    }
}
