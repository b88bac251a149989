/*
 * Runs an over-the-air firmware upgrade of a two-earbud device through the Airoha SDK, using
 * firmware metadata and files fetched over Retrofit. getOtaInfo asks the device for its earbud
 * link status and the server for product info, which fills productInfo and reports the cloud
 * firmware version. getDeviceVersion reads the device version on a worker thread into appVersion,
 * and isNeedUpgrade compares the two. startOTA checks the cloud data, downloads three files,
 * records each saved path and starts the transfer once all three paths are set. The registered
 * status listener then forwards progress, commits the new firmware after a reboot status, and
 * reports the outcome to the listener given to startOTA.
 */
package com.selviro.elephantnose.model;

import android.os.Handler;

import com.airoha.sdk.AirohaSDK;
import com.airoha.sdk.api.control.AirohaDeviceListener;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.ota.AirohaFOTAControl;
import com.airoha.sdk.api.ota.FotaInfo;
import com.airoha.sdk.api.ota.FotaSettings;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.airoha.sdk.api.utils.FotaStatus;
import com.selviro.elephantnose.api.ElephantNoseApi;
import com.selviro.elephantnose.constant.FirmwareFileType;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.constant.UpgradeError;
import com.selviro.elephantnose.data.FirmwareFile;
import com.selviro.elephantnose.data.ProductInfo;
import com.selviro.elephantnose.data.ProductInfoResponse;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.DownloadUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.StringUtil;
import com.selviro.lib.util.VersionUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Its fields are written from network callbacks, SDK callbacks and a worker thread, and read by
 * the public methods without locking.
 */
public class FirmwareUpgradeModelAirohaImpl implements FirmwareUpgradeModel {
    private static final String TAG = "FirmwareUpgradeModelAirohaImpl";
    private String appVersion;
    private ProductInfo productInfo;
    private String leftBinPath;
    private String rightBinPath;
    private String fileSystemBinPath;
    /**
     * Stays false until a successful link-status read stores the device's answer.
     */
    private boolean isTwsConnected;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction needs a Looper thread, and the delayed commit runs there.
     */
    private final Handler mHandler = new Handler();
    private IUpgradeListener upgradeListener;
    private IDataListener<String> appVersionListener;
    private IDataListener<String> cloudVersionListener;
    private FotaInfo fotaInfo;

    /**
     * Used twice: as the battery threshold in the transfer settings and as the argument when the
     * new firmware is applied.
     */
    private static final int BATTERY_LIMIT = 20;
    /**
     * Matched against FirmwareFile.getType(); any type that is neither left nor right is handled
     * as the file system image.
     */
    public static final String LEFT_BIN_TYPE = "left";
    public static final String RIGHT_BIN_TYPE = "right";
    public static final String FILE_SYSTEM_TYPE = "file";

    /**
     * Delay in milliseconds between the reboot status and the commit call.
     */
    private static final int COMMIT_DELAY_TIME = 1000;

    public FirmwareUpgradeModelAirohaImpl() {
        // Field initializers run before the constructor body, so fotaStatusListener is already set
        // here; onClean must be called to unregister it.
        AirohaSDK.getInst().getAirohaFotaControl().registerOTAStatusListener(fotaStatusListener);
    }

    @Override
    public void onClean() {
        AirohaSDK.getInst().getAirohaFotaControl().unregisterOTAStatusListener(fotaStatusListener);
    }

    @Override
    public boolean isNeedUpgrade() {
        // Returns false until getOtaInfo has stored product info.
        if (productInfo == null) {
            return false;
        }
        // Returns false when either version is missing or invalid, so an upgrade is offered only
        // after getDeviceVersion has also stored a valid device version.
        if (VersionUtil.isValidVersion(appVersion) && VersionUtil.isValidVersion(productInfo.getFirmwareVersion())) {
            return VersionUtil.compareVersions(productInfo.getFirmwareVersion(), appVersion) > 0;
        }
        return false;
    }

    @Override
    public void startOTA(IUpgradeListener listener) {
        // The status request is asynchronous; the connection check below reads whatever
        // isTwsConnected holds when it runs.
        getTwsConnectStatus();
        if (listener == null) {
            return;
        }
        // Stored before validation so that the status listener can later report progress and the
        // result to the same listener.
        upgradeListener = listener;
        if (productInfo == null) {
            listener.onFail(UpgradeError.UPGRADE_ERROR);
            return;
        }
        if (!isTwsConnected) {
            listener.onFail(UpgradeError.UPGRADE_ERROR);
            return;
        }
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) {
            listener.onFail(UpgradeError.UPGRADE_INFO_ERROR);
            return;
        }
        String productBinNumStr = productInfo.getFirmwareNum();
        List<FirmwareFile> fileList = productInfo.getFirmwareList();
        // Exactly three files are required, by both the declared count and the list size;
        // Integer.parseInt throws NumberFormatException for a non-numeric count instead of
        // reporting an error.
        if (productBinNumStr == null ||
                Integer.parseInt(productBinNumStr) != 3 || fileList.size() != 3) {
            listener.onFail(UpgradeError.UPGRADE_INFO_ERROR);
            return;
        }

