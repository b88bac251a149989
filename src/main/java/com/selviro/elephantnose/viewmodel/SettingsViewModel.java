/*
 * Drives the device settings screen: it picks a SettingsModel for the current chip, forwards user
 * actions and fetch requests to it, and turns the model's listener callbacks into per-feature
 * LiveData. Each feature LiveData (spatial audio, light mode and color, LDAC, couple/team mode,
 * battery) is created and wired to its model listener on the first getter call. getViewData builds
 * a snapshot of which features the current product supports. Product checks from DeviceManager
 * also gate the couple/team fetch, the TWS tip and pass-through support.
 */
package com.selviro.elephantnose.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceGuideLanguage;
import com.selviro.elephantnose.constant.AncMode;
import com.selviro.elephantnose.constant.CoupleTeamMode;
import com.selviro.elephantnose.constant.LightMode;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.SettingsModel;
import com.selviro.elephantnose.model.SettingsModelBTImpl;
import com.selviro.elephantnose.model.SettingsModelGTImpl;
import com.selviro.elephantnose.model.SettingsModelImpl;
import com.selviro.elephantnose.model.SettingsModelJLImpl;

public class SettingsViewModel extends ViewModel {

    // 电量
    private MutableLiveData<Battery> batteryLiveData;

    // 设置数据
    private final MutableLiveData<SettingsViewData> settingsViewLiveData = new MutableLiveData<>();

    // 空间音频
    private MutableLiveData<SwitchState> spatialAudioStateLiveData;

    // 灯光模式
    private MutableLiveData<LightMode> lightModeLiveData;

    // 灯光颜色
    private MutableLiveData<Integer> lightColorLivaData;

    // LDAC
    private MutableLiveData<SwitchState> ldacStateLiveData;

    // 对耳组队模式
    private MutableLiveData<CoupleTeamMode> coupleTeamModeLiveData;

    private final SettingsModel model;

    /**
     * The chip is read once; the first two chip values share one model class, and any other or
     * null chip falls to the last branch.
     */
    public SettingsViewModel() {

        DeviceChip currentDeviceChip = DeviceManager.getInstance().getCurrentDeviceChip();

        if (currentDeviceChip == DeviceChip.QUALCOMM) {
            model = new SettingsModelImpl();
        } else if (currentDeviceChip == DeviceChip.AIROHA) {
            model = new SettingsModelImpl();
        } else if (currentDeviceChip == DeviceChip.BLUETRUM || currentDeviceChip == DeviceChip.BLUETRUM_5656C3) {
            model = new SettingsModelBTImpl();
        } else if (currentDeviceChip == DeviceChip.GT_BLE) {
            model = new SettingsModelGTImpl();
        } else {
            model = new SettingsModelJLImpl();
        }
    }

    /**
     * Observe this, then call getViewData; the getter itself posts nothing.
     */
    public MutableLiveData<SettingsViewData> getSettingsViewLiveData() {
        return settingsViewLiveData;
    }

    /**
     * The listener is attached only on the first call, so call this getter before
     * fetchSpatialAudio or setSpatialAudio so that replies have a LiveData to land in; later calls
     * return the same instance without registering again.
     */
    public MutableLiveData<SwitchState> getSpatialAudioStateLiveData() {

        if (spatialAudioStateLiveData == null) {
            spatialAudioStateLiveData = new MutableLiveData<>();
            model.setSpatialAudioListener((spatialAudioState -> spatialAudioStateLiveData.postValue(spatialAudioState)));
        }

        return spatialAudioStateLiveData;
    }

    public MutableLiveData<LightMode> getLightModeLiveData() {

        if (lightModeLiveData == null) {
            lightModeLiveData = new MutableLiveData<>();
            model.setLightModeListener(lightMode -> lightModeLiveData.postValue(lightMode));
        }

        return lightModeLiveData;
    }

    /**
     * Posts an Integer color from the model; results of fetchLightColor and setLightColor show up
     * here only once this getter has registered the listener.
     */
    public MutableLiveData<Integer> getLightColorLivaData() {

        if (lightColorLivaData == null) {
            lightColorLivaData = new MutableLiveData<>();
            model.setLightColorListener(color -> lightColorLivaData.postValue(color));
        }

        return lightColorLivaData;
    }

    public MutableLiveData<SwitchState> getLDACStateLiveData() {

        if (ldacStateLiveData == null) {
            ldacStateLiveData = new MutableLiveData<>();
            model.setLDACListener(switchState -> ldacStateLiveData.postValue(switchState));
        }

        return ldacStateLiveData;
    }

