/*
 * Adapts the Airoha SDK to the DeviceModel contract, turning its battery, EQ and rename messages
 * into the GAIA data types the app uses. Requests go out through the SDK's singleton controls, and
 * answers come back on SDK listeners, which convert the payload and post the result to the caller
 * on the main thread. One EqInfo instance is shared by every EQ path: getMusicProcessingInfo fills
 * it from the device, while preset and gain changes update its selection and hand the same object
 * to the listener. A Handler drives the ten-second battery poll and the delayed reconnect after a
 * disconnect, and onClean cancels both and unregisters the connection listener added by the
 * constructor.
 */
package com.selviro.elephantnose.model;

import android.os.Handler;
import android.util.Pair;

import com.airoha.sdk.AirohaConnector;
import com.airoha.sdk.AirohaSDK;
import com.airoha.sdk.api.control.AirohaDeviceListener;
import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaBatteryInfo;
import com.airoha.sdk.api.message.AirohaEQPayload;
import com.airoha.sdk.api.message.AirohaEQSettings;
import com.airoha.sdk.api.message.AirohaEQStatusMsg;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EQState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSetType;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.data.EqInfo;
import com.selviro.elephantnose.manager.BluetoothManager;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.GsonUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DeviceModelAirohaImpl implements DeviceModel{

    public static final String TAG = "DeviceModelAirohaImpl";

    /**
     * Period between battery reads while polling, in milliseconds.
     */
    public static final long GET_BATTERY_TIME = 10 * 1000L;

    /**
     * Wait in milliseconds after a disconnect status before the SPP reconnect starts.
     */
    public static final long RECONNECT_DELAY_TIME = 1500;

    /**
     * Mutated in place by every EQ path and passed as the same object to the listener each time,
     * so receivers also see later changes.
     */
    private final EqInfo mEqInfo = new EqInfo();

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this model, and the poll and reconnect tasks run there.
     */
    private final Handler mHandler = new Handler();

    /**
     * Set only by getBattery; while it is null, pollBattery and the poll task do nothing.
     */
    private IDataCallback<Battery> batteryCallback;

    private IDataListener<MusicProcessingInfo, EqInfo> eqInfoListener;

    /**
     * Holds the MAC given at registration along with its listener; only the listener half is read,
     * and address checks use DeviceManager's current MAC.
     */
    private Pair<String, IStateListener<ConnectionState>> connectionStateListener;

    private final Runnable getBatteryTask = new Runnable() {
        @Override
        public void run() {
            getBattery();
            // Re-posts itself after each read, so once started the poll repeats every ten seconds
            // until removeCallbacks runs.
            mHandler.postDelayed(this, GET_BATTERY_TIME);
        }
    };

    private final AirohaConnector.AirohaConnectionListener airohaConnectionListener = new AirohaConnector.AirohaConnectionListener() {

        @Override
        public void onStatusChanged(int status) {
            LogUtil.info(TAG, "airoha onStatusChanged = " +status);
            AirohaDevice device = AirohaSDK.getInst().getAirohaDeviceConnector().getDevice();
            // Acts only when a listener is registered and the SDK's device is the one
            // DeviceManager currently tracks, so events from another device are ignored.
            if(device != null && connectionStateListener != null && device.getTargetAddr().equals(DeviceManager.getInstance().getCurrentMac())){
                switch (status){
                    case 1012:
                        // Battery polling stays stopped after a reconnect until pollBattery or
                        // getBattery is called again.
                        connectionStateListener.second.onchange(ConnectionState.CONNECTED);
                        break;
                    case 1022:
                        // 断开后进行重连
                        connectionStateListener.second.onchange(ConnectionState.DISCONNECTED);
                        // Stops polling while the link is down; the reconnect reads the current
                        // MAC when the delayed task runs, not at disconnect time.
                        mHandler.removeCallbacks(getBatteryTask);
                        mHandler.postDelayed(() -> {
                            BluetoothManager.getInstance().connectAirohaSPP(DeviceManager.getInstance().getCurrentMac());
                        }, RECONNECT_DELAY_TIME);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onDataReceived(AirohaBaseMsg airohaBaseMsg) {
        }
    };

    private final AirohaDeviceListener twsConnectStatusListener = new AirohaDeviceListener() {
        @Override
        public void onRead(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {
            if(airohaStatusCode == AirohaStatusCode.STATUS_SUCCESS){
                // The TWS status is only logged and is not forwarded to any caller.
                LogUtil.info(TAG, "isTwsConnected = " + ((Boolean)airohaBaseMsg.getMsgContent()));
            }
        }

        @Override
        public void onChanged(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {

        }
    };


    public DeviceModelAirohaImpl() {
        // Registration happens at construction, so each instance keeps receiving connection events
        // until onClean unregisters it.
        AirohaSDK.getInst().getAirohaDeviceConnector().registerConnectionListener(airohaConnectionListener);
    }

    @Override
    public void getBattery(IDataCallback<Battery> callback) {
        // A null callback is ignored and leaves any earlier callback and poll in place.
        if(callback == null) return;
        this.batteryCallback = callback;
        // Removing before posting keeps a single poll chain, so a repeated call restarts the cycle
        // with an immediate read instead of adding a second chain.
        mHandler.removeCallbacks(getBatteryTask);
        mHandler.post(getBatteryTask);
    }

    @Override
    public void pollBattery() {
        // Polling can resume only after getBattery has stored a callback.
        if (batteryCallback == null) return;
        mHandler.removeCallbacks(getBatteryTask);
        mHandler.post(getBatteryTask);
    }

    @Override
    public void stopPollBattery() {
        mHandler.removeCallbacks(getBatteryTask);
    }

    private void getBattery(){
        if(batteryCallback == null) return;
        LogUtil.info(TAG, "getBattery");
        // Each call registers a fresh SDK listener; a response arriving as onRead or as onChanged
        // goes through the same conversion.
        AirohaSDK.getInst().getAirohaDeviceControl().getBatteryInfo(new AirohaDeviceListener() {
            @Override
            public void onRead(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {
                // The field is read when the response arrives, so a callback replaced in between
                // receives this reading.
                dealBatteryInfo(airohaStatusCode, airohaBaseMsg, batteryCallback);
            }

            @Override
            public void onChanged(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {
                dealBatteryInfo(airohaStatusCode, airohaBaseMsg, batteryCallback);
            }

            private void dealBatteryInfo(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg, IDataCallback<Battery> batteryCallback){
                LogUtil.info(TAG, "getBattery code = " + airohaStatusCode);
                if(airohaStatusCode == AirohaStatusCode.STATUS_SUCCESS){
                    if(airohaBaseMsg != null){
                        // Master, slave and box levels become left, right and case in the GAIA
                        // Battery object.
                        AirohaBatteryInfo  airohaBatteryInfo = (AirohaBatteryInfo) airohaBaseMsg.getMsgContent();
                        Battery battery = new Battery();
                        battery.setLeft(airohaBatteryInfo.getMasterLevel());
                        battery.setRight(airohaBatteryInfo.getSlaveLevel());
                        battery.setCaseBattery(airohaBatteryInfo.getBoxLevel());
                        LogUtil.info(TAG, "getBattery = " + battery);
                        GaiaClientService.getTaskManager().runOnMain(() -> batteryCallback.onResult(battery));
                    }
                }

                // A timed-out read triggers a TWS status query whose answer is only logged; the
                // poll keeps running and reads again on the next cycle.
                if(airohaStatusCode == AirohaStatusCode.STATUS_TIMEOUT){
                    AirohaSDK.getInst().getAirohaDeviceControl().getTwsConnectStatus(twsConnectStatusListener);
                }
            }
        });
    }

    @Override
    public void fetchOtaInfo() {

    }

    @Override
    public void getDeviceName(IDataCallback<String> nameCallback) {

    }

    @Override
    public boolean isNeedUpgrade() {
        return false;
    }

    @Override
    public void getMusicProcessingInfo() {
        // Handled only in onRead; a failed status leaves mEqInfo and the listener untouched.
        AirohaSDK.getInst().getAirohaEQControl().getAllEQSettings(new AirohaDeviceListener() {
            @Override
            public void onRead(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {
                if(airohaStatusCode == AirohaStatusCode.STATUS_SUCCESS){
                    AirohaEQStatusMsg airohaEQStatusMsg = (AirohaEQStatusMsg) airohaBaseMsg;
                    dealEqInfo(airohaEQStatusMsg);
                }
            }

            @Override
            public void onChanged(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {

            }
        });
    }

    /**
     * Rebuilds mEqInfo from the device's EQ list: categories below 100 become presets, every
     * category of 100 or more maps to the one USER preset, and category 101 also supplies the band
     * gains.
     */
    private void dealEqInfo(AirohaEQStatusMsg airohaEQStatusMsg){
        LinkedList<AirohaEQSettings> eqSettings = airohaEQStatusMsg.getMsgContent();
        LogUtil.info(TAG, "eqSettings = " + GsonUtil.toJson(eqSettings));
        mEqInfo.setEqState(EQState.PRESENT);
        // Fixed at ten, matching the ten bands createEqPayload writes.
        mEqInfo.setUserSetBands(10);
        List<PreSet> presetList = new ArrayList<>();
        for (AirohaEQSettings settings : eqSettings) {
            PreSet preSet;
            if(settings.getCategoryId() < 100){
                // Category IDs shift down by one, so category 3 becomes preset value 2;
                // selectPreset adds the one back when sending.
                preSet = new PreSet(settings.getCategoryId() - 1);
                presetList.add(preSet);
                // Status 1 marks the active entry; if several entries have it, the last one in the
                // list wins.
                if(settings.getStatus() == 1){
                    mEqInfo.setSelectedSet(preSet);
                }
            }else {
                // Not added to presetList here; one USER entry is appended after the loop, so
                // several custom categories still give a single entry.
                preSet = new PreSet(PreSetType.USER.getValue());
                if(settings.getStatus() == 1){
                    mEqInfo.setSelectedSet(preSet);
                }
                if(settings.getCategoryId() == 101){
                    List<BandInfo> bandInfos = new ArrayList<>();
                    LinkedList<AirohaEQPayload.EQIDParam> iirParams = settings.getEqPayload().getIirParams();
                    for (int i = 0; i< iirParams.size(); i++) {
                        // Each IIR parameter becomes band i, its frequency truncated to an int, so
                        // 31.5 gives 31, with the gain kept as is.
                        bandInfos.add(new BandInfo(i, (int)iirParams.get(i).getFrequency(), 0, null, iirParams.get(i).getGainValue()));
                    }
                    // Replaced only when category 101 is present; otherwise the band list from an
                    // earlier read stays and createEqPayload keeps using it.
                    mEqInfo.setBandInfoList(bandInfos);
                }
            }
        }

        PreSet preSet = new PreSet(PreSetType.USER.getValue());
        // USER always comes last, after the device presets in the order they were received.
        presetList.add(preSet);
        mEqInfo.setAvailablePresets(presetList);
        if(eqInfoListener != null){
            GaiaClientService.getTaskManager().runOnMain(() -> eqInfoListener.onResult(MusicProcessingInfo.EQ_STATE, mEqInfo));
        }
    }


    @Override
    public void selectPreset(PreSet preSet) {
        // Non-USER presets send this empty payload with the custom flag false, so the index alone
        // picks the device preset.
        AirohaEQPayload eqPayload = new AirohaEQPayload();
        boolean isCustom = false;
        int indexId;
        if(preSet.getType() == PreSetType.USER){
            isCustom = true;
            // A null gains array makes createEqPayload reuse the stored band gains, so selecting
            // USER resends the last known custom curve under index 101.
            eqPayload = createEqPayload(null);
            indexId = 101;
        }else {
            // Reverses the mapping in dealEqInfo: preset value 2 is sent as category 3.
            indexId = preSet.getValue() + 1;
        }
        AirohaSDK.getInst().getAirohaEQControl().setEQSetting(indexId, eqPayload, isCustom, new AirohaDeviceListener() {
            @Override
            public void onRead(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {

            }

            @Override
            public void onChanged(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {
                // The result arrives only through onChanged; on failure the status is logged and
                // the selection stays as it was.
                LogUtil.info(TAG, "selectPreset code = " + airohaStatusCode);
                if(airohaStatusCode == AirohaStatusCode.STATUS_SUCCESS){
                    mEqInfo.setSelectedSet(preSet);
                    if(eqInfoListener != null){
                        GaiaClientService.getTaskManager().runOnMain(() -> eqInfoListener.onResult(MusicProcessingInfo.EQ_STATE, mEqInfo));
                    }
                }
            }
        });
    }

    @Override
    public void setEqInfoListener(IDataListener<MusicProcessingInfo, EqInfo> eqInfoListener) {
        this.eqInfoListener = eqInfoListener;
    }

    @Override
    public void setDeviceName(String name, IResultCallback callback) {
        // Rejects null, empty, or more than 20 bytes in the platform charset (UTF-8 on Android),
        // so seven three-byte characters (21 bytes) fail while twenty ASCII letters pass; this
        // early failure runs on the caller's thread, and callback must not be null.
        if(StringUtil.isNullOrEmpty(name) || name.getBytes().length > 20){
            callback.onFail();
            return;
        }
        AirohaSDK.getInst().getAirohaDeviceControl().setDeviceName(name, new AirohaDeviceListener() {
            @Override
            public void onRead(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {

            }

            @Override
            public void onChanged(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {
                LogUtil.info(TAG, "setDeviceName code = " + airohaStatusCode);
                if(airohaStatusCode == AirohaStatusCode.STATUS_SUCCESS){
                    // The cached device record is renamed and saved before the callback, so code
                    // reading DeviceManager in onSuccess sees the new name.
                    DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDeviceInfo();
                    if(deviceInfo != null){
                        deviceInfo.setDeviceName(name);
                        DeviceManager.getInstance().saveDevice(deviceInfo);
                    }
                    LogUtil.info(TAG, "setDeviceName success");
                    GaiaClientService.getTaskManager().runOnMain(callback::onSuccess);
                }else {
                    GaiaClientService.getTaskManager().runOnMain(callback::onFail);
                }
            }
        });
    }

    @Override
    public void rebootForRename() {

    }

    @Override
    public void setVoiceWakeUpReport(IDataCallback<SwitchState> callback) {

    }

    @Override
    public void getConnectionState() {
        // Does nothing without a listener; otherwise it answers on the calling thread from the SDK
        // linker's state for the current MAC.
        if(connectionStateListener == null) return;
        if(AirohaSDK.getInst().getAirohaDeviceConnector().getAirohaLinker().isConnected(DeviceManager.getInstance().getCurrentMac())){
            connectionStateListener.second.onchange(ConnectionState.CONNECTED);
        }else {
            connectionStateListener.second.onchange(ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public void setConnectionListener(String mac, IStateListener<ConnectionState> connectionStateListener) {
        // Replaces any previous listener, since only one is held.
        this.connectionStateListener = new Pair<>(mac, connectionStateListener);
    }

    @Override
    public void setUserEqSet(double[] gains) {
        // Reads gains at indexes 0 to 9; a null or empty array resends the stored band gains
        // instead.
        AirohaEQPayload airohaEQPayload = createEqPayload(gains);
        // Writes to category 101, the same slot dealEqInfo reads band gains from.
        AirohaSDK.getInst().getAirohaEQControl().setEQSetting(101, airohaEQPayload, true, new AirohaDeviceListener() {
            @Override
            public void onRead(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {

            }

            @Override
            public void onChanged(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {
                LogUtil.info(TAG, "setUserEqSet code = " + airohaStatusCode);
                if(airohaStatusCode == AirohaStatusCode.STATUS_SUCCESS){
                    PreSet preSet = new PreSet(PreSetType.USER.getValue());
                    // Only the selection changes; the band list keeps the values from the last
                    // getMusicProcessingInfo until that runs again.
                    mEqInfo.setSelectedSet(preSet);
                    if(eqInfoListener != null){
                        GaiaClientService.getTaskManager().runOnMain(() -> eqInfoListener.onResult(MusicProcessingInfo.EQ_STATE, mEqInfo));
                    }
                }
            }
        });
    }

    /**
     * Builds a ten-band payload with fixed sample rates, band type, Q and index; each gain comes
     * from the argument when it is non-empty, else from mEqInfo's band list, else 0.
     */
    private AirohaEQPayload createEqPayload(double[] gains){
        AirohaEQPayload airohaEQPayload = new AirohaEQPayload();
        airohaEQPayload.setAllSampleRates(new int[]{44100,48000});
        airohaEQPayload.setBandCount(10.0f);
        airohaEQPayload.setIndex(7);
        LinkedList<AirohaEQPayload.EQIDParam> iirParams = new LinkedList<>();
        List<BandInfo> currentBandInfoList = mEqInfo.getBandInfoList();
        for (int i=0; i<10; ++i){
            AirohaEQPayload.EQIDParam eqidParam = new AirohaEQPayload.EQIDParam();
            eqidParam.setBandType(2);
            // Frequencies always come from the default table, not from the frequencies read back
            // in dealEqInfo.
            eqidParam.setFrequency(BluetoothConstant.DEFAULT_EQ_FREQS[i]);
            if(gains == null || gains.length == 0){
                if(currentBandInfoList != null){
                    // Reads stored bands by position 0 to 9, so the list read from the device must
                    // hold at least ten entries.
                    eqidParam.setGainValue((float) currentBandInfoList.get(i).getGain());
                }else {
                    eqidParam.setGainValue(0.0f);
                }
            }else {
                eqidParam.setGainValue((float) gains[i]);
            }
            eqidParam.setQValue(2f);
            iirParams.add(eqidParam);
        }
        airohaEQPayload.setIirParams(iirParams);
        return airohaEQPayload;
    }


    @Override
    public void onClean() {
        // Passing null clears every pending task on this Handler, including the battery poll and
        // any queued reconnect.
        mHandler.removeCallbacksAndMessages(null);
        // Undoes the constructor's registration; nothing registers the listener again, so the
        // instance is not meant for use after cleanup.
        AirohaSDK.getInst().getAirohaDeviceConnector().unregisterConnectionListener(airohaConnectionListener);
    }
}
