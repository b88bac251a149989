package com.selviro.elephantnose.constant;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceMotion;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.KeySettingsData;

import java.util.List;

/**
 * Each constant supplies the abstract getters; every other feature flag has a default here, and a
 * constant overrides only the ones that differ.
 */
public enum Product {
    ;

    public static final int PID_ALL = 0x0000;

    public abstract int getProductId();

    public abstract String getProductName();

    public abstract boolean isSupport();

    public boolean isOverseasProduct() {
        return false;
    }

    public boolean isShowInList() {
        return true;
    }

    public abstract int getProductIcon();

    public abstract int getProductImage();

    public abstract DeviceType getType();

    /**
     * AI and name editing default to on, while most other features default to off.
     */
    public boolean isSupportAi() {
        return true;
    }

    public boolean isSupportEditName() {
        return true;
    }

    public boolean isSupportOta() {
        return false;
    }

    public boolean isSupportAnc() {
        return false;
    }

    public List<AncMode> getAncModeList() {
        // List.of gives an unmodifiable list, so callers must copy it before filtering or sorting.
        return List.of(AncMode.values());
    }

    public boolean isSupportSpatialAudio() {
        return false;
    }

    public boolean isSupportSpatialAudioCenter() {
        return false;
    }

    public boolean isSupportReset() {
        return false;
    }

    public boolean isSupportKeySet() {
        return false;
    }

    public List<UiAction> getUiActions() {
        return List.of(UiAction.values());
    }

    public List<UiFunction> getUiFunction() {
        return List.of(UiFunction.values());
    }

    public List<KeySettingsData> getResetUi() {
        // Default key layout used for reset. Each side and action pair appears exactly once, and
        // the list cannot be modified.
        return List.of(
                new KeySettingsData(DeviceSide.LEFT, UiAction.CLICK, UiFunction.DECREASE_VOLUME),
                new KeySettingsData(DeviceSide.RIGHT, UiAction.CLICK, UiFunction.INCREASE_VOLUME),
                new KeySettingsData(DeviceSide.LEFT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                new KeySettingsData(DeviceSide.RIGHT, UiAction.DOUBLE_CLICK, UiFunction.PLAY_OR_PAUSE),
                new KeySettingsData(DeviceSide.LEFT, UiAction.TRIPLE_HIT, UiFunction.PREVIOUS_SONG),
                new KeySettingsData(DeviceSide.RIGHT, UiAction.TRIPLE_HIT, UiFunction.NEXT_SONG),
                new KeySettingsData(DeviceSide.LEFT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT),
                new KeySettingsData(DeviceSide.RIGHT, UiAction.LONG_PRESS, UiFunction.VOICE_ASSISTANT)
        );
    }

    public List<DeviceMotion> getDeviceMotionList() {
        return List.of(DeviceMotion.values());
    }

    public boolean isSupportMotion() {
        return false;
    }

    public boolean isSupportLightMode() {
        return false;
    }

    public boolean isSupportDeviceWakeUp() {
        return false;
    }

    public boolean isSupportCoupleOrTeamMode() {
        return false;
    }

    public BatteryType getBatteryType() {
        return BatteryType.DOUBLE;
    }

    public abstract DeviceChip getDeviceChip();

    public boolean isSupportHearingAid() {
        return false;
    }

    public boolean isSupportCallTrans() {
        return false;
    }

    public boolean isSupportNewAi() {
        return false;
    }

    public boolean isSupportLDAC() {
        return false;
    }

    public boolean isUseRcspCustom() {
        return false;
    }

    public LicenseAuthType getLicenseAuthType() {
        return LicenseAuthType.SCAN_CODE;
    }

    public boolean isSupportAiClaw() {
        return false;
    }

    public boolean isUseDeviceAncConfig() {
        return false;
    }

    public abstract int getProductOverallImage();

    public boolean isNeedFetchConnectedDevice() {
        return false;
    }

    /**
     * 根据PID获取机型
     *
     * @param id PID
     * @return 对应的机型，未找到时返回 null
     */
    public static Product getProductById(int id) {
        // Scans in declaration order and returns the first match, so if two constants share a PID
        // the later one is never found.
        for (Product product : Product.values()) {
            if (product.getProductId() == id) {
                return product;
            }
        }

        // Unknown PIDs give null, so callers must check before use.
        return null;
    }

    /**
     * 判断该PID对应的机型是否受支持
     *
     * @param pid PID
     * @return true - 支持，false - 不支持或未知PID
     */
    public static boolean isSupportDevice(int pid) {
        for (Product product : Product.values()) {
            if (product.getProductId() == pid) {
                // Uses the same first-match order as getProductById, so the two methods agree on
                // which constant a PID means.
                return product.isSupport();
            }
        }

        // An unknown PID counts as unsupported instead of raising an error.
        return false;
    }
}
