// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): the one simulated JieLi device
// the RCSPController talks to. It keeps its state (connection, name, battery, EQ, noise control mode,
// the settings set through raw frames "FF idx 02 key value AA" and through custom commands
// [key, value], firmware version, identity) and answers each request through the SDK's callbacks on
// the main thread.
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.parameter.CustomParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.CustomResponse;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import standin.PhoneBluetooth;

public final class SimulatedRcspDevice {
    private static final int CUSTOM_EQ_MODE = 6;
    private static final byte[][] PRESET_GAINS = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {4, 3, 2, 0, -1, -1, 0, 2, 3, 4},
            {-1, 0, 2, 3, 4, 3, 2, 0, -1, -1},
            {4, 3, 2, 1, 0, 0, 1, 2, 3, 4},
            {3, 2, 1, 2, -1, -1, 0, 1, 2, 3},
            {2, 1, 0, 1, 2, 2, 1, 0, 1, 2}};
    private static final int FRAME_HEAD = 0xFF, FRAME_TAIL = 0xAA, FRAME_QUERY = 0xFA;
    private static final byte AUTH_QUERY = 0x1c;
    private static final long REBOOT_MS = 1500;

    private static final SimulatedRcspDevice INSTANCE = new SimulatedRcspDevice();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BTRcspEventCallback> eventCallbacks = new CopyOnWriteArrayList<>();
    private final List<IBluetoothCallback> bluetoothCallbacks = new CopyOnWriteArrayList<>();
    private BluetoothDevice usingDevice;
    private boolean gatt;
    private String name;
    /**
     * Battery levels are constants here, so every connect broadcast and every getAdvInfo reply
     * reads 80, 80 and 50 however long the link lasts, unlike a real earbud pair, which reports
     * its own changing levels.
     */
    private final int left = 80, right = 80, chargingBin = 50;
    private boolean advBroadcast = true;
    /**
     * TWS is always reported as connected, and nothing in this simulation models one earbud
     * dropping out.
     */
    private final boolean twsConnected = true;
    private int eqMode;
    private byte[] customGains = new byte[BluetoothConstant.DEFAULT_EQ_FREQS.length];
    private int voiceMode;
    private final Map<Integer, Byte> frameSettings = new TreeMap<>();
    private final Map<Integer, Byte> customSettings = new TreeMap<>();
    private String versionName = "1.0.0";
    private byte[] authInfo = new byte[0];

    private SimulatedRcspDevice() {
    }

    public static SimulatedRcspDevice get() {
        return INSTANCE;
    }

    /** The identity the device answers the auth query (custom command 0x1C) with, after the 0x1C. */
    public void setAuthInfo(byte[] authInfo) {
        this.authInfo = authInfo.clone();
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isTwsConnected() {
        return twsConnected;
    }

    // ---- callbacks, all delivered later on the main thread ----

    void addEventCallback(BTRcspEventCallback callback) {
        if (callback != null && !eventCallbacks.contains(callback)) eventCallbacks.add(callback);
    }

    void removeEventCallback(BTRcspEventCallback callback) {
        eventCallbacks.remove(callback);
    }

    void addBluetoothCallback(IBluetoothCallback callback) {
        if (callback != null && !bluetoothCallbacks.contains(callback)) bluetoothCallbacks.add(callback);
    }

    void removeBluetoothCallback(IBluetoothCallback callback) {
        bluetoothCallbacks.remove(callback);
    }

    private void event(Consumer<BTRcspEventCallback> call) {
        handler.post(() -> {
            for (BTRcspEventCallback cb : eventCallbacks) call.accept(cb);
        });
    }

    private void later(Runnable runnable) {
        handler.post(runnable);
    }

    private <T> void succeed(OnRcspActionCallback<T> callback, BluetoothDevice device, T message) {
        if (callback != null) later(() -> callback.onSuccess(device, message));
    }

    /** False (and the callback told) when the device is not the connected one. */
    private boolean check(BluetoothDevice device, OnRcspActionCallback<?> callback) {
        if (isConnected(device)) return true;
        if (callback != null) later(() -> callback.onError(device, new BaseError(4114, "device not connected")));
        return false;
    }

    // ---- connection ----

    BluetoothDevice getUsingDevice() {
        return usingDevice;
    }

    public boolean isConnected(BluetoothDevice device) {
        return device != null && usingDevice != null && usingDevice.getAddress().equals(device.getAddress());
    }

    /** way: 1 SPP, 2 GATT; a BLE priority (0) makes the raw data go over GATT too. */
    void connect(BluetoothDevice device, int way, int priority) {
        if (device == null) return;
        if (isConnected(device)) {
            event(cb -> cb.onConnection(device, 1));
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        event(cb -> cb.onConnection(device, 3));
        if (adapter == null || !adapter.isEnabled()) {
            event(cb -> cb.onConnection(device, 2));
            return;
        }
        if (usingDevice != null) disconnect(usingDevice);
        usingDevice = device;
        PhoneBluetooth.link(device.getAddress(), true);
        this.gatt = way == 2 || priority == 0;
        if (name == null) name = device.getName() != null ? device.getName() : "JL " + device.getAddress().substring(12);
        advBroadcast = true;
        event(cb -> cb.onConnection(device, 1));
        DevBroadcastMsg msg = new DevBroadcastMsg(left, right, chargingBin);
        event(cb -> cb.onDeviceBroadcast(device, msg));
    }

    void disconnect(BluetoothDevice device) {
        if (!isConnected(device)) return;
        BluetoothDevice old = usingDevice;
        usingDevice = null;
        PhoneBluetooth.link(old.getAddress(), false);
        event(cb -> cb.onConnection(old, 0));
    }

    void reboot(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        if (!check(device, callback)) return;
        succeed(callback, device, true);
        BluetoothDevice old = usingDevice;
        int oldWay = gatt ? 2 : 1;
        disconnect(old);
        // The reconnect after REBOOT_MS passes priority 1, so the link comes back over GATT only
        // if it was GATT before (oldWay 2); the name survives because connect only sets it while
        // it is null.
        handler.postDelayed(() -> connect(old, oldWay, 1), REBOOT_MS);
    }

    // ---- battery, name ----

    void controlAdvBroadcast(BluetoothDevice device, boolean enable, OnRcspActionCallback<Boolean> callback) {
        if (!check(device, callback)) return;
        advBroadcast = enable;
        succeed(callback, device, true);
    }

    ADVInfoResponse getAdvInfo(BluetoothDevice device) {
        return isConnected(device) ? new ADVInfoResponse(left, right, chargingBin) : null;
    }

    void configDeviceName(BluetoothDevice device, String newName, OnRcspActionCallback<Integer> callback) {
        if (!check(device, callback)) return;
        if (newName == null || newName.isEmpty() || newName.getBytes(StandardCharsets.UTF_8).length > 20) {
            later(() -> callback.onError(device, new BaseError(4097, "invalid name")));
            return;
        }
        name = newName;
        succeed(callback, device, 0);
    }

    // ---- EQ ----

    private EqInfo eqInfo(int mode) {
        EqInfo info = new EqInfo();
        info.setMode(mode);
        info.setValue((mode == CUSTOM_EQ_MODE ? customGains : PRESET_GAINS[mode]).clone());
        info.setFreqs(BluetoothConstant.DEFAULT_EQ_FREQS.clone());
        return info;
    }

    void getEqInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        if (!check(device, callback)) return;
        succeed(callback, device, true);
        List<EqInfo> modes = new ArrayList<>();
        for (int mode = 0; mode <= CUSTOM_EQ_MODE; mode++) modes.add(eqInfo(mode));
        EqPresetInfo presets = new EqPresetInfo(customGains.length, modes);
        EqInfo current = eqInfo(eqMode);
        event(cb -> cb.onEqPresetChange(device, presets));
        event(cb -> cb.onEqChange(device, current));
    }

    void configEqInfo(BluetoothDevice device, EqInfo info, OnRcspActionCallback<Boolean> callback) {
        if (!check(device, callback)) return;
        if (info == null || info.getMode() < 0 || info.getMode() > CUSTOM_EQ_MODE) {
            later(() -> callback.onError(device, new BaseError(4097, "invalid eq mode")));
            return;
        }
        eqMode = info.getMode();
        if (eqMode == CUSTOM_EQ_MODE && info.getValue() != null) {
            for (int i = 0; i < customGains.length && i < info.getValue().length; i++) {
                customGains[i] = (byte) Math.max(-8, Math.min(8, info.getValue()[i]));
            }
        }
        succeed(callback, device, true);
        EqInfo current = eqInfo(eqMode);
        event(cb -> cb.onEqChange(device, current));
    }

    // ---- noise control ----

    private static VoiceMode voiceMode(int mode) {
        VoiceMode voiceMode = new VoiceMode();
        voiceMode.setMode(mode);
        return voiceMode;
    }

    void getAllVoiceModes(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        if (!check(device, callback)) return;
        succeed(callback, device, true);
        List<VoiceMode> modes = new ArrayList<>();
        for (int mode = 0; mode <= 2; mode++) modes.add(voiceMode(mode));
        event(cb -> cb.onVoiceModeList(device, modes));
    }

    void getCurrentVoiceMode(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        if (!check(device, callback)) return;
        succeed(callback, device, true);
        VoiceMode current = voiceMode(voiceMode);
        event(cb -> cb.onCurrentVoiceMode(device, current));
    }

    void setCurrentVoiceMode(BluetoothDevice device, VoiceMode mode, OnRcspActionCallback<Boolean> callback) {
        if (!check(device, callback)) return;
        if (mode == null || mode.getMode() < 0 || mode.getMode() > 2) {
            if (callback != null) later(() -> callback.onError(device, new BaseError(4097, "invalid voice mode")));
            return;
        }
        voiceMode = mode.getMode();
        succeed(callback, device, true);
        VoiceMode current = voiceMode(voiceMode);
        event(cb -> cb.onCurrentVoiceMode(device, current));
    }

    // ---- raw frames: FF idx 02 key value AA sets a key, FF idx 02 FA key AA asks one, empty data asks all ----

    void receiveData(BluetoothDevice device, byte[] data) {
        if (!isConnected(device) || data == null) return;
        if (data.length == 0) {
            for (Map.Entry<Integer, Byte> setting : frameSettings.entrySet()) {
                notifyData(device, (byte) 0, setting.getKey(), setting.getValue());
            }
            return;
        }
        if (data.length < 6 || (data[0] & 0xFF) != FRAME_HEAD || (data[data.length - 1] & 0xFF) != FRAME_TAIL) return;
        int key = data[3] & 0xFF;
        if (key == FRAME_QUERY) {
            int asked = data[4] & 0xFF;
            Byte value = frameSettings.get(asked);
            notifyData(device, data[1], asked, value == null ? 0 : value);
        } else {
            frameSettings.put(key, data[4]);
            notifyData(device, data[1], key, data[4]);
        }
    }

    private void notifyData(BluetoothDevice device, byte index, int key, byte value) {
        byte[] frame = {(byte) FRAME_HEAD, index, 0x02, (byte) key, value, (byte) FRAME_TAIL};
        boolean gatt = this.gatt;
        later(() -> {
            for (IBluetoothCallback cb : bluetoothCallbacks) {
                if (gatt) {
                    cb.onBleDataNotification(device, BluetoothConstant.UUID_SERVICE, BluetoothConstant.UUID_NOTIFICATION, frame.clone());
                } else {
                    cb.onSppDataNotification(device, frame.clone());
                }
            }
        });
    }

    // ---- custom commands: [key, value] sets a key, empty data asks all, 0x1C asks the identity ----

    void receiveCommand(BluetoothDevice device, CommandBase command, RcspCommandCallback callback) {
        if (!isConnected(device)) {
            if (callback != null) later(() -> callback.onErrCode(device, new BaseError(4114, "device not connected")));
            return;
        }
        if (!(command instanceof CustomCmd)) {
            if (callback != null) later(() -> callback.onErrCode(device, new BaseError(4097, "unsupported command")));
            return;
        }
        CustomCmd cmd = (CustomCmd) command;
        byte[] data = cmd.getParam() == null || cmd.getParam().getData() == null ? new byte[0] : cmd.getParam().getData();
        cmd.setStatus(0);
        cmd.setResponse(new CustomResponse(new byte[0]));
        if (callback != null) later(() -> callback.onCommandResponse(device, cmd));
        if (data.length >= 1 && data[0] == AUTH_QUERY) {
            byte[] reply = new byte[authInfo.length + 1];
            reply[0] = AUTH_QUERY;
            System.arraycopy(authInfo, 0, reply, 1, authInfo.length);
            sendCustomData(device, reply);
        } else if (data.length == 0) {
            for (Map.Entry<Integer, Byte> setting : customSettings.entrySet()) {
                sendCustomData(device, new byte[]{(byte) (int) setting.getKey(), setting.getValue()});
            }
        } else if (data.length == 2) {
            customSettings.put(data[0] & 0xFF, data[1]);
            sendCustomData(device, data.clone());
        }
    }

    private void sendCustomData(BluetoothDevice device, byte[] data) {
        CustomCmd cmd = new CustomCmd(1, new CustomParam(data));
        event(cb -> cb.onDeviceCommand(device, cmd));
    }
}
