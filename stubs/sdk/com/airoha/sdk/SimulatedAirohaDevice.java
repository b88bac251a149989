// Stand-in for the Airoha SDK (no registry serves it): the one simulated Airoha earbud pair. It keeps
// its state (link, name, battery, TWS link, ANC, EQ categories, gestures, firmware version and update)
// and answers each request through the SDK's listeners on the main thread.
package com.airoha.sdk;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.airoha.sdk.api.control.AirohaDeviceListener;
import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaAncStatusMsg;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaBatteryInfo;
import com.airoha.sdk.api.message.AirohaEQPayload;
import com.airoha.sdk.api.message.AirohaEQSettings;
import com.airoha.sdk.api.message.AirohaEQStatusMsg;
import com.airoha.sdk.api.message.AirohaGestureMsg;
import com.airoha.sdk.api.message.AirohaGestureSettings;
import com.airoha.sdk.api.ota.AirohaFOTAControl;
import com.airoha.sdk.api.ota.FotaInfo;
import com.airoha.sdk.api.ota.FotaSettings;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.airoha.sdk.api.utils.FotaStatus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PhoneBluetooth;

/**
 * Every answer is built from the fields of this one process-wide instance, and every listener
 * callback is posted to the main looper, so it arrives after the calling method returns. Battery
 * levels stay at 80, 75 and 60 and the TWS link always reads connected, where real earbuds report
 * their own values.
 */
