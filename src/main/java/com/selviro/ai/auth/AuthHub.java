/*
 * Single shared entry point that forwards authorization settings to AuthManager and launches
 * AuthProxyActivity, either to report an outcome through a callback or to forward a target intent.
 * The setters return the hub so they can be chained before a start call, and the getters read
 * straight from AuthManager. A callback is held in a concurrent map under a random id that travels
 * in the launch intent, and dispatchCallback later removes it and fires it once. Each start method
 * is debounced on its own timestamp, so a quick repeat launch is dropped.
 */
package com.selviro.ai.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.ui.AuthProxyActivity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class AuthHub {

    /**
     * Minimum gap, in elapsed-realtime milliseconds, between two accepted launches of the same
     * kind.
     */
    private static final long START_DEBOUNCE_INTERVAL_MS = 1000;

    private final Map<String, Callback> pendingCallbacks = new ConcurrentHashMap<>();
    /**
     * -1 means no launch has been accepted yet. The callback path and the proxy path keep separate
     * timestamps, so one never blocks the other.
     */
    private final AtomicLong lastCallbackStartTimeMs = new AtomicLong(-1);
    private final AtomicLong lastProxyStartTimeMs = new AtomicLong(-1);

    private final AuthManager delegate;

    private AuthHub() {
        this.delegate = AuthManager.getInstance();
    }

    public static AuthHub getInstance() {
        return Holder.INSTANCE;
    }

    public AuthHub setFeatureType(int featureType) {
        delegate.setFeatureType(featureType);
        return this;
    }

    public AuthHub setAuthType(int authType) {
        delegate.setAuthType(authType);
        return this;
    }

    public AuthHub setDeviceId(String deviceId) {
        delegate.setDeviceId(deviceId);
        return this;
    }

    public AuthHub setAuthInfo(String bid, String pid, String license) {
        delegate.setAuthBid(bid);
        delegate.setAuthPid(pid);
        delegate.setAuthLicense(license);
        return this;
    }

    public AuthHub setDeviceParams(String deviceCid, String deviceBid, String devicePid, String deviceName) {
        delegate.setAuthDeviceParams(deviceCid, deviceBid, devicePid, deviceName);
        return this;
    }

    public AuthHub setAllowExtendPrompt(boolean allowExtendPrompt) {
        delegate.setAllowExtendPrompt(allowExtendPrompt);
        return this;
    }

    public AuthHub setDeviceLicense(String deviceLicense) {
        delegate.setDeviceLicense(deviceLicense);
        return this;
    }

    public int getAuthType() {
        return delegate.getAuthType();
    }

    public int getFeatureType() {
        return delegate.getFeatureType();
    }

    public boolean isAllowExtendPrompt() {
        return delegate.isAllowExtendPrompt();
    }

    public String getDeviceId() {
        return delegate.getDeviceId();
    }

    public String getDeviceCid() {
        return delegate.getDeviceCid();
    }

    public String getDeviceBid() {
        return delegate.getDeviceBid();
    }

    public String getDevicePid() {
        return delegate.getDevicePid();
    }

    public String getDeviceName() {
        return delegate.getDeviceName();
    }

    public String getAuthBid() {
        return delegate.getAuthBid();
    }

    public String getAuthPid() {
        return delegate.getAuthPid();
    }

    public int getLicenseExpires() {
        return delegate.getLicenseExpires();
    }

    public String getDeviceLicense() {
        return delegate.getDeviceLicense();
    }

    public String getLicense() {
        return delegate.getLicense();
    }

    public AuthHub clearAuthInfo(String deviceId) {
        delegate.cleanAuthInfo(deviceId);
        return this;
    }

    /**
     * A null callback makes the call do nothing, and a null context fails at once. A call dropped
     * by the debounce returns without invoking the callback at all.
     */
    public void startWithCallback(Context context, Callback callback) {
        if (callback == null) {
            return;
        }
        if (context == null) {
            callback.onFail();
            return;
        }
        if (!tryAcquireStart(lastCallbackStartTimeMs)) {
            return;
        }

        String callbackId = UUID.randomUUID().toString();
        pendingCallbacks.put(callbackId, callback);

        Intent intent = new Intent(context, AuthProxyActivity.class)
                .putExtra("AUTH_CALLBACK_ID", callbackId);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // The entry is removed before onFail, so a failed launch leaves nothing behind for
            // dispatchCallback to find.
            pendingCallbacks.remove(callbackId);
            callback.onFail();
        }
    }

    public void startWithProxy(Context context, Intent targetIntent) {
        if (context == null || targetIntent == null) {
            return;
        }
        if (!tryAcquireStart(lastProxyStartTimeMs)) {
            return;
        }

        Intent intent = new Intent(context, AuthProxyActivity.class)
                .putExtra("TARGET_INTENT", targetIntent);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Compare-and-set loop: it reads the last accepted time, rejects the call when too little time
     * has passed, and otherwise claims the slot only if no other thread changed it in between,
     * retrying after a lost race. With a launch accepted at 5000 ms, a call at 5600 is rejected
     * (600 < 1000), and a call at 6000 is accepted because 1000 is not below 1000.
     */
    private boolean tryAcquireStart(AtomicLong lastStartTimeMs) {
        long now = SystemClock.elapsedRealtime();
        while (true) {
            long last = lastStartTimeMs.get();
            if (last >= 0 && now - last < START_DEBOUNCE_INTERVAL_MS) {
                return false;
            }
            if (lastStartTimeMs.compareAndSet(last, now)) {
                return true;
            }
        }
    }

    public boolean hasPendingCallback(String callbackId) {
        return callbackId != null && pendingCallbacks.containsKey(callbackId);
    }

    public void dispatchCallback(String callbackId, boolean isAuth) {
        // Using remove rather than get makes each callback fire at most once; a null, unknown or
        // already used id is ignored.
        Callback callback = callbackId == null ? null : pendingCallbacks.remove(callbackId);
        if (callback == null) {
            return;
        }
        if (isAuth) {
            callback.onSuccess();
        } else {
            callback.onFail();
        }
    }

    public interface Callback {
        void onSuccess();

        void onFail();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that construction happen once and thread-safely.
     */
    private static final class Holder {
        private static final AuthHub INSTANCE = new AuthHub();
    }
}
