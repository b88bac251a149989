/*
 * Exposes firmware upgrade state to the UI by choosing one FirmwareUpgradeModel for the current
 * device chip and turning its callbacks into LiveData. Device and cloud versions arrive through
 * listeners that are registered lazily in their getters, and isVersionReady checks that both
 * values have landed. startOTA wraps the caller's listener so the upgrading flag follows the
 * upgrade from start to finish. onCleared hands cleanup to the model.
 */
package com.selviro.elephantnose.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selviro.elephantnose.constant.UpgradeError;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.FirmwareUpgradeModel;
import com.selviro.elephantnose.model.FirmwareUpgradeModelAirohaImpl;
import com.selviro.elephantnose.model.FirmwareUpgradeModelBTImpl;
import com.selviro.elephantnose.model.FirmwareUpgradeModelImpl;
import com.selviro.elephantnose.model.FirmwareUpgradeModelJLImpl;

public class FirmwareUpgradeViewModel extends ViewModel {

    public static final String TAG = FirmwareUpgradeViewModel.class.getSimpleName();

    /**
     * Created and wired to the model on the first getAppVersionLiveData call; it stays null until
     * then, and isVersionReady treats that as not ready.
     */
    private MutableLiveData<String> appVersionLiveData;

    private MutableLiveData<String> cloudVersionLiveData;

    private final FirmwareUpgradeModel model;

    private MutableLiveData<Boolean> isUpgradingLiveData = new MutableLiveData<>();

    /**
     * The chip is read once here, so the model stays bound to the chip current at creation even if
     * the device changes later; a null chip matches no branch and falls through to the last model.
     */
    public FirmwareUpgradeViewModel() {

        DeviceChip currentDeviceChip = DeviceManager.getInstance().getCurrentDeviceChip();

        if (currentDeviceChip == DeviceChip.QUALCOMM) {
            model = new FirmwareUpgradeModelImpl();
        } else if (currentDeviceChip == DeviceChip.AIROHA) {
            model = new FirmwareUpgradeModelAirohaImpl();
        } else if (currentDeviceChip == DeviceChip.BLUETRUM || currentDeviceChip == DeviceChip.BLUETRUM_BLE) {
            model = new FirmwareUpgradeModelBTImpl();
        } else {
            model = new FirmwareUpgradeModelJLImpl();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        model.onClean();
    }

    public MutableLiveData<Boolean> getIsUpgradingLiveData() {

        if (isUpgradingLiveData == null) {
            isUpgradingLiveData = new MutableLiveData<>();
        }

        return isUpgradingLiveData;
    }

    /**
     * Unlike the cloud getter, every call asks the model for the device version again, while the
     * listener is registered only on the first call.
     */
    public MutableLiveData<String> getAppVersionLiveData() {

        if (appVersionLiveData == null) {
            appVersionLiveData = new MutableLiveData<>();
            model.setDeviceVersionListener(version -> appVersionLiveData.postValue(version));
        }

        model.getDeviceVersion();
        return appVersionLiveData;
    }

    public MutableLiveData<String> getCloudVersionLiveData() {

        if (cloudVersionLiveData == null) {
            cloudVersionLiveData = new MutableLiveData<>();
            model.setCloudVersionListener(version -> cloudVersionLiveData.postValue(version));
        }

        return cloudVersionLiveData;
    }

    public void getOtaInfo() {
        model.getOtaInfo();
    }

    public boolean isNeedUpgrade() {
        return model.isNeedUpgrade();
    }

    public boolean isVersionReady() {
        // postValue delivers on the main thread later, so getValue can still be null just after a
        // version was posted, and this may briefly report false.
        return appVersionLiveData != null && appVersionLiveData.getValue() != null && cloudVersionLiveData != null && cloudVersionLiveData.getValue() != null;
    }

    public void startOTA(FirmwareUpgradeModel.IUpgradeListener listener) {

        // In each callback the caller's listener runs first; the flag is set true on start and
        // false on success or failure, and progress leaves it unchanged.
        model.startOTA(new FirmwareUpgradeModel.IUpgradeListener() {
            @Override
            public void onStart() {
                listener.onStart();

                isUpgradingLiveData.postValue(true);
            }

            @Override
            public void onProgress(int progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onSuccess() {
                listener.onSuccess();

                isUpgradingLiveData.postValue(false);
            }

            @Override
            public void onFail(UpgradeError upgradeError) {
                listener.onFail(upgradeError);

                isUpgradingLiveData.postValue(false);
            }
        });
    }

    public void abortOTA() {
        model.abortOTA();
    }

}
