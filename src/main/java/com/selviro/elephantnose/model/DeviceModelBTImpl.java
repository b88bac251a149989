/*
 * Adapts the DeviceModel interface to a headset reached through DeviceManager's shared comm
 * manager. UI calls become device requests, and LiveData updates for power and EQ settings flow
 * back through observer methods into the stored callbacks. The constructor registers a
 * connection-event listener and builds the Room database on the handler thread, and onClean undoes
 * both. EQ state lives in one EqInfo that is seeded with defaults, overwritten by stored custom
 * gains and device reports, and pushed to the EQ listener. The upgrade check compares the firmware
 * version the device reports with the version fetched from the server by fetchOtaInfo.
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
import com.selviro.elephantnose.api.ElephantNoseApi;
import com.selviro.elephantnose.bluetrum.BluetrumBleDevice;
import com.selviro.elephantnose.bluetrum.BluetrumDevice;
import com.selviro.elephantnose.bluetrum.EqPreset;
import com.selviro.elephantnose.constant.EqConstant;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.data.EqInfo;
import com.selviro.elephantnose.data.FirmwareFile;
import com.selviro.elephantnose.data.ProductInfo;
import com.selviro.elephantnose.data.ProductInfoResponse;
import com.selviro.elephantnose.database.AppDatabase;
import com.selviro.elephantnose.database.entity.EqInfoEntity;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.HandlerUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.StringUtil;
import com.selviro.lib.util.VersionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceModelBTImpl implements DeviceModel {
    public static final String TAG = "DeviceModelBTImpl";

    /**
     * Taken once in the constructor and may be null, so every use checks it; setDeviceName,
     * fetchOtaInfo and isNeedUpgrade ask DeviceManager for the manager again instead.
     */
    private final DefaultDeviceCommManager deviceCommManager;

    /**
     * Holds only the callback from the latest getBattery call; dealDevicePower reports to it.
     */
    private IDataCallback<Battery> batteryCallback;
    /**
     * Stays null until the build task queued by the constructor has run on the handler thread;
     * every use of it is also queued on that thread.
     */
    private AppDatabase database;
    private IDataListener<MusicProcessingInfo, EqInfo> eqInfoListener;

    /**
     * Kept as fields so the exact instance handed to observeForever can be passed to
     * removeObserver in onClean; a new method reference would be a different object and would not
     * be removed.
     */
    private final Observer<DevicePower> dealDevicePower = this::dealDevicePower;
    /**
     * Pairs the watched mac with its listener; only one device is watched at a time, and events
     * for any other address are dropped.
     */
    private Pair<String, IStateListener<ConnectionState>> connectionStateListener;

    private final Observer<RemoteEqSetting> dealRemoteEqSetting = this::dealRemoteEqSetting;
    /**
     * One shared instance, mutated in place and handed to the EQ listener on every notify.
     */
    private final EqInfo mEqInfo = new EqInfo();
    /**
     * Null until a successful fetchOtaInfo response; isNeedUpgrade returns false while it is null
     * or empty.
     */
    private String cloudFirmwareVersion;

    /**
     * Both link types are handled the same way: only STATE_CONNECTED and STATE_DISCONNECTED for
     * the watched mac are forwarded, so intermediate states such as connecting never reach the
     * listener.
     */
    private final DeviceManager.IDeviceEventListener deviceEventListener = new DeviceManager.IDeviceEventListener() {
        @Override
        public void onSppConnection(BluetrumDevice device, int state) {
            super.onSppConnection(device, state);
            LogUtil.info(TAG, "onSppConnection mac = " + device.getAddress() + " state = " + state);

            if (connectionStateListener == null) {
                return;
            }
            if (!connectionStateListener.first.equals(device.getAddress())) {
                return;
            }
            if (state == BluetoothProfile.STATE_CONNECTED) {
                connectionStateListener.second.onchange(ConnectionState.CONNECTED);
            }else if(state == BluetoothProfile.STATE_DISCONNECTED){
                connectionStateListener.second.onchange(ConnectionState.DISCONNECTED);
            }
        }

        @Override
        public void onBleConnection(BluetrumBleDevice device, int state) {
            super.onBleConnection(device, state);
            LogUtil.info(TAG, "onBleConnection mac = " + device.getAddress() + " state = " + state);

            if (connectionStateListener == null) {
                return;
            }
            if (!connectionStateListener.first.equals(device.getAddress())) {
                return;
            }
            if (state == BluetoothProfile.STATE_CONNECTED) {
                connectionStateListener.second.onchange(ConnectionState.CONNECTED);
            }else if(state == BluetoothProfile.STATE_DISCONNECTED){
                connectionStateListener.second.onchange(ConnectionState.DISCONNECTED);
            }
        }
    };


    public DeviceModelBTImpl() {
        DeviceManager.getInstance().addDeviceEventListener(deviceEventListener);
        this.deviceCommManager = DeviceManager.getInstance().getDeviceCommManager();

        // Seeds mEqInfo with the preset list and ten zero-gain bands, so a listener notified
        // before any device report still gets a full band list.
        initEqInfo();
        HandlerUtil.getInstance().runTaskOnHandlerThread(() -> database = Room.databaseBuilder(ContextUtil.getAppContext(), AppDatabase.class, "app_database").build());
    }

    @Override
    public void onClean() {
        DeviceManager.getInstance().removeDeviceEventListener(deviceEventListener);

        if (deviceCommManager != null) {
            // Removes the observers added by getBattery and setEqInfoListener; without this the
            // LiveData would keep calling into this instance.
            deviceCommManager.getDevicePower().removeObserver(dealDevicePower);
            deviceCommManager.getDeviceEqSetting().removeObserver(dealRemoteEqSetting);
        }
        // Queued on the same handler thread as the build task, so the close follows the build.
        HandlerUtil.getInstance().runTaskOnHandlerThread(() -> {
            if (database != null) database.close();
        });
    }

    @Override
    public void rebootForRename() {

    }

    @Override
    public void getBattery(IDataCallback<Battery> callback) {
        this.batteryCallback = callback;
        if (deviceCommManager == null) {
            return;
        }
        deviceCommManager.sendRequest(new DeviceInfoRequest((byte) 1));
        deviceCommManager.getDevicePower().observeForever(dealDevicePower);
        // The same request is sent again 1000 ms later; either reply goes through the same
        // observer.
        HandlerUtil.getInstance().runDelayTaskOnHandlerThread(() -> deviceCommManager.sendRequest(new DeviceInfoRequest((byte) 1)), 1000);
    }

    @Override
    public void pollBattery() {
        //do nothing
    }

    @Override
    public void stopPollBattery() {
        //do nothing
    }

    @Override
    public void getMusicProcessingInfo() {
        HandlerUtil.getInstance().runTaskOnHandlerThread(()->{
            // Reads the custom gains saved by dealRemoteEqSetting under the same mac and name. The
            // device is asked only after these bands are set, so its reply overwrites them.
            EqInfoEntity eqInfo = database.eqInfoDao().getEqInfo(DeviceManager.getInstance().getCurrentMac(), "custom_eq_1");
            // Posted to the main thread so mEqInfo and the listener are touched there; with no
            // saved row the default or last bands stay in place, and a saved row is read by index,
            // so its gain list must hold at least ten entries.
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                if (eqInfo != null) {
                    List<BandInfo> list = new ArrayList<>();
                    for (int i = 0; i < 10; i++) {
                        list.add(new BandInfo(i, EqConstant.DEFAULT_FREQ[i], 0.0, null, eqInfo.getGain().get(i)));
                    }
                    mEqInfo.setBandInfoList(list);
                }
                notifyEqInfo(mEqInfo);
                requestEqSettings();
            }, 0);
        });
    }

    /**
     * The reply is seen only through the EQ LiveData that setEqInfoListener observes, which then
     * calls dealRemoteEqSetting.
     */
    private void requestEqSettings() {
        if (deviceCommManager == null) {
            return;
        }
        deviceCommManager.sendRequest(DeviceInfoRequest.simpleInfoRequest().requireEqSettings());
    }

    /**
     * Preset order is every EqPreset mode followed by USER last; the ten bands use DEFAULT_FREQ
     * with zero gain.
     */
    private void initEqInfo() {
        mEqInfo.setEqState(EQState.PRESENT);
        mEqInfo.setUserSetBands(10);

        List<PreSet> list = new ArrayList<>();
        for (EqPreset eqPreset : EqPreset.values()) {
            list.add(new PreSet(eqPreset.getMode()));
        }
        list.add(new PreSet(PreSetType.USER.getValue()));

        List<BandInfo> bandList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            bandList.add(new BandInfo(i, EqConstant.DEFAULT_FREQ[i], 0.0, null, 0.0));
        }
        mEqInfo.setBandInfoList(bandList);
        mEqInfo.setAvailablePresets(list);
    }

    @Override
    public void selectPreset(PreSet preSet) {
        byte[] gains = new byte[10];
        int mode;
        if (preSet.getType() == PreSetType.USER) {
            List<BandInfo> bandInfoList = mEqInfo.getBandInfoList();
            // An empty or null band list leaves all ten gains at zero.
            if (bandInfoList != null && !bandInfoList.isEmpty()) {
                for (int i = 0; i < bandInfoList.size(); i++) {
                    double f = bandInfoList.get(i).getGain();
                    // Rounds, then clamps to the range -10..10 before the byte cast: 3.6 becomes
                    // 4, -4.5 becomes -4 because Math.round rounds halves up, and 12.2 becomes 10.
                    f = Math.max(Math.min(Math.round(f), 10f), -10f);
                    gains[i] = (byte) f;
                }
            }
            // custom preset mode
            mode = 32;
        } else {
            mode = preSet.getValue();

            EqPreset eqPreset = EqPreset.valueOf(mode);
            if (eqPreset == null) {
                return;
            }
            float[] gainsTemp = eqPreset.getGain();
            for (int i = 0; i < 10; i++) {
                float f = gainsTemp[i];
                f = Math.max(Math.min(Math.round(f), 10f), -10f);
                gains[i] = (byte) f;
            }
        }

        EqRequest request = new EqRequest((byte) mode, gains);
        if (deviceCommManager != null) {
            deviceCommManager.sendRequest(request, new DeviceCommManager.RequestCallback() {
                @Override
                public void onComplete(Request request, Object result) {

                }

                @Override
                public void onTimeout(Request request) {

                }
            });
        }
    }

    @Override
    public void setVoiceWakeUpReport(IDataCallback<SwitchState> callback) {
        //do nothing
    }

    @Override
    public void setEqInfoListener(IDataListener<MusicProcessingInfo, EqInfo> listener) {
        eqInfoListener = listener;
        if (deviceCommManager == null) {
            return;
        }
        deviceCommManager.getDeviceEqSetting().observeForever(dealRemoteEqSetting);
    }

    @Override
    public void getDeviceName(IDataCallback<String> callback) {
        // do nothing
    }

    @Override
    public void setDeviceName(String name, IResultCallback callback) {
        // Length is counted in encoded bytes, not characters, so seven three-byte UTF-8 characters
        // (21 bytes) are rejected while twenty ASCII letters pass.
        if (StringUtil.isNullOrEmpty(name) || name.getBytes().length > 20) {
            callback.onFail();
            return;
        }

        DeviceCommManager commManager = DeviceManager.getInstance().getDeviceCommManager();
        if (commManager == null) {
            callback.onFail();
            return;
        }

        commManager.sendRequest(new BluetoothNameRequest(name));
        // Success is reported as soon as the request is queued, without waiting for the device,
        // and the new name is then stored on the current DeviceInfo.
        callback.onSuccess();

        DeviceInfo currentDeviceInfo = DeviceManager.getInstance().getCurrentDeviceInfo();
        if (currentDeviceInfo != null) {
            currentDeviceInfo.setDeviceName(name);
            DeviceManager.getInstance().saveDevice(currentDeviceInfo);
        }
    }

    @Override
    public void getConnectionState() {
        if (connectionStateListener == null) {
            return;
        }
        if(DeviceManager.getInstance().isSppConnected(connectionStateListener.first) || DeviceManager.getInstance().isBleConnected(connectionStateListener.first)){
            connectionStateListener.second.onchange(ConnectionState.CONNECTED);
        }else{
            connectionStateListener.second.onchange(ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public void setConnectionListener(String mac, IStateListener<ConnectionState> listener) {
        // Replaces any earlier listener and mac.
        connectionStateListener = new Pair<>(mac, listener);
    }

    @Override
    public void setUserEqSet(double[] gainsTemp) {
        if (gainsTemp == null || gainsTemp.length == 0) {
            return;
        }
        byte[] gains = new byte[gainsTemp.length];
        for (int i = 0; i < gainsTemp.length; i++) {
            double f = gainsTemp[i];
            f = Math.max(Math.min(Math.round(f), 10f), -10f);
            gains[i] = (byte) f;
        }

        EqRequest request = new EqRequest((byte) 32, gains);
        if (deviceCommManager != null) {
            deviceCommManager.sendRequest(request, new DeviceCommManager.RequestCallback() {
                @Override
                public void onComplete(Request request, Object result) {

                }

                @Override
                public void onTimeout(Request request) {

                }
            });
        }
    }

    @Override
    public void fetchOtaInfo() {
        DeviceCommManager commManager = DeviceManager.getInstance().getDeviceCommManager();
        if (commManager == null) {
            return;
        }
        commManager.sendRequest(new DeviceInfoRequest((byte) 2));

        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) {
            return;
        }
        Call<ProductInfoResponse> call = ElephantNoseApi.create().getProductInfo(String.valueOf(product.getProductId()));
        call.enqueue(new Callback<ProductInfoResponse>() {
            @Override
            public void onResponse(Call<ProductInfoResponse> call, Response<ProductInfoResponse> response) {
                if(response.isSuccessful()){
                    ProductInfoResponse body = response.body();
                    if(body == null){
                        return;
                    }
                    if(body.getErrorCode() == 0){
                        LogUtil.info(TAG,"getProductInfo "+body);
                        ProductInfo data = body.getData();
                        List<FirmwareFile> list = data.getFirmwareList();
                        if (list != null && list.size() == 1) {
                            list.get(0).getUrl();
                        }
                        cloudFirmwareVersion = data.getFirmwareVersion();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProductInfoResponse> call, Throwable t) {
                LogUtil.info(TAG,"getProductInfo error = "+t);
            }
        });
    }

    @Override
    public boolean isNeedUpgrade() {
        DefaultDeviceCommManager commManager = DeviceManager.getInstance().getDeviceCommManager();
        if (commManager == null) {
            return false;
        }
        // No upgrade is reported until the device has reported its firmware version.
        Integer value = commManager.getDeviceFirmwareVersion().getValue();
        if (value == null) {
            return false;
        }
        String firmwareVersion = parseVersion(value);
        if (StringUtil.isNullOrEmpty(firmwareVersion) || StringUtil.isNullOrEmpty(cloudFirmwareVersion)) {
            return false;
        }
        if (VersionUtil.isValidVersion(firmwareVersion) && VersionUtil.isValidVersion(cloudFirmwareVersion)) {
            return VersionUtil.compareVersions(cloudFirmwareVersion, firmwareVersion) > 0;
        }
        return VersionUtil.isValidVersion(cloudFirmwareVersion);
    }

    /**
     * Each level is rounded up to the next multiple of ten: 47 gives ceil(4.7) = 5, so 50; 40
     * stays 40; 0 stays 0. A missing case reading is reported as 0. The left and right readings
     * are read without a null check.
     */
    private void dealDevicePower(DevicePower info) {
        if (info == null) {
            return;
        }
        LogUtil.info(TAG, "DevicePower " + info);
        Battery battery = new Battery();

        double ceil = Math.ceil(info.getLeftSidePower().getPowerLevel() / 10d);
        battery.setLeft((int) ceil * 10);

        ceil = Math.ceil(info.getRightSidePower().getPowerLevel() / 10d);
        battery.setRight((int) ceil * 10);

        DeviceComponentPower casePower = info.getCasePower();
        int casePowerLevel = 0;
        if (casePower != null) {
            ceil = Math.ceil(casePower.getPowerLevel() / 10d);
            casePowerLevel = (int) ceil * 10;

        }

        battery.setCaseBattery(casePowerLevel);
        if (batteryCallback != null) {
            batteryCallback.onResult(battery);
        }
    }

    /**
     * Reads exactly the first ten device gains. For mode 32 it selects USER, replaces the bands
     * with the device gains and stores them under the current mac and "custom_eq_1", the row
     * getMusicProcessingInfo reads. Any other mode changes only the selected preset and keeps the
     * last bands. The listener is notified in both cases.
     */
    private void dealRemoteEqSetting(RemoteEqSetting info) {
        if (info == null) {
            return;
        }
        LogUtil.info(TAG, "dealRemoteEqSetting " + info);

        byte mode = info.getMode();
        float[] gains = new float[10];
        for (int i = 0; i < 10; i++) {
            gains[i] = info.getGains()[i];
        }

        // custom preset mode
        if (mode == 32) {
            mEqInfo.setSelectedSet(new PreSet(PreSetType.USER.getValue()));
            List<BandInfo> list = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                list.add(new BandInfo(i, EqConstant.DEFAULT_FREQ[i], 0.0, null, gains[i]));
            }
            mEqInfo.setBandInfoList(list);

            // Written on the handler thread, where the database was built, using the gains array
            // captured from this report.
            HandlerUtil.getInstance().runTaskOnHandlerThread(()->{
                EqInfoEntity eqInfoEntity = new EqInfoEntity();
                eqInfoEntity.setDeviceTag(DeviceManager.getInstance().getCurrentMac());
                eqInfoEntity.setCustomIndex(32);
                eqInfoEntity.setName("custom_eq_1");

                eqInfoEntity.setFreq(Arrays.stream(EqConstant.DEFAULT_FREQ).boxed().collect(Collectors.toList()));
                List<Float> gainList = new ArrayList<>();
                for (float f : gains) {
                    gainList.add(f);
                }
                eqInfoEntity.setGain(gainList);
                LogUtil.debug(TAG,"add eqInfo "+eqInfoEntity);
                database.eqInfoDao().addEqInfo(eqInfoEntity);
            });
        } else {
            mEqInfo.setSelectedSet(new PreSet(mode));
        }
        notifyEqInfo(mEqInfo);
    }

    private void notifyEqInfo(EqInfo eqInfo) {
        if (eqInfoListener == null) {
            return;
        }
        // Always reported under EQ_STATE, with the shared mEqInfo instance rather than a copy.
        eqInfoListener.onResult(MusicProcessingInfo.EQ_STATE, eqInfo);
    }

    /**
     * Takes bits 16-23, 8-15 and 0-7 as three dotted parts and ignores any higher bits: 0x01020A
     * gives "1.2.10".
     */
    private String parseVersion(int version) {
        StringBuilder builder = new StringBuilder();
        int b = version >> 16 & 0xff;
        builder.append(b);
        builder.append(".");

        b = version >> 8 & 0xff;
        builder.append(b);
        builder.append(".");

        b = version & 0xff;
        builder.append(b);

        return builder.toString();
    }
}
