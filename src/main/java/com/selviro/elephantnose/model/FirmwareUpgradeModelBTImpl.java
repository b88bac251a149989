/*
 * Drives a Bluetooth firmware upgrade for an earbud device by combining a device-side version
 * feed, a server-side product lookup and an OtaManager transfer. getOtaInfo fills cloudVersion and
 * cloudFirmwareUrl from the server, while LiveData observers fill deviceVersion and batteryInfo
 * from the device; isNeedUpgrade compares the two versions. startOTA must come after getOtaInfo
 * has succeeded: it checks playback, battery and cloud data, downloads the file, loads its bytes
 * into mOtaManager, and the eventListener then maps OTA events to the caller's IUpgradeListener.
 * onClean undoes the observers and callback registrations made in the constructor.
 */
package com.selviro.elephantnose.model;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.bluetrum.devicemanager.DefaultDeviceCommManager;
import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.cmd.Request;
import com.bluetrum.devicemanager.cmd.request.DeviceInfoRequest;
import com.bluetrum.devicemanager.models.DevicePower;
import com.bluetrum.fota.OtaManager;
import com.bluetrum.fota.cmd.notification.OtaStateNotificationCallable;
import com.bluetrum.fota.cmd.response.OtaInfoResponseCallable;
import com.bluetrum.utils.FileUtils;
import com.selviro.elephantnose.api.ElephantNoseApi;
import com.selviro.elephantnose.bluetrum.BluetrumDevice;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.constant.UpgradeError;
import com.selviro.elephantnose.data.BatteryInfo;
import com.selviro.elephantnose.data.FirmwareFile;
import com.selviro.elephantnose.data.ProductInfo;
import com.selviro.elephantnose.data.ProductInfoResponse;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.DownloadUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.StringUtil;
import com.selviro.lib.util.VersionUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * BT - 蓝牙升级
 */
public class FirmwareUpgradeModelBTImpl implements FirmwareUpgradeModel {

    private static final String TAG = "BtUpgradeModelImpl";

    /**
     * Dotted "major.minor.rev" string built by parseVersion from the device's integer version;
     * null until the first non-null version arrives from the observer.
     */
    private String deviceVersion;
    /**
     * Set only by a successful getOtaInfo response; it can be set even when cloudFirmwareUrl stays
     * null.
     */
    private String cloudVersion;
    /**
     * 固件文件的地址
     */
    private String cloudFirmwareUrl;

    /**
     * Replaced on each startOTA call, so only the most recent caller receives events from
     * eventListener and from the download callbacks.
     */
    private IUpgradeListener upgradeListener;

    /**
     * Each is called once per new value pushed by dealFirmwareVersion or getOtaInfo; setting one
     * after the value arrived does not replay that value.
     */
    private IDataListener<String> deviceVersionListener;
    private IDataListener<String> cloudVersionListener;


    /**
     * Bound to the main looper so the constructor can post the LiveData registrations onto the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written only by dealDevicePower and read by isEnoughPower, so battery checks reflect the
     * most recent power update from the device.
     */
    private final BatteryInfo batteryInfo = new BatteryInfo();

    /**
     * Kept as fields so onClean can pass the same observer instances to removeObserver; a fresh
     * method reference would not match and would not be removed.
     */
    private Observer<Integer> firmwareVersionObserver = this::dealFirmwareVersion;
    private Observer<DevicePower> devicePowerObserver = this::dealDevicePower;

