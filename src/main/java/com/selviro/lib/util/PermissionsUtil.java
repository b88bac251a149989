/*
 * Connects the AndroidX multiple-permission result contract to a plain success or failure
 * callback, keyed by a tag the caller chooses. registerResultCallback stores one launcher per tag.
 * requestPermission parks the callback under that tag and launches the given array. The launcher's
 * result handler takes the parked callback back out and reports on it. Both maps are static, so
 * every activity that registers shares the same tags.
 */
package com.selviro.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permission requests keyed by the caller's tag. registerResultCallback must run in the
 * activity's onCreate; requestPermission then asks for the missing permissions and reports once.
 */
public class PermissionsUtil {
    /**
     * One launcher per tag; registering the same tag again replaces the earlier launcher.
     */
    private static final Map<String, ActivityResultLauncher<String[]>> launchers = new HashMap<>();
    private static final Map<String, IRequestCallback> callbacks = new HashMap<>();

    public static void registerResultCallback(String tag, ComponentActivity activity) {
        launchers.put(tag, activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    // remove makes each report one-shot; a result that arrives with no parked
                    // callback is dropped.
                    IRequestCallback callback = callbacks.remove(tag);
                    if (callback == null) return;
                    // Success needs a non-empty map with no false entry, e.g. {CAMERA=true,
                    // RECORD_AUDIO=false} reports onFailed.
                    if (!result.isEmpty() && !result.containsValue(false)) {
                        callback.onSuccess();
                    } else {
                        callback.onFailed();
                    }
                }));
    }

    public static void requestPermission(String tag, String[] permissions, IRequestCallback callback) {
        ActivityResultLauncher<String[]> launcher = launchers.get(tag);
        // With no registered launcher the failure is reported at once and nothing is parked.
        if (launcher == null) {
            callback.onFailed();
            return;
        }
        // A second request under the same tag before the result arrives replaces the parked
        // callback, so only the newer one hears back.
        callbacks.put(tag, callback);
        launcher.launch(permissions);
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public interface IRequestCallback {
        void onSuccess();

        void onFailed();
    }
}
