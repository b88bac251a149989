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
    private final String fixedPin;

    /**
     * @param fixedPin 固定PIN码
     */
    public AutoPairingReceiver(String fixedPin) {
        this.fixedPin = fixedPin;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1);

            Log.d(TAG, "PAIRING_REQUEST from " + (device == null ? "null" : device.getName()) + " variant=" + variant);

            try {
                // 1) 尝试用 setPin 反射注入固定PIN
                try {
                    Method setPin = device.getClass().getMethod("setPin", byte[].class);
                    setPin.setAccessible(true);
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
}
