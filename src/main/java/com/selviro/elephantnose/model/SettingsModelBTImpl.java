/*
 * Implements light mode, LDAC and couple-team mode over a DefaultDeviceCommManager taken from the
 * DeviceManager singleton. Each setter sends a typed request and each fetch sends a
 * DeviceInfoRequest for one attribute. Replies come back through LiveData that the manager
 * exposes. A set...Listener call stores the callback and attaches a field-held Observer with
 * observeForever; that observer converts the raw value and forwards it. A listener must therefore
 * be set before fetched values can reach the caller. onClean detaches all three observers, and the
 * remaining operations have empty bodies.
 */
package com.selviro.elephantnose.model;

import androidx.lifecycle.Observer;

import com.bluetrum.devicemanager.DefaultDeviceCommManager;
import com.bluetrum.devicemanager.cmd.request.CoupleTeamModeRequest;
import com.bluetrum.devicemanager.cmd.request.DeviceInfoRequest;
import com.bluetrum.devicemanager.cmd.request.LdacSwitchRequest;
import com.bluetrum.devicemanager.cmd.request.LightModeRequest;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceGuideLanguage;
import com.selviro.elephantnose.constant.CoupleTeamMode;
import com.selviro.elephantnose.constant.LightMode;
import com.selviro.elephantnose.manager.DeviceManager;

public class SettingsModelBTImpl implements SettingsModel {
    public static final String TAG = "SettingsModelBTImpl";
    /**
     * Captured once in the constructor; each method that sends or observes through it checks it
     * for null first and does nothing when it is null.
     */
    private final DefaultDeviceCommManager deviceCommManager;
    /**
     * The three callbacks are read by the observers at delivery time, so replacing one redirects
     * later values to the new callback.
     */
    private IDataCallback<LightMode> lightModeCallback;
    private IDataCallback<SwitchState> ldacCallback;
    private IDataCallback<CoupleTeamMode> coupleTeamModeCallback;


    /**
     * Detaches only the observers. The stored callbacks stay set, so a later set...Listener call
     * re-attaches an observer and delivery resumes.
     */
    @Override
    public void onClean() {
        if (deviceCommManager != null) {
            deviceCommManager.getLightMode().removeObserver(lightModeObserver);
            deviceCommManager.getLdacSwitch().removeObserver(ldacObserver);
            deviceCommManager.getCoupleTeamMode().removeObserver(coupleTeamModeObserver);
        }
    }

    /**
     * The manager is looked up only here, so this instance keeps whatever the singleton returned
     * at construction.
     */
    public SettingsModelBTImpl() {
        deviceCommManager = DeviceManager.getInstance().getDeviceCommManager();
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
    public void fetchLightMode() {
        if (deviceCommManager != null) {
            // device info attribute: light mode
            deviceCommManager.sendRequest(new DeviceInfoRequest((byte) 28));
        }
    }

    @Override
    public void setLightMode(LightMode lightMode) {
        if (deviceCommManager != null) {
            // The enum's int value is narrowed to a byte for the request; for example, a value of
            // 2 is sent as byte 2.
            deviceCommManager.sendRequest(new LightModeRequest((byte) lightMode.getValue()));
        }
    }

    @Override
    public void setLightModeListener(IDataCallback<LightMode> callback) {
        // Store the callback before observing: observeForever can deliver the current LiveData
        // value immediately, and the observer reads this field at that moment.
        lightModeCallback = callback;
        if (deviceCommManager != null) {
            deviceCommManager.getLightMode().observeForever(lightModeObserver);
        }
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


    /**
     * Converts the manager's integer with LightMode.valueOf and passes on whatever it returns; a
     * null value or a missing callback sends nothing.
     */
    private final Observer<Integer> lightModeObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer value) {
            if (value != null) {
                if (lightModeCallback != null) {
                    LightMode lightMode = LightMode.valueOf(value);
                    lightModeCallback.onResult(lightMode);
                }
            }
        }
    };

    /**
     * Maps the manager's Boolean to SwitchState: true gives ON and false gives OFF. A null value
     * sends nothing.
     */
    private final Observer<Boolean> ldacObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isOn) {
            if (isOn != null) {
                if (ldacCallback != null) {
                    ldacCallback.onResult(isOn ? SwitchState.ON : SwitchState.OFF);
                }
            }

        }
    };

    /**
     * Same pattern for couple-team mode, except that an integer which CoupleTeamMode.valueOf maps
     * to null is dropped instead of delivered.
     */
    private final Observer<Integer> coupleTeamModeObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer value) {
            if (value != null) {
                if (coupleTeamModeCallback != null) {
                    CoupleTeamMode coupleTeamMode = CoupleTeamMode.valueOf(value);
                    if (coupleTeamMode != null) {
                        coupleTeamModeCallback.onResult(coupleTeamMode);
                    }
                }
            }
        }
    };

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


    @Override
    public void setLDAC(SwitchState isOn) {
        if (deviceCommManager != null) {
            // Only SwitchState.ON enables LDAC; OFF or null compares unequal and sends false.
            deviceCommManager.sendRequest(new LdacSwitchRequest(isOn == SwitchState.ON));
        }
    }

    @Override
    public void fetchLDAC() {
        if (deviceCommManager != null) {
            // device info attribute: LDAC status
            deviceCommManager.sendRequest(new DeviceInfoRequest((byte) -121));
        }
    }

    @Override
    public void setLDACListener(IDataCallback<SwitchState> callback) {
        // Set before observeForever for the same reason as in setLightModeListener.
        ldacCallback = callback;
        if (deviceCommManager != null) {
            deviceCommManager.getLdacSwitch().observeForever(ldacObserver);
        }
    }

    @Override
    public void fetchBattery() {

    }

    @Override
    public void setBatteryListener(IDataCallback<Battery> callback) {

    }

    @Override
    public void pollBattery() {

    }

    @Override
    public void stopPollBattery() {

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
        if (deviceCommManager != null) {
            // Narrowed to a byte like the light mode value.
            deviceCommManager.sendRequest(new CoupleTeamModeRequest((byte) couple.getValue()));

        }
    }

    @Override
    public void fetchCoupleTeamMode() {
        if (deviceCommManager != null) {
            // device info attribute: couple team mode
            deviceCommManager.sendRequest(new DeviceInfoRequest((byte) -120));
        }
    }

    @Override
    public void setCoupleTeamModeListener(IDataCallback<CoupleTeamMode> callback) {
        coupleTeamModeCallback = callback;
        if (deviceCommManager != null) {
            deviceCommManager.getCoupleTeamMode().observeForever(coupleTeamModeObserver);
        }
    }
}