    /**
     * As with the other getters, the listener exists only after the first call;
     * fetchCoupleTeamMode may skip its request entirely, which leaves this LiveData without a
     * value.
     */
    public MutableLiveData<CoupleTeamMode> getCoupleTeamModeLiveData() {
        if (coupleTeamModeLiveData == null) {
            coupleTeamModeLiveData = new MutableLiveData<>();
            model.setCoupleTeamModeListener(coupleTeamMode -> coupleTeamModeLiveData.postValue(coupleTeamMode));
        }

        return coupleTeamModeLiveData;
    }

    /**
     * Only wires up the listener and starts no request; fetchBattery or pollBattery must be called
     * for values to arrive.
     */
    public MutableLiveData<Battery> getBatteryLiveData() {

        if (batteryLiveData == null) {
            batteryLiveData = new MutableLiveData<>();

            model.setBatteryListener(battery -> batteryLiveData.postValue(battery));
        }

        return batteryLiveData;
    }

    public void setSpatialAudio(SwitchState switchState) {
        model.setSpatialAudio(switchState);
    }

    public void fetchSpatialAudio() {
        model.fetchSpatialAudio();
    }

    /**
     * Builds a new snapshot on every call and posts it, so observers always get a fresh object.
     * Example: with no current device info, or with a product id that Product.getProductById
     * cannot map, the posted data has showDeviceSettings false and every support flag left at its
     * default of false.
     */
    public void getViewData() {

        DeviceInfo currentDeviceInfo = DeviceManager.getInstance().getCurrentDeviceInfo();

        SettingsViewData settingsViewData = new SettingsViewData();

        if (currentDeviceInfo == null) {
            settingsViewData.setShowDeviceSettings(false);
            settingsViewLiveData.postValue(settingsViewData);

            return;
        }

        // Resolves the product from the device info's id, not from the DeviceManager current
        // product that the other methods in this class use.
        Product product = Product.getProductById(currentDeviceInfo.getProductId());

        if (product == null) {
            settingsViewData.setShowDeviceSettings(false);
            settingsViewLiveData.postValue(settingsViewData);
            return;
        }

        // Each flag is copied straight from the product; isSupportCoupleOrTeamMode feeds the
        // couple/team flag.
        settingsViewData.setShowDeviceSettings(true);
        settingsViewData.setSupportAnc(product.isSupportAnc());
        settingsViewData.setSupportMotion(product.isSupportMotion());
        settingsViewData.setSupportKeySet(product.isSupportKeySet());
        settingsViewData.setSupportReset(product.isSupportReset());
        settingsViewData.setSupportOta(product.isSupportOta());
        settingsViewData.setSupportHearingAid(product.isSupportHearingAid());
        settingsViewData.setSupportSpatialAudio(product.isSupportSpatialAudio());
        settingsViewData.setSupportLightMode(product.isSupportLightMode());
        settingsViewData.setSupportSpatialAudioCenter(product.isSupportSpatialAudioCenter());
        settingsViewData.setSupportLDAC(product.isSupportLDAC());
        settingsViewData.setSupportCoupleTeamMode(product.isSupportCoupleOrTeamMode());


        this.settingsViewLiveData.postValue(settingsViewData);
    }

    public void getAncInfo() {
        model.getAncInfo();
    }

    /**
     * 设置语音提示语言
     *
     * @param language 语言
     */
    public void setVoiceGuide(VoiceGuideLanguage language) {
        model.setVoiceGuideLanguage(language);
    }

    public void resetDevice() {
        model.resetDevice();
    }

    public void fetchLightMode() {
        model.fetchLightMode();
    }

    /**
     * This requests the light color, which reaches lightColorLivaData.
     */
    public void fetchLightColor() {
        model.fetchLightColor();
    }

    public void fetchLDAC() {
        model.fetchLDAC();
    }

    /**
     * Skips the model call when no product is current or the product lacks couple/team mode, so in
     * those cases the couple/team LiveData receives nothing.
     */
    public void fetchCoupleTeamMode() {
        Product currentProduct = DeviceManager.getInstance().getCurrentProduct();
        if (currentProduct == null)
            return;

        if (currentProduct.isSupportCoupleOrTeamMode()) {
            model.fetchCoupleTeamMode();
        }
    }

    public void fetchBattery() {
        model.fetchBattery();
    }

    /**
     * Starting and stopping the polling are both left to the model; this ViewModel keeps no
     * polling state of its own.
     */
    public void pollBattery() {
        model.pollBattery();
    }

    public void stopPollBattery() {
        model.stopPollBattery();
    }

