/*
 * Declares the device settings operations that SettingsModelImpl, SettingsModelBTImpl and
 * SettingsModelGTImpl implement, each over a different device link. Values read from the device
 * arrive asynchronously rather than as return values: a caller registers an IDataCallback through
 * a set...Listener method, then calls the matching fetch method, and the result is pushed to that
 * callback.
 */
package com.selviro.elephantnose.model;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceGuideLanguage;
import com.selviro.elephantnose.constant.CoupleTeamMode;
import com.selviro.elephantnose.constant.LightMode;

public interface SettingsModel {
    /**
     * Single-method callback through which implementations deliver a decoded device value, such as
     * a SwitchState, Battery or LightMode.
     */
    interface IDataCallback<T> {
        void onResult(T data);
    }

    void getAncInfo();

    void setVoiceGuideLanguage(VoiceGuideLanguage language);

    void resetDevice();

    void setLDAC(SwitchState isOn);

    void fetchLDAC();

    void setLDACListener(IDataCallback<SwitchState> callback);

    void fetchBattery();

    void setBatteryListener(IDataCallback<Battery> callback);

    void pollBattery();

    void stopPollBattery();

    /**
     * Releases the subscriptions, observers or polling that an implementation holds; call it when
     * the model is no longer used.
     */
    void onClean();

    void setCoupleTeamMode(CoupleTeamMode couple);

    void fetchCoupleTeamMode();

    void setCoupleTeamModeListener(IDataCallback<CoupleTeamMode> callback);

    void setLightMode(LightMode lightMode);

    void setLightModeListener(IDataCallback<LightMode> callback);

    void fetchLightMode();

    void fetchLightColor();

    void setLightColor(int commandId);

    void setLightColorListener(IDataCallback<Integer> callback);

    void fetchSpatialAudio();

    void setSpatialAudioListener(IDataCallback<SwitchState> callback);

    void setSpatialAudio(SwitchState isOn);

    void centeredSpatialAudio();

    void setConnectionListener(IDataCallback<Boolean> callback);

    boolean isTwsConnected();

}
