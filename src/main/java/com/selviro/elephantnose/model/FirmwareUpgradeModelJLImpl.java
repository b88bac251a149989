/*
 * Reads the connected device's firmware version from the RCSP device status manager and reports it
 * to the device-version listener, then reports that same stored value to the cloud-version
 * listener. isNeedUpgrade always returns false, and the upgrade, abort and cleanup methods do
 * nothing.
 */
package com.selviro.elephantnose.model;

import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.selviro.lib.util.LogUtil;

public class FirmwareUpgradeModelJLImpl implements FirmwareUpgradeModel {
    private static final String TAG = "FirmwareUpgradeModelJLImpl";
    private final RCSPController controller;
    /**
     * Starts as 0.0.0 and is overwritten by each getDeviceVersion call.
     */
    private String realVersion;
    private IDataListener<String> localVersionCallback, cloudVersionListener;
    public FirmwareUpgradeModelJLImpl(){
        controller = RCSPController.getInstance();
        realVersion = "0.0.0";
    }

    @Override
    public void getDeviceVersion(){
        String version = DeviceStatusManager.getInstance().getDeviceInfo(controller.getUsingDevice()).getVersionName();
        LogUtil.info(TAG,"getFirmwareVersion = " + version);
        if(version == null){
            realVersion = "";
        }else {
            // Drops everything up to and including the first dot, so 1.2.3 becomes 2.3; with no
            // dot, indexOf gives -1 and the whole name is kept.
            realVersion = version.substring(version.indexOf(".") + 1);
        }
        if(localVersionCallback != null)localVersionCallback.onResult(realVersion);
    }

    @Override
    public void setDeviceVersionListener(IDataListener<String> appVersionListener) {
        this.localVersionCallback = appVersionListener;
    }

    @Override
    public void getCloudVersion() {
        // The cloud listener receives the device's own version, or 0.0.0 before getDeviceVersion
        // has run.
        if(cloudVersionListener != null)cloudVersionListener.onResult(realVersion);
    }

    @Override
    public void getOtaInfo(){
        getCloudVersion();
    }

    @Override
    public void setCloudVersionListener(IDataListener<String> cloudVersionListener) {
        this.cloudVersionListener = cloudVersionListener;
    }

    @Override
    public boolean isNeedUpgrade() {
        return false;
    }

    @Override
    public void onClean() {

    }

    @Override
    public void startOTA(IUpgradeListener listener) {

    }

    @Override
    public void abortOTA() {

    }
}
