/*
 * Adapts a Bluetrum device communication manager to the DeviceModel interface, turning the
 * earbuds' battery and EQ reports into the GAIA data types the rest of the app consumes. Requests
 * go out through the shared DefaultDeviceCommManager. Replies arrive as LiveData values, and two
 * stored observers convert them and push the result to the single saved callback or listener. EQ
 * state lives in one EqInfo instance: construction seeds it with presets and flat bands, device
 * reports update it, and a Room database keeps the last custom curve for the current MAC. onClean
 * detaches the event listener and observers and closes the database.
 */
package com.selviro.elephantnose.model;

import android.bluetooth.BluetoothProfile;
import android.util.Pair;

import androidx.lifecycle.Observer;
import androidx.room.Room;

import com.bluetrum.devicemanager.DefaultDeviceCommManager;
import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.cmd.Request;
import com.bluetrum.devicemanager.cmd.request.BluetoothNameRequest;
import com.bluetrum.devicemanager.cmd.request.DeviceInfoRequest;
import com.bluetrum.devicemanager.cmd.request.EqRequest;
import com.bluetrum.devicemanager.models.DeviceComponentPower;
import com.bluetrum.devicemanager.models.DevicePower;
import com.bluetrum.devicemanager.models.RemoteEqSetting;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EQState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSetType;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.selviro.elephantnose.bluetrum.BluetrumDevice;
import com.selviro.elephantnose.bluetrum.EqPreset;
import com.selviro.elephantnose.constant.EqConstant;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.data.EqInfo;
import com.selviro.elephantnose.database.AppDatabase;
import com.selviro.elephantnose.database.entity.EqInfoEntity;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.HandlerUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DeviceModelBT5656Impl implements DeviceModel {

    public static final String TAG = "DeviceModelBT5656Impl";

    /**
     * Observers are kept in fields so the exact instances passed to observeForever can be removed
     * again in onClean; a new method reference would not match.
     */
    private final Observer<DevicePower> dealDevicePower = this::dealDevicePower;
    private final Observer<RemoteEqSetting> dealRemoteEqSetting = this::dealRemoteEqSetting;

    private final DefaultDeviceCommManager deviceCommManager;
    /**
     * Only the latest callback is kept; each getBattery call replaces it.
     */
    private IDataCallback<Battery> batteryCallback;

    private IDataListener<MusicProcessingInfo, EqInfo> eqInfoListener;

    /**
     * Single EQ state object that initEqInfo, getMusicProcessingInfo and dealRemoteEqSetting
     * mutate and selectPreset reads; the same instance is handed to the listener on every notify.
     */
    private final EqInfo mEqInfo = new EqInfo();

    /**
     * Pairs the watched MAC with its listener, so only one device is watched at a time.
     */
    private Pair<String, IStateListener<ConnectionState>> connectionStateListener;

    /**
     * Built inside a handler-thread task, so it stays null until that task has run; every use in
     * this class also goes through the handler thread.
     */
    private AppDatabase database;

    public DeviceModelBT5656Impl() {

        DeviceManager.getInstance().addDeviceEventListener(deviceEventListener);

        deviceCommManager = DeviceManager.getInstance().getDeviceCommManager();

        // Seeds presets and flat bands before any notify can pass mEqInfo on.
        initEqInfo();

        HandlerUtil.getInstance().runTaskOnHandlerThread(() -> {

            // Room builder runs off the main thread.
            database = Room.databaseBuilder(
                    ContextUtil.getAppContext(),
                    AppDatabase.class,
                    "app_database"
            ).build();

        });

    }

    @Override
    public void onClean() {

        DeviceManager.getInstance().removeDeviceEventListener(deviceEventListener);

        if (deviceCommManager != null) {
            deviceCommManager.getDevicePower().removeObserver(dealDevicePower);
            deviceCommManager.getDeviceEqSetting().removeObserver(dealRemoteEqSetting);
        }

        // Closes on the handler thread, where this class does its other database work.
        HandlerUtil.getInstance().runTaskOnHandlerThread(() -> {
            if (database != null) {
                database.close();
            }
        });

    }

    /**
     * ota 相关的都不需要
     */
    @Override
    public void fetchOtaInfo() {

    }

    @Override
    public boolean isNeedUpgrade() {
        return false;
    }

    @Override
    public void getDeviceName(IDataCallback<String> callback) {


    }

    /**
     * 不需要
     */
    @Override
    public void pollBattery() {

    }

    /**
     * 不需要
     */
    @Override
    public void stopPollBattery() {

    }

    @Override
    public void getBattery(IDataCallback<Battery> callback) {

        batteryCallback = callback;

        // Asks for power info, then observes the power LiveData; each value it delivers is
        // converted in dealDevicePower.
        deviceCommManager.sendRequest(new DeviceInfoRequest((byte) 1));
        deviceCommManager.getDevicePower().observeForever(dealDevicePower);

        // Sends the same power request a second time 1000 ms later.
        HandlerUtil.getInstance().runDelayTaskOnHandlerThread(() -> {

            deviceCommManager.sendRequest(new DeviceInfoRequest((byte) 1));

        }, 1000);

    }

    @Override
    public void setVoiceWakeUpReport(IDataCallback<SwitchState> callback) {

    }

    @Override
    public void getMusicProcessingInfo() {

        HandlerUtil.getInstance().runTaskOnHandlerThread(() -> {
            // Loads the custom curve stored under the current MAC and the name custom_eq_1, the
            // same key that dealRemoteEqSetting writes.
            EqInfoEntity eqInfo = database.eqInfoDao().getEqInfo(DeviceManager.getInstance().getCurrentMac(), "custom_eq_1");
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                if (eqInfo != null) {
                    List<BandInfo> bandInfoList = new ArrayList<>();
                    // Reads ten gains from the stored list; dealRemoteEqSetting always stores
                    // exactly ten.
                    for (int i = 0; i < 10; i++) {
                        bandInfoList.add(new BandInfo(i, EqConstant.DEFAULT_FREQ[i], 0.0, null, eqInfo.getGain().get(i)));
                    }
                    mEqInfo.setBandInfoList(bandInfoList);
                }
                // Notifies with the cached or stored view first, then asks the device for its real
                // EQ; that reply reaches dealRemoteEqSetting only after setEqInfoListener has
                // registered the observer.
                notifyEqInfo(mEqInfo);
                requestEqSettings();
            }, 0);
        });

    }

    private void requestEqSettings() {
        deviceCommManager.sendRequest(DeviceInfoRequest.simpleInfoRequest().requireEqSettings());
    }

    @Override
    public void rebootForRename() {

    }

    /**
     * Available presets are every EqPreset mode in enum order, followed by USER; bands start as
     * ten default frequencies at 0 dB gain.
     */
    private void initEqInfo() {
        mEqInfo.setEqState(EQState.PRESENT);
        mEqInfo.setUserSetBands(10);
        List<PreSet> eqPresetList = new ArrayList<>();
        for (EqPreset eqPreset : EqPreset.values()) {
            eqPresetList.add(new PreSet(eqPreset.getMode()));
        }
        eqPresetList.add(new PreSet(PreSetType.USER.getValue()));

        List<BandInfo> bandInfoList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            bandInfoList.add(new BandInfo(i, EqConstant.DEFAULT_FREQ[i], 0.0, null, 0.0));
        }

        mEqInfo.setBandInfoList(bandInfoList);
        mEqInfo.setAvailablePresets(eqPresetList);
    }

    @Override
    public void selectPreset(PreSet preSet) {
        byte[] eqValues = new byte[10];
        int code = -1;

        // USER sends mode 32 with the cached band gains; other presets send their built-in gain
        // table.
        if (preSet.getType() == PreSetType.USER) {
            // custom EQ mode on the device
            code = 32;
            List<BandInfo> bandInfoList = mEqInfo.getBandInfoList();
            if (bandInfoList != null && !bandInfoList.isEmpty()){
                for (int i = 0; i < bandInfoList.size(); i++) {
                    double gain = bandInfoList.get(i).getGain();
                    // Encodes gain to 0..15: it rounds, clamps to -8..7, then adds 8. For example
                    // 3.6 becomes 4 and then 12, and -10 becomes -8 and then 0.
                    eqValues[i] = (byte) (Math.max(Math.min(Math.round(gain), 7), -8) + 8);
                }
            }
        } else {

            code = preSet.getValue();
            // An unknown preset code sends nothing.
            EqPreset presets = EqPreset.valueOf(code);
            if (presets == null) {
                return;
            }

            float[] gainValues = presets.getGain();
            for (int i = 0; i < 10; i++) {
                eqValues[i] = (byte) (Math.max(Math.min(Math.round(gainValues[i]), 7), -8) + 8);
            }
        }

        // The completion and timeout callbacks do nothing, so the caller gets no result from this
        // method.
        EqRequest eqRequest = new EqRequest((byte) code, eqValues);
        deviceCommManager.sendRequest(eqRequest, new DeviceCommManager.RequestCallback() {
            @Override
            public void onComplete(Request request, Object o) {

            }

            @Override
            public void onTimeout(Request request) {

            }
        });
    }

    @Override
    public void setEqInfoListener(IDataListener<MusicProcessingInfo, EqInfo> listener) {
        eqInfoListener = listener;
        // Starts observing the device EQ setting; only the most recent listener receives results.
        deviceCommManager.getDeviceEqSetting().observeForever(dealRemoteEqSetting);
    }

    @Override
    public void setDeviceName(String deviceName, IResultCallback callback) {

        // Rejects a null or empty name, or one longer than 20 bytes in the platform default
        // charset.
        if (StringUtil.isNullOrEmpty(deviceName) || deviceName.getBytes().length > 20) {
            callback.onFail();
            return;
        }

        // Uses a freshly fetched manager, checked for null, instead of the field.
        DeviceCommManager deviceCommManager = DeviceManager.getInstance().getDeviceCommManager();

        if (deviceCommManager == null) {
            callback.onFail();
            return;
        }

        deviceCommManager.sendRequest(new BluetoothNameRequest(deviceName));
        // Success is reported as soon as the request is sent, without waiting for the device.
        callback.onSuccess();

        // Also stores the new name in the locally saved device record.
        DeviceInfo currentDeviceInfo = DeviceManager.getInstance().getCurrentDeviceInfo();
        if (currentDeviceInfo != null) {
            currentDeviceInfo.setDeviceName(deviceName);
            DeviceManager.getInstance().saveDevice(currentDeviceInfo);
        }

    }

    @Override
    public void getConnectionState() {

        if (connectionStateListener == null) {
            return;
        }

        LogUtil.info(TAG, "getConnectionState mac = " + connectionStateListener.first);

        // Reports the current SPP state of the watched MAC once, as CONNECTED or DISCONNECTED.
        if (DeviceManager.getInstance().isSppConnected(connectionStateListener.first)) {
            connectionStateListener.second.onchange(ConnectionState.CONNECTED);
        } else {
            connectionStateListener.second.onchange(ConnectionState.DISCONNECTED);
        }

    }

    @Override
    public void setConnectionListener(String mac, IStateListener<ConnectionState> connectionStateListener) {
        // Replaces any previously watched device and listener.
        this.connectionStateListener = new Pair<>(mac, connectionStateListener);
    }

    @Override
    public void setUserEqSet(double[] gainValues) {

        // Nothing is sent for null or empty input.
        if (gainValues == null || gainValues.length == 0) {
            return;
        }

        // Byte count follows the input length, unlike selectPreset, which always sends ten.
        byte[] eqValues = new byte[gainValues.length];

        for (int i = 0; i < gainValues.length; i++) {
            // Same 0..15 encoding as selectPreset; for example -2.4 rounds to -2 and is sent as 6.
            eqValues[i] = (byte) (Math.max(Math.min(Math.round(gainValues[i]), 7), -8) + 8);
        }

        // Mode 32 is the custom mode, the same code selectPreset uses for USER.
        EqRequest eqRequest = new EqRequest((byte) 32, eqValues);
        deviceCommManager.sendRequest(eqRequest, new DeviceCommManager.RequestCallback() {
            @Override
            public void onComplete(Request request, Object o) {

            }

            @Override
            public void onTimeout(Request request) {

            }
        });

    }

    private void dealDevicePower(DevicePower power) {

        if (power != null) {

            LogUtil.info(TAG, "DevicePower " + power);

            Battery battery = new Battery();
            // Rounds each level up to a multiple of ten. For example 43 gives 4.3, ceil gives 5,
            // and the result is 50; 40 and 0 stay as they are.
            battery.setLeft((int) Math.ceil(power.getLeftSidePower().getPowerLevel() / 10.0) * 10);
            battery.setRight((int) Math.ceil(power.getRightSidePower().getPowerLevel() / 10.0) * 10);
            // A missing case reading is reported as 0.
            DeviceComponentPower casePower = power.getCasePower();
            if (casePower != null) {
                battery.setCaseBattery((int) Math.ceil(casePower.getPowerLevel() / 10.0) * 10);
            } else {
                battery.setCaseBattery(0);
            }

            // The result is dropped if getBattery has not supplied a callback.
            if (batteryCallback != null) {
                batteryCallback.onResult(battery);
            }

        }

    }

    private void dealRemoteEqSetting(RemoteEqSetting eqSetting) {

        if (eqSetting == null) {
            return;
        }

        LogUtil.info(TAG, "dealRemoteEqSetting " + eqSetting);

        byte currentSet = eqSetting.getMode();
        float[] eqValues = new float[10];

        for (int i = 0; i < 10; i++) {
            // Decodes 0..15 back to -8..7, the reverse of the send encoding; for example 12
            // becomes 4.
            eqValues[i] = (eqSetting.getGains()[i] - 8);
        }

        // In custom mode, caches the reported gains and persists them. Any other mode only changes
        // the selected preset and leaves the band list unchanged.
        if (currentSet == 32) {

            mEqInfo.setSelectedSet(new PreSet(PreSetType.USER.getValue()));

            List<BandInfo> bandInfoList = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                bandInfoList.add(new BandInfo(i, EqConstant.DEFAULT_FREQ[i], 0.0, null, eqValues[i]));
            }

            mEqInfo.setBandInfoList(bandInfoList);

            // Saves the curve under the current MAC with customIndex 32 and the name custom_eq_1,
            // which getMusicProcessingInfo reads back.
            HandlerUtil.getInstance().runTaskOnHandlerThread(() -> {

                EqInfoEntity eqInfoEntity = new EqInfoEntity();
                eqInfoEntity.setDeviceTag(DeviceManager.getInstance().getCurrentMac());
                eqInfoEntity.setCustomIndex(32);
                eqInfoEntity.setName("custom_eq_1");
                eqInfoEntity.setFreq(Arrays.stream(EqConstant.DEFAULT_FREQ).boxed().collect(Collectors.toList()));
                List<Float> gain = new ArrayList<>();
                for (float eqValue : eqValues) {
                    gain.add(eqValue);
                }
                eqInfoEntity.setGain(gain);

                LogUtil.debug(TAG, "add eqInfo " + eqInfoEntity);
                database.eqInfoDao().addEqInfo(eqInfoEntity);

            });

        } else {
            mEqInfo.setSelectedSet(new PreSet(currentSet));
        }

        // Notifies for both custom and preset modes.
        notifyEqInfo(mEqInfo);

    }

    private void notifyEqInfo(EqInfo eqInfo) {
        if (eqInfoListener == null) {
            return;
        }

        // Every update is tagged EQ_STATE.
        eqInfoListener.onResult(MusicProcessingInfo.EQ_STATE, eqInfo);
    }

    /**
     * Forwards SPP connection events to the single watched listener.
     */
    private final DeviceManager.IDeviceEventListener deviceEventListener = new DeviceManager.IDeviceEventListener() {

        @Override
        public void onSppConnection(BluetrumDevice device, int state) {
            super.onSppConnection(device, state);

            LogUtil.info(TAG, "onSppConnection mac = " + device.getAddress() + " state = " + state);

            // Acts only on events for the watched MAC; states other than connected and
            // disconnected are ignored.
            if (connectionStateListener != null && connectionStateListener.first.equals(device.getAddress())) {
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    connectionStateListener.second.onchange(ConnectionState.CONNECTED);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    connectionStateListener.second.onchange(ConnectionState.DISCONNECTED);
                }
            }

        }
    };

}