    public void setLDAC(SwitchState switchState) {
        model.setLDAC(switchState);
    }

    public void setCoupleTeamMode(CoupleTeamMode coupleTeamMode) {
        model.setCoupleTeamMode(coupleTeamMode);
    }

    public void setLightMode(LightMode lightMode) {
        model.setLightMode(lightMode);
    }

    public void setLightColor(int color) {
        model.setLightColor(color);
    }

    public void centeredSpatialAudio() {
        model.centeredSpatialAudio();
    }

    /**
     * Hands cleanup to the model; the LiveData fields themselves are not cleared here.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        model.onClean();
    }

    /**
     * Only the two listed products ask the model about the TWS link, and they get true when it
     * reports no connection; all other products get false.
     */
    public boolean isNeedShowTwsConnectTip() {

        Product currentProduct = DeviceManager.getInstance().getCurrentProduct();
        if (currentProduct == Product.D79 || currentProduct == Product.D30) {
            if (!model.isTwsConnected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * False when no product is current; otherwise it needs both ANC support and PASS in the
     * product's ANC mode list, so a product that lists PASS without ANC support still gives false.
     */
    public boolean isSupportPass() {

        Product currentProduct = DeviceManager.getInstance().getCurrentProduct();
        if (currentProduct == null) {
            return false;
        }

        return currentProduct.isSupportAnc() && currentProduct.getAncModeList().contains(AncMode.PASS);
    }


    /**
     * Plain holder of the booleans posted by getViewData; as a non-static inner class, each
     * instance keeps a reference to its SettingsViewModel. Every flag starts false, which is what
     * callers see when getViewData exits early.
     */
    public class SettingsViewData {

        private boolean isShowDeviceSettings;

        private boolean isSupportAnc;

        private boolean isSupportKeySet;

        private boolean isSupportMotion;

        private boolean isSupportReset;

        private boolean isSupportOta;

        private boolean isSupportHearingAid;

        private boolean isSupportSpatialAudio;

        private boolean isSupportLightMode;

        private boolean isSupportSpatialAudioCenter;

        private boolean isSupportLDAC;

        private boolean isSupportCoupleTeamMode;

        public boolean isSupportAnc() {
            return isSupportAnc;
        }

        public void setSupportAnc(boolean supportAnc) {
            isSupportAnc = supportAnc;
        }

        public boolean isSupportKeySet() {
            return isSupportKeySet;
        }

        public void setSupportKeySet(boolean supportKeySet) {
            isSupportKeySet = supportKeySet;
        }

        public boolean isSupportMotion() {
            return isSupportMotion;
        }

        public void setSupportMotion(boolean supportMotion) {
            isSupportMotion = supportMotion;
        }

        public boolean isSupportReset() {
            return isSupportReset;
        }

        public void setSupportReset(boolean supportReset) {
            isSupportReset = supportReset;
        }

        public boolean isSupportOta() {
            return isSupportOta;
        }

        public void setSupportOta(boolean supportOta) {
            isSupportOta = supportOta;
        }

        public boolean isSupportHearingAid() {
            return isSupportHearingAid;
        }

        public void setSupportHearingAid(boolean supportHearingAid) {
            isSupportHearingAid = supportHearingAid;
        }

        public boolean isShowDeviceSettings() {
            return isShowDeviceSettings;
        }

        public void setShowDeviceSettings(boolean showDeviceSettings) {
            isShowDeviceSettings = showDeviceSettings;
        }

        public boolean isSupportSpatialAudio() {
            return isSupportSpatialAudio;
        }

        public void setSupportSpatialAudio(boolean supportSpatialAudio) {
            isSupportSpatialAudio = supportSpatialAudio;
        }

        public boolean isSupportLightMode() {
            return isSupportLightMode;
        }

        public void setSupportLightMode(boolean supportLightMode) {
            isSupportLightMode = supportLightMode;
        }

        public boolean isSupportSpatialAudioCenter() {
            return isSupportSpatialAudioCenter;
        }

        public void setSupportSpatialAudioCenter(boolean supportSpatialAudioCenter) {
            isSupportSpatialAudioCenter = supportSpatialAudioCenter;
        }

        public boolean isSupportLDAC() {
            return isSupportLDAC;
        }

        public void setSupportLDAC(boolean supportLDAC) {
            isSupportLDAC = supportLDAC;
        }

        public boolean isSupportCoupleTeamMode() {
            return isSupportCoupleTeamMode;
        }

        public void setSupportCoupleTeamMode(boolean supportCoupleTeamMode) {
            isSupportCoupleTeamMode = supportCoupleTeamMode;
        }
    }
}