public final class SimulatedAirohaDevice {
    private static final int[] FREQUENCIES = {32, 64, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    private static final int PRESETS = 5, CUSTOM = 101;
    private static final long STEP_MS = 20;

    private static final SimulatedAirohaDevice INSTANCE = new SimulatedAirohaDevice();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AirohaConnector.AirohaConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<AirohaDeviceListener> globalListeners = new CopyOnWriteArrayList<>();
    private final List<AirohaFOTAControl.AirohaFOTAStatusListener> fotaListeners = new CopyOnWriteArrayList<>();
    private AirohaDevice target;
    private boolean connected;
    private String name;
    private final int master = 80, slave = 75, box = 60;
    private final boolean twsConnected = true;
    private int ancFilter;
    private int eqCategory = 1;
    private float[] customGains = new float[FREQUENCIES.length];
    private final Map<Integer, Integer> gestures = new TreeMap<>();
    private String fwVersion = "1.0.0";
    private long fotaBytes, fotaSent;
    private boolean fotaTransferred;
    private String fotaVersion;
    private AirohaFOTAControl.AirohaFOTAStatusListener fotaExtra;

    private SimulatedAirohaDevice() {
        for (int gesture = 1; gesture <= 8; gesture++) gestures.put(gesture, 209);
    }

    public static SimulatedAirohaDevice get() {
        return INSTANCE;
    }

    // ---- connection ----

    void addConnectionListener(AirohaConnector.AirohaConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    void removeConnectionListener(AirohaConnector.AirohaConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    private void status(int status) {
        handler.post(() -> {
            for (AirohaConnector.AirohaConnectionListener listener : connectionListeners) listener.onStatusChanged(status);
        });
    }

    AirohaDevice getTarget() {
        return target;
    }

    boolean isConnected(String address) {
        return connected && target != null && target.getTargetAddr().equalsIgnoreCase(address);
    }

    /** Opens the link to the device at the target's address through the phone's Bluetooth adapter. */
    void connect(AirohaDevice device) {
        if (device == null || device.getTargetAddr() == null) return;
        if (connected && isConnected(device.getTargetAddr())) {
            status(AirohaConnector.CONNECTED);
            return;
        }
        if (connected) disconnect();
        target = device;
        status(AirohaConnector.CONNECTING);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(device.getTargetAddr())) {
            status(AirohaConnector.CONNECTION_ERROR);
            return;
        }
        if (name == null) {
            String deviceName = adapter.getRemoteDevice(device.getTargetAddr()).getName();
            name = deviceName != null ? deviceName : device.getDeviceName();
        }
        connected = true;
        PhoneBluetooth.link(device.getTargetAddr(), true);
        status(AirohaConnector.CONNECTED);
    }

    void disconnect() {
        if (!connected) return;
        status(AirohaConnector.DISCONNECTING);
        connected = false;
        PhoneBluetooth.link(target.getTargetAddr(), false);
        handler.removeCallbacks(fotaStep);
        status(AirohaConnector.DISCONNECTED);
    }

    // ---- answers ----

    public void addGlobalListener(AirohaDeviceListener listener) {
        if (listener != null && !globalListeners.contains(listener)) globalListeners.add(listener);
    }

    public void removeGlobalListener(AirohaDeviceListener listener) {
        globalListeners.remove(listener);
    }

    private void read(AirohaDeviceListener listener, AirohaBaseMsg msg) {
        if (listener == null) return;
        handler.post(() -> {
            if (connected) listener.onRead(AirohaStatusCode.STATUS_SUCCESS, msg);
            else listener.onRead(AirohaStatusCode.STATUS_TIMEOUT, null);
        });
    }

    /** A change: the caller and the global listeners hear it. */
    private void changed(AirohaDeviceListener listener, AirohaBaseMsg msg) {
        handler.post(() -> {
            if (listener != null) listener.onChanged(AirohaStatusCode.STATUS_SUCCESS, msg);
            for (AirohaDeviceListener global : globalListeners) {
                if (global != listener) global.onChanged(AirohaStatusCode.STATUS_SUCCESS, msg);
            }
        });
    }

    private boolean refuse(AirohaDeviceListener listener, boolean valid) {
        if (connected && valid) return false;
        if (listener != null) {
            AirohaStatusCode code = connected ? AirohaStatusCode.STATUS_FAIL : AirohaStatusCode.STATUS_TIMEOUT;
            handler.post(() -> listener.onChanged(code, null));
        }
        return true;
    }

    public void getBatteryInfo(AirohaDeviceListener listener) {
        read(listener, new AirohaBaseMsg(AirohaMessageID.BATTERY_STATUS, new AirohaBatteryInfo(master, slave, box)));
    }

    public void getTwsConnectStatus(AirohaDeviceListener listener) {
        read(listener, new AirohaBaseMsg(AirohaMessageID.TWS_CONNECT_STATUS, twsConnected));
    }

    private AirohaAncStatusMsg ancMsg() {
        AirohaAncSettings settings = new AirohaAncSettings();
        settings.setFilter(ancFilter);
        settings.setAncMode(ancFilter == 0 ? 0 : 1);
        return new AirohaAncStatusMsg(Collections.singletonList(settings));
    }

    public void getAncSetting(AirohaDeviceListener listener) {
        read(listener, ancMsg());
    }

    public void setAncSetting(AirohaAncSettings settings, AirohaDeviceListener listener) {
        if (refuse(listener, settings != null && settings.getFilter() >= 0 && settings.getFilter() <= 7)) return;
        ancFilter = settings.getFilter();
        changed(listener, ancMsg());
    }

    public void setDeviceName(String newName, AirohaDeviceListener listener) {
        if (refuse(listener, newName != null && !newName.isEmpty() && newName.getBytes().length <= 30)) return;
        name = newName;
        changed(listener, new AirohaBaseMsg(AirohaMessageID.DEVICE_NAME, newName));
    }

    private AirohaGestureMsg gestureMsg(int only) {
        List<AirohaGestureSettings> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> gesture : gestures.entrySet()) {
            if (only != 0xFF && only != gesture.getKey()) continue;
            AirohaGestureSettings settings = new AirohaGestureSettings();
            settings.setGestureId(gesture.getKey());
            settings.setActionId(gesture.getValue());
            list.add(settings);
        }
        return new AirohaGestureMsg(list);
    }

    public void getGestureStatus(short gestureId, AirohaDeviceListener listener) {
        read(listener, gestureMsg(gestureId & 0xFF));
    }

    public void setGestureStatus(List<AirohaGestureSettings> settings, AirohaDeviceListener listener) {
        boolean valid = settings != null;
        if (valid) for (AirohaGestureSettings s : settings) valid &= gestures.containsKey(s.getGestureId());
        if (refuse(listener, valid)) return;
        for (AirohaGestureSettings s : settings) gestures.put(s.getGestureId(), s.getActionId());
        changed(listener, gestureMsg(0xFF));
    }

    // ---- EQ: categories 1..5 fixed presets, 101 the custom curve ----

    private AirohaEQStatusMsg eqMsg() {
        LinkedList<AirohaEQSettings> all = new LinkedList<>();
        for (int category = 1; category <= PRESETS; category++) {
            all.add(new AirohaEQSettings(category, category == eqCategory ? 1 : 0, null));
        }
        AirohaEQPayload payload = new AirohaEQPayload();
        payload.setBandCount(FREQUENCIES.length);
        LinkedList<AirohaEQPayload.EQIDParam> params = new LinkedList<>();
        for (int i = 0; i < FREQUENCIES.length; i++) {
            AirohaEQPayload.EQIDParam param = new AirohaEQPayload.EQIDParam();
            param.setBandType(2);
            param.setFrequency(FREQUENCIES[i]);
            param.setGainValue(customGains[i]);
            param.setQValue(2f);
            params.add(param);
        }
        payload.setIirParams(params);
        all.add(new AirohaEQSettings(CUSTOM, eqCategory == CUSTOM ? 1 : 0, payload));
        return new AirohaEQStatusMsg(all);
    }

    public void getAllEqSettings(AirohaDeviceListener listener) {
        read(listener, eqMsg());
    }

    public void setEqSetting(int category, AirohaEQPayload payload, boolean saved, AirohaDeviceListener listener) {
        if (refuse(listener, (category >= 1 && category <= PRESETS) || category == CUSTOM)) return;
        eqCategory = category;
        if (category == CUSTOM && payload != null && payload.getIirParams() != null) {
            List<AirohaEQPayload.EQIDParam> params = payload.getIirParams();
            for (int i = 0; i < customGains.length && i < params.size(); i++) {
                customGains[i] = Math.max(-12f, Math.min(12f, params.get(i).getGainValue()));
            }
        }
        changed(listener, eqMsg());
    }

    // ---- firmware update ----

    public void addFotaListener(AirohaFOTAControl.AirohaFOTAStatusListener listener) {
        if (listener != null && !fotaListeners.contains(listener)) fotaListeners.add(listener);
    }

    public void removeFotaListener(AirohaFOTAControl.AirohaFOTAStatusListener listener) {
        fotaListeners.remove(listener);
    }

    private void fota(FotaStatus status, int progress) {
        List<AirohaFOTAControl.AirohaFOTAStatusListener> all = new ArrayList<>(fotaListeners);
        if (fotaExtra != null && !all.contains(fotaExtra)) all.add(fotaExtra);
        handler.post(() -> {
            for (AirohaFOTAControl.AirohaFOTAStatusListener listener : all) {
                if (status != null) listener.onFotaStatusChanged(status);
                else listener.onFotaProgressChanged(progress);
            }
        });
    }

    public FotaInfo getFotaInfo() {
        return connected ? new FotaInfo(fwVersion) : null;
    }

    public void startFota(FotaSettings settings, AirohaFOTAControl.AirohaFOTAStatusListener listener) {
        fotaExtra = listener;
        fotaTransferred = false;
        File left = settings.getLeftBinPath() == null ? null : new File(settings.getLeftBinPath());
        File right = settings.getRightBinPath() == null ? null : new File(settings.getRightBinPath());
        boolean dual = settings.getTarget() == FotaSettings.FotaTargetEnum.Dual;
        if (!connected || left == null || !left.isFile() || (dual && (right == null || !right.isFile()))) {
            fota(FotaStatus.STATUS_FAILED, 0);
            return;
        }
        if (Math.min(master, dual ? slave : master) < settings.getBatteryLevelThrd()) {
            fota(FotaStatus.BATTERY_LOW, 0);
            return;
        }
        // the earbuds run the version their images carry; images of two versions make none
        fotaVersion = imageVersion(left);
        if (dual && !Objects.equals(fotaVersion, imageVersion(right))) fotaVersion = null;
        fotaBytes = left.length() + (dual ? right.length() : 0);
        fotaSent = 0;
        fota(FotaStatus.STATUS_STARTED, 0);
        handler.post(fotaStep);
    }

    /**
     * No data reaches any device: each step only advances a byte counter by a twentieth of the
     * total (at least 1) every 20 ms, so 1000 bytes move 50 at a time and report 5, 10, up to 100
     * percent over 20 steps, then STATUS_REBOOT.
     */
    private final Runnable fotaStep = new Runnable() {
        @Override
        public void run() {
            fotaSent = Math.min(fotaBytes, fotaSent + Math.max(1, fotaBytes / 20));
            fota(null, fotaBytes == 0 ? 100 : (int) (fotaSent * 100 / fotaBytes));
            if (fotaSent < fotaBytes) {
                handler.postDelayed(this, STEP_MS);
            } else {
                fotaTransferred = true;
                fota(FotaStatus.STATUS_REBOOT, 0);
            }
        }
    };

    public void stopFota() {
        handler.removeCallbacks(fotaStep);
        fotaTransferred = false;
        fota(FotaStatus.USER_CANCELLED, 0);
    }

    /**
     * Only the stored version string changes; it comes from the image text read at start, so an
     * image without a leading numeric version, or two images with different versions, ends in
     * STATUS_FAILED here.
     */
    public void applyFota(int batteryThreshold) {
        if (!fotaTransferred || fotaVersion == null) {
            fota(FotaStatus.STATUS_FAILED, 0);
        } else if (Math.min(master, slave) < batteryThreshold) {
            fota(FotaStatus.BATTERY_LOW, 0);
        } else {
            fotaTransferred = false;
            fwVersion = fotaVersion;
            fota(FotaStatus.STATUS_SUCCEED, 0);
        }
    }

    /** The version a firmware image carries: its text up to the first zero byte ("9.1.0"), or null. */
    private static String imageVersion(File image) {
        byte[] data;
        try {
            data = Files.readAllBytes(image.toPath());
        } catch (IOException e) {
            return null;
        }
        for (int i = 0; i < data.length; i++) {
            if (data[i] != 0) continue;
            String version = new String(data, 0, i, StandardCharsets.US_ASCII);
            return version.matches("\\d+(\\.\\d+)*") ? version : null;
        }
        return null;
    }
}
