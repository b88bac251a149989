/*
 * Wraps the Baidu LocationClient and a phone orientation helper into one app-wide source that fans
 * location fixes and heading changes out to registered ILocationListener objects. startLocation
 * adds a listener and lazily creates the client and OrientationUtil, starting both if the client
 * is not running; the timed variant schedules a stop and the listener's removal on the main
 * handler. The client calls back onReceiveLocation, which forwards only some location types, while
 * orientation changes arrive through notifyDirect. Listeners live in a copy-on-write set, so they
 * may add or remove themselves while being notified.
 */
package com.selviro.elephantnose.manager;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.OrientationUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LocationManager extends BDAbstractLocationListener {
    private static final String TAG = "LocationManager";

    public static LocationManager getInstance() {
        return Singleton.instance;
    }

    private LocationManager() {
    }

    private LocationClient mLocationClient;

    private OrientationUtil mOrientationUtil;

    /**
     * Iteration uses a snapshot, so a listener that removes itself inside a callback causes no
     * ConcurrentModificationException; the set also drops duplicates.
     */
    private final Set<ILocationListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Delayed stop and listener removal run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One shared Runnable so stopLocation can cancel every pending timed stop with
     * removeCallbacks.
     */
    private final Runnable stopTask = this::stopLocation;

    /**
     * start location
     */
    public void startLocation(ILocationListener listener) {
        // A null listener starts nothing.
        if (listener == null) {
            return;
        }
        addLocationListener(listener);
        startLocation();
    }

    /**
     * start location
     *
     * @param duration millis
     */
    public void startLocation(ILocationListener listener, long duration) {
        startLocation(listener);
        // The timed stop halts the client for all listeners, not just this one; stopLocation
        // cancels the stop but not the removal, so startLocation(l, 10000) followed by
        // stopLocation at 3 s still removes l at 10 s.
        handler.postDelayed(stopTask, duration);
        handler.postDelayed(() -> removeLocationListener(listener), duration);
    }

    /**
     * start location
     */
    private void startLocation() {
        LogUtil.info(TAG, "startLocation");
        // The client is built once; if construction or option setup throws, the field stays null
        // and the next call tries again.
        if (mLocationClient == null) {
            try {
                mLocationClient = new LocationClient(ContextUtil.getAppContext());
                LocationClientOption option = new LocationClientOption();
                option.setIsNeedAddress(true); // 获取反地理码
                option.setNeedNewVersionRgc(true); // 获取国家
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 精度优先
                option.setOpenGnss(true); // 使用gps
                option.setCoorType("bd09ll");  // 经纬度坐标格式 bd09ll 百度坐标（默认） gcj02 国测局加密坐标
                // With a 2000 ms scan span the client reports a fix about every two seconds while
                // started.
                option.setScanSpan(2 * 1000); // 2s
                option.setNeedDeviceDirect(true); // 设置是否获取手机方向信息
                mLocationClient.setLocOption(option);
                mLocationClient.registerLocationListener(this);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(TAG, "startLocation exception！");
            }
        }
        if (mLocationClient != null) {
            // The orientation helper is created only once a client exists, and reused afterwards.
            if (mOrientationUtil == null) {
                mOrientationUtil = new OrientationUtil(ContextUtil.getAppContext());
                mOrientationUtil.setOnOrientationListener(mOrientationListener);
            }
            // Repeated calls while running do not restart anything; location and orientation are
            // started together.
            if (!mLocationClient.isStarted()) {
                LogUtil.info(TAG, "start location");
                mLocationClient.start();
                mOrientationUtil.star();
            }
        }
    }

    public void stopLocation() {
        LogUtil.info(TAG, "stopLocation");
        if (mLocationClient != null) {
            // Cancels any pending timed stop so it cannot fire after a manual stop; this happens
            // only when a client exists.
            handler.removeCallbacks(stopTask);
            mLocationClient.stop();
        }
        if (mOrientationUtil != null) {
            mOrientationUtil.stop();
        }
    }

    /**
     * add location listener
     */
    public void addLocationListener(ILocationListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    /**
     * remove location listener
     */
    public void removeLocationListener(ILocationListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * notify location updates
     */
    private void notifyLocation(BDLocation location) {
        for (ILocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    /**
     * notify orientation updates
     */
    private void notifyDirect(float direct) {
        for (ILocationListener listener : listeners) {
            listener.onDirectChange(direct);
        }
    }

    /**
     * Field initialisers run in the constructor, so this listener exists before any startLocation
     * call needs it.
     */
    private final OrientationUtil.OnOrientationListener mOrientationListener = this::notifyDirect;

    /**
     * Holder class gives lazy, thread-safe creation of the single instance on first getInstance.
     */
    private static final class Singleton {
        private static final LocationManager instance = new LocationManager();
    }

    /**
     * The remaining callbacks are log-only and pass nothing to listeners.
     */
    @Override
    public void onConnectHotSpotMessage(String s, int i) {
        super.onConnectHotSpotMessage(s, i);
        LogUtil.info(TAG, "onConnectHotSpotMessage s = " + s + " i =" + i);
    }

    @Override
    public void onReceiveVdrLocation(BDLocation bdLocation) {
        super.onReceiveVdrLocation(bdLocation);
        LogUtil.info(TAG, "onReceiveVdrLocation = " + bdLocation);
    }

    @Override
    public void onReceiveLocString(String str) {
        super.onReceiveLocString(str);
        LogUtil.info(TAG, "onReceiveLocString = " + str);
    }

    @Override
    public void onLocDiagnosticMessage(int locType, int code, String s) {
        LogUtil.error(TAG, "onLocDiagnostic Message  locType=" + locType + "code=" + code + s);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        LogUtil.info(TAG, "onReceiveLocation = " + bdLocation);
        // Only these three location-type codes reach listeners; null and every other type are
        // dropped, so listeners never see failed fixes.
        if (bdLocation != null && (bdLocation.getLocType() == 61 || bdLocation.getLocType() == 161 || bdLocation.getLocType() == 66)) {
            notifyLocation(bdLocation);
        }
    }

    /**
     * Empty default bodies let a subclass override only the callback it needs.
     */
    public static abstract class ILocationListener {
        /**
         * location receiver
         */
        public void onReceiveLocation(BDLocation location) {
        }

        /**
         * direction receiver
         */
        public void onDirectChange(float direct) {
        }
    }
}
