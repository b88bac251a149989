/*
 * Adapts the shared GtCommManager singleton to the DeviceModel interface, turning its LiveData
 * values into the callbacks and listeners passed in by callers. Each getter stores the caller's
 * callback, registers a forever observer the first time, then asks the device to send the value;
 * later values go to whichever callback is stored at that moment. EQ state lives in one EqInfo
 * with ten bands that several methods replace and report. Custom gains read from the device are
 * saved to a Room database, and read back when EQ info is requested, only inside tasks queued on
 * the handler thread. onClean removes the observers, clears the stored power value and closes the
 * database.
 */
package com.selviro.elephantnose.model;

import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.Observer;
import androidx.room.Room;

import com.bluetrum.devicemanager.models.RemoteEqSetting;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EQState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSetType;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.selviro.lib.util.StringUtil;
import com.selviro.elephantnose.bluetrum.EqPreset;
import com.selviro.elephantnose.constant.EqConstant;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.data.EqInfo;
import com.selviro.elephantnose.database.AppDatabase;
import com.selviro.elephantnose.database.entity.EqInfoEntity;
import com.selviro.elephantnose.gtcmd.GTCMDUtil;
import com.selviro.elephantnose.gtcmd.gtcomm.GtCommManager;
import com.selviro.elephantnose.gtcmd.gtcomm.GtDevicePower;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.HandlerUtil;
import com.selviro.lib.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 高通平台实现
 */
public class DeviceModelGTImpl implements DeviceModel{
    public static final String TAG = "DeviceModelGTImpl";

    private GtCommManager gtComm;
    /**
     * Holds the MAC whose stored DeviceInfo gets its connected flag updated, paired with the
     * listener told of each change.
     */
    private Pair<String, IStateListener<ConnectionState>> connectionStateListener;
    /**
     * Replaced on every getBattery call; the power observer reads this field when a value arrives,
     * so only the latest caller gets updates.
     */
    private IDataCallback<Battery> batteryCallback;
    private IDataCallback<String> deviceNameCallback; //设备名称获取回调
    private IDataListener<MusicProcessingInfo, EqInfo> eqInfoListener; // EQ信息变更监听

    /**
     * Shared by initEqInfo, getMusicProcessingInfo, selectPreset and dealRemoteEqSetting; its band
     * list is swapped for a new list rather than edited in place.
     */
    private final EqInfo mEqInfo = new EqInfo();
    private Observer<String> deviceNameObserver; // 设备名称
    private Observer<Boolean> connectionObserver; // 设备连接状态
    private Observer<GtDevicePower> powerObserver;  // 设备电量变更订阅
    /**
     * Kept in a final field so observeForever and removeObserver get the same instance; each
     * evaluation of a method reference may create a new object, which removeObserver would not
     * match.
     */
    private final Observer<RemoteEqSetting> dealRemoteEqSetting = this::dealRemoteEqSetting; // 高通设置EQ订阅
    private AppDatabase database;
    public DeviceModelGTImpl() {
        this.gtComm = GtCommManager.getInstance();
        initEqInfo();

        // The database is assigned inside a queued task, so the field stays null until that task
        // runs; onClean checks for this.
        HandlerUtil.getInstance().runTaskOnHandlerThread(() -> {
            database = Room.databaseBuilder(ContextUtil.getAppContext(),
                            AppDatabase.class, "app_database") // 数据库文件名
                    .build();
        });
    }

    /**
     * Offers every EqPreset mode followed by one USER preset, and ten bands at
     * EqConstant.DEFAULT_FREQ, which must hold at least ten entries.
     */
    private void initEqInfo() {
        mEqInfo.setEqState(EQState.PRESENT);
        mEqInfo.setUserSetBands(10);

        List<PreSet> sets = new ArrayList<>();
        Arrays.stream(EqPreset.values()).forEach(it -> sets.add(new PreSet(it.getMode())));
        sets.add(new PreSet(PreSetType.USER.getValue()));

        List<BandInfo> bandInfoList = new ArrayList<>();
        for (int i =0;i<10;i++) {
            bandInfoList.add(new BandInfo(i, EqConstant.DEFAULT_FREQ[i], 0.0D, null, 0.0D));
        }
        mEqInfo.setBandInfoList(bandInfoList);
        mEqInfo.setAvailablePresets(sets);
    }

