// Stand-in for the Bluetrum device manager SDK (no registry serves it): the comm manager that keeps the
// device information items it receives in LiveData.
package com.bluetrum.devicemanager;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bluetrum.devicemanager.models.CallTransDeviceMac;
import com.bluetrum.devicemanager.models.DevicePower;
import com.bluetrum.devicemanager.models.RemoteEqSetting;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DefaultDeviceCommManager extends DeviceCommManager {
    private final MutableLiveData<DevicePower> devicePower = new MutableLiveData<>();
    private final MutableLiveData<RemoteEqSetting> deviceEqSetting = new MutableLiveData<>();
    private final MutableLiveData<Integer> deviceFirmwareVersion = new MutableLiveData<>();
    private final MutableLiveData<Map<Integer, Integer>> deviceKeySettings = new MutableLiveData<>();
    private final MutableLiveData<Integer> lightMode = new MutableLiveData<>();
    private final MutableLiveData<Boolean> ldacSwitch = new MutableLiveData<>();
    private final MutableLiveData<Integer> coupleTeamMode = new MutableLiveData<>();
    private final MutableLiveData<Boolean> callTransState = new MutableLiveData<>();
    private final MutableLiveData<CallTransDeviceMac> callTransMac = new MutableLiveData<>();
    private final MutableLiveData<Integer> bluetoothState = new MutableLiveData<>();
    private final MutableLiveData<byte[]> authInfo = new MutableLiveData<>();

    @Override
    protected void onDeviceInfo(byte type, byte[] value) {
        switch (type) {
            case SimulatedBluetrumDevice.INFO_POWER: set(devicePower, new DevicePower(value)); break;
            case SimulatedBluetrumDevice.INFO_FIRMWARE_VERSION:
                set(deviceFirmwareVersion, ((value[0] & 0xFF) << 24) | ((value[1] & 0xFF) << 16) | ((value[2] & 0xFF) << 8) | (value[3] & 0xFF));
                break;
            case SimulatedBluetrumDevice.INFO_EQ: set(deviceEqSetting, new RemoteEqSetting(value[0], Arrays.copyOfRange(value, 1, value.length))); break;
            case SimulatedBluetrumDevice.INFO_KEYS:
                Map<Integer, Integer> keys = new HashMap<>();
                for (int i = 0; i + 1 < value.length; i += 2) keys.put(value[i] & 0xFF, value[i + 1] & 0xFF);
                set(deviceKeySettings, keys);
                break;
            case SimulatedBluetrumDevice.INFO_BLUETOOTH_STATE: set(bluetoothState, (int) value[0]); break;
            case SimulatedBluetrumDevice.INFO_LIGHT_MODE: set(lightMode, (int) value[0]); break;
            case SimulatedBluetrumDevice.INFO_LDAC: set(ldacSwitch, value[0] != 0); break;
            case SimulatedBluetrumDevice.INFO_COUPLE_TEAM_MODE: set(coupleTeamMode, (int) value[0]); break;
            case SimulatedBluetrumDevice.INFO_CALL_TRANS_STATE: set(callTransState, value[0] != 0); break;
            case SimulatedBluetrumDevice.INFO_CALL_TRANS_MAC:
                String[] macs = new String(value, StandardCharsets.US_ASCII).split(",", -1);
                set(callTransMac, new CallTransDeviceMac(macs[0], macs.length > 1 ? macs[1] : ""));
                break;
            case SimulatedBluetrumDevice.INFO_AUTH: set(authInfo, value); break;
            default: break;
        }
    }

    private static <T> void set(MutableLiveData<T> liveData, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) liveData.setValue(value);
        else liveData.postValue(value);
    }

    public LiveData<DevicePower> getDevicePower() { return devicePower; }
    public LiveData<RemoteEqSetting> getDeviceEqSetting() { return deviceEqSetting; }
    public LiveData<Integer> getDeviceFirmwareVersion() { return deviceFirmwareVersion; }
    public LiveData<Map<Integer, Integer>> getDeviceKeySettings() { return deviceKeySettings; }
    public LiveData<Integer> getLightMode() { return lightMode; }
    public LiveData<Boolean> getLdacSwitch() { return ldacSwitch; }
    public LiveData<Integer> getCoupleTeamMode() { return coupleTeamMode; }
    public LiveData<Boolean> getCallTransState() { return callTransState; }
    public LiveData<CallTransDeviceMac> getCallTransMac() { return callTransMac; }
    public LiveData<Integer> getBluetoothState() { return bluetoothState; }
    public LiveData<byte[]> getAuthInfo() { return authInfo; }
}
