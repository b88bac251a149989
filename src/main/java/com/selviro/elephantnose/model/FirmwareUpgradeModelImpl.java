/*
 * Runs a firmware update on the connected device through the Gaia client service: it fetches
 * product data from the server, reads the device's application version, decides whether an update
 * is needed, downloads the firmware file and streams it to the device. getOtaInfo caches
 * productInfo and hands its firmware version to the cloud listener, while getDeviceVersion only
 * sends a request whose answer comes back through deviceInformationSubscriber into appVersion.
 * isNeedUpgrade compares those two cached values, so both replies should have arrived before it is
 * asked. The public startOTA downloads and saves the file, then the private startOTA asks the
 * device to start, after which upgradeSubscriber answers confirmations and relays progress,
 * success and failure to the listener. Both subscriptions made in the constructor last until
 * onClean.
 */
package com.selviro.elephantnose.model;

import android.net.Uri;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceInformationSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.UpgradeSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.AbortUpgradeRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.ConfirmUpgradeRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetDeviceInformationRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.StartUpgradeRequest;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeInfoType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions;
import com.qualcomm.qti.libraries.upgrade.data.EndType;
import com.qualcomm.qti.libraries.upgrade.messages.UpgradeAlert;
import com.selviro.elephantnose.api.ElephantNoseApi;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.constant.UpgradeError;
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
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirmwareUpgradeModelImpl implements FirmwareUpgradeModel {
    private static final String TAG = "FirmwareUpgradeModelImpl";

    private final PublicationManager publicationManager;
    private final RequestManager requestManager;
    /**
     * Last application version the device reported; null until the first APPLICATION_VERSION reply
     * arrives.
     */
    private String appVersion;
    private IDataListener<String> cloudVersionListener, appVersionListener;
    /**
     * Set true only when the device accepts StartUpgradeRequest, and cleared by an END event, a
     * low battery confirmation or a start error; onClean aborts only while it is true.
     */
    private boolean isUpgrade;
    /**
     * Stays null until a downloaded file is handed to the device, so every callback checks it
     * before use.
     */
    private IUpgradeListener upgradeListener;
    /**
     * Server product data from the last getOtaInfo reply with error code 0; while null,
     * isNeedUpgrade returns false and startOTA fails with UPGRADE_ERROR.
     */
    private ProductInfo productInfo;
    private final UpgradeSubscriber upgradeSubscriber = new UpgradeSubscriber() {
        @Override
        public void onProgress(UpgradeProgress progress) {
            LogUtil.info(TAG,"onProgress " + progress);
            // END closes the run either way: COMPLETE and SILENT_COMMIT count as success, any
            // other end type is reported as UPGRADE_ERROR, and both paths clear isUpgrade.
            if(progress.getType() == UpgradeInfoType.END){
                if(progress.getEndType() == EndType.COMPLETE || progress.getEndType() == EndType.SILENT_COMMIT){
                    isUpgrade = false;
                    if(upgradeListener != null)upgradeListener.onSuccess();
                }else {
                    isUpgrade = false;
                    if(upgradeListener != null)upgradeListener.onFail(UpgradeError.UPGRADE_ERROR);
                }
            }else if(progress.getType() == UpgradeInfoType.UPLOAD_PROGRESS){
                // Upload progress is rounded to the nearest whole number before it is passed on,
                // so 42.6 is reported as 43.
                if(upgradeListener != null)upgradeListener.onProgress((int)Math.round(progress.getUploadProgress()));
            }else if(progress.getType() == UpgradeInfoType.CONFIRMATION){
                // Confirmations are answered without asking the user: COMMIT, IN_PROGRESS and a
                // different-file warning get CONFIRM, a finished transfer gets INTERACTIVE_COMMIT,
                // and a low battery ends the run as LOW_BATTERY with no answer sent; other kinds
                // are left unanswered.
                switch (progress.getConfirmation()){
                    case COMMIT:
                    case IN_PROGRESS:
                    case WARNING_FILE_IS_DIFFERENT:
                        confirmUpgrade(progress.getConfirmation(),ConfirmationOptions.CONFIRM);
                        break;
                    case TRANSFER_COMPLETE:
                        confirmUpgrade(progress.getConfirmation(),ConfirmationOptions.INTERACTIVE_COMMIT);
                        break;
                    case BATTERY_LOW_ON_DEVICE:
                        isUpgrade = false;
                        if(upgradeListener != null)upgradeListener.onFail(UpgradeError.LOW_BATTERY);
                        break;
                }
            }
        }

        @Override
        public void onError(UpgradeFail error) {
            LogUtil.info(TAG,"UpgradeFail " + error);
            // The UpgradeFail detail only reaches the log; the listener always gets the generic
            // UPGRADE_ERROR.
            if(upgradeListener != null)upgradeListener.onFail(UpgradeError.UPGRADE_ERROR);
        }

        @Override
        public void onChunkSize(ChunkSizeType chunkSizeType, int size) {
            // Chunk size and alerts are logged only and change no state.
            LogUtil.info(TAG,"onChunkSize type = " + chunkSizeType + " size = " + size);
        }

        @Override
        public void onAlert(UpgradeAlert upgradeAlert, boolean raised) {
            LogUtil.info(TAG,"UpgradeAlert alert = " + upgradeAlert + " raised = " + raised);
        }
    };
    private final DeviceInformationSubscriber deviceInformationSubscriber = new DeviceInformationSubscriber() {
        @Override
        public void onInfo(DeviceInfo deviceInfo, Object update) {
            // Only the application version is handled, and its update object is cast to String;
            // other device information is ignored.
            if(deviceInfo == DeviceInfo.APPLICATION_VERSION){
                appVersion = (String) update;
                if(appVersionListener != null)appVersionListener.onResult(appVersion);
            }
        }

        // Errors are dropped, so a failed version request never reaches appVersionListener.
        @Override
        public void onError(DeviceInfo deviceInfo, Reason reason) {
        }
    };
    public FirmwareUpgradeModelImpl(){
        publicationManager = GaiaClientService.getPublicationManager();
        requestManager = GaiaClientService.getRequestManager();
        publicationManager.subscribe(upgradeSubscriber);
        publicationManager.subscribe(deviceInformationSubscriber);
    }

    @Override
    public void onClean(){
        // Subscriptions are removed before the abort request is sent, so events that follow it
        // reach neither subscriber.
        publicationManager.unsubscribe(upgradeSubscriber);
        publicationManager.unsubscribe(deviceInformationSubscriber);
        if(isUpgrade){
            abortOTA();
        }
        // Auto reconnect, turned off when startOTA begins a download, is switched back on here
        // whether or not an update was running.
        DeviceManager.getInstance().setAutoReConnect(true);
    }

    @Override
    public void setCloudVersionListener(IDataListener<String> cloudVersionListener){
        this.cloudVersionListener = cloudVersionListener;
    }

    @Override
    public void setDeviceVersionListener(IDataListener<String> appVersionListener){
        this.appVersionListener = appVersionListener;
    }

    @Override
    public boolean isNeedUpgrade(){
        // Without server data there is nothing to compare, so no update is offered.
        if(productInfo == null)return false;
        // With both versions valid, an update is needed only when compareVersions, given the
        // server version first, returns a positive value.
        if(VersionUtil.isValidVersion(appVersion) && VersionUtil.isValidVersion(productInfo.getFirmwareVersion())){
            return VersionUtil.compareVersions(productInfo.getFirmwareVersion(), appVersion) > 0;
        }
        // If the device version fails isValidVersion, any valid server version counts as newer; an
        // invalid server version means no update.
        return VersionUtil.isValidVersion(productInfo.getFirmwareVersion());
    }

    @Override
    public void startOTA(IUpgradeListener listener) {
        // Every outcome is reported through the listener, so a null listener ends the call with no
        // report.
        if(listener == null)return;
        if(productInfo == null){
            listener.onFail(UpgradeError.UPGRADE_ERROR);
            return;
        }
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if(product == null){
            listener.onFail(UpgradeError.UPGRADE_INFO_ERROR);
            return;
        }
        List<FirmwareFile> firmwareList = productInfo.getFirmwareList();
        String url = null;
        // Exactly one firmware entry is accepted; an empty list, a null list or several entries
        // leave url null and fail with UPGRADE_INFO_ERROR.
        if(firmwareList != null && firmwareList.size() == 1){
            url = firmwareList.get(0).getUrl();
        }
        if(StringUtil.isNullOrEmpty(url)){
            listener.onFail(UpgradeError.UPGRADE_INFO_ERROR);
            return;
        }
        // Locale.ENGLISH keeps the %d digits in ASCII; a product named N with id 7 gives
        // firmware_upgrade_N_7_0.
        final String fileName = String.format(Locale.ENGLISH,"firmware_upgrade_%s_%s_%d", product.getProductName(), product.getProductId(), 0);
        listener.onStart();
        // Auto reconnect stays off while the file is downloaded and sent; an unsuccessful HTTP
        // reply and onClean turn it back on.
        DeviceManager.getInstance().setAutoReConnect(false);
        ElephantNoseApi.create().downloadFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.info(TAG,"downloadUpgradeFile code = " + response.code());
                // Retrofit calls onResponse for any HTTP reply, so a non-2xx status is handled
                // here rather than in onFailure.
                if(response.isSuccessful()){
                    DownloadUtil.saveNetworkFile(fileName, response, new DownloadUtil.DownloadListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish(File file) {
                            Uri uri = Uri.fromFile(file);
                            // The saved file goes as a file Uri to the private startOTA, which
                            // hands it to the device.
                            startOTA(uri, listener);
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onFailure() {
                            listener.onFail(UpgradeError.DOWNLOAD_FILE_ERROR);
                        }
                    });
                }else {
                    DeviceManager.getInstance().setAutoReConnect(true);
                    listener.onFail(UpgradeError.DOWNLOAD_FILE_ERROR);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onFail(UpgradeError.DOWNLOAD_FILE_ERROR);
            }
        });
    }

    private void startOTA(Uri uri, IUpgradeListener listener){
        // isUpgrade stays false until the device accepts the start request in onComplete below.
        isUpgrade = false;
        // Replaces any earlier listener, so upgrade events from now on go to this caller.
        this.upgradeListener = listener;
        final UpdateOptions options = new UpdateOptions(uri,false,false,true,0);
        StartUpgradeRequest sur = new StartUpgradeRequest(options,new RequestListener<Void, Void, Void>() {
            @Override
            public void onProgress(Void aVoid) {

            }

            @Override
            public void onError(Void aVoid) {
                LogUtil.info(TAG,"StartUpgradeRequest onError");
                if(upgradeListener != null)upgradeListener.onFail(UpgradeError.UPGRADE_ERROR);
                isUpgrade = false;
            }

            @Override
            public void onComplete(Void aVoid) {
                LogUtil.info(TAG,"StartUpgradeRequest onComplete");
                isUpgrade = true;
            }
        });
        // The request runs asynchronously; its own outcome arrives in the listener above and later
        // upgrade events in upgradeSubscriber.
        requestManager.execute(ContextUtil.getAppContext(),sur);
    }

    @Override
    public void abortOTA(){
        AbortUpgradeRequest au = new AbortUpgradeRequest();
        requestManager.execute(ContextUtil.getAppContext(),au);
    }

    @Override
    public void getDeviceVersion() {
        // Only the request is sent here; the version arrives later in deviceInformationSubscriber
        // and is forwarded to appVersionListener.
        GetDeviceInformationRequest request = new GetDeviceInformationRequest(DeviceInfo.APPLICATION_VERSION);
        requestManager.execute(ContextUtil.getAppContext(),request);
    }

    @Override
    public void getCloudVersion() {
    }

    @Override
    public void getOtaInfo(){
        Product product = DeviceManager.getInstance().getCurrentProduct();
        // With no current product there is no id to query, so nothing is fetched and no listener
        // is called.
        if(product == null)return;
        ElephantNoseApi.create().getProductInfo(String.valueOf(product.getProductId()))
                .enqueue(new Callback<ProductInfoResponse>() {
                    @Override
                    public void onResponse(Call<ProductInfoResponse> call, Response<ProductInfoResponse> response) {
                        if(response.isSuccessful()){
                            ProductInfoResponse productInfoResponse = response.body();
                            // productInfo is replaced only on a successful reply with error code
                            // 0; otherwise the previous value stays cached.
                            if(productInfoResponse != null && productInfoResponse.getErrorCode() == 0){
                                LogUtil.info(TAG,"getProductInfo " + productInfoResponse);
                                productInfo = productInfoResponse.getData();
                                if(productInfo != null && cloudVersionListener != null){
                                    cloudVersionListener.onResult(productInfo.getFirmwareVersion());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ProductInfoResponse> call, Throwable t) {
                        // Network failures are only logged; cloudVersionListener is not called.
                        LogUtil.info(TAG,"getProductInfo error = " + t);
                    }
                });
    }

    /**
     * Sends the chosen answer for one confirmation; the request's error and completion are only
     * logged and change no state.
     */
    private void confirmUpgrade(UpgradeConfirmation confirmation, ConfirmationOptions option){
        LogUtil.info(TAG,"confirmUpgrade confirmation = " + confirmation + " option = " + option);
        ConfirmUpgradeRequest cur = new ConfirmUpgradeRequest(confirmation,option,new RequestListener<Void, Void, Void>() {
            @Override
            public void onProgress(Void aVoid) {
            }

            @Override
            public void onError(Void aVoid) {
                LogUtil.info(TAG,"confirmUpgrade onError");
            }

            @Override
            public void onComplete(Void aVoid) {
                LogUtil.info(TAG,"confirmUpgrade onComplete");
            }
        });
        requestManager.execute(ContextUtil.getAppContext(),cur);
    }
}
