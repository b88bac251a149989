/*
 * Implements only the battery part of the settings model, over the GtCommManager singleton.
 * fetchBattery creates one Observer on the manager's GtDevicePower LiveData the first time it
 * runs, then sends the power command. Each power update is rounded up to tens and handed to the
 * callback stored by setBatteryListener. onClean detaches that observer and posts null over the
 * held reading. The other operations have empty bodies, and isTwsConnected returns false.
 */
package com.selviro.elephantnose.model;

import androidx.lifecycle.Observer;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceGuideLanguage;
import com.selviro.elephantnose.constant.CoupleTeamMode;
import com.selviro.elephantnose.constant.LightMode;
import com.selviro.elephantnose.gtcmd.GTCMDUtil;
import com.selviro.elephantnose.gtcmd.gtcomm.GtCommManager;
import com.selviro.elephantnose.gtcmd.gtcomm.GtDevicePower;
import com.selviro.lib.util.LogUtil;

public class SettingsModelGTImpl implements SettingsModel {
    public static final String TAG = "SettingsModelGTImpl";
    /**
     * Taken from the singleton in the constructor; fetchBattery does nothing while it is null.
     */
    private GtCommManager gtComm;
    /**
     * Read at each power update, so it can be set before or after fetchBattery.
     */
    private IDataCallback<Battery> batteryCallback;
    /**
     * Created by the first fetchBattery and reset to null by onClean; while it is non-null it is
     * attached, so repeated fetches do not add a second observer.
     */
    private Observer<GtDevicePower> powerObserver;


    public SettingsModelGTImpl() {
        gtComm = GtCommManager.getInstance();
    }

    @Override
    public void getAncInfo() {

    }

    @Override
    public void setVoiceGuideLanguage(VoiceGuideLanguage language) {

    }

    @Override
    public void resetDevice() {

    }

    @Override
    public void setLDAC(SwitchState isOn) {

    }

    @Override
    public void fetchLDAC() {

    }

    @Override
    public void setLDACListener(IDataCallback<SwitchState> callback) {

    }

    @Override
    public void fetchBattery() {
        if (gtComm == null) return;

        if (powerObserver == null) {
            powerObserver = gtDevicePower -> {
                if (gtDevicePower != null) {
                    LogUtil.info(TAG, "GtDevicePower " + gtDevicePower);
                    Battery battery = new Battery();
                    // round each level up to the next multiple of 10
                    battery.setLeft((int) Math.ceil(gtDevicePower.getLeftPowerLevel() / 10D) * 10);
                    // Example: a level of 43 gives 43 / 10D = 4.3, ceil gives 5.0, so 50 is
                    // reported; an exact 40 stays 40, and 0 stays 0.
                    battery.setRight((int) Math.ceil(gtDevicePower.getRightPowerLevel() / 10D) * 10);
                    // Without a case, 0 is reported and getCasePowerLevel is not read.
                    battery.setCaseBattery(gtDevicePower.hasCase() ? (int) Math.ceil(gtDevicePower.getCasePowerLevel() / 10D) * 10 : 0);
                    if (batteryCallback != null) {
                        batteryCallback.onResult(battery);
                    }
                }
            };
            // observeForever ties the observer to no lifecycle, so it stays attached until onClean
            // removes it.
            gtComm.getDevicePower().observeForever(powerObserver);
        }
        // battery query command
        gtComm.sendCommand(GTCMDUtil.CMD_POWER);
    }

    @Override
    public void setBatteryListener(IDataCallback<Battery> callback) {
        batteryCallback = callback;
    }

    @Override
    public void pollBattery() {

    }

    @Override
    public void stopPollBattery() {

    }

    @Override
    public void onClean() {
        if (powerObserver != null) {
            gtComm.getDevicePower().removeObserver(powerObserver);
            // Replaces the held reading with null; the lambda skips null values, so an observer
            // added later gets no update from it.
            gtComm.getDevicePower().postValue(null);
            // Reset so that the next fetchBattery builds and attaches a fresh observer.
            powerObserver = null;
        }
    }

    @Override
    public void setConnectionListener(IDataCallback<Boolean> callback) {

    }

    @Override
    public boolean isTwsConnected() {
        return false;
    }

    @Override
    public void setCoupleTeamMode(CoupleTeamMode couple) {

    }

    @Override
    public void fetchCoupleTeamMode() {

    }

    @Override
    public void setCoupleTeamModeListener(IDataCallback<CoupleTeamMode> callback) {

    }

    @Override
    public void fetchLightMode() {

    }

    @Override
    public void setLightMode(LightMode lightMode) {

    }

    @Override
    public void setLightModeListener(IDataCallback<LightMode> callback) {

    }

    @Override
    public void fetchLightColor() {

    }

    @Override
    public void setLightColor(int commandId) {

    }

    @Override
    public void setLightColorListener(IDataCallback<Integer> callback) {

    }

    @Override
    public void fetchSpatialAudio() {

    }

    @Override
    public void setSpatialAudioListener(IDataCallback<SwitchState> callback) {

    }

    @Override
    public void setSpatialAudio(SwitchState isOn) {

    }

    @Override
    public void centeredSpatialAudio() {

    }
}