        listener.onStart();
        // Paths kept from an earlier download are reused, so a repeated startOTA skips the
        // downloads.
        if (!StringUtil.isNullOrEmpty(leftBinPath) && !StringUtil.isNullOrEmpty(rightBinPath) && !StringUtil.isNullOrEmpty(fileSystemBinPath)) {
            startFOTA();
            return;
        }
        // The three downloads are started together and finish in any order; each completion checks
        // whether all paths are now set.
        for (int i = 0; i < 3; i++) {
            FirmwareFile firmwareFile = fileList.get(i);
            String fileName;
            FirmwareFileType firmwareFileType;
            if (LEFT_BIN_TYPE.equals(firmwareFile.getType())) {
                firmwareFileType = FirmwareFileType.LEFT_BIN;
                // For a product named X this gives firmware_upgrade_X_FotaPackage_L; the right
                // file ends in R, and the file system image uses FileSystemImage with the suffix
                // L.
                fileName = String.format(Locale.ENGLISH, "firmware_upgrade_%s_%s_%s", product.getProductName(), "FotaPackage", "L");
            } else if (RIGHT_BIN_TYPE.equals(firmwareFile.getType())) {
                firmwareFileType = FirmwareFileType.RIGHT_BIN;
                fileName = String.format(Locale.ENGLISH, "firmware_upgrade_%s_%s_%s", product.getProductName(), "FotaPackage", "R");
            } else {
                firmwareFileType = FirmwareFileType.FILE_SYSTEM_BIN;
                fileName = String.format(Locale.ENGLISH, "firmware_upgrade_%s_%s_%s", product.getProductName(), "FileSystemImage", "L");
            }
            downloadUpgradeFiles(listener, fileName, firmwareFile, firmwareFileType);
        }
    }

    /**
     * Fetches one file URL, saves the body under fileName and records its absolute path by type. A
     * failed request, HTTP error or save failure reports DOWNLOAD_FILE_ERROR, so with three
     * parallel downloads the listener can receive onFail more than once.
     */
    private void downloadUpgradeFiles(IUpgradeListener listener, String fileName, FirmwareFile firmwareFile,
                                      FirmwareFileType firmwareFileType) {
        ElephantNoseApi.create().downloadFile(firmwareFile.getUrl()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.info(TAG, "downloadUpgradeFile code = " + response.code());
                if (response.isSuccessful()) {
                    DownloadUtil.saveNetworkFile(fileName, response, new DownloadUtil.DownloadListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish(File file) {
                            LogUtil.info(TAG, "saveNetworkFile onFinish firmwareFileType = " + firmwareFileType + " " + file.getAbsolutePath());
                            // Each call sets exactly one of the three paths; a path set by an
                            // earlier call is kept.
                            switch (firmwareFileType) {
                                case LEFT_BIN:
                                    leftBinPath = file.getAbsolutePath();
                                    break;

                                case RIGHT_BIN:
                                    rightBinPath = file.getAbsolutePath();
                                    break;

                                case FILE_SYSTEM_BIN:
                                    fileSystemBinPath = file.getAbsolutePath();
                                    break;
                            }
                            // Start the transfer once all three files are downloaded
                            if (!StringUtil.isNullOrEmpty(leftBinPath) && !StringUtil.isNullOrEmpty(rightBinPath) && !StringUtil.isNullOrEmpty(fileSystemBinPath)) {
                                startFOTA();
                            }
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onFailure() {
                            listener.onFail(UpgradeError.DOWNLOAD_FILE_ERROR);
                        }
                    });
                } else {
                    listener.onFail(UpgradeError.DOWNLOAD_FILE_ERROR);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onFail(UpgradeError.DOWNLOAD_FILE_ERROR);
            }
        });
    }

    /**
     * Starts a typical dual-target transfer with the left and right files, in the foreground,
     * refusing below the battery threshold; progress and the result arrive through
     * fotaStatusListener, not through a return value.
     */
    private void startFOTA() {
        FotaSettings fotaSettings =
                new FotaSettings(FotaSettings.FotaTypeEnum.Typical, FotaSettings.FotaTargetEnum.Dual, leftBinPath, rightBinPath);
        fotaSettings.setBackgroundFOTA(false);
        fotaSettings.setBatteryLevelThrd(BATTERY_LIMIT);
        AirohaSDK.getInst().getAirohaFotaControl().startDataTransfer(fotaSettings, null);
    }

    @Override
    public void abortOTA() {
        // Any outcome of stopping is reported through the status listener like other statuses.
        AirohaSDK.getInst().getAirohaFotaControl().stopDataTransfer();
    }

    @Override
    public void getDeviceVersion() {
        // requestDFUInfo runs on a new thread, so the version listener is invoked on that worker
        // thread and not on the caller's thread.
        new Thread(() -> {
            FotaInfo fotaInfo = AirohaSDK.getInst().getAirohaFotaControl().requestDFUInfo(FotaSettings.FotaTargetEnum.Dual);
            this.fotaInfo = fotaInfo;
            // A null reply keeps the previous appVersion and skips the callback.
            if (fotaInfo != null) {
                appVersion = fotaInfo.getFwVersion();
                if (appVersionListener != null) {
                    appVersionListener.onResult(appVersion);
                }
            }
        }).start();
    }

    @Override
    public void getCloudVersion() {

    }

    @Override
    public void setDeviceVersionListener(IDataListener<String> listener) {
        appVersionListener = listener;
    }

    @Override
    public void setCloudVersionListener(IDataListener<String> listener) {
        cloudVersionListener = listener;
    }

    @Override
    public void getOtaInfo() {
        // Both requests are asynchronous; their results land in isTwsConnected and productInfo
        // later.
        getTwsConnectStatus();
        getProductInfo();
    }

    private void getProductInfo() {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        // With no current product, nothing is requested and productInfo keeps its old value.
        if (product == null) {
            return;
        }
        String productId = String.valueOf(product.getProductId());
        ElephantNoseApi.create().getProductInfo(productId).enqueue(new Callback<ProductInfoResponse>() {
            @Override
            public void onResponse(Call<ProductInfoResponse> call, Response<ProductInfoResponse> response) {
                if (response.isSuccessful()) {
                    ProductInfoResponse infoResponse = response.body();
                    // Only an error code of 0 counts as success; any other reply, an empty body or
                    // a network failure leaves productInfo unchanged and the cloud listener
                    // uncalled.
                    if (infoResponse != null && infoResponse.getErrorCode() == 0) {
                        LogUtil.info(TAG, "getProductInfo " + infoResponse);
                        productInfo = infoResponse.getData();
                        if (productInfo != null && cloudVersionListener != null) {
                            cloudVersionListener.onResult(productInfo.getFirmwareVersion());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ProductInfoResponse> call, Throwable t) {
                LogUtil.info(TAG, "getProductInfo error = " + t);
            }
        });
    }

    /**
     * Only read results matter; change notifications are ignored.
     */
    private final AirohaDeviceListener twsConnectStatusListener = new AirohaDeviceListener() {
        @Override
        public void onChanged(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {

        }

        @Override
        public void onRead(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {
            if (airohaStatusCode == AirohaStatusCode.STATUS_SUCCESS) {
                // The message content is cast and unboxed to boolean, so a content other than a
                // Boolean throws.
                boolean isTwsConnected = (boolean) airohaBaseMsg.getMsgContent();
                LogUtil.info(TAG, "isTwsConnected = " + isTwsConnected);
                // Written through the outer instance because the local variable of the same name
                // shadows the field.
                FirmwareUpgradeModelAirohaImpl.this.isTwsConnected = isTwsConnected;
            }
        }
    };

    private void getTwsConnectStatus() {
        AirohaSDK.getInst().getAirohaDeviceControl().getTwsConnectStatus(twsConnectStatusListener);
    }

    /**
     * Maps SDK progress and status values onto the listener given to startOTA; it stays silent
     * while that listener is null.
     */
    private final AirohaFOTAControl.AirohaFOTAStatusListener fotaStatusListener = new AirohaFOTAControl.AirohaFOTAStatusListener() {
        @Override
        public void onFotaProgressChanged(int progress) {
            LogUtil.info(TAG, "onFotaProgressChanged = " + progress);
            if (upgradeListener != null) {
                upgradeListener.onProgress(progress);
            }
        }

        @Override
        public void onFotaStatusChanged(FotaStatus fotaStatus) {
            LogUtil.info(TAG, "onFotaStatusChanged fotaStatus = " + fotaStatus.getName());
            switch (fotaStatus) {
                // These intermediate statuses produce no callback.
                case STATUS_STARTED:
                case STATUS_AUTO_REBOOT:
                case STATUS_READY_TO_UPDATE_FILESYSTEM:
                    break;

                case STATUS_REBOOT:
                    // Commit the transferred firmware after a short delay
                    mHandler.postDelayed(() -> AirohaSDK.getInst().getAirohaFotaControl().applyNewFirmware(BATTERY_LIMIT), COMMIT_DELAY_TIME);
                    break;

                case BATTERY_LOW:
                    if (upgradeListener != null) {
                        upgradeListener.onFail(UpgradeError.LOW_BATTERY);
                    }
                    break;

                case USER_CANCELLED:
                    if (upgradeListener != null) {
                        upgradeListener.onFail(UpgradeError.UPGRADE_ERROR);
                    }
                    break;

                case STATUS_SUCCEED:
                    if (upgradeListener != null) {
                        upgradeListener.onSuccess();
                    }
                    break;

                // Any status not listed above, including failures the SDK reports, becomes
                // UPGRADE_ERROR.
                default:
                    if (upgradeListener != null) {
                        upgradeListener.onFail(UpgradeError.UPGRADE_ERROR);
                    }
                    break;
            }
        }
    };
}