    /**
     * Receives OTA progress from mOtaManager after prepareToUpdate and translates it into
     * IUpgradeListener calls; every callback checks for a null listener because OTA events may
     * arrive before startOTA has set one.
     */
    private final OtaManager.EventListener eventListener = new OtaManager.EventListener() {

        @Override
        public void onOtaAllowUpdate(boolean isAdmit) {
            LogUtil.info(TAG, "onOtaAllowUpdate " + isAdmit);
            // 是否允许升级，开始进行传输数据
            if (isAdmit) {
                // The device's acceptance is what starts the actual data transfer; prepareToUpdate
                // alone only asks for permission.
                mOtaManager.startOTA();
            } else {
                // 耳机“禁止”本次升级；
                if (upgradeListener != null) {
                    upgradeListener.onFail(UpgradeError.UPGRADE_ERROR);
                }
            }
        }

        @Override
        public void onOtaStart() {
            LogUtil.info(TAG, "onOtaStart");
            if (upgradeListener != null) {
                upgradeListener.onStart();
            }
        }

        @Override
        public void onOtaProgress(int progress) {
            LogUtil.info(TAG, "onOtaProgress " + progress);
            if (upgradeListener != null) {
                upgradeListener.onProgress(progress);
            }
        }

        @Override
        public void onOtaFinish() {
            LogUtil.info(TAG, "onOtaFinish");
            if (upgradeListener != null) {
                upgradeListener.onSuccess();
            }
        }

        // Pause and continue are only logged; the caller gets no notification and sees just the
        // next progress value.
        @Override
        public void onOtaPause() {
            LogUtil.info(TAG, "onOtaPause");
        }

        @Override
        public void onOtaContinue() {
            LogUtil.info(TAG, "onOtaContinue");
        }

        @Override
        public void onOtaError(int errorCode) {
            // The device error code is only used implicitly; every code is reported to the caller
            // as the same UPGRADE_ERROR.
            LogUtil.info(TAG, "onOtaError");
            if (upgradeListener != null) {
                upgradeListener.onFail(UpgradeError.UPGRADE_ERROR);
            }
        }

    };
    /**
     * Taken from the DeviceManager singleton when the object is built, so a later reconnection
     * with a new manager is not picked up; may be null.
     */
    private final DefaultDeviceCommManager mDeviceCommManager = DeviceManager.getInstance().getDeviceCommManager();
    /**
     * Routes every OTA request through mDeviceCommManager; when that is null the request is
     * dropped without any callback, so the OTA would stall rather than fail.
     */
    private final OtaManager mOtaManager = new OtaManager(new OtaManager.RequestDelegate() {
        @Override
        public void sendRequest(Request request) {
            if (mDeviceCommManager == null) {
                return;
            }
            mDeviceCommManager.sendRequest(request);
        }

        @Override
        public void sendRequest(Request request, DeviceCommManager.RequestCallback callback) {
            if (mDeviceCommManager == null) {
                return;
            }
            mDeviceCommManager.sendRequest(request, callback);
        }
    }, eventListener);

    /**
     * With no comm manager the constructor stops early, so no observers, no retry callback and no
     * callback registrations exist for this instance.
     */
    public FirmwareUpgradeModelBTImpl() {
        if (mDeviceCommManager == null) {
            return;
        }

        BluetrumDevice bluetrumDevice = DeviceManager.getInstance().getBluetrumDevice();
        if (bluetrumDevice != null) {
            // 发送失败重试前，增大SPP发送间隔
            mOtaManager.setRetryCallback(new OtaManager.RetryCallback() {
                @Override
                public void beforeRetryCallback() {
                    // Each retry raises the SPP send interval by one, so repeated failures keep
                    // slowing the link, e.g. an interval of 3 becomes 5 after two retries.
                    bluetrumDevice.setSppSendInterval(bluetrumDevice.getSppSendInterval() + 1);
                }
            });
        }
        // 添加Ota状态通知接收
        mDeviceCommManager.registerNotificationCallback((byte) -93, OtaStateNotificationCallable.class, mOtaManager);
        // 获取OTA配置信息指令
        mDeviceCommManager.registerResponseCallable((byte) -96, OtaInfoResponseCallable.class);
        // LiveData必须在主线程中注册
        handler.post(() -> {
            // Posting makes the registration asynchronous, so version and power updates only start
            // after the main thread runs this task, even when the constructor runs on it.
            mDeviceCommManager.getDeviceFirmwareVersion().observeForever(firmwareVersionObserver);
            mDeviceCommManager.getDevicePower().observeForever(devicePowerObserver);
        });
    }

    @Override
    public void onClean() {
        // Removes the same observers and the two byte codes registered in the constructor; the
        // codes must match those used there.
        if (mDeviceCommManager != null) {
            mDeviceCommManager.getDevicePower().removeObserver(devicePowerObserver);
            mDeviceCommManager.getDeviceFirmwareVersion().removeObserver(firmwareVersionObserver);
            mDeviceCommManager.unregisterResponseCallable((byte) -96);
            mDeviceCommManager.unregisterNotificationCallback((byte) -93);
        }
        // Called even without a comm manager, so the OTA state is cleared in every case.
        mOtaManager.reset();
    }

    @Override
    public void abortOTA() {

    }

