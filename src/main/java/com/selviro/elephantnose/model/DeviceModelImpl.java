/*
 * Bridges the app to the GAIA client. Commands go out through the RequestManager, and most replies
 * come back later through four PublicationManager subscribers that the constructor registers and
 * onClean removes. Callers first register a battery callback, EQ listener, connection listener or
 * voice wake-up callback, and the subscribers route incoming publications into them. EQ replies
 * are merged into one shared EqInfo, which is re-sent whole after every update. Battery levels are
 * polled on the Handler's thread until polling is stopped, and connection events are filtered by a
 * stored MAC address.
 */
package com.selviro.elephantnose.model;

import android.os.Handler;
import android.util.Pair;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link;
import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EQState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSetType;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.BatteryLevel;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.BatterySubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ConnectionSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.MusicProcessingSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.VoiceWakeUpSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetBatteryLevelsRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetBatteryRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetDeviceNameRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetMusicProcessingInfoRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetUserSetBandsConfigurationRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.RebootDeviceRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetDeviceNameRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetSelectedSetRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetUserBandGainRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.VoiceWakeUpAckRequest;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.EqInfo;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceModelImpl implements DeviceModel {

    private static final String TAG = "DeviceModelImpl";

    private final PublicationManager publicationManager;
    private final RequestManager requestManager;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this object; battery polling and delayed connection notices run on that thread.
     */
    private final Handler mHandler;
    /**
     * A single aggregate filled in piece by piece by onEQInfo; the same instance is handed to the
     * EQ listener on every update.
     */
    private final EqInfo eqInfo;
    /**
     * Pairs the MAC address being watched with its listener; only connection events for that
     * address are forwarded.
     */
    private Pair<String, IStateListener<ConnectionState>> connectionStateListener;
    private IDataCallback<Battery> batteryCallback;
    private IDataListener<MusicProcessingInfo, EqInfo> eqInfoListener;
    private IDataCallback<SwitchState> voiceWakeUpCallback;

    public DeviceModelImpl() {
        this.publicationManager = GaiaClientService.getPublicationManager();
        this.requestManager = GaiaClientService.getRequestManager();
        this.mHandler = new Handler();
        this.eqInfo = new EqInfo();

        // The subscriber fields are declared further down, but Java runs field initializers before
        // the constructor body, so they are already non-null here.
        publicationManager.subscribe(connectionSubscriber);
        publicationManager.subscribe(musicProcessingSubscriber);
        publicationManager.subscribe(batterySubscriber);
        publicationManager.subscribe(voiceWakeUpSubscriber);
    }

    /**
     * Milliseconds to wait before reporting CONNECTED to the connection listener.
     */
    private static final long CONNECTED_DELAY = 200;

    /**
     * Battery polling interval in milliseconds.
     */
    public static final long GET_BATTERY_TIME = 10_000;

    @Override
    public void getDeviceName(IDataCallback<String> callback) {

        // The name is delivered only on success; on error it is logged and the callback is never
        // invoked.
        GetDeviceNameRequest deviceNameRequest = new GetDeviceNameRequest(new RequestListener<String, Void, Reason>() {
            @Override
            public void onComplete(String deviceName) {
                LogUtil.info(TAG, "getDeviceName = " + deviceName);
                callback.onResult(deviceName);
            }

            @Override
            public void onError(Reason reason) {
                LogUtil.error(TAG, "getDeviceName error : " + reason.name());
            }

            @Override
            public void onProgress(Void data) {

            }
        });
        requestManager.execute(ContextUtil.getAppContext(), deviceNameRequest);
    }

    // 轮询电量任务
    private final Runnable getBatteryTask = new Runnable() {
        // Each run queries once and then re-posts itself, so one chain keeps firing every
        // GET_BATTERY_TIME until removeCallbacks breaks it.
        @Override
        public void run() {
            getBattery();
            mHandler.postDelayed(this, GET_BATTERY_TIME);
        }
    };

    @Override
    public void getBattery(IDataCallback<Battery> callback) {
        if (callback == null) return;
        // Saving the callback lets pollBattery restart polling later without a new callback.
        this.batteryCallback = callback;
        //开始轮询
        mHandler.removeCallbacks(getBatteryTask);
        // Removing any pending run first keeps a single polling chain; posting twice would double
        // the query rate.
        mHandler.post(getBatteryTask);
    }

    @Override
    public void pollBattery() {
        // Polling restarts only if getBattery(callback) has set a callback before.
        if (batteryCallback == null) return;
        //开始轮询
        mHandler.removeCallbacks(getBatteryTask);
        mHandler.post(getBatteryTask);
    }

    @Override
    public void stopPollBattery() {
        //停止轮询
        mHandler.removeCallbacks(getBatteryTask);
    }

    /**
     * Picks a request type by product. For EVA_TEL the levels arrive as a publication in
     * batterySubscriber, not through a request listener. Failures are ignored and retried on the
     * next poll.
     */
    private void getBattery() {
        if (batteryCallback == null) return;
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) return;
        // A null product ends this round silently, but the polling chain keeps re-posting.
        if (product == Product.EVA_TEL) {
            Set<com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery> batterySet = new HashSet<>();
            batterySet.add(com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery.SINGLE_DEVICE);
            // Only the single-device level is requested; onBatteryLevels stores it in the
            // case-battery field.
            GetBatteryLevelsRequest batteryRequest = new GetBatteryLevelsRequest(batterySet);
            requestManager.execute(ContextUtil.getAppContext(), batteryRequest);
        } else {
            LogUtil.debug(TAG, "getBattery");
            GetBatteryRequest getBatteryRequest = new GetBatteryRequest(new RequestListener<Battery, Void, Reason>() {
                @Override
                public void onComplete(Battery response) {
                    // Checked again because stopPollBattery does not clear the callback, and the
                    // reply may arrive after the callback has changed.
                    if (batteryCallback != null) {
                        batteryCallback.onResult(response);
                    }
                }

                @Override
                public void onError(Reason vendorError) {

                }

                @Override
                public void onProgress(Void data) {

                }
            });
            requestManager.execute(ContextUtil.getAppContext(), getBatteryRequest);
        }
    }

    @Override
    public void getMusicProcessingInfo() {

        // Four independent queries with no listener. Each answer is published to
        // musicProcessingSubscriber.onEQInfo, in whatever order the device replies.
        GetMusicProcessingInfoRequest stateRequest = new GetMusicProcessingInfoRequest(MusicProcessingInfo.EQ_STATE, null);
        requestManager.execute(ContextUtil.getAppContext(), stateRequest);

        GetMusicProcessingInfoRequest presetRequest = new GetMusicProcessingInfoRequest(MusicProcessingInfo.AVAILABLE_PRE_SETS, null);
        requestManager.execute(ContextUtil.getAppContext(), presetRequest);

        GetMusicProcessingInfoRequest setRequest = new GetMusicProcessingInfoRequest(MusicProcessingInfo.SELECTED_SET, null);
        requestManager.execute(ContextUtil.getAppContext(), setRequest);

        // The band count reply triggers the follow-up getUserEqSet call from onEQInfo.
        GetMusicProcessingInfoRequest setSizeRequest = new GetMusicProcessingInfoRequest(MusicProcessingInfo.USER_SET_BANDS_NUMBER, null);
        requestManager.execute(ContextUtil.getAppContext(), setSizeRequest);
    }

    /**
     * Band indices are inclusive; the configuration comes back as USER_SET_CONFIGURATION through
     * onEQInfo.
     */
    public void getUserEqSet(int startBand, int endBand) {

        GetUserSetBandsConfigurationRequest setRequest = new GetUserSetBandsConfigurationRequest(startBand, endBand);
        requestManager.execute(ContextUtil.getAppContext(), setRequest);
    }

    @Override
    public void selectPreset(PreSet preSet) {

        SetSelectedSetRequest setRequest = new SetSelectedSetRequest(preSet);
        requestManager.execute(ContextUtil.getAppContext(), setRequest);
    }

    /**
     * Matches on the link's Bluetooth address, so events for other devices are dropped. Nothing is
     * forwarded until setConnectionListener has been called.
     */
    private final ConnectionSubscriber connectionSubscriber = new ConnectionSubscriber() {

        @Override
        public void onConnectionStateChanged(Link link, ConnectionState connectionState) {
            if (connectionStateListener != null && connectionStateListener.first.equals(link.getBluetoothAddress())) {
                // The delayed lambda reads the connectionStateListener field when it runs, so a
                // listener set within the 200 ms gets the event. Other states are reported at
                // once.
                if (connectionState == ConnectionState.CONNECTED) {
                    // 连接成功后延迟通知
                    mHandler.postDelayed(() -> connectionStateListener.second.onchange(connectionState), CONNECTED_DELAY);
                } else {
                    connectionStateListener.second.onchange(connectionState);
                }
            }
        }

        @Override
        public void onConnectionError(Link link, BluetoothStatus bluetoothStatus) {

        }
    };

    private final MusicProcessingSubscriber musicProcessingSubscriber = new MusicProcessingSubscriber() {

        @Override
        public void onEQInfo(MusicProcessingInfo type, Object data) {

            LogUtil.info(TAG, "type = " + type.name() + " data = " + data);

            // The cast for each case assumes the data type the GAIA client publishes for that info
            // type. Types not listed leave eqInfo unchanged but still notify the listener.
            switch (type) {
                case EQ_STATE:
                    eqInfo.setEqState((EQState) data);
                    break;
                case SELECTED_SET:
                    eqInfo.setSelectedSet((PreSet) data);
                    break;
                case USER_SET_CONFIGURATION:
                    eqInfo.setBandInfoList((List) data);
                    break;
                case USER_SET_BANDS_NUMBER:
                    // For example, 10 bands requests bands 0 to 9. A count of 0 is stored but
                    // sends no request.
                    int bands = (int) data;
                    eqInfo.setUserSetBands(bands);
                    if (bands > 0) {
                        getUserEqSet(0, bands - 1);
                    }
                    break;
                case AVAILABLE_PRE_SETS:
                    List<PreSet> listSet = (List<PreSet>) data;

                    List<PreSet> filteredList = new ArrayList<>();
                    for (PreSet set : listSet) {
                        // Drops built-in presets whose value is above 4, for example keeping 1 to
                        // 4 and removing 5. Entries of other PreSetType values are kept regardless
                        // of value.
                        if (set.getType() == PreSetType.PRE_SET && set.getValue() > 4) {
                            continue;
                        }
                        filteredList.add(set);
                    }

                    eqInfo.setAvailablePresets(filteredList);
                    break;
            }

            // The listener receives the whole aggregate after each reply, so fields not yet
            // answered still hold their earlier or default values.
            if (eqInfoListener != null) {
                eqInfoListener.onResult(type, eqInfo);
            }
        }

        @Override
        public void onEQError(MusicProcessingInfo info, Reason reason) {

        }
    };

    /**
     * Builds a fresh Battery on each publication. Sides missing from the set keep the Battery
     * defaults.
     */
    private final BatterySubscriber batterySubscriber = new BatterySubscriber() {
        @Override
        public void onBatteryLevels(Set<BatteryLevel> set) {
            if (batteryCallback == null) return;
            Battery battery = new Battery();
            for (BatteryLevel batteryLevel : set) {
                com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery type = batteryLevel.getBattery();
                if (type == null) continue;
                switch (type) {
                    case LEFT_DEVICE:
                        battery.setLeft(batteryLevel.getLevel());
                        break;
                    case RIGHT_DEVICE:
                        battery.setRight(batteryLevel.getLevel());
                        break;
                    case CHARGER_CASE:
                        battery.setCaseBattery(batteryLevel.getLevel());
                        break;
                    // Both CHARGER_CASE and SINGLE_DEVICE write the case-battery field, so if a
                    // set holds both, whichever is iterated last wins.
                    case SINGLE_DEVICE:
                        battery.setCaseBattery(batteryLevel.getLevel());
                        break;
                }
            }
            batteryCallback.onResult(battery);
        }

        @Override
        public void onSupportedBatteries(Set<com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery> set) {
        }
    };

    @Override
    public void setEqInfoListener(IDataListener<MusicProcessingInfo, EqInfo> listener) {
        this.eqInfoListener = listener;
    }

    @Override
    public void setDeviceName(String name, IResultCallback resultCallback) {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) return;
        // The byte length uses the platform default charset, UTF-8 on Android. So 20 ASCII
        // characters pass, while 7 three-byte CJK characters (21 bytes) are rejected. A null
        // product, checked just above, returns without calling either callback.
        if (StringUtil.isNullOrEmpty(name) || name.getBytes().length > 20) {
            resultCallback.onFail();
            return;
        }
        // The boolean argument is false only for D81 and D82 and true for every other product.
        SetDeviceNameRequest request = new SetDeviceNameRequest(name, !(product == Product.D81 || product == Product.D82), new RequestListener<Void, Void, Reason>() {
            @Override
            public void onComplete(Void aVoid) {
                resultCallback.onSuccess();
            }

            @Override
            public void onError(Reason reason) {
                resultCallback.onFail();
            }

            @Override
            public void onProgress(Void aVoid) {

            }
        });
        requestManager.execute(ContextUtil.getAppContext(), request);
    }

    @Override
    public void rebootForRename() {
        // Sent without a listener, so neither completion nor failure is reported.
        RebootDeviceRequest request = new RebootDeviceRequest(null);
        requestManager.execute(ContextUtil.getAppContext(), request);
    }

    @Override
    public void getConnectionState() {
        if (connectionStateListener == null) return;
        // Answers synchronously with no CONNECTED delay. CONNECTED needs a link to the stored
        // address and a connected sender; every other case, including no link, reports
        // DISCONNECTED.
        Link link = GaiaClientService.getTransportManager().getLink();

        if (link != null && link.getBluetoothAddress().equals(connectionStateListener.first)
                && GaiaClientService.getGaiaManager().getSender().isConnected()) {
            connectionStateListener.second.onchange(ConnectionState.CONNECTED);
        } else {
            connectionStateListener.second.onchange(ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public void setConnectionListener(String mac, IStateListener<ConnectionState> listener) {
        // Replaces any earlier address and listener; only one connection listener is kept.
        this.connectionStateListener = new Pair<>(mac, listener);
    }

    @Override
    public void setUserEqSet(double[] eqSet) {

        if (eqSet.length == 0) return;
        // Gains map to bands from index 0; for example, 5 values set bands 0 to 4 inclusive. An
        // empty array sends nothing.
        SetUserBandGainRequest request = new SetUserBandGainRequest(0, eqSet.length - 1, eqSet);
        requestManager.execute(ContextUtil.getAppContext(), request);
    }

    @Override
    public void setVoiceWakeUpReport(IDataCallback<SwitchState> callback) {
        this.voiceWakeUpCallback = callback;
    }

    @Override
    public void onClean() {
        // Stops polling and removes all four subscribers. After this the callbacks stay stored but
        // receive nothing more from publications.
        mHandler.removeCallbacks(getBatteryTask);
        publicationManager.unsubscribe(connectionSubscriber);
        publicationManager.unsubscribe(musicProcessingSubscriber);
        publicationManager.unsubscribe(batterySubscriber);
        publicationManager.unsubscribe(voiceWakeUpSubscriber);
    }

    @Override
    public void fetchOtaInfo() {

    }

    @Override
    public boolean isNeedUpgrade() {
        return false;
    }

    private final VoiceWakeUpSubscriber voiceWakeUpSubscriber = new VoiceWakeUpSubscriber() {
        @Override
        public void onVoiceWakeUp(SwitchState switchState) {
            // Every wake-up event is acknowledged to the device first, even when no callback is
            // registered.
            VoiceWakeUpAckRequest request = new VoiceWakeUpAckRequest(null);
            requestManager.execute(ContextUtil.getAppContext(), request);
            if (voiceWakeUpCallback != null) {
                voiceWakeUpCallback.onResult(switchState);
            }
        }
    };
}
