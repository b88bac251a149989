/*
 * Adapts a Bluetooth RCSP controller singleton to DeviceModel. Device events arrive through one
 * event callback, registered in the constructor and removed in onClean, and are turned into the
 * app's Battery, ConnectionState and EqInfo types for the listener stored last. Outgoing EQ,
 * rename and reboot requests go to the controller's currently used device. For most of them the
 * outcome is only logged; renaming reports to its callback. One mutable mEqInfo is filled by both
 * EQ event handlers and read by selectPreset, and mBattery caches the last battery reading so
 * repeated broadcasts can be filtered.
 */
package com.selviro.elephantnose.model;

import android.bluetooth.BluetoothDevice;
import android.util.Pair;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EQState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSetType;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.selviro.elephantnose.constant.BatteryType;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.data.EqInfo;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.BluetoothUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceModelJLImpl implements DeviceModel {
    private final static String TAG = "DeviceModelJLImpl";
    /**
     * Stored by getBattery and also used by the broadcast handler, so after one getBattery call
     * every changed broadcast reading reaches this callback until another one replaces it.
     */
    private IDataCallback<Battery> batteryCallback;
    private RCSPController controller = RCSPController.getInstance();
    /**
     * Holds one device address with its listener; a new call to setConnectionListener replaces
     * both, and connection events for any other address are ignored.
     */
    private Pair<String, IStateListener<ConnectionState>> connectionStateListener;
    /**
     * Final and shared: each EQ event mutates this same instance and hands it to the listener, so
     * a listener that keeps the reference sees later changes.
     */
    private final EqInfo mEqInfo = new EqInfo();
    private IDataListener<MusicProcessingInfo, EqInfo> eqInfoListener;
    /**
     * Last delivered battery reading; it starts as an empty Battery, so the first broadcast is
     * compared against that.
     */
    private Battery mBattery = new Battery();

    private final BTRcspEventCallback btRcspEventCallback = new BTRcspEventCallback() {
        @Override
        public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg msg) {
            super.onDeviceBroadcast(device, msg);
            Battery b = new Battery();
            b.setLeft(msg.getLeftDeviceQuantity());
            b.setRight(msg.getRightDeviceQuantity());
            b.setCaseBattery(msg.getChargingBinQuantity());

            // For single-battery products the case battery value is replaced by the left quantity,
            // e.g. left 80 and bin 0 give caseBattery 80.
            Product product = DeviceManager.getInstance().getCurrentProduct();
            if (product != null && product.getBatteryType() == BatteryType.SINGLE) {
                b.setCaseBattery(msg.getLeftDeviceQuantity());
            }
            // Only readings that differ from the cached one, as judged by isSameData, are logged,
            // cached and forwarded.
            if (!mBattery.isSameData(b)) {
                LogUtil.info(TAG, "battery = " + b);
                mBattery = b;
                if (batteryCallback != null) {
                    batteryCallback.onResult(b);
                }
            }
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            LogUtil.info(TAG, "BTRcspEventCallback onConnection mac = " + device.getAddress() + " status = " + status);
            if (connectionStateListener == null || !connectionStateListener.first.equals(device.getAddress())) return;
            // 0 and 2 are reported as disconnected, 1 and 4 as connected; other states are ignored
            switch (status) {
                case 0:
                case 2:
                    connectionStateListener.second.onchange(ConnectionState.DISCONNECTED);
                    break;
                case 1:
                case 4:
                    connectionStateListener.second.onchange(ConnectionState.CONNECTED);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onEqChange(BluetoothDevice device, com.jieli.bluetooth.bean.device.eq.EqInfo info) {
            LogUtil.info(TAG, "onEqChange = " + info);
            mEqInfo.setEqState(EQState.PRESENT);
            // Mode 6 is the value this class exchanges with the device for the user preset: it
            // maps to PreSetType.USER, and any other mode is used directly as the preset value.
            if (info.getMode() != 6) {
                mEqInfo.setSelectedSet(new PreSet(info.getMode()));
            } else {
                mEqInfo.setSelectedSet(new PreSet(PreSetType.USER.getValue()));
                List<BandInfo> bandInfoList = new ArrayList<>();
                for (int i = 0; i < info.getCount(); i++) {
                    // Each band is built from index i, freqs[i] and value[i], so both arrays must
                    // hold at least getCount entries.
                    bandInfoList.add(new BandInfo(i, info.getFreqs()[i], 0.0, null, info.getValue()[i]));
                }
                // The band list is replaced only when the user mode is reported; for other modes
                // the previous list stays, and selectPreset reuses it.
                mEqInfo.setBandInfoList(bandInfoList);
            }
            if (eqInfoListener != null) {
                eqInfoListener.onResult(MusicProcessingInfo.EQ_STATE, mEqInfo);
            }
        }

        @Override
        public void onEqPresetChange(BluetoothDevice device, EqPresetInfo info) {
            LogUtil.info(TAG, "onEqPresetChange = " + info);
            // The number of user-set bands comes from the preset report, not from counting bands.
            mEqInfo.setUserSetBands(info.getNumber());
            List<PreSet> presets = new ArrayList<>();
            for (com.jieli.bluetooth.bean.device.eq.EqInfo eqInfo : info.getEqInfos()) {
                if (eqInfo.getMode() != 6) {
                    presets.add(new PreSet(eqInfo.getMode()));
                } else {
                    presets.add(new PreSet(PreSetType.USER.getValue()));
                    // The reported frequencies are overwritten with the library defaults before
                    // the bands are built, so band frequencies come from the constant.
                    eqInfo.setFreqs(BluetoothConstant.DEFAULT_EQ_FREQS);
                    List<BandInfo> bandInfoList = new ArrayList<>();
                    for (int i = 0; i < eqInfo.getCount(); i++) {
                        bandInfoList.add(new BandInfo(i, eqInfo.getFreqs()[i], 0.0, null, eqInfo.getValue()[i]));
                    }
                    // If several mode 6 entries are reported, the band list from the last one
                    // wins.
                    mEqInfo.setBandInfoList(bandInfoList);
                }
            }
            // Available presets keep the order in which the device listed them.
            mEqInfo.setAvailablePresets(presets);
            if (eqInfoListener != null) {
                eqInfoListener.onResult(MusicProcessingInfo.EQ_STATE, mEqInfo);
            }
        }

        @Override
        public void onDeviceData(BluetoothDevice device, byte[] data) {
            super.onDeviceData(device, data);

            LogUtil.info(TAG, "data " + data);
        }
    };

    public DeviceModelJLImpl() {
        // Registration happens at construction, so each instance needs onClean to detach it.
        RCSPController.getInstance().addBTRcspEventCallback(btRcspEventCallback);
    }

    @Override
    public void getBattery(IDataCallback<Battery> callback) {

        // A null callback returns before anything is stored, so an earlier callback stays active.
        if (callback == null) return;
        // The callback is stored before the ADV info check, so later broadcasts still reach it
        // even when no ADV info is cached yet.
        batteryCallback = callback;
        ADVInfoResponse advInfo = RCSPController.getInstance().getADVInfo(RCSPController.getInstance().getUsingDevice());
        // Without ADV info for the device in use, no immediate result is delivered.
        if (advInfo == null) return;

        Battery b = new Battery();
        b.setLeft(advInfo.getLeftDeviceQuantity());
        b.setRight(advInfo.getRightDeviceQuantity());
        b.setCaseBattery(advInfo.getChargingBinQuantity());
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product != null && product.getBatteryType() == BatteryType.SINGLE) {
            b.setCaseBattery(advInfo.getLeftDeviceQuantity());
        }
        LogUtil.info(TAG, "battery = " + b);
        // Unlike the broadcast path, this always delivers, even if the value is unchanged, and
        // resets the cache that later broadcasts are compared against.
        mBattery = b;
        batteryCallback.onResult(b);
    }

    @Override
    public void pollBattery() {

    }

    @Override
    public void stopPollBattery() {

    }

    @Override
    public void fetchOtaInfo() {

    }

    @Override
    public void getDeviceName(IDataCallback<String> callback) {

    }

    @Override
    public void getMusicProcessingInfo() {
        // The callback only logs the outcome; this method returns no EQ data itself.
        controller.getEqInfo(controller.getUsingDevice(), new OnRcspActionCallback<Boolean>() {
            @Override
            public void onSuccess(BluetoothDevice bluetoothDevice, Boolean b) {
                LogUtil.info(TAG, "getEqDataFromDevice onSuccess");
            }

            @Override
            public void onError(BluetoothDevice bluetoothDevice, BaseError baseError) {
                LogUtil.info(TAG, "getEqDataFromDevice onError " + baseError.getMessage());
            }
        });
    }

    @Override
    public void selectPreset(PreSet preSet) {
        com.jieli.bluetooth.bean.device.eq.EqInfo info = new com.jieli.bluetooth.bean.device.eq.EqInfo();
        // For the user preset, mode 6 is sent with gains taken from mEqInfo's band list, each
        // narrowed to a byte; with a null or empty list no gains are set.
        if (preSet.getType() == PreSetType.USER) {
            info.setMode(6);
            List<BandInfo> bandInfoList = mEqInfo.getBandInfoList();
            if (bandInfoList != null && !bandInfoList.isEmpty()) {
                byte[] value = new byte[bandInfoList.size()];
                for (int i = 0; i < bandInfoList.size(); i++) {
                    value[i] = (byte) bandInfoList.get(i).getGain();
                }
                info.setValue(value);
            }
        } else {
            // Other presets send their value as the mode, the reverse of the mapping in
            // onEqChange.
            info.setMode(preSet.getValue());
        }
        LogUtil.info(TAG, "setEqDataToDevice = " + info);
        RCSPController.getInstance().configEqInfo(RCSPController.getInstance().getUsingDevice(), info, new OnRcspActionCallback<Boolean>() {
            @Override
            public void onSuccess(BluetoothDevice bluetoothDevice, Boolean aBoolean) {
                LogUtil.info(TAG, "configEqInfo onSuccess");
            }

            @Override
            public void onError(BluetoothDevice bluetoothDevice, BaseError baseError) {
                LogUtil.info(TAG, "configEqInfo onError");
            }
        });
    }

    @Override
    public void setEqInfoListener(IDataListener<MusicProcessingInfo, EqInfo> listener) {
        eqInfoListener = listener;
    }

    @Override
    public void setDeviceName(String deviceName, IResultCallback callback) {
        // Names that are null, empty or longer than 20 bytes in the default charset (UTF-8 on
        // Android) fail at once; e.g. "Living Room" is 11 bytes and passes, while a multi-byte
        // character counts more than once.
        if (StringUtil.isNullOrEmpty(deviceName) || deviceName.getBytes().length > 20) {
            callback.onFail();
            return;
        }
        controller.configDeviceName(controller.getUsingDevice(), deviceName, new OnRcspActionCallback<Integer>() {
            @Override
            public void onSuccess(BluetoothDevice bluetoothDevice, Integer integer) {
                LogUtil.info(TAG, "configDeviceName onSuccess = " + integer);
                // Success is reported before the saved record is updated, and the saved name
                // changes only when a current DeviceInfo exists.
                callback.onSuccess();
                DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDeviceInfo();
                if (deviceInfo != null) {
                    deviceInfo.setDeviceName(deviceName);
                    DeviceManager.getInstance().saveDevice(deviceInfo);
                }
            }

            @Override
            public void onError(BluetoothDevice bluetoothDevice, BaseError baseError) {
                callback.onFail();
            }
        });
    }

    @Override
    public void rebootForRename() {
        RCSPController.getInstance().rebootDevice(RCSPController.getInstance().getUsingDevice(), new OnRcspActionCallback<Boolean>() {
            @Override
            public void onSuccess(BluetoothDevice device, Boolean result) {
                LogUtil.debug(TAG, "rebootForRename onSuccess");
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                LogUtil.debug(TAG, "rebootForRename onError " + error);
            }
        });
    }

    @Override
    public void getConnectionState() {
        // Without a listener nothing is reported; otherwise the state is checked for the address
        // stored with the listener, not for the device in use.
        if (connectionStateListener == null) return;
        BluetoothDevice device = BluetoothUtil.getBluetoothDevice(connectionStateListener.first);
        if (RCSPController.getInstance().isDeviceConnected(device)) {
            connectionStateListener.second.onchange(ConnectionState.CONNECTED);
        } else {
            connectionStateListener.second.onchange(ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public void setConnectionListener(String deviceId, IStateListener<ConnectionState> listener) {
        connectionStateListener = new Pair<>(deviceId, listener);
    }

    @Override
    public boolean isNeedUpgrade() {
        // Always false.
        return false;
    }

    @Override
    public void setUserEqSet(double[] gains) {
        com.jieli.bluetooth.bean.device.eq.EqInfo info = new com.jieli.bluetooth.bean.device.eq.EqInfo();
        // Gains are rounded with Math.round before narrowing, e.g. 2.5 becomes 3 and -2.5 becomes
        // -2.
        byte[] gainsValue = new byte[gains.length];
        for (int i = 0; i < gainsValue.length; i++) {
            gainsValue[i] = (byte) Math.round(gains[i]);
        }
        // mEqInfo is not updated here; it changes only through the EQ event handlers.
        info.setMode(6);
        info.setValue(gainsValue);
        LogUtil.info(TAG, "setUserEqSet = " + info);
        RCSPController.getInstance().configEqInfo(RCSPController.getInstance().getUsingDevice(), info, new OnRcspActionCallback<Boolean>() {
            @Override
            public void onSuccess(BluetoothDevice bluetoothDevice, Boolean aBoolean) {
                LogUtil.info(TAG, "configEqInfo onSuccess");
            }

            @Override
            public void onError(BluetoothDevice bluetoothDevice, BaseError baseError) {
                LogUtil.info(TAG, "configEqInfo onError");
            }
        });
    }

    @Override
    public void onClean() {
        // Only the event callback is removed; the stored listeners and callbacks stay referenced.
        RCSPController.getInstance().removeBTRcspEventCallback(btRcspEventCallback);
    }

    @Override
    public void setVoiceWakeUpReport(IDataCallback<SwitchState> callback) {

    }
}
