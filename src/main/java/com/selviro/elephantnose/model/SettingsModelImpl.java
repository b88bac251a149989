/*
 * Implements the settings model on the GAIA client library, using the publication and request
 * managers from GaiaClientService. The constructor subscribes to ANC and connection publications.
 * On each CONNECTED state it schedules fetchLDAC 200 ms later on the main thread, so LDAC state is
 * pushed to the registered listener after every connection. Reads and writes are sent as Request
 * objects executed with the application context. Only LDAC and battery results reach callbacks;
 * ANC info is only logged. pollBattery repeats fetchBattery through a Handler until
 * stopPollBattery or onClean removes the task.
 */
package com.selviro.elephantnose.model;

import android.os.Handler;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link;
import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceGuideLanguage;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ANCSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ConnectionSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetANCInfoRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetBatteryRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetLDACRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.ResetDeviceRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetLDACRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetVoiceGuideLanguageRequest;
import com.selviro.elephantnose.constant.CoupleTeamMode;
import com.selviro.elephantnose.constant.LightMode;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.HandlerUtil;
import com.selviro.lib.util.LogUtil;

public class SettingsModelImpl implements SettingsModel {
    private static final String TAG = "SettingsModelImpl";
    /**
     * Battery poll interval in milliseconds: 5 * 1000 = 5000 ms.
     */
    public static final long GET_BATTERY_TIME = 5 * 1000;
    private IDataCallback<Battery> batteryCallback;
    private IDataCallback<SwitchState> ldacCallback;
    private IDataCallback<Boolean> connectionStateListener;


    private final PublicationManager publicationManager;
    private final RequestManager requestManager;
    /**
     * ANC info published by the library is only logged, with its name and data; ANC errors are
     * ignored.
     */
    private final ANCSubscriber ancSubscriber = new ANCSubscriber() {
        @Override
        public void onANCInfo(ANCInfo ancInfo, Object data) {
            LogUtil.info(TAG, "type = " + ancInfo.name() + " data = " + data);
        }

        @Override
        public void onANCError(ANCInfo ancInfo, Reason reason) {

        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this model, so
     * that thread must have a Looper, and the poll tasks run on it.
     */
    private final Handler mHandler = new Handler();

    /**
     * Re-posts itself after every run, which makes a loop that only removeCallbacks ends. The loop
     * keeps running even when fetchBattery returns early for lack of a listener.
     */
    private final Runnable getBatteryTask = new Runnable() {
        @Override
        public void run() {
            fetchBattery();
            mHandler.postDelayed(this, GET_BATTERY_TIME);
        }
    };


    private final ConnectionSubscriber connectionSubscriber = new ConnectionSubscriber() {
        @Override
        public void onConnectionStateChanged(Link link, ConnectionState connectionState) {
            LogUtil.debug(TAG, "onConnectionStateChanged state = " + connectionState);
            // Only CONNECTED triggers work; other states are only logged.
            if (connectionState == ConnectionState.CONNECTED) {
                // fetchLDAC runs 200 ms after the event, on the main thread, and its result
                // reaches ldacCallback only if one is set by then.
                HandlerUtil.getInstance().runDelayTaskOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchLDAC();
                    }
                }, 200);
            }
        }