    @Override
    public boolean isNeedUpgrade() {
        // Returns false until both the device version and a cloud version are known.
        if (StringUtil.isNullOrEmpty(deviceVersion)) {
            return false;
        }
        if (StringUtil.isNullOrEmpty(cloudVersion)) {
            return false;
        }
        if (VersionUtil.isValidVersion(deviceVersion) && VersionUtil.isValidVersion(cloudVersion)) {
            // True only when VersionUtil ranks the cloud version above the device one, e.g. device
            // "1.2.3" against cloud "1.3.0".
            return VersionUtil.compareVersions(cloudVersion, deviceVersion) > 0;
        } else {
            // If the device version is malformed, any valid cloud version counts as newer, so an
            // unreadable device version always triggers an upgrade offer.
            return VersionUtil.isValidVersion(cloudVersion);
        }
    }

    @Override
    public void startOTA(IUpgradeListener listener) {
        if (listener == null) {
            return;
        }
        upgradeListener = listener;
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) {
            upgradeListener.onFail(UpgradeError.UPGRADE_INFO_ERROR);
            return;
        }
        // 是否正在播放音乐、电量是否充足
        if (isMusicActive()) {
            upgradeListener.onFail(UpgradeError.IS_PLAYING);
            return;
        }
        if (!isEnoughPower()) {
            upgradeListener.onFail(UpgradeError.LOW_BATTERY);
            return;
        }

