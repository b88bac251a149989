/*
 * Receiver for Bluetooth pairing requests that answers only for devices the filter accepts. It
 * supplies a fixed PIN and a pairing confirmation through reflective calls, then tries to abort
 * the broadcast. Requests from other devices are left to the system dialog. Each step catches its
 * own failure, so a missing hidden method does not stop the later steps.
 */
package com.selviro.elephantnose.spp;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 自动配对接收器（用于系统蓝牙配对广播）
 */
public class AutoPairingReceiver extends BroadcastReceiver {
    private static final String TAG = "AutoPairingReceiver";
    /**
     * Turned into bytes with the platform default charset when injected.
     */
    private final String fixedPin;
    private final DeviceFilter deviceFilter;

    /**
     * @param fixedPin 固定PIN码
     * @param deviceFilter 判断请求配对的设备是否为本应用正在连接的设备，只应答这些设备
     */
    public AutoPairingReceiver(String fixedPin, DeviceFilter deviceFilter) {
        this.fixedPin = fixedPin;
        this.deviceFilter = deviceFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // -1 when the extra is absent. The value is only logged; the same steps run for every
            // variant.
            int variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1);

            Log.d(TAG, "PAIRING_REQUEST from " + (device == null ? "null" : device.getName()) + " variant=" + variant);
            // 其他设备的配对请求不处理，由系统弹窗交给用户确认
            if (device == null || !deviceFilter.accept(device)) {
                return;
            }

            try {
                // 1) 尝试用 setPin 反射注入固定PIN
                try {
                    Method setPin = device.getClass().getMethod("setPin", byte[].class);
                    setPin.setAccessible(true);
                    // The result is only logged; false does not stop the confirmation step.
                    boolean res = (boolean) setPin.invoke(device, fixedPin.getBytes());
                    Log.d(TAG, "setPin invoked, result=" + res);
                } catch (Exception e) {
                    Log.w(TAG, "setPin reflection failed", e);
                }

                // 2) 尝试 setPairingConfirmation
                try {
                    Method setConfirm = device.getClass().getMethod("setPairingConfirmation", boolean.class);
                    setConfirm.setAccessible(true);
                    setConfirm.invoke(device, true);
                    Log.d(TAG, "setPairingConfirmation invoked");
                } catch (Exception e) {
                    Log.w(TAG, "setPairingConfirmation reflection failed", e);
                }

                // 3) 尽量拦截广播，阻止系统弹窗被用户看到（仅在 ordered broadcast 下有效）
                try {
                    abortBroadcast();
                } catch (Exception ignored) {
                }

            } catch (Throwable t) {
                Log.e(TAG, "自动配对处理异常", t);
            }
        }
    }

    /**
     * 配对设备过滤
     */
    public interface DeviceFilter {
        boolean accept(BluetoothDevice device);
    }
}