    @Override
    public void fetchOtaInfo() {

    }

    @Override
    public boolean isNeedUpgrade() {
        return false;
    }

    @Override
    public void rebootForRename() {

    }

    @Override
    public void getDeviceName(IDataCallback<String> callback) {
        deviceNameCallback = callback;
        if (gtComm == null) {
            return;
        }
        if (deviceNameObserver == null) {
            deviceNameObserver = this::dealDeviceName;
            gtComm.getDeviceName().observeForever(deviceNameObserver);
        }
        gtComm.requestDeviceName();
    }

    /**
     * 处理设备名称变化
     */
    private void dealDeviceName(String name) {
        if (name == null) {
            return;
        }
        LogUtil.info(TAG, "dealDeviceName "+ name);
        // An empty name is not saved to the device record but is still passed to the callback.
        if (!name.isEmpty()) {
            DeviceInfo info = DeviceManager.getInstance().getCurrentDeviceInfo();
            // The record is saved only when the name differs, so repeated identical names cause no
            // writes.
            if (info != null && !name.equals(info.getDeviceName())) {
                info.setDeviceName(name);
                DeviceManager.getInstance().saveDevice(info);
            }
        }
        if (deviceNameCallback != null) {
            deviceNameCallback.onResult(name);
        }
    }

    @Override
    public void getBattery(IDataCallback<Battery> callback) {
        batteryCallback = callback;

        if (gtComm == null) {
            return;
        }
        if (powerObserver == null) {
            powerObserver = power -> {
                if (power != null) {
                    LogUtil.info(TAG, "GtDevicePower " + power);
                    Battery battery = new Battery();
                    // Levels are rounded up to the next multiple of ten: 43 gives ceil(4.3)=5, so
                    // 50; 40 stays 40; 0 stays 0.
                    battery.setLeft((int) Math.ceil(power.getLeftPowerLevel() / 10.0) * 10);
                    battery.setRight((int) Math.ceil(power.getRightPowerLevel() / 10.0) * 10);
                    // Reports 0 for the case when the device says no case is present.
                    battery.setCaseBattery(power.hasCase() ? ((int) Math.ceil(power.getCasePowerLevel() / 10.0) * 10) : 0);
                    if (batteryCallback != null) {
                        batteryCallback.onResult(battery);
                    }
                }
            };
            gtComm.getDevicePower().observeForever(powerObserver);
        }
        // The reply comes back through the device power LiveData to the observer above, not as a
        // return value.
        gtComm.sendCommand(GTCMDUtil.CMD_POWER);
    }

    @Override
    public void pollBattery() {

    }

    @Override
    public void stopPollBattery() {

    }

