// Stand-in for the Airoha SDK (no registry serves it): device settings of the simulated device.
package com.airoha.sdk.api.control;

import com.airoha.sdk.SimulatedAirohaDevice;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaGestureSettings;

import java.util.List;

public class AirohaDeviceControl {
    private final SimulatedAirohaDevice device;

    public AirohaDeviceControl(SimulatedAirohaDevice device) {
        this.device = device;
    }

    public void registerGlobalListener(AirohaDeviceListener listener) {
        device.addGlobalListener(listener);
    }

    public void unregisterGlobalListener(AirohaDeviceListener listener) {
        device.removeGlobalListener(listener);
    }

    public void getBatteryInfo(AirohaDeviceListener listener) {
        device.getBatteryInfo(listener);
    }

    public void getTwsConnectStatus(AirohaDeviceListener listener) {
        device.getTwsConnectStatus(listener);
    }

    public void getAncSetting(AirohaDeviceListener listener) {
        device.getAncSetting(listener);
    }

    public void setAncSetting(AirohaAncSettings settings, boolean saveOrNot, AirohaDeviceListener listener) {
        device.setAncSetting(settings, listener);
    }

    public void setDeviceName(String name, AirohaDeviceListener listener) {
        device.setDeviceName(name, listener);
    }

    /** gestureId 0xFF asks all gestures. */
    public void getGestureStatus(short gestureId, AirohaDeviceListener listener) {
        device.getGestureStatus(gestureId, listener);
    }

    public void setGestureStatus(List<AirohaGestureSettings> settings, AirohaDeviceListener listener) {
        device.setGestureStatus(settings, listener);
    }
}
