/*
 * Keeps the timer feature's device-connection flag in step with the app's selected device, and
 * rebuilds the login session and selected device when FeatureClaw asks for a restore. install
 * registers a one-time observer on the GT connection state, pushes the current flag, and hands
 * restore to FeatureClaw as its restorer. restore initialises ClawBridge, restores the login
 * session, then restores the remembered device from preferences or the Room database before
 * reporting READY, RETRY or UNAVAILABLE. The remembered device is stored per user under ownerKey,
 * written by rememberSelectedDevice, and all state here is static and shared by these calls.
 */
package com.selviro.elephantnose.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.room.Room;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.timer.ClawTimerReminders;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.database.AppDatabase;
import com.selviro.elephantnose.database.entity.DeviceInfoEntity;
import com.selviro.elephantnose.gtcmd.gtcomm.GattBleTransport;
import com.selviro.elephantnose.gtcmd.gtcomm.GtCommManager;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.lib.util.ContextUtil;

import java.util.function.Consumer;

public final class XbzReminderRuntime {
    private XbzReminderRuntime() {
    }

    /**
     * Guards the observer registration so repeated install calls add only one forever-observer.
     */
    private static boolean observingBle;
    /**
     * Each restore call takes a new number; the delayed reset in restore clears restoring only if
     * no newer attempt has started since.
     */
    private static long restoreAttempt;
    /**
     * Volatile so callers of isRestoring on any thread see the latest write from the main-thread
     * callbacks.
     */
    private static volatile boolean restoring;

    public static boolean isRestoring() {
        return restoring;
    }

    public static void install() {
        if (!observingBle) {
            observingBle = true;
            GtCommManager.getInstance().getConnectionState().observeForever(s -> refreshDeviceConnection());
        }
        // Runs on every install, not only the first, so the timer flag reflects the present state
        // at once.
        refreshDeviceConnection();
        // The timer foreground service is allowed to run without a device link, and restore
        // becomes the callback FeatureClaw uses to rebuild session and device.
        FeatureClaw.getInstance()
                .setTimerForegroundServiceRequiresDeviceConnection(false)
                .setTimerForegroundServiceEnabled(true)
                .setReminderRuntimeRestorer(XbzReminderRuntime::restore);
    }

    /**
     * Picks the connection source by chip: Bluetrum devices ask DeviceManager by MAC, GT devices
     * compare the transport's device address with the selected MAC ignoring case, and any other
     * chip uses the device's stored flag; no selected device or an unknown product gives false.
     */
    public static boolean isSelectedDeviceConnected() {
        DeviceManager manager = DeviceManager.getInstance();
        DeviceInfo device = manager.getCurrentDeviceInfo();
        if (device == null) return false;
        Product product = Product.getProductById(device.getProductId());
        if (product == null) return false;
        if (product.getDeviceChip() == DeviceChip.BLUETRUM_BLE) {
            return manager.isBleConnected(device.getMac());
        }
        if (product.getDeviceChip() == DeviceChip.GT_BLE) {
            GattBleTransport transport = GtCommManager.getInstance().getTransport();
            // A SecurityException while reading the transport's device counts as disconnected.
            try {
                return transport != null && transport.isConnected()
                        && transport.getDevice() != null
                        && device.getMac() != null
                        && device.getMac().equalsIgnoreCase(transport.getDevice().getAddress());
            } catch (SecurityException ignored) {
                return false;
            }
        }
        return device.isConnected();
    }

    public static void refreshDeviceConnection() {
        // Posting to the main looper means setTimerDeviceConnected always runs on the main thread,
        // and the connection is evaluated when the post runs, not when this is called.
        new Handler(Looper.getMainLooper())
                .post(() -> FeatureClaw.getInstance().setTimerDeviceConnected(isSelectedDeviceConnected()));
    }

    /**
     * Returns an empty key unless a user with a uid is logged in; otherwise a fixed prefix plus
     * the uid, so each user has a separate remembered device.
     */
    private static String ownerKey() {
        LoginManager login = LoginManager.getInstance();
        if (!login.isLogin() || login.getUserInfo() == null || login.getUserInfo().getUid() == null) return "";
        return "xbz_prodEngine|https://api.example/|" + login.getUserInfo().getUid();
    }