        // Local copies keep this call working on the values seen now even if a later getOtaInfo
        // response replaces the fields during the download.
        String version = cloudVersion;
        String firmwareUrl = cloudFirmwareUrl;
        if (StringUtil.isNullOrEmpty(version) || StringUtil.isNullOrEmpty(firmwareUrl)) {
            upgradeListener.onFail(UpgradeError.UPGRADE_INFO_ERROR);
            return;
        }
        // 下载升级文件
        String saveFileName = String.format(Locale.ENGLISH, "firmware_upgrade_%s_%s_%d",
                product.getProductName(), product.getProductId(), 0);
        // The file name depends only on product name and id with a fixed trailing 0, e.g. name
        // "Name" and id 5 give "firmware_upgrade_Name_5_0".
        ElephantNoseApi.create().downloadFile(firmwareUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.info(TAG, "downloadUpgradeFile code = " + response.code());
                if (response.isSuccessful()) {
                    DownloadUtil.saveNetworkFile(saveFileName, response, new DownloadUtil.DownloadListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onFinish(File saveFile) {
                            byte[] upgradeData;
                            try {
                                // The whole file is read into memory because OtaManager takes the
                                // image as one byte array.
                                upgradeData = FileUtils.readFile(saveFile.getAbsolutePath());
                            } catch (IOException e) {
                                upgradeListener.onFail(UpgradeError.DOWNLOAD_FILE_ERROR);
                                return;
                            }
                            LogUtil.info(TAG, "upgradeData len = " + upgradeData.length);
                            mOtaManager.setOtaData(upgradeData);   //我们从服务器获取到的 ota bin 文件
                            // Packet size follows the link's current maximum payload, read at this
                            // moment rather than in the constructor.
                            mOtaManager.setPacketSize(mDeviceCommManager.getMaxPayloadSize());    //ota 发送包大小
                            // Only asks the device for permission; the transfer begins later in
                            // onOtaAllowUpdate.
                            mOtaManager.prepareToUpdate();
                        }

                        @Override
                        public void onFailure() {
                            upgradeListener.onFail(UpgradeError.DOWNLOAD_FILE_ERROR);
                        }
                    });
                } else {
                    upgradeListener.onFail(UpgradeError.DOWNLOAD_FILE_ERROR);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                upgradeListener.onFail(UpgradeError.DOWNLOAD_FILE_ERROR);
            }

        });
    }

    @Override
    public void getDeviceVersion() {

    }

    @Override
    public void setDeviceVersionListener(IDataListener<String> listener) {
        this.deviceVersionListener = listener;
    }

    @Override
    public void getCloudVersion() {

    }

    @Override
    public void setCloudVersionListener(IDataListener<String> listener) {
        this.cloudVersionListener = listener;
    }

    @Override
    public void getOtaInfo() {
        // Looks up the comm manager again instead of using the field, so it works with whichever
        // manager is current.
        DeviceCommManager deviceCommManager = DeviceManager.getInstance().getDeviceCommManager();
        if (deviceCommManager == null) {
            return;
        }
        // 请求设备信息
        deviceCommManager.sendRequest(new DeviceInfoRequest((byte) 1));
        deviceCommManager.sendRequest(new DeviceInfoRequest((byte) 2));
        // 去查服务器数据
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) {
            return;
        }

        // The server is queried by product id as text; failures are only logged, so the caller
        // gets no cloud version callback.
        ElephantNoseApi.create().getProductInfo(String.valueOf(product.getProductId()))
                .enqueue(new Callback<ProductInfoResponse>() {
                    @Override
                    public void onResponse(Call<ProductInfoResponse> call, Response<ProductInfoResponse> response) {
                        // 请求成功
                        if (response.isSuccessful()) {
                            // 接收服务器返回解析结果
                            ProductInfoResponse productInfoResponse = response.body();
                            if (productInfoResponse != null && productInfoResponse.getErrorCode() == 0) {
                                LogUtil.info(TAG, "getProductInfo " + productInfoResponse);
                                ProductInfo productInfo = productInfoResponse.getData();
                                List<FirmwareFile> firmwareList = productInfo.getFirmwareList();

                                String firmwareUrl = null;
                                // A URL is taken only when the list has exactly one entry; with
                                // zero or several files cloudFirmwareUrl becomes null and startOTA
                                // then fails with UPGRADE_INFO_ERROR.
                                if (firmwareList != null && firmwareList.size() == 1) {
                                    firmwareUrl = firmwareList.get(0).getUrl();
                                }
                                cloudFirmwareUrl = firmwareUrl;
                                cloudVersion = productInfo.getFirmwareVersion();
                                //显示获取出来的云端版本号
                                notifyCouldVersion(cloudVersion);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ProductInfoResponse> call, Throwable t) {
                        LogUtil.info(TAG, "getProductInfo error = " + t);
                    }
                });
    }

    // 耳机设备电量信息回调
    private void dealDevicePower(DevicePower devicePower) {
        LogUtil.info(TAG, "DevicePower " + devicePower);
        // A null power value leaves the previous battery readings unchanged.
        if (devicePower == null) {
            return;
        }
        // Left, right and case levels are all stored, but only the left and right levels are used
        // by isEnoughPower.
        batteryInfo.setLeftBattery(devicePower.getLeftSidePower().getPowerLevel());
        batteryInfo.setLeftCharging(devicePower.getLeftSidePower().isCharging());
        batteryInfo.setRightBattery(devicePower.getRightSidePower().getPowerLevel());
        batteryInfo.setRightCharging(devicePower.getRightSidePower().isCharging());
        batteryInfo.setCaseBattery(devicePower.getCasePower().getPowerLevel());
        batteryInfo.setCaseCharging(devicePower.getCasePower().isCharging());
    }

    // 耳机设备版本回调
    private void dealFirmwareVersion(Integer fwVer) {
        LogUtil.info(TAG, "firmware version = " + fwVer);
        if (fwVer == null) {
            return;
        }

        // Only a non-null version reaches here, so listeners never receive a null device version
        // from this path.
        deviceVersion = parseVersion(fwVer);
        notifyDeviceVersion(deviceVersion);
    }

    private void notifyCouldVersion(String version) {
        if (cloudVersionListener != null) {
            cloudVersionListener.onResult(version);
        }
    }

    private void notifyDeviceVersion(String version) {
        if (deviceVersionListener != null) {
            deviceVersionListener.onResult(version);
        }
    }

    private String parseVersion(int version) {
        // Uses bits 16–23, 8–15 and 0–7; higher bits are ignored, e.g. 0x010203 (66051) becomes
        // "1.2.3".
        int vMajor = (version >> 16) & 0xFF;
        int vMinor = (version >> 8) & 0xFF;
        int vRev = version & 0xFF;
        return vMajor + "." + vMinor + "." + vRev;
    }

    // 是否正在播放音乐
    private boolean isMusicActive() {
        // AudioManager音频管理器
        AudioManager audioManager = (AudioManager) ContextUtil.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // 检查当前是否有音频在播放
        // 这个方法不区分音频的来源，它只是简单地检查是否有音频流在播放。
        return audioManager != null && audioManager.isMusicActive();
    }


    private boolean isEnoughPower() {
        // Both earbuds need at least 60; a reading of 59 on either side blocks the upgrade, and
        // case power and charging state are ignored.
        return batteryInfo.getLeftBattery() >= 60 && batteryInfo.getRightBattery() >= 60;
    }
}