    @Override
    public void getMusicProcessingInfo() {
        Log.i("TAG","获取EQ~！！！");
        if (gtComm == null) {
            return;
        }
        // Reads the stored custom gains off the main thread, then applies them on the main thread;
        // the entity's gain list must have at least ten entries.
        HandlerUtil.getInstance().runTaskOnHandlerThread(() -> {//从数据库获取自定义EQ增益
            EqInfoEntity infoEntity = database.eqInfoDao().getEqInfo(DeviceManager.getInstance().getCurrentMac(), "custom_eq_1");
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                if (infoEntity != null) {
                    List<BandInfo> bandInfoList = new ArrayList<>();
                    for (int i =0;i<10;i++) {
                        bandInfoList.add(new BandInfo(i, EqConstant.DEFAULT_FREQ[i], 0.0D, null, infoEntity.getGain().get(i)));
                    }
                    mEqInfo.setBandInfoList(bandInfoList);
                }
                // Listeners first get the cached or stored EQ, then requestEqSetting makes the
                // device report its real setting through dealRemoteEqSetting.
                notifyEqInfo(mEqInfo);
                gtComm.requestEqSetting();
            }, 0);
        });
    }

    @Override
    public void selectPreset(PreSet preSet) {
        if (gtComm == null || preSet == null) {
            return;
        }
        LogUtil.debug(TAG, "选择播放模式 = " + preSet.getValue());
        if (preSet.getType() == PreSetType.USER) {
            // Bands missing from the list stay at 0, and bands past the tenth are ignored.
            int[] gains = new int[10];
            List<BandInfo> bandInfoList = mEqInfo.getBandInfoList();
            if (bandInfoList != null && !bandInfoList.isEmpty()) {
                for (int i = 0; i < bandInfoList.size() && i < 10; i++) {
                    BandInfo bandInfo = bandInfoList.get(i);
                    // Gains are rounded then clamped to -6..6: 2.5 becomes 3, -7.4 becomes -7 and
                    // then -6.
                    long v = Math.round(bandInfo.getGain());
                    v = Math.min(v, 6);
                    v = Math.max(v, -6);
                    gains[i] = (int) v;
                }
            }
            // Gains are sent before the mode switch; 0x20 is the same value dealRemoteEqSetting
            // treats as the custom mode.
            gtComm.setCustomEqGains(gains);
            gtComm.setEqMode(0x20);  // 0x20默认为自定义模式
            return;
        }
        // Non-user presets pass their value straight through as the device mode number.
        gtComm.setEqMode(preSet.getValue());
    }

    @Override
    public void setEqInfoListener(IDataListener<MusicProcessingInfo, EqInfo> listener) {
        this.eqInfoListener = listener;  //监听EQ变化

        if (gtComm == null) {
            return;
        }
        // Uses the same observer instance on every call, which LiveData does not register twice.
        gtComm.getDeviceEqSetting().observeForever(dealRemoteEqSetting);
    }

    @Override
    public void setUserEqSet(double[] gains) {
        if (gains == null || gains.length == 0 ||  gtComm == null) {
            return;
        }

        // Uses the same rounding and -6..6 clamp as selectPreset, but keeps the input length,
        // leaves mEqInfo unchanged and sends no mode change.
        int[] newGains = new int[gains.length];
        for (int i = 0; i < gains.length; i++) {
            long v = Math.round(gains[i]);
            v = Math.min(v, 6);
            v = Math.max(v, -6);
            newGains[i] = (int) v;
        }
        gtComm.setCustomEqGains(newGains);
    }

    @Override
    public void setVoiceWakeUpReport(IDataCallback<SwitchState> callback) {

    }

    @Override
    public void onClean() {
        if (powerObserver != null) {
            gtComm.getDevicePower().removeObserver(powerObserver);
            // Clearing the value stops a later observer from receiving the last reading at once,
            // because LiveData delivers its current value to new observers and the power observer
            // skips null.
            gtComm.getDevicePower().postValue(null);
            powerObserver = null;
        }

        if (deviceNameObserver != null) {
            gtComm.getDeviceName().removeObserver(deviceNameObserver);
            deviceNameObserver = null;
        }

        if (connectionObserver != null) {
            gtComm.getConnectionState().removeObserver(connectionObserver);
            connectionObserver = null;
        }

        gtComm.getDeviceEqSetting().removeObserver(dealRemoteEqSetting);
        connectionStateListener = null;
        HandlerUtil.getInstance().runTaskOnHandlerThread(() -> {
            if (database != null) database.close();
        });
    }

    @Override
    public void setDeviceName(String name, IResultCallback callback) {
        // The limit counts UTF-8 bytes, not characters: 20 ASCII letters pass, seven three-byte
        // CJK characters (21 bytes) fail.
        if (gtComm == null || StringUtil.isNullOrEmpty(name) || name.getBytes(StandardCharsets.UTF_8).length > 20) {
            LogUtil.info(TAG, "setDeviceName 名称不合法 name=" + name);
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        gtComm.setDeviceName(name, (result) -> {
            LogUtil.info(TAG, "setDeviceName result = " + result);
            if (!result) {
                if (callback != null) {
                    callback.onFail();
                }
                return;
            }
            //设置成功更新本地缓存
            DeviceInfo info = DeviceManager.getInstance().getCurrentDeviceInfo();
            if (info != null) {
                info.setDeviceName(name);
                DeviceManager.getInstance().saveDevice(info);
            }
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    /**
     * 获取设备当前连接状态，并监听
     */
    @Override
    public void getConnectionState() {
        // Does nothing, and registers no observer, until setConnectionListener has been called.
        if (connectionStateListener == null || gtComm == null) {
            return;
        }
        // Treated as connected if the transport reports it or the last published state was true;
        // posting it back brings the LiveData in line with that.
        boolean connected = gtComm.getTransport().isConnected() || Boolean.TRUE.equals(gtComm.getConnectionState().getValue());
        gtComm.getConnectionState().postValue(connected);

        notifyConnectionState(connected);
        LogUtil.info(TAG, connected ? "model 已连接设备" : "model 未连接设备");

        // 监听设备状态
        if (connectionObserver == null) {
            // postValue dispatches later, so this observer may also receive the value posted above
            // and the listener can hear the same state twice.
            connectionObserver = state -> {
                if (state != null && connectionStateListener != null) {
                    notifyConnectionState(state);
                }
            };
            gtComm.getConnectionState().observeForever(connectionObserver);
        }
    }

    /**
     * 通知设备状态变更
     */
    private void notifyConnectionState(boolean newState) {
        if (connectionStateListener == null) {
            return;
        }
        // Looks up the device by the MAC given to setConnectionListener, which may differ from the
        // current device.
        DeviceInfo info = DeviceManager.getInstance().getDeviceInfo(connectionStateListener.first);
        if (info != null) {
            info.setConnected(newState);
        }
        connectionStateListener.second.onchange(newState ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED);
    }

    @Override
    public void setConnectionListener(String mac, IStateListener<ConnectionState> listener) {
        // Replaces any earlier listener; the connection observer reads this field each time it
        // fires.
        connectionStateListener = new Pair<>(mac,listener);
    }

    /**
     * 处理设备EQ变更
     */
    private void dealRemoteEqSetting(RemoteEqSetting eqSetting) {
        if (eqSetting == null) {
            return;
        }
        LogUtil.info(TAG, "dealRemoteEqSetting " + eqSetting);
        byte mode = eqSetting.getMode();
        float[] values = new float[10];
        // Only the first ten gains are copied, so the device setting must carry at least ten.
        for (int i = 0; i < 10; i++) {
            values[i] = eqSetting.getGains()[i];
        }
        // Mode 32 (0x20) is the custom mode: its gains replace the band list and are stored under
        // the current MAC with the name custom_eq_1 that getMusicProcessingInfo reads.
        if (mode == 32) {
            mEqInfo.setSelectedSet(new PreSet(PreSetType.USER.getValue()));
            List<BandInfo> bandInfoList = new ArrayList<>();
            for (int i =0;i<10;i++) {
                bandInfoList.add(new BandInfo(i, EqConstant.DEFAULT_FREQ[i], 0.0D, null, values[i]));
            }
            mEqInfo.setBandInfoList(bandInfoList);

            HandlerUtil.getInstance().runTaskOnHandlerThread(() -> {//存入数据库
                EqInfoEntity infoEntity = new EqInfoEntity();
                infoEntity.setDeviceTag(DeviceManager.getInstance().getCurrentMac());
                infoEntity.setCustomIndex(32);
                infoEntity.setName("custom_eq_1");

                infoEntity.setFreq(Arrays.stream(EqConstant.DEFAULT_FREQ).boxed().collect(Collectors.toList()));
                List<Float> gain = new ArrayList<>();
                for (float f : values) {
                    gain.add(f);
                }
                infoEntity.setGain(gain);

                LogUtil.debug(TAG,"add eqInfo "+infoEntity);
                database.eqInfoDao().addEqInfo(infoEntity);
            });


        } else {
            // Any other mode only changes the selected preset; the band list keeps its last custom
            // gains.
            mEqInfo.setSelectedSet(new PreSet(mode));
        }
        notifyEqInfo(mEqInfo);
    }

    /**
     * 通知EQ变更
     */
    private void notifyEqInfo(EqInfo info) {
        // EQ updates received before a listener is set are dropped, not queued.
        if (eqInfoListener == null) {
            return;
        }
        eqInfoListener.onResult(MusicProcessingInfo.EQ_STATE, info);
    }
}