    public static void rememberSelectedDevice() {
        String owner = ownerKey(); DeviceInfo device = DeviceManager.getInstance().getCurrentDeviceInfo();
        // Without a logged-in owner or a selected device with a MAC, nothing is written and any
        // earlier entry stays.
        if (owner.isEmpty() || device == null || device.getMac() == null) return;
        ContextUtil.getAppContext().getSharedPreferences("claw_reminder_device", Context.MODE_PRIVATE).edit()
                .putString(owner, device.getMac()).apply();
    }

    private static void restoreSelectedDevice(Context context, Consumer<Boolean> result) {
        String owner = ownerKey();
        String mac = context.getSharedPreferences("claw_reminder_device", Context.MODE_PRIVATE).getString(owner, "");
        if (owner.isEmpty()) {
            result.accept(false);
            return;
        }
        // A device already selected, or nothing remembered for this owner, both count as success
        // with nothing to load.
        if (DeviceManager.getInstance().getCurrentDeviceInfo() != null || mac.isEmpty()) {
            result.accept(true);
            return;
        }
        // The database lookup runs on its own thread because Room rejects main-thread queries by
        // default; a fresh database instance is built and closed in finally.
        new Thread(() -> {
            DeviceInfo found = null;
            AppDatabase database = null;
            try {
                database = Room.databaseBuilder(context, AppDatabase.class, "app_database").build();
                for (DeviceInfoEntity entity : database.deviceInfoDao().getDeviceInfoList()) {
                    if (mac.equalsIgnoreCase(entity.getMac())) {
                        found = new DeviceInfo(entity);
                        break;
                    }
                }
            } catch (RuntimeException error) {
                // A failing query leaves found null, so the restore still completes with true but
                // without a device.
                Log.w("XBZReminderRuntime", "Selected-device restore deferred");
            } finally {
                if (database != null) {
                    database.close();
                }
            }
            final DeviceInfo restored = found;
            new Handler(Looper.getMainLooper()).post(() -> {
                // If the login changed while the query ran, the found device belongs to another
                // owner, so it is dropped and false is reported.
                if (!owner.equals(ownerKey())) {
                    result.accept(false);
                    return;
                }
                // Only fills an empty selection, so a device chosen meanwhile is not replaced; the
                // restored device is marked disconnected because no link exists yet.
                if (restored != null && DeviceManager.getInstance().getCurrentDeviceInfo() == null) {
                    restored.setConnected(false);
                    DeviceManager.getInstance().addDevice(restored);
                    DeviceManager.getInstance().setCurrentMac(restored.getMac());
                    android.util.Log.i("XBZReminderRuntime", "event=selected_device_restored");
                }
                result.accept(true);
            });
        }, "xbz-reminder-device-restore").start();
    }

    private static void restore(Context context, Consumer<ClawTimerReminders.RestoreResult> completion) {
        restoring = true; long attempt = ++restoreAttempt;
        // Safety reset after six seconds in case a callback never arrives; for example attempt 1
        // then attempt 2 within six seconds: attempt 1's timer sees 2 and leaves the flag alone.
        new Handler(Looper.getMainLooper()).postDelayed(() -> { if (attempt == restoreAttempt) restoring = false; }, 6000L);

        if (!ClawBridge.init(context)) {
            restoring = false;
            completion.accept(ClawTimerReminders.RestoreResult.UNAVAILABLE);
            return;
        }
        // Only a VALID session goes on to device restore; the device must be in place before
        // configureDevice and syncSession run and READY is reported.
        LoginManager.getInstance().restoreSession(result -> {
            if (result == LoginManager.RestoreResult.VALID) {
                restoreSelectedDevice(context, restored -> {
                    restoring = false;
                    if (!restored) {
                        completion.accept(ClawTimerReminders.RestoreResult.UNAVAILABLE);
                        return;
                    }
                    ClawBridge.configureDevice();
                    ClawBridge.syncSession();
                    completion.accept(ClawTimerReminders.RestoreResult.READY);
                });
                return;
            }
            restoring = false;
            // A server or network failure (UNAVAILABLE) becomes RETRY, while LOGIN_REQUIRED
            // becomes UNAVAILABLE because retrying cannot succeed without a new login.
            completion.accept(result == LoginManager.RestoreResult.UNAVAILABLE
                    ? ClawTimerReminders.RestoreResult.RETRY : ClawTimerReminders.RestoreResult.UNAVAILABLE);
        });
    }
}