        @Override
        public void onConnectionError(Link link, BluetoothStatus bluetoothStatus) {

        }
    };

    /**
     * Subscribes as soon as it is built, so each instance needs a matching onClean to unsubscribe
     * both subscribers.
     */
    public SettingsModelImpl() {
        publicationManager = GaiaClientService.getPublicationManager();
        requestManager = GaiaClientService.getRequestManager();
        publicationManager.subscribe(ancSubscriber);
        publicationManager.subscribe(connectionSubscriber);
    }

    @Override
    public void onClean() {
        publicationManager.unsubscribe(ancSubscriber);
        publicationManager.unsubscribe(connectionSubscriber);
        // Also ends the poll loop; otherwise the Runnable would keep re-posting itself and calling
        // fetchBattery.
        mHandler.removeCallbacks(getBatteryTask);
    }

    @Override
    public void getAncInfo() {
        // Three separate requests, one per ANC attribute, with no listener attached to any of
        // them.
        final var requestAncMode = new GetANCInfoRequest(ANCInfo.ANC_MODE);
        final var requestAncState = new GetANCInfoRequest(ANCInfo.ANC_STATE);
        final var requestAncLevel = new GetANCInfoRequest(ANCInfo.ANC_MODE_COUNT);
        executeRequest(requestAncMode, requestAncState, requestAncLevel);
    }


    @Override
    public void setVoiceGuideLanguage(VoiceGuideLanguage language) {
        final var request = new SetVoiceGuideLanguageRequest(language);
        executeRequest(request);
    }

    @Override
    public void resetDevice() {
        final var request = new ResetDeviceRequest();
        executeRequest(request);
    }

    @Override
    public void setLDAC(SwitchState isOn) {
        // The completion and error handlers are empty, so the outcome of the write is not
        // reported; the new state reaches ldacCallback only through a later fetchLDAC.
        final var request = new SetLDACRequest(isOn, new RequestListener<Void, Void, Reason>() {
            @Override
            public void onProgress(Void data) {

            }

            @Override
            public void onComplete(Void result) {
            }

            @Override
            public void onError(Reason error) {
            }
        });
        executeRequest(request);
    }

    @Override
    public void fetchLDAC() {
        // The state read here goes to whichever ldacCallback is set at completion; on error
        // nothing is delivered.
        var request = new GetLDACRequest(new RequestListener<SwitchState, Void, Reason>() {
            @Override
            public void onProgress(Void data) {
            }

            @Override
            public void onComplete(SwitchState result) {
                LogUtil.debug(TAG, "fetchLDAC switchState = " + result);
                if (ldacCallback != null) {
                    ldacCallback.onResult(result);
                }
            }

            @Override
            public void onError(Reason error) {
            }
        });
        executeRequest(request);
    }

    @Override
    public void setLDACListener(IDataCallback<SwitchState> callback) {
        ldacCallback = callback;
    }


    @Override
    public void fetchBattery() {
        // With no listener no request is sent, so polling without a listener sends nothing.
        if (batteryCallback == null) return;
        GetBatteryRequest request = new GetBatteryRequest(new RequestListener<Battery, Void, Reason>() {
            @Override
            public void onProgress(Void data) {

            }

            @Override
            public void onComplete(Battery result) {
                // Checked again because setBatteryListener may replace or clear the callback while
                // the request is pending.
                if (batteryCallback != null) {
                    batteryCallback.onResult(result);
                }
            }

            @Override
            public void onError(Reason error) {
            }
        });
        requestManager.execute(ContextUtil.getAppContext(), request);
    }

    @Override
    public void setBatteryListener(IDataCallback<Battery> callback) {
        batteryCallback = callback;
    }

    @Override
    public void pollBattery() {
        // Polling is not started at all without a listener.
        if (batteryCallback == null) return;
        // Removing first keeps a repeated pollBattery from queueing a second loop. post then runs
        // the first fetch right away on the Handler's thread, and the task re-posts itself every
        // 5000 ms.
        mHandler.removeCallbacks(getBatteryTask);
        mHandler.post(getBatteryTask);
    }

    @Override
    public void stopPollBattery() {
        mHandler.removeCallbacks(getBatteryTask);
    }

    /**
     * Executes each request in argument order with the application context; an empty argument list
     * sends nothing.
     */
    private void executeRequest(Request... requests) {
        for (var request : requests) {
            requestManager.execute(ContextUtil.getAppContext(), request);
        }
    }

    @Override
    public void setConnectionListener(IDataCallback<Boolean> callback) {

    }

    @Override
    public boolean isTwsConnected() {
        // Reports connected unconditionally in this implementation.
        return true;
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
